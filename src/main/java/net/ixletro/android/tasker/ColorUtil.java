/*
 * Checks and parses colour text for the editors, falling back to opaque black for anything that is
 * not a colour.
 */
package net.ixletro.android.tasker;

/**
 * Colours written as "#RRGGBB" (opaque) or "#AARRGGBB", hex digits in either case.
 */
final class ColorUtil
{
    private static final int BLACK = 0xFF000000;

    private ColorUtil()
    {
    }

    static boolean isValidColor(String s)
    {
        return s != null && s.matches("#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})");
    }

    /** The colour as ARGB; opaque black when the text is not a colour. */
    static int parseColor(String s)
    {
        if (!isValidColor(s))
            return BLACK;
        // Parsed as a long because eight hex digits such as "80FF0000" exceed the int range; the
        // cast keeps the low 32 bits.
        long v = Long.parseLong(s.substring(1), 16);
        // Six digits get full alpha: "#FF0000" gives 0xFFFF0000.
        return (int) (s.length() == 7 ? v | BLACK : v);
    }
}
