/*
 * Each start adds the current cell sightings to a history file in the app's files directory and
 * then stops, and getCellHistory reads that file back. onStartCommand reads the existing rows and
 * adds one line per registered cell. When no such line was added, it falls back to the cell
 * location with signal 0. It then rewrites the whole file, keeping the newest 200 lines.
 */
package net.ixletro.android.tasker;

import android.app.ActivityThread;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.CellInfo;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The app's monitor service. Each start records the cells the phone is registered on in the cell
 * history, getFilesDir()/cellhistory.txt: one UTF-8 line per sighting, "time TAB cell-id TAB signal"
 * (time as yyyy-MM-ddTHH:mm; no field holds whitespace), oldest first, the last 200 kept.
 */
public class MonitorService extends Service
{
    private static final String HISTORY = "cellhistory.txt";
    private static final int MAX_HISTORY = 200;

    /** The cell history, newest first, each entry "time cell-id signal"; malformed lines are skipped. */
    static List<String> getCellHistory()
    {
        Context ctx = ActivityThread.currentApplication();
        List<String> out = new ArrayList<String>();
        // Without a current application the history is empty.
        for (String [] r : ctx == null ? new ArrayList<String[]>() : DataSource.read(ctx, HISTORY))
        {
            String entry = TextUtils.join(" ", r);
            // Rows with fewer than two fields are dropped, as are rows whose fields hold
            // whitespace or are empty, since their space-joined text splits into a different
            // count; adding at index 0 reverses the file order.
            if (r.length >= 2 && entry.trim().split("\\s+").length == r.length)
                out.add(0, entry);
        }
        return out;
    }

    /** The drawable the notification icon defaults to: the app's own icon. */
    static String getDefaultIconName(Context ctx)
    {
        int id = ctx.getApplicationInfo().icon;
        // An app without an icon (id 0) falls back to "icon_transparent".
        return id == 0 ? "icon_transparent" : ctx.getResources().getResourceEntryName(id);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        List<String> lines = new ArrayList<String>();
        for (String [] r : DataSource.read(this, HISTORY))
            lines.add(TextUtils.join("\t", r));
        int before = lines.size();
        String time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.US).format(new Date());
        List<CellInfo> cells = CellInfoHelper.getAllCellInfo(this);
        for (CellInfo ci : cells == null ? new ArrayList<CellInfo>() : cells)
            if (ci.isRegistered() && CellInfoHelper.getCellId(ci) != null)
                lines.add(time + "\t" + CellInfoHelper.getCellId(ci) + "\t" + CellInfoHelper.getSignal(ci));
        String id = CellInfoHelper.getCellId(CellInfoHelper.getCellLocation(this));
        // The fallback runs only when no registered cell was added; e.g. with no cell info at all,
        // the cell location's id is recorded with signal 0.
        if (lines.size() == before && id != null)
            lines.add(time + "\t" + id + "\t0");
        try (Writer w = new OutputStreamWriter(new FileOutputStream(new File(getFilesDir(), HISTORY)), "UTF-8"))
        {
            // Keeps the newest lines: 199 old lines plus 3 new ones make 202, and subList(2, 202)
            // drops the two oldest.
            for (String line : lines.subList(Math.max(0, lines.size() - MAX_HISTORY), lines.size()))
                w.write(line + "\n");
        }
        catch (IOException e)
        {
            Log.warn("MonitorService", "cell history: " + e);
        }
        // Stops only for this startId, and START_NOT_STICKY keeps the system from restarting the
        // service after it is killed.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
