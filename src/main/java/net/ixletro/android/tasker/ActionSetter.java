/*
 * Cycles the privacy level of an arg through LEVELS values for the privacy button.
 */
package net.ixletro.android.tasker;

/** Privacy levels of an arg, 0 (none) to LEVELS - 1, which the privacy button steps through. */
public final class ActionSetter
{
    static final int LEVELS = 3;

    private ActionSetter()
    {
    }

    /** The next level, wrapping round to 0. */
    public static int toggle(int level)
    {
        // With LEVELS 3 the steps are 0 to 1, 1 to 2, and 2 back to 0.
        return (level + 1) % LEVELS;
    }
}
