/*
 * Runs on the main looper and applies a picked drawable name to Settings. It stores the name in
 * custNotification, shows the icon in notIcon, re-runs the transparency check and calls
 * flagMonitorChange.
 */
package net.ixletro.android.tasker;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** The notification icon dialog: a picked icon (obj = drawable name) becomes Settings' notification icon. */
public class GestureCallback extends Handler
{
    private final Settings settings;

    GestureCallback(Settings settings)
    {
        super(Looper.getMainLooper());
        this.settings = settings;
    }

    @Override
    public void handleMessage(Message msg)
    {
        // Messages whose obj is not a String change nothing.
        if (!(msg.obj instanceof String))
            return;
        Settings s = settings;
        s.custNotification = (String) msg.obj;
        s.notIcon.setImageResource(s.getResources().getIdentifier(s.custNotification, "drawable", s.getPackageName()));
        s.checkIconTransparent();
        Settings.flagMonitorChange(0);
    }
}
