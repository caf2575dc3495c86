/*
 * Declares the spinner's three choices in position order, so each value's ordinal is its spinner
 * position, and fromPosition maps a position back to its value.
 */
package net.ixletro.android.tasker;

/** Code 347 arg 0 spinner: which kind of name arg 1 holds. */
public enum ActionAvailability
{
    ActionAvailable, StateAvailable, EventAvailable;

    /** The value at a spinner position; out of range gives the first. */
    public static ActionAvailability fromPosition(int pos)
    {
        ActionAvailability[] v = values();
        return v[pos >= 0 && pos < v.length ? pos : 0];
    }
}
