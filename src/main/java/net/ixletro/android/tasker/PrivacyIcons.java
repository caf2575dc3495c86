/*
 * Maps privacy levels 0 to 2 to platform drawables.
 */
package net.ixletro.android.tasker;

import android.content.Context;

/** The icon of each privacy level (see ActionSetter). */
public final class PrivacyIcons
{
    private static final int[] ICONS = { android.R.drawable.ic_menu_view, android.R.drawable.ic_lock_idle_lock,
        android.R.drawable.ic_lock_lock };

    private PrivacyIcons()
    {
    }

    /** A level out of range shows as the nearest one. */
    public static int getIconRes(Context ctx, int level)
    {
        // Clamps the level into the table, so -1 gives level 0's icon and 5 gives level 2's; ctx
        // is not used.
        return ICONS[Math.max(0, Math.min(ICONS.length - 1, level))];
    }
}
