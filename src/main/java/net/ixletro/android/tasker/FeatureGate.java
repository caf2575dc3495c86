/*
 * isEnabled returns one static flag that all callers share; createDialog only builds the notice,
 * so the caller must show it.
 */
package net.ixletro.android.tasker;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

/**
 * The unlock (purchase) gate of paid features. There is no purchase here, so it stays locked;
 * only a test may set unlocked.
 */
public final class FeatureGate
{
    /** Set by tests only. */
    static boolean unlocked;

    private FeatureGate()
    {
    }

    public static boolean isEnabled(Context ctx)
    {
        return unlocked;
    }

    /** The locked-feature notice (text 647, the hint shown where the gate is locked); OK goes to cb. */
    public static DialogBuilder createDialog(Activity a, Handler cb)
    {
        // No title (-1), OK and Cancel buttons, no neutral button and no note (0); clicks on both
        // buttons go to cb.
        return DialogBuilder.create(a, cb, -1, StringLoader.getString(a, 647),
                R.string.button_label_ok, R.string.button_label_cancel, -1, 0);
    }
}
