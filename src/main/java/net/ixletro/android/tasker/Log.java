/*
 * Forwards the app's debug, warning and error lines, with or without a throwable, to
 * android.util.Log under the caller's tag.
 */
package net.ixletro.android.tasker;

import android.os.Bundle;

/** The app's log, written through android.util.Log. */
public final class Log
{
    private Log()
    {
    }

    public static void debug(String tag, String msg)
    {
        android.util.Log.d(tag, msg);
    }

    public static void warn(String tag, String msg)
    {
        android.util.Log.w(tag, msg);
    }

    public static void error(String tag, String msg)
    {
        android.util.Log.e(tag, msg);
    }

    public static void debugException(String tag, String msg, Throwable e)
    {
        android.util.Log.d(tag, msg, e);
    }

    public static void warnException(String tag, String msg, Throwable e)
    {
        android.util.Log.w(tag, msg, e);
    }

    /** One line per key; a null bundle logs "null bundle". */
    public static void debugBundle(String tag, Bundle b)
    {
        if (b == null)
        {
            debug(tag, "null bundle");
            return;
        }
        // Each value is joined into the text by string concatenation, so it prints through its
        // toString, or as "null".
        for (String k : b.keySet())
            debug(tag, k + " = " + b.get(k));
    }
}
