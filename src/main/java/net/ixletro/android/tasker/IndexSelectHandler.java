/*
 * Runs on the main looper for one argument of an editor and inserts IndexList.ITEMS[arg1] into
 * that argument's field through VariableListHandler.insert.
 */
package net.ixletro.android.tasker;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Inserts the index form picked in dialog 1732 (IndexList.ITEMS) at the cursor of an arg's field. */
final class IndexSelectHandler extends Handler
{
    private final HasArgsEdit edit;
    private final int arg;

    IndexSelectHandler(HasArgsEdit edit, int arg)
    {
        super(Looper.getMainLooper());
        this.edit = edit;
        this.arg = arg;
    }

    @Override
    public void handleMessage(Message m)
    {
        // arg1 must be 0 to 4; any other value throws ArrayIndexOutOfBoundsException.
        VariableListHandler.insert(edit.editTexts[arg], IndexList.ITEMS[m.arg1]);
    }
}
