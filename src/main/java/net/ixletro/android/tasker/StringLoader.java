/*
 * Turns an int id into text. A real resource id goes to the Context's resources. Any other id
 * becomes a "#id" token, and a numbered array gets as many "#id.i" tokens as count gives.
 * isResource decides between the two for every method.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.res.Resources;

/**
 * Text by id. An id that is a real resource (R.string, R.array) gives the resource. A small
 * number stands for hidden text and gives a token instead: "#1502", with arguments appended
 * ("#605 timeout 5"); numbered array k gives "#k.0", "#k.1", ...
 */
public final class StringLoader
{
    private StringLoader()
    {
    }

    static boolean isResource(int id)
    {
        // Android resource ids carry a package id in the top byte (app ids look like 0x7f...), so
        // the shift is not zero. Small numbers such as 1502 shift to 0. A negative int also shifts
        // to non-zero and is taken as a resource.
        return (id >>> 24) != 0;
    }

    public static String getString(Context ctx, int id, Object... args)
    {
        // With no arguments the plain getString is used, so the resource text is not run through
        // formatting.
        if (isResource(id))
            return args.length == 0 ? ctx.getString(id) : ctx.getString(id, args);
        // For example, id 605 with args "timeout", 5 gives "#605 timeout 5".
        return withArgs("#" + id, args);
    }

    /** Appends each argument after a space. */
    static String withArgs(String text, Object... args)
    {
        StringBuilder sb = new StringBuilder(text);
        for (Object a : args)
            sb.append(' ').append(a);
        return sb.toString();
    }

    public static String[] getStringArray(Context ctx, int id)
    {
        if (isResource(id))
            return ctx.getResources().getStringArray(id);
        // The array's length comes from count; for example id 29 gives "#29.0", "#29.1", "#29.2".
        String[] items = new String[count(ctx, id)];
        for (int i = 0; i < items.length; i++)
            items[i] = "#" + id + "." + i;
        return items;
    }

    /** One string per id, resources and numbered ids mixed. */
    public static String[] getStrings(Resources res, int[] ids)
    {
        String[] out = new String[ids.length];
        for (int i = 0; i < ids.length; i++)
            out[i] = isResource(ids[i]) ? res.getString(ids[i]) : "#" + ids[i];
        return out;
    }

    /**
     * Entries of a numbered array, as its users index it. Arrays 83 (op labels) and 75 (op
     * descriptions) follow CompareOp; 85 (languages) runs parallel to R.array.languages_short;
     * 17: code 820's bit positions 0..3; 29: orientation 0..2; 89: update check, default 4.
     * Any other array gives 6 entries.
     */
    private static int count(Context ctx, int id)
    {
        switch (id)
        {
            case 75:
            case 83:
                return CompareOp.values().length;
            case 85:
                return ctx.getResources().getStringArray(R.array.languages_short).length;
            case 17:
                return 4;
            case 29:
                return 3;
            case 89:
                return 5;
            default:
                return 6;
        }
    }
}
