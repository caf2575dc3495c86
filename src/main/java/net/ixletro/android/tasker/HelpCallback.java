/*
 * Runs on the main looper and answers the gesture gate dialog. The positive button opens
 * gestures.html from help in this viewer, with links followed inside it.
 */
package net.ixletro.android.tasker;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The gesture-settings gate dialog of EventEdit: the gate stays in force, so OK opens the gestures
 * help page, not the settings.
 */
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
        // Other buttons and dismissals do nothing.
        if (m.what == DialogInterface.BUTTON_POSITIVE)
            HTMLView.show(edit, "gestures.html", -1, DocAnchorStyle.Inform);
    }
}
