/*
 * Shows a pick-one list in a DialogFragment and reports the pick through a Handler. The create
 * methods and setters fill the fields, build copies the title, labels and subtitles into the
 * fragment arguments, and show calls build before showing. onCreateDialog builds an adapter over
 * shown, an array of indices into items, so the filter can hide rows while a pick still reports
 * the item's index in the full list. Icons come from drawables first, then from listIcons. A
 * fragment without a handler closes itself in onCreate.
 */
package net.ixletro.android.tasker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * A list to pick one item from. A pick sends the handler a Message with what 0, arg1 the item's
 * index, obj its label and data the dialog's arguments (e.g. "boo"); a cancel sends nothing.
 */
public class ListDialog extends DialogFragment
{
    /**
     * Set only by create; a fragment recreated by the system has none, which onCreate checks for.
     */
    Handler handler;
    String title;
    /**
     * items starts empty, so a dialog shown without setItems lists nothing instead of failing.
     */
    private String[] items = new String[0], subtitles;
    /**
     * shown holds, in order, the indices in items that match the filter text; colours and the
     * other per-item arrays are indexed by the full-list index, not by the shown row.
     */
    private int[] colours, shown;
    private ListIcon[] listIcons;
    private Drawable[] drawables;
    private boolean wide, filter;
    private BaseAdapter adapter;

    public static ListDialog create(Activity a, Handler h, int titleId)
    {
        return create(h, StringLoader.getString(a, titleId));
    }

    public static ListDialog create(Handler h, String title)
    {
        ListDialog d = new ListDialog();
        d.handler = h;
        d.title = title;
        // An empty arguments bundle, which build fills and pick attaches to each result.
        d.setArguments(new Bundle());
        return d;
    }

    public ListDialog setItems(String[] labels)
    {
        items = labels;
        return this;
    }

    public ListDialog setItems(Collection labels)
    {
        return setItems(AppUtil.toStringArray(labels));
    }

    public ListDialog setItems(String[] labels, ListIcon[] icons)
    {
        listIcons = icons;
        return setItems(labels);
    }

    /** Labels with a drawable resource id each (0 = none). */
    public ListDialog setIconItems(Resources res, List<String> labels, List<Integer> iconIds)
    {
        // Each id is resolved now, and ids are matched to labels by position.
        drawables = new Drawable[iconIds.size()];
        for (int i = 0; i < drawables.length; i++)
            drawables[i] = iconIds.get(i) == 0 ? null : res.getDrawable(iconIds.get(i), null);
        return setItems(labels);
    }

    /** A second line per item; empty ones are left out. */
    public ListDialog setSubtitles(String[] lines)
    {
        subtitles = lines;
        return this;
    }

    /** Text colours (ARGB), parallel to the items. */
    public ListDialog setItemColours(int[] argb)
    {
        colours = argb;
        return this;
    }

    /** The full screen width. */
    public ListDialog setWide()
    {
        wide = true;
        return this;
    }

    /** A field above the list that keeps only items containing its text. */
    public ListDialog enableFilter()
    {
        filter = true;
        return this;
    }

    /** Puts the title and labels into the arguments. */
    public ListDialog build()
    {
        getArguments().putString("title", title);
        getArguments().putStringArray("items", items);
        getArguments().putStringArray("subtitles", subtitles);
        return this;
    }

    public void show(Activity a)
    {
        build();
        show(a.getFragmentManager(), "ListDialog");
        try
        {
            // Runs the pending show at once so the dialog exists on return; when the fragment
            // manager refuses with IllegalStateException, the show stays queued and only a debug
            // line is logged.
            a.getFragmentManager().executePendingTransactions();
        }
        catch (IllegalStateException e)
        {
            Log.debug("ListDialog", "shown later: " + e.getMessage());
        }
    }

    @Override
    public void onCreate(Bundle state)
    {
        super.onCreate(state);
        // Recreated by the system: the callback is gone, so the list closes.
        if (handler == null)
        {
            // With showsDialog false no dialog window is made for the recreated fragment, and
            // dismissAllowingStateLoss removes it even after its state was saved.
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle state)
    {
        Activity a = getActivity();
        // An empty filter text keeps every item, so shown starts as 0 to items.length - 1.
        applyFilter("");
        adapter = new BaseAdapter()
        {
            public int getCount()
            {
                return shown.length;
            }

            public Object getItem(int p)
            {
                return items[shown[p]];
            }

            public long getItemId(int p)
            {
                return shown[p];
            }

            public View getView(int p, View v, ViewGroup parent)
            {
                return row(shown[p], parent);
            }
        };
        // which is the shown row, and shown[which] turns it back into the item's index in items;
        // e.g. with items {"Alarm", "Call", "Calendar"} and filter "cal", shown is {1, 2} and
        // tapping row 0 picks index 1.
        AlertDialog.Builder b = new AlertDialog.Builder(a).setAdapter(adapter, (d, which) -> pick(shown[which]));
        // Without a filter the plain title is used; with one, a custom title stacks the title text
        // over the filter field.
        if (!filter)
            return b.setTitle(title).create();
        LinearLayout top = new LinearLayout(a);
        top.setOrientation(LinearLayout.VERTICAL);
        int pad = AppUtil.dpToPx(16);
        top.setPadding(pad, pad, pad, 0);
        TextView t = new TextView(a);
        t.setText(title);
        EditText field = new EditText(a);
        field.setSingleLine();
        field.addTextChangedListener(new TextWatcher()
        {
            public void beforeTextChanged(CharSequence s, int st, int c, int af)
            {
            }

            public void onTextChanged(CharSequence s, int st, int b, int c)
            {
            }

            public void afterTextChanged(Editable s)
            {
                // Each edit recomputes shown and redraws the list, since the adapter reads shown
                // on every call.
                applyFilter(s.toString());
                adapter.notifyDataSetChanged();
            }
        });
        top.addView(t);
        top.addView(field);
        return b.setCustomTitle(top).create();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Done in onStart, after the dialog exists; the MATCH_PARENT width spans the screen.
        if (wide && getDialog() != null)
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void applyFilter(String text)
    {
        // Case is ignored by lower-casing both sides with Locale.ROOT, so matching doesn't depend
        // on the device language; keep is sized for all items and then trimmed to the n that
        // matched.
        String q = text.toLowerCase(Locale.ROOT);
        int[] keep = new int[items.length];
        int n = 0;
        for (int i = 0; i < items.length; i++)
            if (items[i].toLowerCase(Locale.ROOT).contains(q))
                keep[n++] = i;
        shown = java.util.Arrays.copyOf(keep, n);
    }

    private View row(int i, ViewGroup parent)
    {
        // The two-line layout is used only when this item has a non-empty subtitle; a missing or
        // shorter subtitles array gives one line.
        boolean two = subtitles != null && i < subtitles.length && subtitles[i] != null && subtitles[i].length() > 0;
        View v = LayoutInflater.from(parent.getContext()).inflate(
                two ? android.R.layout.simple_list_item_2 : android.R.layout.simple_list_item_1, parent, false);
        TextView t1 = v.findViewById(android.R.id.text1);
        t1.setText(items[i]);
        if (colours != null && i < colours.length)
            t1.setTextColor(colours[i]);
        if (two)
            ((TextView) v.findViewById(android.R.id.text2)).setText(subtitles[i]);
        // When drawables covers this index its entry is used, even if it is null; otherwise
        // listIcons is asked.
        Drawable d = drawables != null && i < drawables.length ? drawables[i]
                : listIcons != null && i < listIcons.length && listIcons[i] != null ? listIcons[i].getDrawable(getActivity()) : null;
        if (d != null)
        {
            int px = AppUtil.dpToPx(32);
            // setCompoundDrawables needs explicit bounds, so the icon is drawn 32 dp square.
            d.setBounds(0, 0, px, px);
            t1.setCompoundDrawables(d, null, null, null);
            t1.setCompoundDrawablePadding(AppUtil.dpToPx(8));
        }
        return v;
    }

    private void pick(int index)
    {
        // what is 0, arg1 is the index in the full items array and obj is its label.
        Message m = handler.obtainMessage(0, index, 0, items[index]);
        // Attaches the fragment arguments, which build filled with the title, items and subtitles.
        m.setData(getArguments());
        handler.sendMessage(m);
    }
}
