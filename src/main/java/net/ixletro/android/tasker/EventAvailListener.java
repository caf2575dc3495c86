/*
 * Adds nothing to CollectionPickListener, where all handling of the pick happens.
 */
package net.ixletro.android.tasker;

/**
 * An event name picked for code 347 becomes the arg's text.
 */
final class EventAvailListener extends CollectionPickListener
{
    EventAvailListener(ActionEdit edit, int arg)
    {
        super(edit, arg);
    }
}
