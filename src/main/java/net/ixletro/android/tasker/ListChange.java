/*
 * Names the two drop targets that ListBuilderHelper reports to its listener.
 */
package net.ixletro.android.tasker;

/** What a drag in the list builder ended with: a drop on the bin or on the list itself. */
public enum ListChange
{
    DropBin, DropList
}
