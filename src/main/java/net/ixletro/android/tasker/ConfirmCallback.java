/*
 * Reacts on the main thread to the button pressed in the accessibility-service confirm; the dialog
 * sends that button as the Message's what.
 */
package net.ixletro.android.tasker;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The accessibility-service confirm of EventEdit: OK opens the system accessibility settings and
 * returns the event; No leaves the editor open.
 */
public class ConfirmCallback extends Handler
{
    private final EventEdit edit;

    ConfirmCallback(EventEdit edit)
    {
        super(Looper.getMainLooper());
        this.edit = edit;
    }

    @Override
    public void handleMessage(Message m)
    {
        // Any button but OK, No included, ends here, so the editor stays open and nothing changes.
        if (m.what != DialogInterface.BUTTON_POSITIVE)
            return;
        try
        {
            edit.startActivity(new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS));
        }
        catch (ActivityNotFoundException e)
        {
            // no settings screen: the event is still returned
        }
        // Reached whether or not the settings screen could be opened.
        edit.exitWithResult();
    }
}
