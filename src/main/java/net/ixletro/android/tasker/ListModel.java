/*
 * Keeps the items of a list-building action in three parallel lists (actions, icons and display
 * lines), which every change updates together so that index i means the same item in each. The
 * model is rebuilt from a Bundle and packed back to one, and it hands out the ListBuilderAdapter
 * that shows it. The setters call refresh so that adapter redraws. Positions coming from the UI
 * are range-checked, and out-of-range ones are ignored.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * The items of a list-building action: each an action (null until one is chosen) with an
 * optional icon and the line the list shows. It packs to a bundle: "n" the item count, "a0",
 * "a1", ... the packed action and "i0", "i1", ... the packed icon of each item that has one.
 */
public class ListModel
{
    private final ArrayList<Action> actions = new ArrayList<Action>();
    private final ArrayList<Migrations> icons = new ArrayList<Migrations>();
    private final ArrayList<String> lines = new ArrayList<String>();
    /**
     * Read directly by ListBuilderHelper.attachTo to pick the list's choice mode.
     */
    ListMode mode = ListMode.None;
    private ActionBuilder builder;
    private ListBuilderAdapter adapter;

    public ListModel()
    {
    }

    /** The items packed by pack(); a null bundle gives an empty list. */
    public ListModel(Bundle b)
    {
        // A missing "n" reads as 0, so such a bundle gives an empty list; items are appended in
        // order, with a missing "a" key giving a null action and a missing "i" key no icon.
        for (int i = 0; b != null && i < b.getInt("n"); i++)
        {
            Bundle a = b.getBundle("a" + i), icon = b.getBundle("i" + i);
            add(actions.size(), a == null ? null : new Action(new BundleWrapper(a)),
                    icon == null ? null : Migrations.unpack(icon));
        }
    }

    public Bundle pack()
    {
        Bundle b = new Bundle();
        b.putInt("n", actions.size());
        for (int i = 0; i < actions.size(); i++)
        {
            if (actions.get(i) != null)
                b.putBundle("a" + i, actions.get(i).pack(0).getBundle());
            if (icons.get(i) != null)
                b.putBundle("i" + i, icons.get(i).pack());
        }
        return b;
    }

    private void add(int pos, Action a, Migrations icon)
    {
        actions.add(pos, a);
        icons.add(pos, icon);
        // A null action shows an empty line until one is set.
        lines.add(pos, a == null ? "" : a.getName());
    }

    /** New items are built by the action's builder, when it has one. */
    public void setBuilder(ActionBuilder b)
    {
        builder = b;
    }

    public void setMode(ListMode m)
    {
        mode = m;
    }

    public ListBuilderAdapter createAdapter(Context ctx, ListBuilderHelper helper, ListAction action, AdapterListener l)
    {
        adapter = new ListBuilderAdapter(ctx, this, helper, action);
        adapter.setListener(l);
        return adapter;
    }

    public void refresh()
    {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    int size()
    {
        return actions.size();
    }

    Action getItem(int pos)
    {
        return actions.get(pos);
    }

    String getLine(int pos)
    {
        return lines.get(pos);
    }

    Migrations getIcon(int pos)
    {
        return icons.get(pos);
    }

    /** Adds an item at the end: without a builder one whose action is still to be chosen. */
    public void addNewItem()
    {
        Action last = actions.isEmpty() ? null : actions.get(actions.size() - 1);
        // The builder is given the current last action, which is null when the list is empty.
        add(actions.size(), builder == null ? null : builder.build(last), null);
    }

    /** A position outside the list (e.g. -1, nothing selected) is ignored. */
    public void removeItem(int pos)
    {
        if (pos >= 0 && pos < actions.size())
        {
            actions.remove(pos);
            icons.remove(pos);
            lines.remove(pos);
        }
    }

    /** Moves an item to the position of the row it was dropped on. */
    public void moveItem(int pos, int to)
    {
        // to is checked against the size before the removal, and the item is then inserted at to
        // in the shorter list, so it ends at index to; e.g. [A,B,C,D] with moveItem(0, 2) removes
        // A, giving [B,C,D], and inserts it at 2, giving [B,C,A,D].
        if (pos >= 0 && pos < actions.size() && to >= 0 && to < actions.size())
        {
            Action a = actions.remove(pos);
            Migrations icon = icons.remove(pos);
            lines.remove(pos);
            add(to, a, icon);
        }
    }

    /** The item's line shows the action's name, and with allLines its label too. */
    public void setItemAction(TaskSource source, PackageManager pm, int pos, Action a, boolean allLines)
    {
        if (pos >= 0 && pos < actions.size())
        {
            actions.set(pos, a);
            // With allLines and a label the line reads "name: label"; otherwise it is just the
            // name.
            lines.set(pos, allLines && a.hasLabel() ? a.getName() + ": " + a.getLabel() : a.getName());
        }
        // Redraws even when pos was out of range.
        refresh();
    }

    /** A null icon clears it. */
    public void setItemIcon(PackageManager pm, int pos, Migrations icon)
    {
        if (pos >= 0 && pos < icons.size())
            icons.set(pos, icon);
        refresh();
    }
}
