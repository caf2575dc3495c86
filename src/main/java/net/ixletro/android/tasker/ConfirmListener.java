/*
 * Runs on the main looper and acts on the editor's current action when the confirm's button
 * message arrives.
 */
package net.ixletro.android.tasker;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The device admin confirmation (code 16): OK executes or returns the action as it stands.
 */
final class ConfirmListener extends Handler
{
    private final ActionEdit edit;

    ConfirmListener(ActionEdit edit)
    {
        super(Looper.getMainLooper());
        this.edit = edit;
    }

    @Override
    public void handleMessage(Message msg)
    {
        // Any other button, or an editor whose action is gone, leaves everything as it is.
        if (msg.what == DialogInterface.BUTTON_POSITIVE && edit.action != null)
            edit.executeOrReturn();
    }
}
