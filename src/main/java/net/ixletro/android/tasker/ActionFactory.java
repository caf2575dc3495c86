/*
 * Creates a new Action for a code; ActionBuilder uses it to make the fresh entries of a list.
 */
package net.ixletro.android.tasker;

/** Makes a fresh action for a code. */
public class ActionFactory
{
    public Action create(int code)
    {
        return new Action(code);
    }
}
