/*
 * Extends the shared arg storage with an action's own state: an optional label, a stop-on-error
 * flag that defaults to true, a list made on first use and its style, and per-arg problem flags.
 * The bundle constructor and pack mirror each other over the extra keys, on top of what the parent
 * reads and writes. resolve must run before hasArgProblem can answer anything but false, and its
 * flags last until the next resolve. setBuilder passes its builder on to the list and creates the
 * list if there is none.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;

import java.io.File;
import java.util.Collection;

/**
 * One action of a task: a code from the action spec (ActionArgs), its args, conditions, label and
 * stop-on-error flag, and for list-building actions the list. Besides ActionArgs' keys it packs
 * "label", "se" (stop on error), "ls" (list style name) and "list" (ListModel's bundle).
 */
public class Action extends ActionArgs
{
    private String label;
    private boolean stopOnError = true;
    private ListModel listModel;
    private ListStyle listStyle;
    private ActionBuilder builder;
    /**
     * Sized to the arg count by resolve and empty until then, so hasArgProblem is false for every
     * index before the first resolve.
     */
    private boolean[] problems = new boolean[0];

    /** The spec's args for the code, all unset, so they show their defaults. */
    public Action(int code)
    {
        // An unknown code gives no kinds and so an action with no args.
        super(code, kinds(code));
    }

    public Action(BundleWrapper w)
    {
        super(w);
        Bundle b = w.getBundle();
        label = b.getString("label");
        // A bundle without "se" reads as true, matching the field's default.
        stopOnError = b.getBoolean("se", true);
        String ls = b.getString("ls");
        listStyle = ls == null ? null : ListStyle.valueOf(ls);
        // Only a packed list is restored. Otherwise the list stays null until getListModel makes
        // it, and the builder is never restored because pack never writes it.
        if (b.containsKey("list"))
            listModel = new ListModel(b.getBundle("list"));
    }

    @Override
    public BundleWrapper pack(int flags)
    {
        // The extra keys go into the parent's bundle in place, so one bundle carries both.
        BundleWrapper w = super.pack(flags);
        Bundle b = w.getBundle();
        Migrations.put(b, "label", label);
        b.putBoolean("se", stopOnError);
        // An unset style writes no "ls", which the bundle constructor reads back as null.
        if (listStyle != null)
            b.putString("ls", listStyle.name());
        if (listModel != null)
            b.putBundle("list", listModel.pack());
        return w;
    }

    public String getName()
    {
        return getActionName(code);
    }

    public String getArgLabel(Resources res, int i)
    {
        return getActionName(code) + "." + i;
    }

    /** The key of the action's help page, or null when it has none. */
    public String getHelpId()
    {
        return helpKey(code);
    }

    public boolean hasLabel()
    {
        return label != null && label.length() > 0;
    }

    public String getLabel()
    {
        return label;
    }

    /** null removes the label. */
    public void setLabel(String label)
    {
        this.label = label;
    }

    public boolean isStopOnError()
    {
        return stopOnError;
    }

    public void setStopOnError(boolean stop)
    {
        stopOnError = stop;
    }

    /** The list of a list-building action, made empty on first use. */
    public ListModel getListModel()
    {
        if (listModel == null)
        {
            listModel = new ListModel();
            // A list made after setBuilder still gets the builder, so new items are built the same
            // way whichever call comes first.
            listModel.setBuilder(builder);
        }
        return listModel;
    }

    public void setListStyle(Context ctx, ListStyle style)
    {
        listStyle = style;
    }

    /** New list items are made by the builder (flow-control actions); it is not packed. */
    public void setBuilder(ActionBuilder b)
    {
        builder = b;
        // This goes through getListModel, so setting a builder always creates the list, and pack
        // then writes a "list" bundle even when the list is empty.
        getListModel().setBuilder(b);
    }

    /** Whether the last resolve found arg i pointing at something that is not there. */
    public boolean hasArgProblem(int i)
    {
        return i >= 0 && i < problems.length && problems[i];
    }

    /**
     * Checks what the args point at: an app arg's package must be installed, a "sname" arg must
     * name the edited scene, a scene of the source or a built-in one, a "sename" arg an element
     * of the scene in arg 0 (for the edited scene, one of sceneElements, entries
     * "name::dvd::Type"), and an icon file must exist. Values holding a variable are not checked.
     */
    public void resolve(PackageManager pm, TaskSource source, String sceneName, Collection<String> sceneElements)
    {
        // A fresh array on every call drops the flags of the previous resolve.
        problems = new boolean[getArgCount()];
        for (int i = 0; i < problems.length; i++)
        {
            // Only kinds 1, 2 and 4 are checked. An icon is flagged only when it can be cropped
            // and its URI has the file scheme, and the file at that path is gone.
            int kind = getArgType(i);
            // An app arg with a null or empty package is never flagged.
            if (kind == 2 && getAppArg(i).pkg != null && getAppArg(i).pkg.length() > 0)
            {
                try
                {
                    // Only the thrown exception matters; the returned info is discarded.
                    pm.getApplicationInfo(getAppArg(i).pkg, 0);
                }
                catch (PackageManager.NameNotFoundException e)
                {
                    problems[i] = true;
                }
            }
            else if (kind == 4 && getIconArg(i).canCrop() && getIconArg(i).getUri(null).getScheme().equals("file"))
                problems[i] = !new File(getIconArg(i).getUri(null).getPath()).exists();
            else if (kind == 1 && getStringArg(i).hasValue() && !getStringArg(i).getValue().contains("%"))
            {
                String v = getStringArg(i).getValue();
                // The spec subtype of arg i picks the check, and plain strings are never flagged.
                // A "sename" arg is checked only when arg 0 is a string, whose value names the
                // scene.
                String type = getArgType(code, i);
                // Example: with sceneName "Main", the value "Main" passes, and so does any name
                // ActionLabels.isBuiltIn accepts. Any other name passes only when source holds it,
                // so with no source it is flagged.
                if (type.equals("sname"))
                    problems[i] = !v.equals(sceneName) && !ActionLabels.isBuiltIn(v) && (source == null || !source.hasScene(v));
                else if (type.equals("sename") && getArgType(0) == 1)
                    problems[i] = !hasElement(source, getStringArg(0).getValue(), v, sceneName, sceneElements);
            }
        }
    }

    /**
     * When sceneElements is given, the edited scene is checked only against it, and the source is
     * ignored. Every other scene is looked up through the source.
     */
    private static boolean hasElement(TaskSource source, String scene, String element, String sceneName,
        Collection<String> sceneElements)
    {
        if (scene.equals(sceneName) && sceneElements != null)
        {
            // Example: the entry "Button1::dvd::Button" splits to "Button1", so the element
            // "Button1" matches.
            for (String e : sceneElements)
                if (e.split("::dvd::")[0].equals(element))
                    return true;
            return false;
        }
        // With no source, or a scene the source does not hold, the element counts as found. So
        // only a missing element in a scene the source holds is flagged.
        return source == null || !source.hasScene(scene) || source.hasElement(scene, element, false);
    }
}
