/*
 * Two-valued choice passed to the file picker: a single file or a folder.
 */
package net.ixletro.android.tasker;

/** What the file picker returns: a file or a directory. */
public enum PickerType
{
    File, Dir
}
