/*
 * Static helpers used across the screens: preferences, messages, view setup, small array and
 * number conversions, screen size and density, device services, content queries and file paths.
 * Messages are Toasts built from numbered strings or plain text with args; errors and warnings are
 * also logged, and showError and showErrorText return false so that a caller can return their
 * result directly. Paths under external storage are shown relative to it and turned back into
 * absolute paths when used.
 */
package net.ixletro.android.tasker;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Small helpers shared by the screens. Messages show as a Toast (numbered ids as "#id args");
 * the error variants return false so callers can return them.
 */
public final class AppUtil
{
    private static final String TAG = "AppUtil";
    /**
     * Read once when the class loads; refresh must be called to pick up a new density, or dpToPx
     * keeps using the old one.
     */
    private static float density = Resources.getSystem().getDisplayMetrics().density;

    private AppUtil()
    {
    }

    public static SharedPreferences getPrefs(Context ctx)
    {
        // Builds the same file name that the default shared preferences use, so screens reach
        // those settings from any Context.
        return ctx.getSharedPreferences(ctx.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static int getSdkVersion()
    {
        return Build.VERSION.SDK_INT;
    }

    /** The manifest package, known without a Context. */
    public static String getPackageName()
    {
        return "net.ixletro.android.tasker";
    }

    /** Home screen apps: launchable, but found by no launcher or dock category. */
    public static List<ResolveInfo> getExtraActivities(PackageManager pm)
    {
        // Asks for activities answering MAIN with the HOME category.
        return pm.queryIntentActivities(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), 0);
    }

    // ---- messages

    private static void show(Context ctx, String text, boolean log)
    {
        // Errors and warnings are logged as well as shown; info messages are only shown.
        if (log)
            Log.warn(TAG, text);
        Toast.makeText(ctx, text, Toast.LENGTH_LONG).show();
    }

    public static boolean showError(Context ctx, int id, Object... args)
    {
        show(ctx, StringLoader.getString(ctx, id, args), true);
        // Always false, so "return showError(...)" ends a check with a failure.
        return false;
    }

    public static boolean showErrorText(Context ctx, String text, Object... args)
    {
        show(ctx, StringLoader.withArgs(text, args), true);
        return false;
    }

    public static void showWarning(Context ctx, int id, Object... args)
    {
        show(ctx, StringLoader.getString(ctx, id, args), true);
    }

    public static void showWarning(Context ctx, String text, Object... args)
    {
        show(ctx, StringLoader.withArgs(text, args), true);
    }

    public static void showInfo(Context ctx, int id, Object... args)
    {
        show(ctx, StringLoader.getString(ctx, id, args), false);
    }

    public static void showInfoText(Context ctx, String text, Object... args)
    {
        show(ctx, StringLoader.withArgs(text, args), false);
    }

    /** A short toast. */
    public static void toast(Context ctx, int id, Object... args)
    {
        Toast.makeText(ctx, StringLoader.getString(ctx, id, args), Toast.LENGTH_SHORT).show();
    }

    // ---- views

    /** The trimmed text; "" for a null view. */
    public static String getText(TextView v)
    {
        // A null view gives "", so callers can compare the result without a null check.
        return v == null ? "" : v.getText().toString().trim();
    }

    /** Sets the text; an edit field gets its cursor at the end. */
    public static void setEditText(TextView v, String text)
    {
        v.setText(text);
        // Only edit fields have a cursor; plain text views are only given the text.
        if (v instanceof EditText)
            moveCursorToEnd((EditText) v);
    }

    public static void setViewText(Activity a, int viewId, int strId)
    {
        ((TextView) a.findViewById(viewId)).setText(StringLoader.getString(a, strId));
    }

    /** The text as the view's description and, where supported, its tooltip. */
    public static void setViewTip(Activity a, int viewId, int strId)
    {
        View v = a.findViewById(viewId);
        String tip = StringLoader.getString(a, strId);
        v.setContentDescription(tip);
        // Tooltips exist from API 26 (O); older systems get the content description alone.
        if (getSdkVersion() >= Build.VERSION_CODES.O)
            v.setTooltipText(tip);
    }

    public static void setVisible(View v, boolean visible)
    {
        // GONE takes the view out of the layout instead of leaving an empty space.
        v.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static void setMinimumHeight(View v, int px)
    {
        v.setMinimumHeight(px);
    }

    public static void moveCursorToEnd(EditText et)
    {
        et.setSelection(et.length());
    }

    /** Removes the direct child with that id, if there is one. */
    public static void removeChild(ViewGroup parent, int id)
    {
        // Returns after the first match, which also stops the loop running on indexes that have
        // shifted after the removal.
        for (int i = 0; i < parent.getChildCount(); i++)
            if (parent.getChildAt(i).getId() == id)
            {
                parent.removeViewAt(i);
                return;
            }
    }

    public static ArrayAdapter<String> getAdapter(Context ctx, String[] items)
    {
        ArrayAdapter<String> a = new ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_item, items);
        // The spinner shows items in the simple spinner layout and its open list in the dropdown
        // layout.
        a.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return a;
    }

    public static ArrayAdapter<String> getArrayAdapter(Context ctx, int arrayId)
    {
        return getAdapter(ctx, StringLoader.getStringArray(ctx, arrayId));
    }

    public static int getTextColor(Context ctx)
    {
        return IconResolver.getColour(ctx, android.R.attr.textColorPrimary);
    }

    // ---- arrays, collections, numbers

    /** Position of s in items, or -1. */
    public static int indexOf(String s, String[] items)
    {
        // Objects.equals lets both s and the items be null; a null s finds the first null item.
        for (int i = 0; i < items.length; i++)
            if (Objects.equals(items[i], s))
                return i;
        return -1;
    }

    public static int indexOf(int v, int[] items)
    {
        for (int i = 0; i < items.length; i++)
            if (items[i] == v)
                return i;
        return -1;
    }

    public static boolean isEmptyArray(Object[] a)
    {
        return a == null || a.length == 0;
    }

    public static boolean isEmptyCollection(Collection c)
    {
        return c == null || c.isEmpty();
    }

    public static String[] toStringArray(Collection c)
    {
        String[] out = new String[c.size()];
        int i = 0;
        // Each element is turned into text with String.valueOf, so a null element becomes "null".
        for (Object o : c)
            out[i++] = String.valueOf(o);
        return out;
    }

    public static <T> List<T> toList(Collection<T> c)
    {
        return new ArrayList<T>(c);
    }

    /** Alphabetical, ignoring case. */
    public static void sortList(List l)
    {
        // Elements are compared by their text, so any objects can be sorted and a null element
        // sorts as "null".
        Collections.sort((List<Object>) l, (a, b) -> String.valueOf(a).compareToIgnoreCase(String.valueOf(b)));
    }

    /** null when s is not a whole number. */
    public static Integer parseInteger(String s)
    {
        try
        {
            // Spaces around the number are allowed; "12 " gives 12.
            return Integer.valueOf(s.trim());
        }
        catch (RuntimeException e)
        {
            // A null string, text that isn't a number, or a value outside int range all give null
            // instead of an exception.
            return null;
        }
    }

    /** null when s is not a number. */
    public static Double parseDouble(String s)
    {
        try
        {
            return Double.valueOf(s.trim());
        }
        catch (RuntimeException e)
        {
            return null;
        }
    }

    /** With a "." decimal point whatever the locale. */
    public static String formatFloat(float f, int decimals)
    {
        // For example formatFloat(1.5f, 2) gives "1.50".
        return String.format(Locale.US, "%." + decimals + "f", f);
    }

    // ---- screen

    public static int dpToPx(int dp)
    {
        // For a density of 2.0, 10 dp gives 20 px; the result is rounded to the nearest pixel.
        return Math.round(dp * density);
    }

    /** Reads the display density for dpToPx again, e.g. after a configuration change. */
    public static void refresh()
    {
        // Takes the system density again.
        density = Resources.getSystem().getDisplayMetrics().density;
    }

    public static Point getScreenSize(Context ctx)
    {
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        return new Point(dm.widthPixels, dm.heightPixels);
    }

    public static boolean isLandscape(Activity a)
    {
        return a.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** "pkg/cls" in the short component form. */
    public static String joinName(String pkg, String cls)
    {
        // ComponentName shortens a class inside the package, so ("a.b", "a.b.C") gives "a.b/.C".
        return new ComponentName(pkg, cls).flattenToShortString();
    }

    // ---- device

    /** Unless always, only when haptic feedback ("sHapt") is on. */
    public static void vibrate(Context ctx, long ms, boolean always)
    {
        // Haptic feedback counts as on when the setting was never saved.
        if (!always && !getPrefs(ctx).getBoolean("sHapt", true))
            return;
        Vibrator v = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
        if (v != null)
            v.vibrate(ms);
    }

    /** Unmutes the stream so that a volume set next is heard. */
    public static void prepareStream(Context ctx, int stream)
    {
        AudioManager am = (AudioManager) ServiceLocator.getService(ctx, Context.AUDIO_SERVICE, TAG, "prepareStream");
        // isStreamMute exists from API 23 (M), so older systems never unmute here.
        if (am != null && getSdkVersion() >= Build.VERSION_CODES.M && am.isStreamMute(stream))
            am.adjustStreamVolume(stream, AudioManager.ADJUST_UNMUTE, 0);
    }

    public static boolean hasHandlerFor(PackageManager pm, String scheme)
    {
        // True when any activity handles a VIEW intent for a URI of just the scheme, such as
        // "tel:".
        return !pm.queryIntentActivities(new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + ":")), 0).isEmpty();
    }

    /** The first row's value of the column, or null. */
    public static String queryColumn(ContentResolver cr, Uri uri, String column)
    {
        if (uri == null)
            return null;
        // The cursor is closed when the block ends; a null cursor is skipped by
        // try-with-resources.
        try (Cursor c = cr.query(uri, new String[] { column }, null, null, null))
        {
            // Only the first row is read; an empty result gives null.
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        }
        catch (RuntimeException e)
        {
            Log.warnException(TAG, "queryColumn " + uri, e);
            return null;
        }
    }

    // ---- paths: shown and stored relative to external storage when under it

    private static String storageRoot()
    {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /** "/storage/x/Music/a.mp3" gives "Music/a.mp3"; other paths stay as they are. */
    public static String displayPath(String path)
    {
        String root = storageRoot() + "/";
        // The root is given a trailing "/", so a path equal to the root itself, or one that merely
        // starts with the same letters, stays absolute.
        return path.startsWith(root) ? path.substring(root.length()) : path;
    }

    /** Drops doubled and trailing separators; relative also applies displayPath. */
    public static String normalisePath(String path, boolean relative)
    {
        // Runs of "/" become one, so "//sdcard//Music/" becomes "/sdcard/Music/".
        String p = path.trim().replaceAll("/+", "/");
        // A lone "/" is kept; any other path loses its trailing separator, giving "/sdcard/Music"
        // here.
        if (p.length() > 1 && p.endsWith("/"))
            p = p.substring(0, p.length() - 1);
        return relative ? displayPath(p) : p;
    }

    /** The absolute path; null when empty, holding a variable, or relative with no storage. */
    public static String resolveFilePath(String path)
    {
        // An empty path or one containing "%" gives null, since a path holding a variable can't be
        // resolved yet.
        if (path.length() == 0 || path.contains("%"))
            return null;
        if (path.startsWith("/"))
            return path;
        // A relative path needs external storage to be mounted, since it is resolved against the
        // storage root.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            return null;
        // For example "Music/a.mp3" becomes the storage root followed by "/Music/a.mp3".
        return new File(storageRoot(), path).getPath();
    }

    /** "a/b.wav" gives "wav", or ".wav" withDot; "" when there is none. */
    public static String getExtension(String name, boolean withDot)
    {
        int dot = name.lastIndexOf('.');
        // A dot that comes before the last "/" belongs to a folder name, so "a.b/c" has no
        // extension; with no dot at all both values are -1 and the result is also "".
        if (dot <= name.lastIndexOf('/'))
            return "";
        // Taking from dot keeps the ".", so "a/b.wav" gives ".wav" withDot and "wav" otherwise.
        return name.substring(withDot ? dot : dot + 1);
    }
}
