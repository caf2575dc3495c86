/*
 * Translates between ringtone titles and URIs. find walks RingtoneManager's list looking for a
 * title, while getTitle and getDefaultTitle read a URI's title column through the content
 * resolver. Failed platform queries are caught and give null, so callers must handle a null title
 * or URI.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Ringtone titles over RingtoneManager and the media store. A null ringtone is "Silent", the
 * word the editor stores for it.
 */
final class RingtoneHelper
{
    private RingtoneHelper()
    {
    }

    /** The title of the current default ringtone of that type, or null. */
    static String getDefaultTitle(Context ctx, int type)
    {
        // The actual default is the concrete sound set for the type, not the symbolic default URI;
        // null means none is set.
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(ctx, type);
        return uri == null ? null : query(ctx, uri);
    }

    /** The ringtone of that type with that title, or null. */
    static Uri find(Context ctx, int type, String title)
    {
        RingtoneManager rm = new RingtoneManager(ctx);
        rm.setType(type);
        try (Cursor c = rm.getCursor())
        {
            // Rows are visited by position so the index can be handed to getRingtoneUri. A null
            // cursor or the end of the rows ends the loop, and the first matching title wins.
            for (int i = 0; c != null && c.moveToPosition(i); i++)
                if (title.equals(c.getString(RingtoneManager.TITLE_COLUMN_INDEX)))
                    return rm.getRingtoneUri(i);
        }
        catch (RuntimeException e)
        {
            Log.warn("RingtoneHelper", "find: " + e);
        }
        return null;
    }

    /** The title of a picked ringtone: "Silent" for none, the default's title for a default URI. */
    static String getTitle(Context ctx, int type, Uri uri)
    {
        if (uri == null)
            return "Silent";
        // The symbolic default URI is resolved to the sound it stands for, so the title returned
        // is that of the actual ringtone.
        if (uri.equals(RingtoneManager.getDefaultUri(type)))
            return getDefaultTitle(ctx, type);
        return query(ctx, uri);
    }

    private static String query(Context ctx, Uri uri)
    {
        try (Cursor c = ctx.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.TITLE }, null, null, null))
        {
            // Only the first row is read; an empty or null cursor gives null.
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        }
        catch (RuntimeException e)
        {
            return null;
        }
    }
}
