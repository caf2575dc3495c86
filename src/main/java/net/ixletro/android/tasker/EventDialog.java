package net.ixletro.android.tasker;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Event chooser: the event categories (labelled "ec" + category), then the events of one category.
 * Picking an event dismisses the dialog; getPickedCode() then gives its code, -1 when none was
 * picked. Back in a category returns to the categories, back there cancels.
 */
public class EventDialog extends Dialog implements AdapterView.OnItemClickListener
{
    private final ListView list;
    private final List<Integer> categories = new ArrayList<Integer>();
    private final List<Integer> shown = new ArrayList<Integer>();
    private boolean atCategories = true;
    private int category = -1, preselected = -1, picked = -1;

    public EventDialog(Context ctx)
    {
        super(ctx);
        for (int code : EventTypes.getCodes())
            if (!categories.contains(EventTypes.getCategory(code)))
                categories.add(EventTypes.getCategory(code));
        list = new ListView(ctx);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setOnItemClickListener(this);
        setContentView(list);
        fill();
    }

    /** Marks the event with this code (and its category) as the current one; this is not a pick. */
    void preselect(int code)
    {
        preselected = code;
        category = EventTypes.getCategory(code);
        fill();
    }

    /** Lists the categories when show, else the events of the current category (if there is one). */
    void showCategories(boolean show)
    {
        atCategories = show || category == -1;
        fill();
    }

    /** Makes cat the current category and lists its events, or first the categories when showCategoriesFirst. */
    void openCategory(boolean showCategoriesFirst, int cat)
    {
        category = cat;
        showCategories(showCategoriesFirst);
    }

    /** The picked event code, -1 when none was picked. */
    int getPickedCode()
    {
        return picked;
    }

    private void fill()
    {
        List<String> labels = new ArrayList<String>();
        int [] codes = EventTypes.getCodes();
        String [] names = EventTypes.getEventNames();
        shown.clear();
        if (atCategories)
            for (int c : categories)
            {
                shown.add(c);
                labels.add("ec" + c);
            }
        else
            for (int i = 0; i < codes.length; i++)
                if (EventTypes.getCategory(codes[i]) == category)
                {
                    shown.add(codes[i]);
                    labels.add(names[i]);
                }
        setTitle(atCategories ? "" : "ec" + category);
        list.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_single_choice, labels));
        int sel = shown.indexOf(atCategories ? category : preselected);
        if (sel >= 0)
        {
            list.setItemChecked(sel, true);
            list.setSelection(sel);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        if (atCategories)
            openCategory(false, shown.get(position));
        else
        {
            picked = shown.get(position);
            dismiss();
        }
    }

    @Override
    public void onBackPressed()
    {
        if (atCategories)
            super.onBackPressed();
        else
            showCategories(true);
    }
}
