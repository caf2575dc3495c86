/*
 * The app arg of an action: package, activity class and label, where the label being present marks
 * the arg as set. Each field is packed into a Bundle under its own key, together with whatever
 * Migrations writes.
 */
package net.ixletro.android.tasker;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

/** An app arg (kind 2): package, activity class (may be empty) and label. Packs "pk", "cl", "l". */
public class AppArg extends Migrations
{
    /**
     * Package-private so that code in the package can read the names directly; set and clear are
     * the ways to change them.
     */
    String pkg, cls;
    private String label;

    AppArg()
    {
        super(2);
    }

    /** Set once an app (or the "any app" label with empty names) was given. */
    public boolean isSet()
    {
        return label != null;
    }

    public String getLabel()
    {
        return label;
    }

    /** The activity's or else the app's icon; null when unset or not installed. */
    public Drawable getIcon(PackageManager pm)
    {
        // With no package there is nothing to load an icon from, which also covers the "any app"
        // case with empty names.
        if (pkg == null || pkg.isEmpty())
            return null;
        try
        {
            // An empty class means the app itself was chosen, so the app icon is used; otherwise
            // the activity's own icon.
            return cls == null || cls.isEmpty() ? pm.getApplicationIcon(pkg) :
                pm.getActivityIcon(new ComponentName(pkg, cls));
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // An uninstalled package or activity gives no icon instead of an error.
            return null;
        }
    }

    void set(String pkg, String cls, String label)
    {
        this.pkg = pkg;
        this.cls = cls;
        this.label = label;
    }

    @Override
    public void clear()
    {
        super.clear();
        set(null, null, null);
    }

    @Override
    void write(Bundle b)
    {
        super.write(b);
        put(b, "pk", pkg);
        put(b, "cl", cls);
        put(b, "l", label);
    }

    @Override
    void read(Bundle b)
    {
        super.read(b);
        set(b.getString("pk"), b.getString("cl"), b.getString("l"));
    }
}
