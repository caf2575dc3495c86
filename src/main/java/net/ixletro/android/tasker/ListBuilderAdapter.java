/*
 * Shows a ListModel's items as rows built fresh on every getView: a 40 dp icon and the item's
 * line. The faded look follows ListBuilderHelper's selected position and dragging flag. Taps on
 * the icon or the row go to the AdapterListener, and only when the action is Build.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Rows of a ListModel: the item's icon (or the theme's icon) and its line. A tap on the icon or
 * the row goes to the listener; the item being dragged is drawn faded.
 */
public class ListBuilderAdapter extends BaseAdapter implements AdapterView.OnItemClickListener
{
    private final Context context;
    final ListModel model;
    private final ListBuilderHelper helper;
    private final ListAction action;
    private AdapterListener listener;

    ListBuilderAdapter(Context context, ListModel model, ListBuilderHelper helper, ListAction action)
    {
        this.context = context;
        this.model = model;
        this.helper = helper;
        this.action = action;
    }

    public void setListener(AdapterListener l)
    {
        listener = l;
    }

    @Override
    public int getCount()
    {
        return model.size();
    }

    @Override
    public Object getItem(int position)
    {
        return model.getItem(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The id is the position, so it shifts when items move.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // convertView is not reused; a new row and new views are made on each call.
        int size = AppUtil.dpToPx(40);
        LinearLayout row = new LinearLayout(context);
        ImageView icon = new ImageView(context);
        row.addView(icon, new LinearLayout.LayoutParams(size, size));
        TextView line = new TextView(context);
        line.setText(model.getLine(position));
        row.addView(line);
        // The row fades to half opacity only while the helper is dragging and the row is its
        // selected position.
        row.setAlpha(helper != null && helper.getSelectedPosition() == position && helper.dragging ? 0.5f : 1f);

        // An icon that fails to load is logged and the row is shown without it, so one bad icon
        // does not break the list.
        try
        {
            Migrations m = model.getIcon(position);
            // Items without an icon get the theme's iconIcon drawable, which may be null.
            icon.setImageDrawable(m != null ? m.getDrawable(context, size, size) : IconResolver.getDrawable(context, R.attr.iconIcon));
        }
        catch (Exception e)
        {
            Log.warn("LBA", "icon " + position + ": " + e);
        }
        icon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The listener is read at click time, so setting it after the rows exist still
                // works.
                if (listener != null && action == ListAction.Build)
                    listener.onIconTap(position);
            }
        });
        return row;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id)
    {
        if (listener != null && action == ListAction.Build)
            listener.onItemTap(position);
    }
}
