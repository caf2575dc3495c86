package net.ixletro.android.tasker;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

/**
 * A variable picked from the editor's variable list (title 1121 or 407) is inserted into the
 * field that has the focus.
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
        View focus = edit.getCurrentFocus();
        if (msg.what == 0 && msg.obj != null && focus instanceof EditText)
            insert((EditText) focus, msg.obj.toString());
        else
            Log.debug(ActionEdit.STAG, "list " + titleId + ": nothing to insert into");
    }

    /**
     * The text replaces the selection, or goes in at the cursor (at the end when there is none).
     */
    static void insert(EditText field, String text)
    {
        int a = field.getSelectionStart(), b = field.getSelectionEnd();
        if (a < 0 || b < 0)
            a = b = field.length();
        field.getText().replace(Math.min(a, b), Math.max(a, b), text);
        field.requestFocus();
    }
}
