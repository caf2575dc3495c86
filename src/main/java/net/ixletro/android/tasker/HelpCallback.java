package net.ixletro.android.tasker;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** The gesture-settings gate dialog of EventEdit: OK opens Settings on tab 1. */
public class HelpCallback extends Handler
{
    private final EventEdit edit;

    HelpCallback(EventEdit edit)
    {
        super(Looper.getMainLooper());
        this.edit = edit;
    }

    @Override
    public void handleMessage(Message m)
    {
        if (m.what == DialogInterface.BUTTON_POSITIVE)
            EventEdit.openSettings(edit, 1, 1);
    }
}
