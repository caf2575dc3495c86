/*
 * A main-thread Handler with two modes, chosen by which constructor made it. The Settings mode
 * puts the picked text into an EditText and saves the message's arg1 in the settings preferences.
 * The StateEdit mode splits the picked text into tokens, adds a cell from them and refreshes the
 * cell display. Messages that are not what 0 with a String obj are ignored.
 */
package net.ixletro.android.tasker;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;

/**
 * A pick (what 0, obj = label). From Settings' task menu (arg1 = task id) it writes the task name into
 * the edit and remembers the id as "lTsk". From StateEdit's cell history it adds the entry's cell: an
 * entry is whitespace-separated, token 1 the cell spec and token 2, if a number, its signal.
 */
public class TaskPickListener extends Handler
{
    private final Settings settings;
    private final EditText edit;
    private final StateEdit stateEdit;

    TaskPickListener(Settings settings, EditText edit)
    {
        // The main looper makes handleMessage run on the UI thread, which the view updates below
        // need.
        super(Looper.getMainLooper());
        this.settings = settings;
        this.edit = edit;
        this.stateEdit = null;
    }

    TaskPickListener(StateEdit stateEdit)
    {
        super(Looper.getMainLooper());
        this.settings = null;
        this.edit = null;
        this.stateEdit = stateEdit;
    }

    @Override
    public void handleMessage(Message msg)
    {
        if (msg.what != 0 || !(msg.obj instanceof String))
            return;
        String label = (String) msg.obj;
        // stateEdit is null only when the Settings constructor made this handler, and then
        // settings and edit are set.
        if (stateEdit == null)
        {
            edit.setText(label);
            // commit writes the preference at once, before this call returns.
            settings.prefs.edit().putInt("lTsk", msg.arg1).commit();
        }
        else
        {
            // For example "x 310-260 -75" gives cell "310-260" and signal -75; a single token adds
            // nothing.
            String[] bits = label.trim().split("\\s+");
            if (bits.length > 1)
            {
                // The regex allows at most nine digits, so parseInt cannot overflow. A missing
                // token or one that is not a number gives signal 0.
                StateEdit.addCell(stateEdit, bits[1], bits.length > 2 && bits[2].matches("-?\\d{1,9}") ? Integer.parseInt(bits[2]) : 0);
                stateEdit.updateCellDisplay();
            }
        }
    }
}
