/*
 * Receives a picked text on the main thread and puts it into one of StateEdit's edit fields.
 */
package net.ixletro.android.tasker;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Writes a name picked from the data picker into the given row of StateEdit. */
public class MonitorPickListener extends Handler
{
    private final StateEdit edit;
    private final int argIndex;

    MonitorPickListener(StateEdit edit, int argIndex)
    {
        super(Looper.getMainLooper());
        this.edit = edit;
        this.argIndex = argIndex;
    }

    @Override
    public void handleMessage(Message m)
    {
        // Every message is handled the same way: obj is cast to String and fills
        // editTexts[argIndex].
        edit.editTexts[argIndex].setText((String) m.obj);
    }
}
