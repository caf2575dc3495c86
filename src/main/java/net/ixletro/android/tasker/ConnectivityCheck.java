/*
 * A single permission check with no caching: each call asks the platform again, so a later grant
 * is seen on the next call.
 */
package net.ixletro.android.tasker;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether the app may change connectivity settings itself, which needs the secure settings
 * permission (granted over adb, or by Robolectric's grantPermissions).
 */
final class ConnectivityCheck
{
    private ConnectivityCheck()
    {
    }

    static boolean canChange(Context ctx)
    {
        return ctx.checkSelfPermission(Manifest.permission.WRITE_SECURE_SETTINGS) == PackageManager.PERMISSION_GRANTED;
    }
}
