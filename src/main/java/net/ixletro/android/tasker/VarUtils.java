/*
 * Classifies strings as variable names or references, using regexes plus case checks. The global
 * store is read through DataSource each time a lookup needs it, so nothing is cached between calls
 * and ids always follow the current file.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Variable names and the global variable store. A name is "%" then a letter, then letters, digits
 * or "_". All lower case is a local; any upper case letter makes it global; all upper case is
 * built in (set by the app, read-only). A reference may add an index in brackets: "%arr(2)".
 * Globals live in getFilesDir()/vars.txt, one "name TAB value" a line; the id of a global is its
 * line number (from 0) and it is available while its value is not empty.
 */
public final class VarUtils
{
    static final String GLOBALS_FILE = "vars.txt";

    private static final Pattern NAME = Pattern.compile("%[A-Za-z][A-Za-z0-9_]*");
    /**
     * A reference allows one optional "(...)" with no brackets inside. "%arr(2)" and "%arr()"
     * match, but "%arr((2))" does not.
     */
    private static final Pattern REF = Pattern.compile("%[A-Za-z][A-Za-z0-9_]*(\\([^()]*\\))?");
    /**
     * Finds "%" followed by a letter anywhere in the text. "50%" has none, but "5%a" does.
     */
    private static final Pattern ANY = Pattern.compile("%[A-Za-z]");
    /**
     * Matches a name and "(" followed by no brackets up to another "(" or the end of the text.
     * "%arr(2) y" fails, while "%arr(2 y" and "%a(1 %b(2)" match.
     */
    private static final Pattern OPEN_INDEX = Pattern.compile("%[A-Za-z][A-Za-z0-9_]*\\([^()]*(\\(|$)");

    private VarUtils() {}

    public static boolean containsVariable(String s)
    {
        return s != null && ANY.matcher(s).find();
    }

    /** Starts like a variable ("%..."), valid or not. */
    public static boolean looksLikeVariable(String s)
    {
        return s != null && s.startsWith("%");
    }

    public static boolean isVariableName(String s)
    {
        return s != null && NAME.matcher(s).matches();
    }

    /** A name, optionally with an index in brackets. */
    public static boolean isValidVariableRef(String s)
    {
        return s != null && REF.matcher(s).matches();
    }

    /** Text holding a variable reference whose index bracket is not closed, e.g. "x %arr(2 y". */
    public static boolean hasBadVariable(String s)
    {
        return s != null && OPEN_INDEX.matcher(s).find();
    }

    public static boolean isBuiltInVariable(String s)
    {
        // Digits and "_" have no case, so "%A_1" is built in. An all upper case name is also
        // global, since it differs from its lower case form.
        return isVariableName(s) && s.equals(s.toUpperCase());
    }

    public static boolean isGlobalVariable(String s)
    {
        return isVariableName(s) && !s.equals(s.toLowerCase());
    }

    public static boolean isLocal(String s)
    {
        // For any valid name, exactly one of isLocal and isGlobalVariable holds.
        return isVariableName(s) && s.equals(s.toLowerCase());
    }

    public static boolean isUserVariable(String s)
    {
        // User variables are the locals plus globals with at least one lower case letter, such as
        // "%Foo".
        return isVariableName(s) && !isBuiltInVariable(s);
    }

    /**
     * Strictly checked conditions are evaluated outside any task, where no local variable exists,
     * so no local passes.
     */
    public static boolean isLocalAllowed(String s)
    {
        return false;
    }

    /** The hidden token with that number, shown as its number like every numbered string. */
    public static String getToken(int id)
    {
        return "#" + id;
    }

    /** The valid local names of list (the editor's "dvn"), without repeats. */
    public static ArrayList<String> getVariableNames(Context ctx, List<String> list)
    {
        ArrayList<String> names = new ArrayList<String>();
        if (list != null)
            for (String n : list)
                if (isVariableName(n) && !names.contains(n))
                    names.add(n);
        return names;
    }

    /** The locals of list and the globals of the store that the user can set. */
    public static ArrayList<String> getUserVariableNames(Context ctx, List<String> list)
    {
        ArrayList<String> names = getVariableNames(ctx, list);
        // The ids go into a throwaway list, since only names are wanted here. All globals come in
        // regardless of value, and the loop below then drops the built-in ones.
        addGlobalVariables(ctx, names, new ArrayList<Integer>(), false);
        for (int i = names.size() - 1; i >= 0; i--)
            if (!isUserVariable(names.get(i)))
                names.remove(i);
        return names;
    }

    /** Appends each stored global's name and id, only the available ones if availableOnly. */
    public static void addGlobalVariables(Context ctx, List names, List<Integer> ids, boolean availableOnly)
    {
        List<String[]> vars = DataSource.read(ctx, GLOBALS_FILE);
        for (int i = 0; i < vars.size(); i++)
            if (isVariableName(vars.get(i)[0]) && (!availableOnly || hasValue(vars.get(i))))
            {
                names.add(vars.get(i)[0]);
                ids.add(i);
            }
    }

    public static boolean isAvailable(Context ctx, int id)
    {
        List<String[]> vars = DataSource.read(ctx, GLOBALS_FILE);
        // An id outside the file, such as -1 or one past the last line, is reported unavailable
        // rather than raising an error.
        return id >= 0 && id < vars.size() && hasValue(vars.get(id));
    }

    private static boolean hasValue(String[] var)
    {
        // A line without a value part, or with an empty value, counts as unset.
        return var.length > 1 && var[1].length() > 0;
    }

    /** Focuses the field with the cursor at the end, where a picked variable will go in. */
    public static void prepareForVariable(EditText et)
    {
        et.requestFocus();
        AppUtil.moveCursorToEnd(et);
    }
}
