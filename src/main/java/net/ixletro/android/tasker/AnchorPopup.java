/*
 * Wraps a PopupMenu anchored to a view; items are added one by one with labels from numbered
 * strings, then a listener is set and the menu shown.
 */
package net.ixletro.android.tasker;

import android.app.Activity;
import android.view.View;
import android.widget.PopupMenu;

/**
 * A popup menu under an anchor view whose items carry numbered labels.
 */
final class AnchorPopup
{
    private final Activity activity;
    private final PopupMenu menu;

    AnchorPopup(Activity activity, View anchor)
    {
        this.activity = activity;
        // The menu pops up next to the anchor when show is called.
        menu = new PopupMenu(activity, anchor);
    }

    /** Adds item id (also its order) labelled with numbered string labelId. */
    void addItem(int id, int labelId)
    {
        // Using id as the order sorts items by id, whatever the order in which they were added.
        menu.getMenu().add(0, id, id, StringLoader.getString(activity, labelId));
    }

    AnchorPopup setListener(PopupMenu.OnMenuItemClickListener listener)
    {
        menu.setOnMenuItemClickListener(listener);
        // Returning this lets setListener and show be chained.
        return this;
    }

    void show()
    {
        menu.show();
    }
}
