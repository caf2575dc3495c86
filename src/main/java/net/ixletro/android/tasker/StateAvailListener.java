/*
 * Adds nothing to CollectionPickListener; the edit and the arg index go straight to it.
 */
package net.ixletro.android.tasker;

/**
 * A state name picked for code 347 becomes the arg's text.
 */
final class StateAvailListener extends CollectionPickListener
{
    StateAvailListener(ActionEdit edit, int arg)
    {
        super(edit, arg);
    }
}
