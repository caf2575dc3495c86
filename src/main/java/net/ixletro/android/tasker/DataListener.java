/*
 * Receives the variable list's pick on the main thread, where what 0 with a non-null obj is a
 * pick. The focused field is looked up when the message arrives, not when the list was opened.
 */
package net.ixletro.android.tasker;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;

/**
 * A variable picked from the editor's variable list (title 1121 or 407) goes in at the cursor of
 * the focused field; an arg whose problem state that changes is redrawn.
 */
final class DataListener extends Handler
{
    private final ActionEdit edit;
    private final int titleId;

    DataListener(ActionEdit edit, int titleId)
    {
        super(Looper.getMainLooper());
        this.edit = edit;
        this.titleId = titleId;
    }

    @Override
    public void handleMessage(Message msg)
    {
        EditText et = edit.action == null ? null : edit.findFocusedEditText(edit.action);
        if (msg.what != 0 || msg.obj == null || et == null)
        {
            // A non-pick, a null obj or no focused field is only logged, and no text changes.
            Log.warn(ActionEdit.STAG, "list " + titleId + ": no focused field for " + msg.obj);
            return;
        }
        VariableListHandler.insert(et, msg.obj.toString());
        int arg = ActionEdit.argIndexOf(edit, et);
        // -1 means the field is not one of the action's args, so nothing is redrawn.
        if (arg != -1)
            edit.refreshArgIfChanged(arg);
    }
}
