/*
 * Looks up the icon of one activity, named by package and class, for a ListDialog row. There is no
 * icon when no component is set or when the package manager cannot find the activity.
 */
package net.ixletro.android.tasker;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

/** The icon of one ListDialog item: an activity's icon, or none. */
public final class ListIcon
{
    private ComponentName component;

    public void setComponent(String pkg, String cls)
    {
        component = new ComponentName(pkg, cls);
    }

    /** null when nothing is set or the activity is gone. */
    Drawable getDrawable(Context ctx)
    {
        if (component == null)
            return null;
        try
        {
            return ctx.getPackageManager().getActivityIcon(component);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return null;
        }
    }
}
