/*
 * Ordered conditions and the bool ops between them, packed to and restored from a bundle. The
 * bundle constructor adds condition i and then sets op i - 1, so there is one op fewer than
 * conditions. Ops are stored sparsely: unset slots hold null and read as the default And.
 * getPrecedence() ranks the ops by binding strength.
 */
package net.ixletro.android.tasker;

import android.content.res.Resources;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Conditions joined by bool ops: bool op i sits between condition i and i + 1. Packs to "n" (the
 * condition count), bundles "c0", "c1", ... and op names "b0", "b1", ...
 */
public class ConditionList
{
    /** Numbered labels and descriptions of the bool ops, by BoolOp ordinal. */
    private static final int[] NAME_IDS = { 2101, 2102, 2103 }, DESCRIPTION_IDS = { 2111, 2112, 2113 };

    private final ArrayList<Condition> conditions = new ArrayList<Condition>();
    /**
     * May hold nulls and may be shorter than conditions.size() - 1; read it only through
     * getBoolOp.
     */
    private final ArrayList<BoolOp> ops = new ArrayList<BoolOp>();

    public ConditionList()
    {
    }

    public ConditionList(BundleWrapper w)
    {
        Bundle b = w.getBundle();
        // A missing "n" reads as 0 and gives an empty list; a missing condition bundle becomes an
        // empty condition.
        int n = b.getInt("n");
        for (int i = 0; i < n; i++)
        {
            Bundle c = b.getBundle("c" + i);
            addCondition(c == null ? new Condition() : new Condition(new BundleWrapper(c)));
            if (i > 0)
                setBoolOp(i - 1, BoolOp.valueOf(b.getString("b" + (i - 1), getDefaultBoolOp().name())));
        }
    }

    public BundleWrapper pack(int flags)
    {
        Bundle b = new Bundle();
        b.putInt("n", conditions.size());
        for (int i = 0; i < conditions.size(); i++)
        {
            b.putBundle("c" + i, conditions.get(i).pack(flags).getBundle());
            if (i > 0)
                b.putString("b" + (i - 1), getBoolOp(i - 1).name());
        }
        return new BundleWrapper(b);
    }

    public void addCondition(Condition c)
    {
        conditions.add(c);
    }

    public int size()
    {
        return conditions.size();
    }

    public Condition get(int i)
    {
        return conditions.get(i);
    }

    /** The op after condition i; the default op until one is set. */
    public BoolOp getBoolOp(int i)
    {
        // Out of range and unset both give And; with one condition, getBoolOp(0) is And.
        return i < ops.size() && ops.get(i) != null ? ops.get(i) : getDefaultBoolOp();
    }

    /** May be set before condition k + 1 is added; the storage grows as needed. */
    public void setBoolOp(int k, BoolOp op)
    {
        while (ops.size() <= k)
            ops.add(null);
        ops.set(k, op);
    }

    public static BoolOp getDefaultBoolOp()
    {
        return BoolOp.And;
    }

    /** Binding strength, 0 (weakest: Or) to BoolOp.values().length - 1 (strongest: And). */
    public static int getPrecedence(BoolOp op)
    {
        // Or gives 0, Xor 1 and any other op 2.
        return op == BoolOp.Or ? 0 : op == BoolOp.Xor ? 1 : 2;
    }

    public static String[] getBoolOpNames(Resources res)
    {
        return StringLoader.getStrings(res, NAME_IDS);
    }

    public static String[] getBoolOpDescriptions(Resources res)
    {
        return StringLoader.getStrings(res, DESCRIPTION_IDS);
    }
}
