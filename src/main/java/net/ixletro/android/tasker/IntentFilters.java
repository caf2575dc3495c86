/*
 * Builds filters matching a single action, with no categories or data.
 */
package net.ixletro.android.tasker;

import android.content.IntentFilter;

/** Intent filters for dynamically registered receivers. */
public final class IntentFilters
{
    private IntentFilters()
    {
    }

    public static IntentFilter forAction(String action)
    {
        return new IntentFilter(action);
    }
}
