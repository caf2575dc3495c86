/*
 * Checks for the app factory add-on by asking the package manager for its package info: success
 * means installed, and NameNotFoundException means not. The package name is this app's name plus a
 * fixed suffix.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.pm.PackageManager;

/** Facts about companion apps shown on the settings screens. */
public final class ScreenUtil
{
    /** The app factory add-on, a separate package next to this app. */
    static final String FACTORY_PACKAGE = AppUtil.getPackageName() + ".appfactory";

    private ScreenUtil()
    {
    }

    public static boolean hasFactory(Context ctx)
    {
        try
        {
            ctx.getPackageManager().getPackageInfo(FACTORY_PACKAGE, 0);
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }
}
