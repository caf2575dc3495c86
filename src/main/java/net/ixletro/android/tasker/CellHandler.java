/*
 * Handler bound to the main looper, so StateEdit's fields and views change on the UI thread; a
 * null editTexts marks a destroyed screen and turns every message into a no-op.
 */
package net.ixletro.android.tasker;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Receives PhoneStateListenerCommon's messages for StateEdit: a signal sets currentSignal, a cell change updates the cells. */
public class CellHandler extends Handler
{
    private final StateEdit edit;

    CellHandler(StateEdit edit)
    {
        super(Looper.getMainLooper());
        this.edit = edit;
    }

    @Override
    public void handleMessage(Message m)
    {
        if (edit.editTexts == null) // screen destroyed
            return;
        // Any message other than MSG_SIGNAL is taken as a cell change.
        if (m.what == PhoneStateListenerCommon.MSG_SIGNAL)
            edit.currentSignal = m.arg1;
        else
            StateEdit.updateCells(edit);
    }
}
