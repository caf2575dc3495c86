/*
 * Enum whose declaration order is the spinner order, so each ordinal equals its spinner position.
 */
package net.ixletro.android.tasker;

/** Code 344 arg 0 spinner: what is read of the package named in arg 1. */
public enum PackageArgs
{
    PackageVersion, PackageVersionLabel, PackageName;

    /** The value at a spinner position; out of range gives the first. */
    public static PackageArgs fromPosition(int pos)
    {
        PackageArgs[] v = values();
        // Any position below 0 or past the end falls back to position 0; for example, -1 and 3
        // both give PackageVersion.
        return v[pos >= 0 && pos < v.length ? pos : 0];
    }

    /** True when the mode's arg 1 is not a package, so the app chooser does not apply. */
    public static boolean hidesChooser(PackageArgs mode)
    {
        return mode != PackageVersion && mode != PackageVersionLabel && mode != PackageName;
    }
}
