/*
 * Main-thread handler that puts a chosen device class name, delivered as the message object, into
 * the text field that StateEdit.index selects.
 */
package net.ixletro.android.tasker;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Writes a picked Bluetooth device class name into StateEdit's pending row. */
public class BtcPickListener extends Handler
{
    private final StateEdit edit;

    BtcPickListener(StateEdit edit)
    {
        super(Looper.getMainLooper());
        this.edit = edit;
    }

    @Override
    public void handleMessage(Message m)
    {
        edit.editTexts[edit.index].setText((String) m.obj);
    }
}
