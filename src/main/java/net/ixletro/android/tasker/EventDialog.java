/*
 * Feeds CategoryDialog the event codes, their categories and their names from EventTypes, while
 * the base class does the listing and picking.
 */
package net.ixletro.android.tasker;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** Event chooser over the event spec (categories labelled "ec" + category, in order of first use). */
public class EventDialog extends CategoryDialog
{
    public EventDialog(Context ctx)
    {
        super(ctx, "ec", false, ActionKind.Event);
        // A new chooser always opens on the category list.
        list(true);
    }

    /** Marks the event with this code (and its category) as the current one; this is not a pick. */
    void preselect(int code)
    {
        select(code);
    }

    /** Lists the categories when show, else the events of the current category (if there is one). */
    void showCategories(boolean show)
    {
        list(show);
    }

    /** Makes cat the current category and lists its events, or first the categories when showCategoriesFirst. */
    void openCategory(boolean showCategoriesFirst, int cat)
    {
        // Set first, so that when events are listed they are those of cat.
        category = cat;
        list(showCategoriesFirst);
    }

    @Override
    List<Integer> codes()
    {
        List<Integer> codes = new ArrayList<>();
        for (int code : EventTypes.getCodes())
            codes.add(code);
        return codes;
    }

    @Override
    int categoryOf(int code)
    {
        return EventTypes.getCategory(code);
    }

    @Override
    String nameOf(int code)
    {
        // A linear search that takes the name at the code's index in getCodes, so both arrays must
        // keep the same order; an unknown code gives null.
        int [] codes = EventTypes.getCodes();
        for (int i = 0; i < codes.length; i++)
            if (codes[i] == code)
                return EventTypes.getEventNames()[i];
        return null;
    }
}
