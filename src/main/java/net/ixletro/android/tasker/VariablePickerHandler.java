/*
 * Handles the pick message on the main looper. The name in obj replaces the text of field arg and
 * the cursor moves to its end. With commit, the arg is also marked enabled in the editor's
 * argEnabled, which the editor shares with other code.
 */
package net.ixletro.android.tasker;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Fills an arg's field with the name picked in dialog 398; with commit the arg row is enabled too. */
final class VariablePickerHandler extends Handler
{
    private final HasArgsEdit edit;
    private final boolean commit;
    private final int arg;

    VariablePickerHandler(HasArgsEdit edit, boolean commit, int arg)
    {
        super(Looper.getMainLooper());
        this.edit = edit;
        this.commit = commit;
        this.arg = arg;
    }

    @Override
    public void handleMessage(Message m)
    {
        AppUtil.setEditText(edit.editTexts[arg], (String) m.obj);
        AppUtil.moveCursorToEnd(edit.editTexts[arg]);
        if (commit)
            edit.argEnabled[arg] = true;
    }
}
