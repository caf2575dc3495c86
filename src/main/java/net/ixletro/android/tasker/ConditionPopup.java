package net.ixletro.android.tasker;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * State chooser over every state of ActionSpec. getPickedCode() gives the picked state's code, -1
 * when none was picked. With close-on-pick a pick dismisses at once; otherwise it stays checked
 * and Back dismisses (keeping it) instead of cancelling.
 */
public class ConditionPopup extends Dialog implements AdapterView.OnItemClickListener
{
    private final int [] codes = ActionSpec.getCodes();
    private final ListView list;
    private boolean closeOnPick;
    private int picked = -1;

    public ConditionPopup(Context ctx)
    {
        super(ctx);
        list = new ListView(ctx);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<String>(ctx, android.R.layout.simple_list_item_single_choice,
                ActionSpec.getStateNames()));
        list.setOnItemClickListener(this);
        setContentView(list);
    }

    /** Marks the state with this code as the current one; this is not a pick. */
    void setSelected(int code)
    {
        for (int i = 0; i < codes.length; i++)
            if (codes[i] == code)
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
        picked = codes[position];
        if (closeOnPick)
            dismiss();
    }

    @Override
    public void onBackPressed()
    {
        if (picked != -1 && !closeOnPick)
            dismiss();
        else
            super.onBackPressed();
    }
}
