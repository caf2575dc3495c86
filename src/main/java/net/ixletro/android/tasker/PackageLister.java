/*
 * Static helper with no instances that walks every installed application and collects the package
 * names whose flags carry FLAG_PERSISTENT.
 */
package net.ixletro.android.tasker;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;

/**
 * Packages the app picker leaves out for code 252: persistent ones, which the system keeps
 * running whatever is done to them.
 */
final class PackageLister
{
    private PackageLister()
    {
    }

    static ArrayList<String> getExcludedPackages(PackageManager pm)
    {
        ArrayList<String> out = new ArrayList<>();
        // Flags 0 asks for no extra metadata, and the list is rebuilt on every call.
        for (ApplicationInfo ai : pm.getInstalledApplications(0))
            if ((ai.flags & ApplicationInfo.FLAG_PERSISTENT) != 0)
                out.add(ai.packageName);
        return out;
    }
}
