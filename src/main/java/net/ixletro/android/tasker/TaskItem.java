/*
 * A read-only record of one line of the task store: its id, name and optional icon. TaskList makes
 * it, and TaskList and TaskSource read it.
 */
package net.ixletro.android.tasker;

/** One stored task (see TaskList for the file). */
public class TaskItem
{
    /**
     * The line number in the store, counting skipped lines too, so ids can have gaps.
     */
    private final int id;
    private final String name;
    private final String icon;

    TaskItem(int id, String name, String icon)
    {
        this.id = id;
        this.name = name;
        this.icon = icon;
    }

    String getName()
    {
        return name;
    }

    int getId()
    {
        return id;
    }

    /** Drawable name of the task's icon, or null for none. */
    String getIcon()
    {
        return icon;
    }
}
