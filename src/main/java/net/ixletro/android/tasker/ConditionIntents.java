/*
 * Finds plugin edit screens and exchanges bundles with them. Each lookup queries the package
 * manager for the kind's edit intent and sorts the hits by "package/class"; a code is 1000 plus
 * the index in that sorted list, so codes stay the same only while the same plugins are installed.
 * Callers list plugins with getPlugins(), open one with createEditIntent(), read the reply with
 * getResultBundle() and isValid(), then record the plugin with apply(). isInstalled() and apply()
 * resolve codes against the current application instead of a context passed in.
 */
package net.ixletro.android.tasker;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Plugins: other apps that configure an action, event or condition in their own edit screen,
 * found through the Locale plugin intents (EDIT_SETTING for actions, EDIT_CONDITION for events
 * and conditions). The plugins of a kind, sorted by component, get the codes 1000, 1001, ... The
 * edit screen gets the current bundle and replies with a new one.
 */
final class ConditionIntents
{
    /**
     * The bundle extra key is shared with the plugin apps; the variable-names extra is in this
     * app's own namespace.
     */
    static final String EXTRA_BUNDLE = "com.twofortyfouram.locale.intent.extra.BUNDLE",
        EXTRA_VARIABLES = "net.ixletro.android.tasker.extras.VARIABLE_NAMES";
    private static final int FIRST_CODE = 1000;

    private ConditionIntents()
    {
    }

    private static String editAction(ActionKind kind)
    {
        return "com.twofortyfouram.locale.intent.action." + (kind == ActionKind.Action ? "EDIT_SETTING" : "EDIT_CONDITION");
    }

    private static List<ActivityInfo> plugins(Context ctx, ActionKind kind)
    {
        List<ActivityInfo> out = new ArrayList<>();
        // A null context gives an empty list, and every code then resolves to no plugin.
        if (ctx != null)
            for (ResolveInfo ri : ctx.getPackageManager().queryIntentActivities(new Intent(editAction(kind)), 0))
                out.add(ri.activityInfo);
        // Sorting makes codes independent of the package manager's order: "a.x/a.x.Edit" and
        // "b.y/b.y.Edit" get 1000 and 1001 whichever is found first.
        Collections.sort(out, (a, b) -> (a.packageName + "/" + a.name).compareTo(b.packageName + "/" + b.name));
        return out;
    }

    /** The plugin behind the code, or null when it is not installed. */
    private static ActivityInfo plugin(Context ctx, ActionKind kind, int code)
    {
        List<ActivityInfo> all = plugins(ctx, kind);
        // A code below 1000 or past the last plugin yields null, for example 1002 when there are
        // two plugins.
        int i = code - FIRST_CODE;
        return i >= 0 && i < all.size() ? all.get(i) : null;
    }

    /** The installed plugins of a kind: code to the label of its edit screen, in code order. */
    static Map<Integer, String> getPlugins(Context ctx, ActionKind kind)
    {
        Map<Integer, String> out = new LinkedHashMap<>();
        for (ActivityInfo p : plugins(ctx, kind))
            out.put(FIRST_CODE + out.size(), p.loadLabel(ctx.getPackageManager()).toString());
        return out;
    }

    static boolean isInstalled(ActionKind kind, int code)
    {
        return plugin(ActivityThread.currentApplication(), kind, code) != null;
    }

    /** The largest timeout (s) a plugin action may take; it shows as a word, not a number. */
    static int getMaxValue()
    {
        return ActionArgs.getMax(FIRST_CODE, 3);
    }

    /**
     * The intent that opens the plugin's edit screen with the current bundle (when it has one)
     * and the user's variable names; null, after error 1307, when the plugin is not installed.
     */
    static Intent createEditIntent(Context ctx, ActionKind kind, BundleWrapper current, int code, Collection vars)
    {
        ActivityInfo p = plugin(ctx, kind, code);
        if (p == null)
        {
            AppUtil.showError(ctx, 1307);
            return null;
        }
        Intent i = new Intent(editAction(kind)).setClassName(p.packageName, p.name);
        if (current != null && current.isValid())
            i.putExtra(EXTRA_BUNDLE, new Bundle(current.getBundle()));
        if (vars != null)
            i.putStringArrayListExtra(EXTRA_VARIABLES, new ArrayList<String>(vars));
        return i;
    }

    /** The bundle of the edit screen's reply, or null. */
    static Bundle getResultBundle(Intent reply)
    {
        try
        {
            // getBundleExtra can throw while unparcelling a malformed reply, so any runtime error
            // is treated as no bundle.
            return reply == null ? null : reply.getBundleExtra(EXTRA_BUNDLE);
        }
        catch (RuntimeException e)
        {
            Log.warn("ConditionIntents", "bad reply: " + e);
            return null;
        }
    }

    /**
     * A bundle from another app is kept only when it has entries and holds nothing but platform
     * values (text, numbers, booleans, their arrays and lists, nested bundles), which any app can
     * read back.
     */
    static boolean isValid(Bundle b)
    {
        return b != null && !b.isEmpty() && plain(b);
    }

    private static boolean plain(Object v)
    {
        try
        {
            // Nested bundles and ArrayLists are checked value by value, recursively.
            if (v instanceof Bundle)
            {
                for (String k : ((Bundle) v).keySet())
                    if (!plain(((Bundle) v).get(k)))
                        return false;
                return true;
            }
            if (v instanceof ArrayList)
            {
                for (Object o : (ArrayList) v)
                    if (!plain(o))
                        return false;
                return true;
            }
            // Null counts as plain; anything else not listed, such as Parcelable or Serializable
            // objects, char arrays or other list types, makes the bundle invalid.
            return v == null || v instanceof String || v instanceof Number || v instanceof Boolean ||
                v instanceof Character || v instanceof String[] || v instanceof int[] || v instanceof long[] ||
                v instanceof boolean[] || v instanceof double[] || v instanceof float[] || v instanceof byte[];
        }
        catch (RuntimeException e)
        {
            // An error while reading a value, for example during unparcelling, also rejects the
            // bundle.
            return false;
        }
    }

    /** Records the plugin the new bundle belongs to in string args 1 (package) and 2 (class). */
    static void apply(ActionArgs args, int code, ActionKind kind)
    {
        ActivityInfo p = plugin(ActivityThread.currentApplication(), kind, code);
        // A plugin that is not installed leaves the args unchanged.
        if (p != null)
        {
            args.setStringArg(1, p.packageName);
            args.setStringArg(2, p.name);
        }
    }
}
