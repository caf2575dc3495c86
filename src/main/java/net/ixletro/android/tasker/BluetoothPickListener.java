/*
 * Main-thread handler that writes a picked paired device into the text field that StateEdit.index
 * selects.
 */
package net.ixletro.android.tasker;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Writes a picked paired device ("name\naddress") into StateEdit's pending row: its address for
 * list 487, else its name (list 1058).
 */
public class BluetoothPickListener extends Handler
{
    private final StateEdit edit;
    private final int refId;

    BluetoothPickListener(StateEdit edit, int refId)
    {
        super(Looper.getMainLooper());
        this.edit = edit;
        this.refId = refId;
    }

    @Override
    public void handleMessage(Message m)
    {
        String [] lines = ((String) m.obj).split("\n");
        // The last line is the address when the entry holds both name and address, and the first
        // line is the name; a one-line entry gives that line either way.
        edit.editTexts[edit.index].setText(refId == 487 ? lines[lines.length - 1] : lines[0]);
    }
}
