/*
 * Names the crop result folder under this package's external Android/data cache path; building the
 * File does not create the folder.
 */
package net.ixletro.android.tasker;

import android.os.Environment;

import java.io.File;

/** Folders for files that other apps write for this one. */
final class CacheDirs
{
    private CacheDirs() {}

    /** Where a crop app writes its result: on external storage, which the crop app can reach. */
    static File getCropDir()
    {
        return new File(Environment.getExternalStorageDirectory(),
                "Android/data/" + AppUtil.getPackageName() + "/cache/crop");
    }
}
