/*
 * Static helpers: one fetches a system service and logs when it can't be had, two show an OK
 * dialog or an OK/Cancel dialog through DialogBuilder. No instance can be made.
 */
package net.ixletro.android.tasker;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

/** System services with logging, and small titled notes. */
public final class ServiceLocator
{
    private ServiceLocator()
    {
    }

    /** The system service, or null (logged under tag with where). */
    public static Object getService(Context ctx, String name, String tag, String where)
    {
        Object s = null;
        try
        {
            // A RuntimeException here is logged and s stays null, so the null check below logs a
            // second warning for the same call.
            s = ctx.getSystemService(name);
        }
        catch (RuntimeException e)
        {
            Log.warnException(tag, where + ": " + name, e);
        }
        if (s == null)
            Log.warn(tag, where + ": no service " + name);
        return s;
    }

    /** A dialog with a title and a text, closed with OK. */
    public static void showNote(Activity a, int titleId, int textId)
    {
        // The handler is null, so nothing hears the OK click; the note only closes.
        DialogBuilder.create(a, null, titleId, StringLoader.getString(a, textId),
                R.string.button_label_ok, -1, -1, 0).show(a);
    }

    /** OK / Cancel on msg; the click goes to cb as DialogBuilder delivers it. */
    public static void showConfirm(Activity a, int titleId, String msg, Handler cb)
    {
        // Same as showNote but with a Cancel button and cb as the handler, so the caller finds out
        // which button was pressed.
        DialogBuilder.create(a, cb, titleId, msg, R.string.button_label_ok, R.string.button_label_cancel, -1, 0).show(a);
    }
}
