/*
 * Holds a multi-select list of components as three parallel lists plus three toggles, and converts
 * it to and from a BundleWrapper. The bundle constructor copies each list out of the bundle, and
 * pack builds a new bundle from new copies, so the object and its bundles never share a list. copy
 * goes through pack and then carries over the package manager, which the bundle does not hold.
 * select, deselect and find keep the three lists aligned by index, and initIcon reads index 0.
 */
package net.ixletro.android.tasker;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * AppSelect's selection: the chosen components and the invert, services and apps toggles. It packs
 * to the "ssc" bundle: parallel string lists "pk" (package), "cl" (class), "lb" (label) and the
 * booleans "inv", "svc", "app". ShortcutResult reads the same layout.
 */
public class SelectionState
{
    /**
     * A bundle packed under other keys reads back as an empty selection, because list() turns a
     * missing key into an empty list.
     */
    static final String PKG = "pk", CLS = "cl", LBL = "lb", INV = "inv", SVC = "svc", APP = "app";

    /**
     * Always the same length: index i in all three describes one component. select stores "" in
     * labels in place of null.
     */
    private final ArrayList<String> packages, classes, labels;
    private boolean invert, services, apps;
    /**
     * Not written by pack, so it exists only in memory; initIcon uses it in place of the
     * activity's own manager.
     */
    private PackageManager packageManager;

    /** An empty selection; apps are included. */
    public SelectionState()
    {
        this(new BundleWrapper(new Bundle()));
    }

    public SelectionState(BundleWrapper w)
    {
        // A wrapper with no bundle gives an empty selection with apps on.
        Bundle b = w.getBundle() == null ? new Bundle() : w.getBundle();
        packages = list(b, PKG);
        classes = list(b, CLS);
        labels = list(b, LBL);
        invert = b.getBoolean(INV);
        services = b.getBoolean(SVC);
        // Missing keys give invert and services false but apps true, which is why the no-argument
        // constructor's empty bundle includes apps.
        apps = b.getBoolean(APP, true);
    }

    /**
     * A null bundle or a missing key gives a new empty list. Otherwise the stored list is copied,
     * so the caller can change the result freely.
     */
    static ArrayList<String> list(Bundle b, String key)
    {
        ArrayList<String> l = b == null ? null : b.getStringArrayList(key);
        return l == null ? new ArrayList<String>() : new ArrayList<String>(l);
    }

    public SelectionState copy()
    {
        SelectionState s = new SelectionState(pack(0));
        s.packageManager = packageManager;
        return s;
    }

    public BundleWrapper pack(int flags)
    {
        Bundle b = new Bundle();
        b.putStringArrayList(PKG, new ArrayList<String>(packages));
        b.putStringArrayList(CLS, new ArrayList<String>(classes));
        b.putStringArrayList(LBL, new ArrayList<String>(labels));
        b.putBoolean(INV, invert);
        b.putBoolean(SVC, services);
        b.putBoolean(APP, apps);
        return new BundleWrapper(b);
    }

    public void setPackageManager(PackageManager pm)
    {
        packageManager = pm;
    }

    /**
     * Linear scan that needs both package and class to be equal, and returns the first matching
     * index.
     */
    private int find(String pkg, String cls)
    {
        for (int i = 0; i < packages.size(); i++)
            if (packages.get(i).equals(pkg) && classes.get(i).equals(cls))
                return i;
        return -1;
    }

    public boolean isSelected(String pkg, String cls)
    {
        return find(pkg, cls) != -1;
    }

    public void select(String pkg, String cls, String label)
    {
        // A component that is already selected is not added again, so the label it was first
        // selected with stays.
        if (find(pkg, cls) == -1)
        {
            packages.add(pkg);
            classes.add(cls);
            // Storing "" in place of null lets getName join the labels without printing "null".
            labels.add(label == null ? "" : label);
        }
    }

    public void deselect(String pkg, String cls)
    {
        int i = find(pkg, cls);
        if (i != -1)
        {
            // The same index is removed from all three lists, which keeps them aligned.
            packages.remove(i);
            classes.remove(i);
            labels.remove(i);
        }
    }

    public int getSelectedCount()
    {
        return packages.size();
    }

    public boolean getInvert() { return invert; }

    public void setInvert(boolean b) { invert = b; }

    public boolean getServices() { return services; }

    public void setServices(boolean b) { services = b; }

    public boolean getApps() { return apps; }

    public void setApps(boolean b) { apps = b; }

    /** The name is the selected labels, comma separated. */
    public boolean hasName()
    {
        return !packages.isEmpty();
    }

    public String getName()
    {
        return TextUtils.join(", ", labels);
    }

    /** Shows the first selected component's icon, or the target icon. */
    public void initIcon(Activity activity, ImageView view)
    {
        // A package manager set with setPackageManager is used first; otherwise the activity's.
        PackageManager pm = packageManager == null ? activity.getPackageManager() : packageManager;
        try
        {
            // With an empty selection get(0) throws IndexOutOfBoundsException. That exception,
            // like a component the manager can't find, ends in the catch below.
            view.setImageDrawable(pm.getActivityIcon(new ComponentName(packages.get(0), classes.get(0))));
        }
        catch (Exception e)
        {
            view.setImageResource(R.drawable.target);
        }
    }
}
