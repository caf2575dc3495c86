/*
 * Splits on one comma, trims and parses both parts, then range-checks latitude to ±90 and
 * longitude to ±180.
 */
package net.ixletro.android.tasker;

/**
 * "latitude,longitude" in decimal degrees, e.g. "51.5,-0.12".
 */
final class LatLongParser
{
    private LatLongParser()
    {
    }

    /** {latitude, longitude}, or null when the text is not such a pair or out of range. */
    static double[] parse(String s)
    {
        // "1,2,3" gives three parts and "5," gives one, since split drops trailing empty strings,
        // so both return null.
        String[] p = s == null ? new String[0] : s.split(",");
        if (p.length != 2)
            return null;
        try
        {
            double lat = Double.parseDouble(p[0].trim()), lon = Double.parseDouble(p[1].trim());
            // "91,0" and "0,181" are rejected; "51.5, -0.12" passes because both parts are
            // trimmed.
            return Math.abs(lat) <= 90 && Math.abs(lon) <= 180 ? new double[] { lat, lon } : null;
        }
        catch (NumberFormatException e)
        {
            return null;
        }
    }
}
