/*
 * Main-thread handler for the button of the unmatched-device confirm dialog, finishing StateEdit
 * with its result on OK.
 */
package net.ixletro.android.tasker;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Confirm for a Bluetooth state matching no paired device: OK saves the state anyway. */
public class BluetoothDeviceListener extends Handler
{
    private final StateEdit edit;

    BluetoothDeviceListener(StateEdit edit)
    {
        super(Looper.getMainLooper());
        this.edit = edit;
    }

    @Override
    public void handleMessage(Message m)
    {
        // Any other button code is ignored, so nothing is saved here.
        if (m.what == DialogInterface.BUTTON_POSITIVE)
            edit.finishWithResult();
    }
}
