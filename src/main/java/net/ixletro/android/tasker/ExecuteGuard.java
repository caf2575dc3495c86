/*
 * Asks the KeyguardManager on each call, so the answer follows the lock state at that moment.
 */
package net.ixletro.android.tasker;

import android.app.KeyguardManager;
import android.content.Context;

/**
 * Direct execution is restricted while the device is locked: the editor then refuses the
 * actions that must not run from a locked device (codes 133, 138, 139, and 159 for a blocked
 * task).
 */
final class ExecuteGuard
{
    private ExecuteGuard()
    {
    }

    static boolean isRestricted(Context ctx)
    {
        KeyguardManager km = (KeyguardManager) ctx.getSystemService(Context.KEYGUARD_SERVICE);
        // Without a KeyguardManager the device counts as unlocked and nothing is restricted.
        return km != null && km.isKeyguardLocked();
    }
}
