/*
 * Copies whatever a cell-info query returned into a new mutable list, so callers can iterate over
 * the result and change it without touching the source.
 */
package net.ixletro.android.tasker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/** Turns a cell-info result (a collection, an array or one object) into a list. */
final class CellInfoLists
{
    private CellInfoLists()
    {
    }

    /** A new list of the items; null for null, so callers can tell "no answer" from "no cells". */
    static List<Object> toList(Object items)
    {
        if (items == null)
            return null;
        if (items instanceof Collection)
            return new ArrayList<Object>((Collection<?>) items);
        if (items instanceof Object[])
            return new ArrayList<Object>(Arrays.asList((Object[]) items));
        // Any other non-null object becomes a list holding just that one element.
        List<Object> one = new ArrayList<Object>();
        one.add(items);
        return one;
    }
}
