/*
 * Turns a long press on a list builder row into a system drag and reports where the drag lands.
 * attachTo wires the list itself: its choice mode, taps to the adapter, and long presses and drops
 * to this object. init wires the bin, the two indicators, the scroller and the listener, so drops
 * reach the listener only after init has set it. The long-pressed position is kept in selected,
 * which the listener can read back through getSelectedPosition when told of a drop. release
 * unhooks the bin and the scroller and drops every reference.
 */
package net.ixletro.android.tasker;

import android.app.Activity;
import android.view.DragEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

/**
 * Drag and drop for the list builder: a long press picks an item up; dropped on the bin (the new
 * button) it is removed, dropped on another item it moves there. The up/down indicators show
 * while the content scroller can scroll that way.
 */
public class ListBuilderHelper implements AdapterView.OnItemLongClickListener, View.OnDragListener,
        View.OnScrollChangeListener
{
    private ListView list;
    private View bin, upIndicator, downIndicator;
    private MyScrollView scroller;
    private ListChangeListener listener;
    /**
     * This is -1 until the first long press and is not cleared after a drop, so it holds the last
     * item picked up.
     */
    private int selected = -1;
    /**
     * This is true while a drag started here is in progress: it is set from startDragAndDrop's
     * result and cleared on ACTION_DRAG_ENDED.
     */
    boolean dragging;

    /** The list's adapter must be the ListBuilderAdapter of its model. */
    public void attachTo(Activity activity, ListView lv)
    {
        list = lv;
        ListBuilderAdapter adapter = (ListBuilderAdapter) lv.getAdapter();
        // Single keeps the tapped row checked, and None leaves rows unchecked.
        lv.setChoiceMode(adapter.model.mode == ListMode.Single ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);
        lv.setOnItemClickListener(adapter);
        lv.setOnItemLongClickListener(this);
        lv.setOnDragListener(this);
    }

    public void init(ListView lv, ImageButton binButton, boolean unused, View up, View down,
                     MyScrollView contentScroller, ListChangeListener l)
    {
        list = lv;
        bin = binButton;
        upIndicator = up;
        downIndicator = down;
        scroller = contentScroller;
        listener = l;
        if (bin != null)
            bin.setOnDragListener(this);
        if (scroller != null)
            scroller.setOnScrollChangeListener(this);
        // Sets the indicators for the starting scroll position at once, since no scroll event has
        // come yet; with no scroller it does nothing.
        onScrollChange(scroller, 0, 0, 0, 0);
    }

    /** The item picked up last, or -1. */
    public int getSelectedPosition()
    {
        return selected;
    }

    public void release()
    {
        if (bin != null)
            bin.setOnDragListener(null);
        if (scroller != null)
            scroller.setOnScrollChangeListener(null);
        list = null;
        bin = upIndicator = downIndicator = null;
        scroller = null;
        listener = null;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id)
    {
        // Recorded before the drag starts, so a drop handler already finds it.
        selected = position;
        dragging = v.startDragAndDrop(null, new View.DragShadowBuilder(v), null, 0);
        // Consumes the long press.
        return true;
    }

    @Override
    public boolean onDrag(View v, DragEvent e)
    {
        if (e.getAction() == DragEvent.ACTION_DROP && listener != null && selected != -1)
        {
            if (v == bin)
                listener.onListChange(ListChange.DropBin, -1);
            else
            {
                // the row dropped on (its position), -1 (INVALID_POSITION) off the rows: no move
                listener.onListChange(ListChange.DropList, list.pointToPosition((int) e.getX(), (int) e.getY()));
            }
        }
        else if (e.getAction() == DragEvent.ACTION_DRAG_ENDED)
            dragging = false;
        // Returning true for every event, including ACTION_DRAG_STARTED, keeps the bin and the
        // list receiving the later events of the drag, the drop among them.
        return true;
    }

    @Override
    public void onScrollChange(View v, int x, int y, int oldX, int oldY)
    {
        // canScrollVertically(-1) is true while content lies above, that is, while the scroller is
        // not at its top; INVISIBLE keeps the indicator's layout space.
        if (scroller != null && upIndicator != null)
            upIndicator.setVisibility(scroller.canScrollVertically(-1) ? View.VISIBLE : View.INVISIBLE);
        if (scroller != null && downIndicator != null)
            downIndicator.setVisibility(scroller.canScrollVertically(1) ? View.VISIBLE : View.INVISIBLE);
    }
}
