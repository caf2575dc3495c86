/*
 * Reads one bundle value and coerces it to the requested class in three tries: as stored, through
 * a named no-argument method, then through the class's static valueOf(String).
 */
package net.ixletro.android.tasker;

import android.os.Bundle;

/**
 * Values another app put into a bundle, taken as the type the caller needs.
 */
final class ReflectUtil
{
    private ReflectUtil()
    {
    }

    /**
     * The value under key as type: as it is when it has that type, else what its no-argument
     * method of the given name returns, else type.valueOf(its text) (e.g. "45000" or 45000L as
     * an Integer). Null when there is none or it cannot be converted.
     */
    static Object getValue(Bundle bundle, String key, Class type, String method)
    {
        Object v = bundle == null ? null : bundle.get(key);
        // A missing key or null bundle returns null before any reflection is tried.
        if (v == null || type.isInstance(v))
            return v;
        try
        {
            Object r = v.getClass().getMethod(method).invoke(v);
            if (type.isInstance(r))
                return r;
        }
        catch (ReflectiveOperationException | RuntimeException e)
        {
            // This failure is only logged; the valueOf try below still runs.
            Log.debug("ReflectUtil", key + ": no " + method + "() on " + v.getClass().getName());
        }
        try
        {
            // A Long 45000 asked for as Integer with method intValue already returned from the
            // method try. The text "45000" has no intValue, so it falls through to
            // Integer.valueOf("45000"). A type without valueOf(String), or text it rejects, gives
            // null.
            return type.getMethod("valueOf", String.class).invoke(null, String.valueOf(v));
        }
        catch (ReflectiveOperationException | RuntimeException e)
        {
            return null;
        }
    }
}
