/*
 * Static helpers that configure an activity's action bar and add menu items with a shared look.
 * Each item helper goes through addItem, which takes the label from a numbered string and shows
 * the item on the bar when there is room. Icons come from the current theme through IconResolver,
 * so each screen's theme decides how the items look.
 */
package net.ixletro.android.tasker;

import android.app.ActionBar;
import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

/** The action bar and the menu items the screens share. */
public final class ActionBarHelper
{
    private ActionBarHelper()
    {
    }

    /** Home is clickable (android.R.id.home); up shows the back arrow. */
    public static ActionBar setup(Activity a, boolean up)
    {
        // Null when the activity's theme has no action bar; the setters are then skipped and null
        // is returned, so callers must check the result before using it.
        ActionBar ab = a.getActionBar();
        if (ab != null)
        {
            ab.setHomeButtonEnabled(true);
            ab.setDisplayHomeAsUpEnabled(up);
        }
        // The bar is returned so that the caller can configure it further, such as its title,
        // without calling getActionBar again.
        return ab;
    }

    /**
     * Adds an item with no group and no ordering, labelled with numbered string labelId; the new
     * item is returned so that the caller can chain setIcon or other setters.
     */
    public static MenuItem addItem(Activity a, int id, int labelId, Menu m)
    {
        MenuItem i = m.add(Menu.NONE, id, Menu.NONE, StringLoader.getString(a, labelId));
        // IF_ROOM lets the system move the item into the overflow menu on narrow screens rather
        // than crowding the bar.
        i.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return i;
    }

    /** The cancel item (leave without saving) under the given id. */
    public static void addMenuItems(Activity a, int id, Menu m)
    {
        // The icon is resolved from the theme attribute iconCancel, so each theme can supply its
        // own cancel image.
        addItem(a, id, R.string.button_label_cancel, m).setIcon(IconResolver.resolveAttr(a, R.attr.iconCancel));
    }

    /** The help page item. */
    public static void addInfoItem(Activity a, int id, Menu m)
    {
        addItem(a, id, R.string.help, m);
    }

    /** An item drawn with the theme's icon for attr. */
    public static void addIconItem(Activity a, int id, Menu m, int labelId, int attr)
    {
        addItem(a, id, labelId, m).setIcon(IconResolver.resolveAttr(a, attr));
    }

    /** An item shown as the given view. */
    public static void addIconItem(Activity a, int id, ImageView view, Menu m)
    {
        // The title is empty because the action view draws the item itself; ALWAYS keeps that view
        // on the bar, since in the overflow menu it would show only the empty title.
        m.add(Menu.NONE, id, Menu.NONE, "").setActionView(view).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }
}
