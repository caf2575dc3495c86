/*
 * Single-choice list of states and condition plugins, built once in the constructor from
 * ActionSpec and ConditionIntents. codes holds the state code for each list position, so a
 * position from the ListView maps straight to a code. setSelected() marks the current state,
 * setCloseOnPick() decides whether a click ends the dialog, and onItemClick and onBackPressed
 * together set what getPickedCode() reports after the dialog closes.
 */
package net.ixletro.android.tasker;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * State chooser over every state of ActionSpec, then the installed condition plugins (labelled as
 * their edit screens). getPickedCode() gives the picked state's code, -1 when none was picked.
 * With close-on-pick a pick dismisses at once; otherwise it stays checked and Back dismisses
 * (keeping it) instead of cancelling.
 */
public class ConditionPopup extends Dialog implements AdapterView.OnItemClickListener
{
    /**
     * Parallel to the adapter's names: entry i is the code shown at position i, states first, then
     * plugin codes in code order.
     */
    private final List<Integer> codes = new ArrayList<>();
    private final ListView list;
    private boolean closeOnPick;
    private int picked = -1;

    public ConditionPopup(Context ctx)
    {
        super(ctx);
        list = new ListView(ctx);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Arrays.asList gives a fixed-size list, so it is copied before the plugin labels are
        // appended.
        List<String> names = new ArrayList<>(Arrays.asList(ActionSpec.getStateNames()));
        for (int c : ActionSpec.getCodes())
            codes.add(c);
        Map<Integer, String> plugins = ConditionIntents.getPlugins(ctx, ActionKind.Condition);
        codes.addAll(plugins.keySet());
        names.addAll(plugins.values());
        list.setAdapter(new ArrayAdapter<String>(ctx, android.R.layout.simple_list_item_single_choice, names));
        list.setOnItemClickListener(this);
        setContentView(list);
    }

    /** Marks the state with this code as the current one; this is not a pick. */
    void setSelected(int code)
    {
        // In single-choice mode the last matching position ends up checked; an unknown code
        // changes nothing.
        for (int i = 0; i < codes.size(); i++)
            if (codes.get(i) == code)
            {
                list.setItemChecked(i, true);
                list.setSelection(i);
            }
    }

    void setCloseOnPick(boolean close)
    {
        closeOnPick = close;
    }

    /** The picked state code, -1 when none was picked. */
    int getPickedCode()
    {
        return picked;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Without close-on-pick the dialog stays open, and a later click replaces the pick.
        picked = codes.get(position);
        if (closeOnPick)
            dismiss();
    }

    @Override
    public void onBackPressed()
    {
        // Back dismisses and keeps the pick only after a pick in stay-open mode; otherwise
        // Dialog's default cancels. With close-on-pick a pick has already dismissed, so Back here
        // means nothing was picked.
        if (picked != -1 && !closeOnPick)
            dismiss();
        else
            super.onBackPressed();
    }
}
