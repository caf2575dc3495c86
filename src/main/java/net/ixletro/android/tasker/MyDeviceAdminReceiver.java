/*
 * Answers whether this receiver is an active device admin by asking DevicePolicyManager about its
 * own component name; a missing policy service counts as not active.
 */
package net.ixletro.android.tasker;

import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

/**
 * The app's device admin, which code 16 needs to be active.
 */
public final class MyDeviceAdminReceiver extends DeviceAdminReceiver
{
    static boolean isActive(Context ctx)
    {
        DevicePolicyManager dpm = (DevicePolicyManager) ctx.getSystemService(Context.DEVICE_POLICY_SERVICE);
        return dpm != null && dpm.isAdminActive(new ComponentName(ctx, MyDeviceAdminReceiver.class));
    }
}
