/*
 * Static helpers read a store file into TAB-split records, which getNames turns into profile
 * names; the task methods go through TaskList's current list instead. Each call reads the file
 * again, so nothing is cached between calls.
 */
package net.ixletro.android.tasker;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's store of tasks and profiles: UTF-8 text files in getFilesDir(), one record a line,
 * fields separated by TAB. Tasks are TaskList's tasks.txt; profiles.txt holds "name [TAB ...]".
 * Nothing is listed that the files lack.
 */
public class DataSource
{
    static final String PROFILES = "profiles.txt";

    protected final Context context;

    public DataSource(Context ctx)
    {
        context = ctx;
    }

    /** The records of a store file; none when it is absent or unreadable. */
    static List<String[]> read(Context ctx, String file)
    {
        List<String[]> records = new ArrayList<String[]>();
        File f = new File(ctx.getFilesDir(), file);
        // An absent file is no error: it gives an empty list and logs nothing.
        if (f.exists())
        {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8")))
            {
                // Blank lines are skipped; limit -1 keeps trailing empty fields, so "a\t\t" gives
                // three fields: "a", "" and "".
                for (String line; (line = r.readLine()) != null; )
                    if (line.length() > 0)
                        records.add(line.split("\t", -1));
            }
            catch (IOException e)
            {
                // A read error keeps the records read before it and is only logged.
                Log.warn("DataSource", "read " + file + ": " + e);
            }
        }
        return records;
    }

    static String field(String[] record, int i)
    {
        // Lets short records be read as if padded: a missing field reads as "".
        return i < record.length ? record[i] : "";
    }

    /** The tasks (TaskItem) of project p (-2: all), alphabetical for SortOrder.Alpha. */
    public ArrayList getEntries(int p, SortOrder order)
    {
        return TaskList.getCurrent(context).getTasks(p, order);
    }

    public String[] getLabels(List entries)
    {
        String[] labels = new String[entries.size()];
        for (int i = 0; i < labels.length; i++)
            labels[i] = ((TaskItem) entries.get(i)).getName();
        return labels;
    }

    /** A task's icon is a drawable name, which a list icon can't show: each entry gets none. */
    public ListIcon[] getIcons(List entries)
    {
        ListIcon[] icons = new ListIcon[entries.size()];
        for (int i = 0; i < icons.length; i++)
            icons[i] = new ListIcon();
        return icons;
    }

    /** Profile names, in stored order. */
    public ArrayList getNames()
    {
        ArrayList<String> names = new ArrayList<String>();
        for (String[] p : read(context, PROFILES))
            names.add(p[0]);
        return names;
    }
}
