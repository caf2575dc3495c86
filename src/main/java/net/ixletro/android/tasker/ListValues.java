/*
 * Holds the time units offered for one arg and each unit's upper bound, kept as two arrays matched
 * by position. getValues hands out a copy, so callers cannot change the table.
 */
package net.ixletro.android.tasker;

/**
 * The values code 999's arg 0 offers (time units, stored as written) and the largest amount of
 * each that arg 1 may take; -1 when there is no such bound.
 */
final class ListValues
{
    private static final String[] VALUES = { "second", "minute", "hour", "day", "month", "year" };
    private static final int[] MAX = { 59, 59, 23, 31, 12, -1 };

    private ListValues()
    {
    }

    static String[] getValues()
    {
        return VALUES.clone();
    }

    static int getMaxFor(String value)
    {
        int i = AppUtil.indexOf(value, VALUES);
        // A value not in the table gives -1, as "year" does.
        return i == -1 ? -1 : MAX[i];
    }
}
