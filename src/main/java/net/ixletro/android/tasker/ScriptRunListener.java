/*
 * Receives ScriptRunner messages on the main thread and turns them into info or error text in the
 * editor. On a failure with a line number, it moves the script field's cursor to the start of that
 * line.
 */
package net.ixletro.android.tasker;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;

/**
 * ScriptRunner's reports, handled on the UI thread: what 0 = finished (obj = result or null),
 * 1 = failed (obj = message, arg1 = line or 0; the cursor goes to that line of the script arg),
 * 2 = text the script flashes. A finished or failed run ends with the editor's stopScript.
 */
final class ScriptRunListener extends Handler
{
    static final int DONE = 0, FAILED = 1, FLASH = 2;

    private final ActionEdit edit;
    private final int arg;

    ScriptRunListener(ActionEdit edit, int arg)
    {
        super(Looper.getMainLooper());
        this.edit = edit;
        this.arg = arg;
    }

    @Override
    public void handleMessage(Message msg)
    {
        // Messages can arrive after the editor is gone; they are then dropped, stopScript call
        // included.
        if (edit.isDestroyed())
            return;
        if (msg.what == FLASH || (msg.what == DONE && msg.obj != null))
            AppUtil.showInfoText(edit, String.valueOf(msg.obj));
        else if (msg.what == FAILED)
        {
            AppUtil.showErrorText(edit, String.valueOf(msg.obj));
            EditText script = edit.editTexts[arg];
            String text = script.getText().toString();
            int pos = 0;
            for (int line = 1; line < msg.arg1 && pos >= 0; line++)
                pos = text.indexOf('\n', pos) < 0 ? -1 : text.indexOf('\n', pos) + 1;
            if (msg.arg1 > 0 && pos >= 0)
            {
                script.requestFocus();
                script.setSelection(pos);
            }
        }
        // FLASH arrives mid-run, so only a finish or a failure stops the script.
        if (msg.what != FLASH)
            edit.stopScript();
    }
}
