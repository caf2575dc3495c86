/*
 * Turns a scene name from the spec into the text shown for it. Names listed in
 * ActionArgs.BUILTIN_SCENES are looked up as numbered strings; any other name is shown as it is.
 */
package net.ixletro.android.tasker;

import android.content.Context;

/** Labels of names the spec gives: a built-in scene "@n" shows numbered string n; any other name shows as itself. */
public final class ActionLabels
{
    private ActionLabels()
    {
    }

    public static boolean isBuiltIn(String name)
    {
        // Exact string comparison against each built-in name; a null name matches none and so
        // comes back unchanged from getLabel.
        for (String n : ActionArgs.BUILTIN_SCENES)
            if (n.equals(name))
                return true;
        return false;
    }

    public static String getLabel(Context ctx, String name)
    {
        // The number after the first character is the string id, so "@12" shows numbered string
        // 12. Only names found by isBuiltIn are parsed, which keeps the parse to the built-in set.
        return isBuiltIn(name) ? StringLoader.getString(ctx, Integer.parseInt(name.substring(1))) : name;
    }
}
