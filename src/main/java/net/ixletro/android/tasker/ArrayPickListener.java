/*
 * Binds an array chooser's pick to arg; all of the handling lives in CollectionPickListener.
 */
package net.ixletro.android.tasker;

/**
 * A pick from an array chooser becomes the arg's text.
 */
final class ArrayPickListener extends CollectionPickListener
{
    ArrayPickListener(ActionEdit edit, int arg)
    {
        super(edit, arg);
    }
}
