/*
 * Adds to DataSource queries over three row files that are read once when it is built: scenes,
 * scene elements and task actions. Every lookup is a linear scan of those rows, matched on the
 * first column. Scene and element types are parsed from text, and rows whose type is not an
 * ElementType constant are ignored. Task questions first read TaskList again to map ids to names,
 * then match the actions by name.
 */
package net.ixletro.android.tasker;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The store of DataSource plus scenes, their elements and the actions of the stored tasks, from
 * getFilesDir(): scenes.txt "name TAB type [TAB width TAB height]" (type = the ValueMode ordinal
 * it is shown with by default; sizes in px, 0 = fitted to the elements), elements.txt "scene TAB
 * name TAB ElementType [TAB x TAB y TAB width TAB height]", actions.txt "task name TAB code [TAB
 * arg0 TAB arg1 ...]". Scenes are not kept per project.
 */
public class TaskSource extends DataSource
{
    static final String SCENES = "scenes.txt", ELEMENTS = "elements.txt", ACTIONS = "actions.txt";
    /**
     * Actions with one of these codes make isTaskBlocked true.
     */
    private static final int[] BLOCKING = { 133, 138, 139, 159 };

    /**
     * Rows of the three files, each row split into its columns; they are kept for the life of this
     * object and not read again.
     */
    private final List<String[]> scenes, elements, actions;

    public TaskSource(Context ctx)
    {
        super(ctx);
        scenes = read(ctx, SCENES);
        elements = read(ctx, ELEMENTS);
        actions = read(ctx, ACTIONS);
    }

    /**
     * Returns the first scene row with exactly this name.
     */
    private String[] findScene(String name)
    {
        for (String[] s : scenes)
            if (s[0].equals(name))
                return s;
        return null;
    }

    public boolean hasScene(String name)
    {
        return findScene(name) != null;
    }

    public int getSceneType(String name)
    {
        String[] s = findScene(name);
        // An unknown scene or a type that is not a number gives 0.
        return s == null ? 0 : number(field(s, 1), 0);
    }

    private static int number(String s, int otherwise)
    {
        try
        {
            // The text is trimmed, so " 12" parses; a value too large for an int throws and gives
            // otherwise.
            return Integer.parseInt(s.trim());
        }
        catch (NumberFormatException e)
        {
            return otherwise;
        }
    }

    /** The stored scene with its elements, or null. */
    public Scene getScene(String name)
    {
        String[] r = findScene(name);
        if (r == null)
            return null;
        Scene scene = new Scene();
        scene.name = name;
        // The type, width and height of a row that lacks them or has no number there each become
        // 0.
        scene.type = number(field(r, 1), 0);
        scene.width = number(field(r, 2), 0);
        scene.height = number(field(r, 3), 0);
        for (String[] e : elements)
        {
            // Rows of other scenes, and rows whose type is not an ElementType constant, are
            // skipped.
            ElementType type = e[0].equals(name) ? typeOf(e) : null;
            if (type != null)
            {
                SceneElement el = SceneElement.createDefault(context, type);
                el.name = field(e, 1);
                // Each position or size that is missing or not a number keeps the default from
                // createDefault.
                el.x = number(field(e, 3), el.x);
                el.y = number(field(e, 4), el.y);
                el.width = number(field(e, 5), el.width);
                el.height = number(field(e, 6), el.height);
                scene.elements.add(el);
            }
        }
        return scene;
    }

    private static ElementType typeOf(String[] element)
    {
        try
        {
            // valueOf is case-sensitive, so the type text must spell the constant exactly.
            return ElementType.valueOf(field(element, 2));
        }
        catch (IllegalArgumentException e)
        {
            return null;
        }
    }

    /** Element names of a scene: all for code -1, else those whose type takes action code. */
    public ArrayList getElementNames(String scene, int code)
    {
        ArrayList<String> names = new ArrayList<String>();
        // With code -1 every element of a known type is listed; otherwise getTypesForAction(code)
        // must contain its type.
        for (String[] e : elements)
            if (e[0].equals(scene) && typeOf(e) != null &&
                    (code == -1 || SceneElement.getTypesForAction(code).contains(typeOf(e))))
                names.add(field(e, 1));
        return names;
    }

    private String[] findElement(String scene, String name, boolean ignoreCase)
    {
        for (String[] e : elements)
            if (e[0].equals(scene) && (ignoreCase ? field(e, 1).equalsIgnoreCase(name) : field(e, 1).equals(name)))
                return e;
        return null;
    }

    public boolean hasElement(String scene, String name, boolean ignoreCase)
    {
        return findElement(scene, name, ignoreCase) != null;
    }

    public ElementType getElementType(String scene, String name)
    {
        // The name must match exactly, and an element whose type is unknown gives null.
        String[] e = findElement(scene, name, false);
        return e == null ? null : typeOf(e);
    }

    /**
     * Scene names (any project p, as scenes are not kept per project), alphabetical for
     * SortOrder.Alpha; withEmpty keeps scenes that have no element. The list is the caller's.
     */
    public List listSceneNames(int p, SortOrder order, boolean withEmpty)
    {
        List<String> names = new ArrayList<String>();
        for (String[] s : scenes)
            if (withEmpty || !getElementNames(s[0], -1).isEmpty())
                names.add(s[0]);
        if (order == SortOrder.Alpha)
            Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
        return names;
    }

    /** Ids of the tasks with that name (several may share it). */
    public List<Integer> getTaskIds(String name)
    {
        List<Integer> ids = new ArrayList<Integer>();
        // -2 means all projects, and a null order keeps file order.
        for (TaskItem t : TaskList.getCurrent(context).getTasks(-2, null))
            if (t.getName().equals(name))
                ids.add(t.getId());
        return ids;
    }

    /**
     * A task is blocked from running on a locked device when it holds an action that must not run
     * there (codes 133, 138, 139, or 159 running another task).
     */
    public boolean isTaskBlocked(int id)
    {
        // Actions are matched to the task by name, so tasks that share a name share the same
        // actions. An action code that is not a number becomes -1 and is never in BLOCKING.
        for (TaskItem t : TaskList.getCurrent(context).getTasks(-2, null))
            if (t.getId() == id)
                for (String[] a : actions)
                    if (a[0].equals(t.getName()) && AppUtil.indexOf(number(field(a, 1), -1), BLOCKING) != -1)
                        return true;
        return false;
    }

    /** Whether any stored action with this code has value as its arg. */
    public boolean usesArgValue(int code, int arg, String value)
    {
        for (String[] a : actions)
            if (number(field(a, 1), -1) == code && field(a, 2 + arg).equals(value))
                return true;
        return false;
    }

    /** An overlay takes no keyboard input, so a scene with a text edit element can't be one. */
    public boolean canOverlay(String name)
    {
        for (String[] e : elements)
            if (e[0].equals(name) && typeOf(e) == ElementType.TextEdit)
                return false;
        return true;
    }

    /** Showing a scene over other apps needs the overlay permission until it is granted. */
    public boolean overlayNeedsPermission(String name)
    {
        // An unknown scene gives false; canDrawOverlays is asked again on every call.
        return hasScene(name) && !android.provider.Settings.canDrawOverlays(context);
    }
}
