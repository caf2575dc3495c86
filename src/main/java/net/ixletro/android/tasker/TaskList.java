/*
 * Reads the task store into parallel lists of tasks and project names when it is built, and builds
 * a list of distinct projects in the order they first appear. getTasks filters by that project
 * index and can sort by name. Nothing is cached: getCurrent reads the file again on every call.
 * The getEditData and getExecutionData methods each return a new TaskSource.
 */
package net.ixletro.android.tasker;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The user's tasks. Store: getFilesDir()/tasks.txt, UTF-8, one task per line "name<TAB>project[<TAB>icon]"
 * (task id = 1-based line number, project = project name, icon = drawable name); no file means no tasks.
 */
public class TaskList
{
    static final String FILE_NAME = "tasks.txt";

    /**
     * tasks and taskProjects are parallel: entry i of taskProjects is the project of entry i of
     * tasks.
     */
    private final ArrayList<TaskItem> tasks = new ArrayList<TaskItem>();
    private final ArrayList<String> taskProjects = new ArrayList<String>();
    /** Project names in order of first use; a project's index is its position here. */
    private final ArrayList<String> projects = new ArrayList<String>();

    private TaskList(Context ctx)
    {
        File f = new File(ctx.getFilesDir(), FILE_NAME);
        // No file gives an empty list, with no projects either.
        if (!f.exists())
            return;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)))
        {
            String line;
            for (int id = 1; (line = in.readLine()) != null; id++)
            {
                // The -1 limit keeps empty trailing fields: "Name\t" gives "Name" and "".
                String[] fields = line.split("\t", -1);
                // Lines whose name is blank are skipped; their line number is still used up.
                if (fields[0].trim().length() == 0)
                    continue;
                // A line with no project field gets the project "", the same as a line whose
                // project field is empty.
                String project = fields.length > 1 ? fields[1] : "";
                // An empty icon field is stored as null, the same as no icon field.
                tasks.add(new TaskItem(id, fields[0], fields.length > 2 && fields[2].length() > 0 ? fields[2] : null));
                taskProjects.add(project);
                if (!projects.contains(project))
                    projects.add(project);
            }
        }
        catch (IOException e)
        {
            // Tasks read before the error stay in the list.
            Log.error("TaskList", "read " + f + ": " + e);
        }
    }

    /** The tasks as stored now (the file is read on each call). */
    static TaskList getCurrent(Context ctx)
    {
        return new TaskList(ctx);
    }

    /**
     * Tasks of the project at index project, or of all projects when project is negative (-2);
     * SortOrder.Alpha sorts by name ignoring case, any other order keeps the stored order.
     */
    ArrayList<TaskItem> getTasks(int project, SortOrder order)
    {
        ArrayList<TaskItem> result = new ArrayList<TaskItem>();
        for (int i = 0; i < tasks.size(); i++)
        {
            // && binds tighter than ||. An index past the end of projects gives an empty result.
            // For example, with projects "" and "Home", project 1 gives the tasks of "Home".
            if (project < 0 || project < projects.size() && projects.get(project).equals(taskProjects.get(i)))
                result.add(tasks.get(i));
        }
        // The sort is stable, so tasks whose names differ only in case stay in file order.
        if (order == SortOrder.Alpha)
            Collections.sort(result, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        return result;
    }

    int getProjectCount()
    {
        return projects.size();
    }

    /** Data as the editors see it: the saved store. */
    static TaskSource getEditData(Context ctx)
    {
        // Both this and getExecutionData build a new TaskSource, which reads the files again.
        return new TaskSource(ctx);
    }

    /** Data as the task engine runs it: the saved store, which is the only copy here. */
    static TaskSource getExecutionData(Context ctx)
    {
        return new TaskSource(ctx);
    }
}
