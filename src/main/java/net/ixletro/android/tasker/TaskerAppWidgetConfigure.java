/*
 * Reads the widget list from widgets.txt in the app's files folder and serves it in two forms: the
 * sorted widget names, and the id array of an update broadcast sent only to this package. Both
 * forms go through widgets, which rereads the file on every call and keeps only well-formed lines.
 * A missing or unreadable file therefore just means no widgets. The priority for tasks run from a
 * widget is read separately, from the app prefs.
 */
package net.ixletro.android.tasker;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app's home screen widgets. Each configured widget is a line "appWidgetId TAB name" of
 * widgets.txt in the app's files folder; tasks run from a widget get the priority pref "wtp".
 */
final class TaskerAppWidgetConfigure
{
    private TaskerAppWidgetConfigure()
    {
    }

    static int getPriority(Context ctx)
    {
        // Falls back to 7 when "wtp" was never stored.
        return AppUtil.getPrefs(ctx).getInt("wtp", 7);
    }

    private static List<String[]> widgets(Context ctx)
    {
        List<String[]> out = new ArrayList<>();
        try
        {
            for (String line : Files.readAllLines(new File(ctx.getFilesDir(), "widgets.txt").toPath(), StandardCharsets.UTF_8))
            {
                // The limit of 2 keeps any further tabs inside the name, so "5\tA\tB" gives id "5"
                // and name "A\tB".
                String[] f = line.split("\t", 2);
                // Only lines that have a tab and an all-digit id (spaces around it allowed) are
                // kept. updateWidgets relies on this when it parses the ids.
                if (f.length == 2 && f[0].trim().matches("[0-9]+"))
                    out.add(f);
            }
        }
        catch (Exception e)
        {
            Log.debug("TaskerAppWidgetConfigure", "no widgets: " + e);
        }
        return out;
    }

    /** The names of the configured widgets, sorted. */
    static String[] getWidgetNames(Context ctx)
    {
        List<String> names = new ArrayList<>();
        for (String[] w : widgets(ctx))
            names.add(w[1]);
        Collections.sort(names);
        return names.toArray(new String[0]);
    }

    /** Asks the app's widgets to redraw, e.g. after the priority changed. */
    static void updateWidgets(Context ctx)
    {
        List<String[]> w = widgets(ctx);
        int[] ids = new int[w.size()];
        for (int i = 0; i < ids.length; i++)
            ids[i] = Integer.parseInt(w.get(i)[0].trim());
        ctx.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
            .setPackage(ctx.getPackageName())
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
    }
}
