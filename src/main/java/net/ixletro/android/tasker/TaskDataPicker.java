/*
 * Adds nothing to CollectionPickListener; the edit and the arg index go straight to it.
 */
package net.ixletro.android.tasker;

/**
 * A task picked from the data source becomes the arg's text.
 */
final class TaskDataPicker extends CollectionPickListener
{
    TaskDataPicker(ActionEdit edit, int arg)
    {
        super(edit, arg);
    }
}
