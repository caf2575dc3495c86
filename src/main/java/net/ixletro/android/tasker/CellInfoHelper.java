/*
 * Static helpers that read the serving and visible cells from TelephonyManager and reduce them to
 * id strings and signal levels. getCellId accepts either the old CellLocation classes or a
 * CellInfo, which it first unwraps through part() to its CellIdentity, so both sources give ids in
 * one format. Every id is built by id(), which returns null as soon as one number is unknown. A
 * SecurityException from a missing permission becomes a null result rather than an error.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.os.Build;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityNr;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrength;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import java.util.List;

/**
 * Cell lookups. A cell id is "GSM:area.cell" for GSM, WCDMA and LTE (as the old location API gives
 * them), "NR:tac.nci" or "CDMA:station.system.network"; null when a part is unknown.
 */
public final class CellInfoHelper
{
    private CellInfoHelper()
    {
    }

    /** All cells the phone sees; null without telephony or permission. */
    static List<CellInfo> getAllCellInfo(Context ctx)
    {
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        try
        {
            // getSystemService gives null on devices without telephony, so that case also yields
            // null.
            return tm == null ? null : tm.getAllCellInfo();
        }
        catch (SecurityException e)
        {
            return null;
        }
    }

    /** The serving cell's location; null without telephony or permission. */
    static CellLocation getCellLocation(Context ctx)
    {
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        try
        {
            return tm == null ? null : tm.getCellLocation();
        }
        catch (SecurityException e)
        {
            return null;
        }
    }

    /** The id of a CellInfo or CellLocation. */
    static String getCellId(Object o)
    {
        if (o instanceof GsmCellLocation g)
            return id("GSM", g.getLac(), g.getCid());
        if (o instanceof CdmaCellLocation c)
            return id("CDMA", c.getBaseStationId(), c.getSystemId(), c.getNetworkId());
        // A CellInfo is replaced by its identity and falls through to the identity checks below;
        // an unknown subtype becomes null and reaches the final return.
        if (o instanceof CellInfo ci)
            o = part(ci, true);
        if (o instanceof CellIdentityGsm c)
            return id("GSM", c.getLac(), c.getCid());
        if (o instanceof CellIdentityWcdma c)
            return id("GSM", c.getLac(), c.getCid());
        // LTE cells use the GSM prefix, with the tracking area code in place of the LAC and the
        // cell identity in place of the CID.
        if (o instanceof CellIdentityLte c)
            return id("GSM", c.getTac(), c.getCi());
        // CellIdentityNr exists only from API 29 (Q), so the version check comes first and keeps
        // the class from being touched on older systems.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && o instanceof CellIdentityNr c)
            return id("NR", c.getTac(), c.getNci());
        if (o instanceof CellIdentityCdma c)
            return id("CDMA", c.getBasestationId(), c.getSystemId(), c.getNetworkId());
        return null;
    }

    /** The ASU level of a CellInfo. */
    static int getSignal(Object info)
    {
        // The cast requires a CellInfo; an unknown CellInfo subtype gives null here and so a
        // signal of 0.
        CellSignalStrength s = (CellSignalStrength) part((CellInfo) info, false);
        return s == null ? 0 : s.getAsuLevel();
    }

    /** The identity or else the signal strength of a cell info, by type (CellInfo has them only from API 30). */
    private static Object part(CellInfo i, boolean identity)
    {
        if (i instanceof CellInfoGsm c)
            return identity ? c.getCellIdentity() : c.getCellSignalStrength();
        if (i instanceof CellInfoWcdma c)
            return identity ? c.getCellIdentity() : c.getCellSignalStrength();
        if (i instanceof CellInfoLte c)
            return identity ? c.getCellIdentity() : c.getCellSignalStrength();
        if (i instanceof CellInfoCdma c)
            return identity ? c.getCellIdentity() : c.getCellSignalStrength();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && i instanceof CellInfoNr c)
            return identity ? c.getCellIdentity() : c.getCellSignalStrength();
        return null;
    }

    static String getNeighbourId(NeighboringCellInfo n)
    {
        return id("GSM", n.getLac(), n.getCid());
    }

    static int getNeighbourSignal(NeighboringCellInfo n)
    {
        return n.getRssi();
    }

    private static String id(String type, long... parts)
    {
        StringBuilder sb = new StringBuilder(type).append(':');
        for (int i = 0; i < parts.length; i++)
        {
            // A negative number, or Integer.MAX_VALUE or Long.MAX_VALUE, which the telephony
            // classes report for an unavailable field, makes the whole id null. For example "GSM"
            // with 1234 and 5678 gives "GSM:1234.5678", while 1234 and Integer.MAX_VALUE give
            // null.
            if (parts[i] < 0 || parts[i] == Integer.MAX_VALUE || parts[i] == Long.MAX_VALUE)
                return null;
            // Parts are joined with "." and nothing comes between the colon and the first part.
            sb.append(i == 0 ? "" : ".").append(parts[i]);
        }
        return sb.toString();
    }
}
