/*
 * Turns PhoneStateListener cell and signal callbacks into handler messages. Each object records at
 * construction whether it is of the new cell API kind, and getInstance decides that from the
 * platform level and the user's setting. Nothing is delivered until setHandler has been called,
 * and callbacks are dropped whenever the handler is null.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.telephony.CellInfo;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrength;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

import java.util.List;

/**
 * Phone state listener forwarding cell changes (MSG_CELL) and signal strength changes (MSG_SIGNAL,
 * arg1 = ASU level) to its handler. A new-API instance is meant to listen for cell info, an old one
 * for the cell location.
 */
public class PhoneStateListenerCommon extends PhoneStateListener
{
    static final int MSG_CELL = 0, MSG_SIGNAL = 1;

    /**
     * Fixed at construction, so a later change of the setting does not change an existing
     * listener; isNewInstance reads it.
     */
    private final boolean newApi;
    private Handler handler;

    private PhoneStateListenerCommon(boolean newApi)
    {
        this.newApi = newApi;
    }

    /** A listener of the kind wantAndHaveNewAPI asks for; null when the device has no telephony. */
    static PhoneStateListenerCommon getInstance(Context ctx)
    {
        // The telephony service is only checked for presence; this method does not register the
        // listener anywhere.
        return ctx.getSystemService(Context.TELEPHONY_SERVICE) == null ? null : new PhoneStateListenerCommon(wantAndHaveNewAPI(ctx));
    }

    static boolean isNewInstance(PhoneStateListenerCommon p)
    {
        return p.newApi;
    }

    /** Whether the user chose the new cell API in Settings and the platform has it. */
    static boolean wantAndHaveNewAPI(Context ctx)
    {
        // Cell info callbacks need API 17 (JELLY_BEAN_MR1); below that an old-kind listener
        // results whatever the setting says.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && Settings.isNewCellApi(ctx);
    }

    void setHandler(Handler h)
    {
        handler = h;
    }

    @Override
    public void onCellInfoChanged(List<CellInfo> cellInfo)
    {
        send(MSG_CELL, 0);
    }

    @Override
    public void onCellLocationChanged(CellLocation location)
    {
        send(MSG_CELL, 0);
    }

    @Override
    public void onSignalStrengthsChanged(SignalStrength s)
    {
        // From Android Q the per-technology list is used and its first entry's ASU level is sent.
        // Before Q, or when the list is empty, the GSM strength is sent instead, and a null
        // SignalStrength sends 0.
        List<CellSignalStrength> l = s == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? null : s.getCellSignalStrengths();
        send(MSG_SIGNAL, s == null ? 0 : l == null || l.isEmpty() ? s.getGsmSignalStrength() : l.get(0).getAsuLevel());
    }

    private void send(int what, int arg)
    {
        if (handler != null)
            handler.obtainMessage(what, arg, 0).sendToTarget();
    }
}
