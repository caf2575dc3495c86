/*
 * Handles a tap in a scan result list on the main looper. arg1 is the position in results, which
 * must be the same list that was shown. The chosen network's text goes into the editor's field at
 * its current index.
 */
package net.ixletro.android.tasker;

import android.net.wifi.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.List;

/** Writes the picked scan result into StateEdit's pending row: its BSSID for list 1877, else its SSID (1888). */
public class WifiPickListener extends Handler
{
    private final StateEdit edit;
    private final List<ScanResult> results;
    private final int refId;

    WifiPickListener(StateEdit edit, List<ScanResult> results, int refId)
    {
        super(Looper.getMainLooper());
        this.edit = edit;
        this.results = results;
        this.refId = refId;
    }

    @Override
    public void handleMessage(Message m)
    {
        ScanResult r = results.get(m.arg1);
        // A refId of 1877 writes the BSSID; any other refId writes the SSID.
        edit.editTexts[edit.index].setText(refId == 1877 ? r.BSSID : r.SSID);
    }
}
