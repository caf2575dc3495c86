/*
 * Handler on the main looper that receives the confirmation dialog's pressed button as the
 * message's what.
 */
package net.ixletro.android.tasker;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** The new-lock-code confirmation: OK marks the code warned and saves again, which closes the screen. */
public class PrefDialogCallback extends Handler
{
    private final Settings settings;

    PrefDialogCallback(Settings settings)
    {
        super(Looper.getMainLooper());
        this.settings = settings;
    }

    @Override
    public void handleMessage(Message msg)
    {
        // Only the positive button counts, and saving runs only when setLockCodeWarned returns
        // true; other buttons leave the settings as they are.
        if (msg.what == DialogInterface.BUTTON_POSITIVE && Settings.setLockCodeWarned(settings, true))
            settings.saveSettings();
    }
}
