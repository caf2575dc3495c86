/*
 * Static rule for which compare ops take no right side, used to hide the right-hand input.
 */
package net.ixletro.android.tasker;

/** Rules about compare ops. */
public final class CompareOpUtils
{
    private CompareOpUtils()
    {
    }

    /** True for ops that test the left side alone, so the condition has no right side. */
    public static boolean isUnary(CompareOp op)
    {
        return op == CompareOp.Even || op == CompareOp.Odd || op == CompareOp.IsSet || op == CompareOp.IsNotSet;
    }
}
