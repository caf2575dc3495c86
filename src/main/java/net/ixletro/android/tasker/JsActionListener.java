/*
 * Runs on the main looper and inserts a picked script definition into one argument's field of the
 * editor.
 */
package net.ixletro.android.tasker;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A script function definition picked from ScriptRunner's list goes in at the script's cursor.
 */
final class JsActionListener extends Handler
{
    private final ActionEdit edit;
    private final int arg;

    JsActionListener(ActionEdit edit, int arg)
    {
        super(Looper.getMainLooper());
        this.edit = edit;
        this.arg = arg;
    }

    @Override
    public void handleMessage(Message msg)
    {
        // Only what 0 with a non-null obj is inserted; its text is obj.toString().
        if (msg.what == 0 && msg.obj != null)
            VariableListHandler.insert(edit.editTexts[arg], msg.obj.toString());
    }
}
