/*
 * Answers, from the bit mask ActionArgs keeps per action, whether arg 0 is a mode spinner and at
 * which positions arg 1 is shown.
 */
package net.ixletro.android.tasker;

/** Actions whose arg 0 spinner is a mode that decides whether arg 1 applies (spec attribute "w"). */
public final class ActionTypes
{
    private ActionTypes()
    {
    }

    public static boolean hasModeArg(int code)
    {
        // A mask of -1 marks an action without a mode arg.
        return ActionArgs.modeMask(code) != -1;
    }

    /** Whether arg 1 is shown while arg 0's spinner is at pos. */
    public static boolean showsModeArg(int code, int pos)
    {
        // Bit pos of the mask is tested; for a mask of 5 (binary 101), positions 0 and 2 show arg
        // 1 and position 1 hides it. Positions below 0 or from 31 up are always hidden.
        return pos >= 0 && pos < 31 && (ActionArgs.modeMask(code) >> pos & 1) != 0;
    }
}
