/*
 * Two-level list dialog that subclasses fill by supplying codes(), categoryOf() and nameOf(). A
 * caller marks the code being edited with select() and then calls list() to fill the ListView.
 * Each item click either moves from a category into its codes or records the pick and dismisses.
 * The fields shown, atCategories and category together describe what the list holds now, and every
 * click or Back runs list() again to rebuild it. Plugin codes from ConditionIntents are appended
 * to the subclass codes and are sorted into categories by the same categoryOf().
 */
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
import java.util.Map;

/**
 * A chooser in two levels over a spec and the installed plugins of its kind (labelled as their edit
 * screens): the categories (labelled prefix + category), then the codes of one. Picking a code
 * dismisses the dialog; getPickedCode() then gives it, -1 when none was picked. Back in a category
 * returns to the categories, back there cancels.
 */
abstract class CategoryDialog extends Dialog implements AdapterView.OnItemClickListener
{
    private final ListView list;
    private final String prefix;
    private final boolean sortCategories;
    /**
     * Holds category numbers while atCategories is true and codes otherwise; list positions index
     * straight into it.
     */
    private final List<Integer> shown = new ArrayList<>();
    private final Map<Integer, String> plugins;
    private boolean atCategories = true;
    /**
     * current is the code being edited (set by select), picked is the code the user chose; both
     * stay -1 until set.
     */
    private int current = -1, picked = -1;
    int category = -1;

    CategoryDialog(Context ctx, String prefix, boolean sortCategories, ActionKind kind)
    {
        super(ctx);
        plugins = ConditionIntents.getPlugins(ctx, kind);
        this.prefix = prefix;
        this.sortCategories = sortCategories;
        list = new ListView(ctx);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setOnItemClickListener(this);
        setContentView(list);
    }

    /** The codes offered, in their order. */
    abstract List<Integer> codes();

    abstract int categoryOf(int code);

    abstract String nameOf(int code);

    /** Marks the code being edited, and its category; this is not a pick. */
    final void select(int code)
    {
        current = code;
        category = categoryOf(code);
    }

    /** Lists the categories (also when there is no current category), else the current category's codes. */
    final void list(boolean categoriesFirst)
    {
        atCategories = categoriesFirst || category == -1;
        shown.clear();
        List<Integer> codes = codes();
        // Appends the plugin codes to the list codes() returned, so plugins come after the
        // built-in codes in each category.
        codes.addAll(plugins.keySet());
        for (int code : codes)
        {
            int cat = categoryOf(code);
            // At the category level each category is kept once, in the order its first code
            // appears: codes in categories 3, 1, 3, 2 give 3, 1, 2, or 1, 2, 3 when sortCategories
            // is set. Inside a category only that category's codes are kept.
            if (atCategories ? !shown.contains(cat) : cat == category)
                shown.add(atCategories ? cat : code);
        }
        if (atCategories && sortCategories)
            Collections.sort(shown);
        List<String> labels = new ArrayList<>();
        for (int n : shown)
            labels.add(atCategories ? prefix + n : plugins.containsKey(n) ? plugins.get(n) : nameOf(n));
        setTitle(atCategories ? "" : prefix + category);
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, labels));
        // Checks the current category, or the current code, when it is in the list; -1 from
        // indexOf leaves nothing checked.
        int sel = shown.indexOf(atCategories ? category : current);
        if (sel >= 0)
        {
            list.setItemChecked(sel, true);
            list.setSelection(sel);
        }
    }

    int getPickedCode()
    {
        return picked;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        if (atCategories)
        {
            // Opening the chosen category rebuilds the list with its codes; this is not yet a
            // pick.
            category = shown.get(position);
            list(false);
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
            list(true);
    }
}
