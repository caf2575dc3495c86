/*
 * Wraps an action code's arg kinds, fetched once from ActionArgs, and builds each arg's name token
 * from the action name plus the arg index.
 */
package net.ixletro.android.tasker;

/** The args of an action code as the spec gives them: name tokens ("a15.0") and kinds. */
public class ArgInfo
{
    private final int code;
    private final int[] kinds;

    public ArgInfo(int code)
    {
        this.code = code;
        kinds = ActionArgs.kinds(code);
    }

    public int getCount()
    {
        return kinds.length;
    }

    public String getName(int i)
    {
        return ActionArgs.getActionName(code) + "." + i;
    }

    public int getType(int i)
    {
        // An index outside 0 to getCount() - 1 throws, as the array access does.
        return kinds[i];
    }

    /** Arg labels are name tokens, not numbered strings: -1 (none). */
    public int getLabelRes(int i)
    {
        return -1;
    }

    /** The spec has no numbered help per arg: -1 (none). */
    public int getHelpRes(int i)
    {
        return -1;
    }
}
