/*
 * Callback for drops; ListBuilderHelper passes the position of the row dropped on as the second
 * argument.
 */
package net.ixletro.android.tasker;

/** Told by ListBuilderHelper when a dragged item is dropped; distance -1 means no move. */
public interface ListChangeListener
{
    void onListChange(ListChange change, int distanceFromDropTarget);
}
