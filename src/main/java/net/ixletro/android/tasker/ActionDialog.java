package net.ixletro.android.tasker;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The action chooser over the action spec: the categories (labelled "ac" + category), then the
 * actions of one. Picking an action dismisses the dialog; getPickedCode then gives its code, -1
 * when none was picked. Back in a category returns to the categories, back there cancels. For a
 * direct run, actions that cannot run on their own (ActionArgs.isUnsupportedAsArg) are left out.
 */
final class ActionDialog extends Dialog implements AdapterView.OnItemClickListener
{
    private final ListView list;
    private final List<Integer> shown = new ArrayList<>();
    private boolean atCategories = true, direct;
    private int category = -1, current = -1, picked = -1;

    ActionDialog(Context ctx)
    {
        super(ctx);
        list = new ListView(ctx);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setOnItemClickListener(this);
        setContentView(list);
    }

    /** Lists the categories (or, when not categoriesFirst, the current category's actions). */
    void configure(boolean categoriesFirst, boolean direct)
    {
        this.direct = direct;
        atCategories = categoriesFirst || category == -1;
        fill();
    }

    /** As configure, with cat as the current category. */
    void configureWithCategory(boolean categoriesFirst, boolean direct, int cat)
    {
        category = cat;
        configure(categoriesFirst, direct);
    }

    /** Marks the action being edited, and its category; this is not a pick. */
    void selectAction(int code)
    {
        current = code;
        category = ActionArgs.getCategory(code);
    }

    int getPickedCode()
    {
        return picked;
    }

    private List<Integer> codes()
    {
        List<Integer> codes = new ArrayList<>();
        for (String name : ActionArgs.getActionNames())
        {
            int code = ActionArgs.getCodeForName(name);
            if (!direct || !ActionArgs.isUnsupportedAsArg(code))
                codes.add(code);
        }
        return codes;
    }

    private void fill()
    {
        shown.clear();
        List<String> labels = new ArrayList<>();
        for (int code : codes())
        {
            int cat = ActionArgs.getCategory(code);
            if (atCategories ? !shown.contains(cat) : cat == category)
                shown.add(atCategories ? cat : code);
        }
        if (atCategories)
            Collections.sort(shown);
        for (int n : shown)
            labels.add(atCategories ? "ac" + n : ActionArgs.getActionName(n));
        setTitle(atCategories ? "" : "ac" + category);
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, labels));
        int sel = shown.indexOf(atCategories ? category : current);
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
        {
            category = shown.get(position);
            atCategories = false;
            fill();
        }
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
        {
            atCategories = true;
            fill();
        }
    }
}
