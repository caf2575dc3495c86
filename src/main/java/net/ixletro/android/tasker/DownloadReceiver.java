/*
 * A broadcast receiver bound to one Settings screen; each broadcast stops that screen's download
 * and then redraws its button.
 */
package net.ixletro.android.tasker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** The end of the language manual download (action: string 300): drops the download and refreshes its button. */
public class DownloadReceiver extends BroadcastReceiver
{
    private final Settings settings;

    DownloadReceiver(Settings settings)
    {
        this.settings = settings;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Stopping first lets the button redraw from the stopped state.
        settings.stopDownload();
        settings.updateLangDownloadButton();
    }
}
