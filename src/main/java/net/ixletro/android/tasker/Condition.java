/*
 * Immutable value holding one comparison, built empty, from its parts or from a bundle, and packed
 * back into a bundle; null sides are stored as "", so the getters never return null.
 */
package net.ixletro.android.tasker;

import android.os.Bundle;

/** One comparison: left side, op, right side (unused by unary ops). Packs to "l", "o" (op name), "r". */
public class Condition
{
    private final CompareOp op;
    private final String lhs;
    private final String rhs;

    /** An empty condition with the first op. */
    public Condition()
    {
        this(CompareOp.values()[0], "", "");
    }

    public Condition(CompareOp op, String lhs, String rhs)
    {
        this.op = op;
        this.lhs = lhs == null ? "" : lhs;
        this.rhs = rhs == null ? "" : rhs;
    }

    public Condition(BundleWrapper w)
    {
        // A missing "o" falls back to the first op, but a name that is not in CompareOp makes
        // valueOf throw IllegalArgumentException; a missing "l" or "r" becomes "" through the main
        // constructor.
        this(CompareOp.valueOf(w.getBundle().getString("o", CompareOp.values()[0].name())),
            w.getBundle().getString("l"), w.getBundle().getString("r"));
    }

    public BundleWrapper pack(int flags)
    {
        Bundle b = new Bundle();
        b.putString("l", lhs);
        b.putString("o", op.name());
        b.putString("r", rhs);
        return new BundleWrapper(b);
    }

    public String getLhs()
    {
        return lhs;
    }

    public String getRhs()
    {
        return rhs;
    }

    public CompareOp getOp()
    {
        return op;
    }
}
