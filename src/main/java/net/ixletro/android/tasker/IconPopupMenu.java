/*
 * Adapts a list of labelled rows to a ListPopupWindow. addItem, setSelected, setListener and
 * setEllipsize are called before show; show builds a new modal window each time and feeds it this
 * adapter. getView draws each row as a single-choice checked text with its icon in the slot its
 * IconPlacement names. onItemClick closes the window and passes the pick on.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListPopupWindow;

import java.util.ArrayList;

/**
 * A popup list below an anchor view; each row shows a label and an icon (a drawable name) and may be
 * marked selected. A pick dismisses it and is sent to the listener at once as Message what=0,
 * arg1=item id, arg2=position, obj=label.
 */
public class IconPopupMenu extends BaseAdapter implements AdapterView.OnItemClickListener
{
    /**
     * One row: id is the caller's value sent back on a pick, not the row position.
     */
    private static final class Item
    {
        String label;
        String icon;
        int id;
        IconPlacement placement;
        boolean selected;
    }

    private final Context context;
    private final View anchor;
    private final ArrayList<Item> items = new ArrayList<Item>();
    private Handler listener;
    private TextUtils.TruncateAt ellipsize;
    /**
     * -1 means open unscrolled.
     */
    private int scrollTo = -1;
    /**
     * Set only by show, so onItemClick expects show to have run.
     */
    private ListPopupWindow window;

    IconPopupMenu(Context context, View anchor)
    {
        this.context = context;
        this.anchor = anchor;
    }

    void addItem(String label, String icon, int id, IconPlacement placement)
    {
        Item it = new Item();
        it.label = label;
        it.icon = icon;
        it.id = id;
        it.placement = placement;
        items.add(it);
    }

    int getItemCount()
    {
        return items.size();
    }

    /** Marks the item with this id (if any); with scroll the list opens scrolled to it. */
    void setSelected(int id, boolean selected, boolean scroll)
    {
        // Every item with that id is marked; with scroll the last match decides the position, and
        // an unknown id changes nothing.
        for (int i = 0; i < items.size(); i++)
        {
            if (items.get(i).id == id)
            {
                items.get(i).selected = selected;
                if (scroll)
                    scrollTo = i;
            }
        }
    }

    IconPopupMenu setListener(Handler listener)
    {
        this.listener = listener;
        return this;
    }

    IconPopupMenu setEllipsize(TextUtils.TruncateAt where)
    {
        ellipsize = where;
        return this;
    }

    void show()
    {
        window = new ListPopupWindow(context);
        window.setAnchorView(anchor);
        window.setAdapter(this);
        window.setOnItemClickListener(this);
        // The popup is two thirds of the screen width: 1080 px gives 720 px.
        window.setWidth(context.getResources().getDisplayMetrics().widthPixels * 2 / 3);
        window.setModal(true);
        window.show();
        // Scrolling is applied after show, once the window's list exists.
        if (scrollTo >= 0)
            window.setSelection(scrollTo);
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return items.get(position).label;
    }

    @Override
    public long getItemId(int position)
    {
        return items.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Recycled rows are reused. Because ellipsize is the same for the whole menu, leftover
        // single-line settings match it.
        CheckedTextView row = (CheckedTextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_single_choice, parent, false));
        Item it = items.get(position);
        row.setText(it.label);
        row.setChecked(it.selected);
        if (ellipsize != null)
        {
            row.setSingleLine(true);
            row.setEllipsize(ellipsize);
        }
        // Zeros mean no drawable in the other three slots.
        int[] icons = new int[4];
        if (it.icon != null)
            icons[it.placement.slot] = context.getResources().getIdentifier(it.icon, "drawable", context.getPackageName());
        row.setCompoundDrawablesWithIntrinsicBounds(icons[0], icons[1], icons[2], icons[3]);
        return row;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The window is closed first, then the listener's handleMessage runs at once on this
        // thread, since dispatchMessage does not queue.
        window.dismiss();
        if (listener != null)
            listener.dispatchMessage(Message.obtain(listener, 0, items.get(position).id, position, items.get(position).label));
    }
}
