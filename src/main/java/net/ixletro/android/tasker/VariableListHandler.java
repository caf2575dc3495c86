/*
 * Receives the picked variable name as the message object on the main looper. The editor finds the
 * focused field for the args. The name then either replaces that field's text or is spliced in at
 * its cursor by insert.
 */
package net.ixletro.android.tasker;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;

/**
 * Takes a variable name picked from the variable list (dialog 1121/1295/407) and puts it into
 * the focused field: with commit it replaces the text, otherwise it goes in at the cursor.
 */
final class VariableListHandler extends Handler
{
    private final HasArgsEdit edit;
    private final ActionArgs args;
    private final boolean commit;

    /** withGlobals and titleId tell which list was shown; the pick is handled the same way. */
    VariableListHandler(HasArgsEdit edit, boolean withGlobals, ActionArgs args, boolean commit, int titleId)
    {
        super(Looper.getMainLooper());
        this.edit = edit;
        this.args = args;
        this.commit = commit;
    }

    @Override
    public void handleMessage(Message m)
    {
        EditText et = edit.findFocusedEditText(args);
        // With no focused field, the pick is only logged and is lost.
        if (et == null)
            Log.warn("VLH", "no focused field for " + m.obj);
        else if (commit)
            AppUtil.setEditText(et, (String) m.obj);
        else
            insert(et, (String) m.obj);
    }

    /**
     * Replaces the selection of et (or inserts at its cursor) with text; the cursor follows it. A
     * "%" just before the cursor (the prefix a variable field starts with) becomes that of a picked
     * variable. A field that refuses the text (a number field) keeps its own.
     */
    static void insert(EditText et, String text)
    {
        // The selection ends may come in either order, or as -1 when there is no cursor. min and
        // max order them and clamp them to 0.
        int s = Math.max(0, Math.min(et.getSelectionStart(), et.getSelectionEnd()));
        int e = Math.max(s, Math.max(et.getSelectionStart(), et.getSelectionEnd()));
        // For example, text "%abc" into field "x %" with the cursor at 3: s becomes 2 and the
        // field reads "x %abc", not "x %%abc".
        if (s > 0 && text.startsWith("%") && et.getText().charAt(s - 1) == '%')
            s--;
        et.getText().replace(s, e, text);
        // min keeps the cursor inside the field when the field rejected or shortened the inserted
        // text.
        et.setSelection(Math.min(s + text.length(), et.length()));
    }
}
