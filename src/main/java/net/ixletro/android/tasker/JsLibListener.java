/*
 * Runs on the main looper and appends a picked library name to one argument's field as a new line,
 * skipping names already present.
 */
package net.ixletro.android.tasker;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A library picked from ScriptRunner's list is added as a line of the libraries arg, once.
 */
final class JsLibListener extends Handler
{
    private final ActionEdit edit;
    private final int arg;

    JsLibListener(ActionEdit edit, int arg)
    {
        super(Looper.getMainLooper());
        this.edit = edit;
        this.arg = arg;
    }

    @Override
    public void handleMessage(Message msg)
    {
        if (msg.what != 0 || msg.obj == null)
            return;
        String lib = msg.obj.toString();
        String now = edit.editTexts[arg].getText().toString().trim();
        // Lines are compared trimmed: with "a.js\n b.js " present, picking "b.js" adds nothing.
        for (String line : now.split("\n"))
            if (line.trim().equals(lib))
                return;
        // The trimmed text is used, so an empty field gets just the name, and trailing blank lines
        // are dropped.
        AppUtil.setEditText(edit.editTexts[arg], now.length() == 0 ? lib : now + "\n" + lib);
    }
}
