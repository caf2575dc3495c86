/*
 * Describes each state code's args from a compact text table, parsed once into an ordered map of
 * Entry objects. Each entry holds its code, flags and one Arg per arg token, and the arg token's
 * options are decoded by regular expressions. The generic helpers (parse, entry, arg, kinds,
 * hasFlag, codes) work on any such map, taking a category column when asked, while the public
 * methods apply them to the state table for the editor: kinds, spinner entries, seek bar ranges,
 * required flags, string subtypes and line counts. Codes the table does not name fall back to the
 * plugin form from 1000 up, and args it lacks to a blank arg.
 */
package net.ixletro.android.tasker;

import android.content.res.Resources;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The state spec: one entry per state code with its args. Names are tokens: state 165 is "s165",
 * its arg 0 "s165.0", entry 2 of that arg's spinner "s165.0.2".
 */
public final class ActionSpec
{
    /**
     * "code flags arg...". Flag G: plugin. Args: i int, s string, b bool, a app, p plugin bundle
     * (see Arg). Codes 21/22 (general) are the spec's own examples; entry -1 is the form of every
     * installed plugin (codes from 1000).
     */
    private static final String TABLE =
        "4 - sbtn sbta sbtc b b b|5 - sctit scloc st b sccal|7 - s!t*5|" +
        "103 - i~0..100 i~0..100|104 - i~0..100 i~0..100|106 - i/3 i~0..200 i~0..200|" +
        "110 - b b b b|140 - i~0..100 i~0..100|145 - i~0..100 i~0..100|165 -|" +
        "180 - i~0..100 i~0..100|185 - i~0..100 i~0..100|-1 G p s s|" +
        "21 - i/4 i!1..60 sssid smac sp sm sprof|22 - s!var*3 i0..999 ssms suvar b";

    /**
     * Parsed when the class loads; a bad token in TABLE throws at that point and so stops the
     * class from loading.
     */
    private static final Map<Integer, Entry> STATES = parse(TABLE, false);

    private ActionSpec()
    {
    }

    /** One arg of a spec entry; kinds as ActionArgs.getArgType (0 int, 1 string, 2 app, 3 bool, 5 bundle). */
    static final class Arg
    {
        /**
         * Groups: 1 "!", 2 numbered array, 3 spinner count, 4 default, 5 "~" seek, 6 and 7 min and
         * max. Each part is optional but they must come in this order; for example "i~0..100" sets
         * only the seek flag and the range 0 to 100.
         */
        private static final Pattern INT =
            Pattern.compile("i(!)?(?:#(\\d+))?(?:/(\\d+))?(?:=(-?\\d+))?(~)?(?:(-?\\d+)\\.\\.(-?\\d+))?");
        /**
         * Groups: 1 "!", 2 the lowercase subtype, 3 the line count; for example "s!t*5" is a
         * mandatory string of subtype "t" shown on 5 lines.
         */
        private static final Pattern STR = Pattern.compile("s(!)?([a-z]*)(?:\\*(\\d+))?");

        /**
         * Defaults for an arg token that sets nothing: no array (-1), no spinner (count 0), no
         * default (MIN_VALUE), range 0 to 9999 and one line.
         */
        int kind, array = -1, count, def = Integer.MIN_VALUE, min = 0, max = 9999, lines = 1;
        boolean mandatory, seek;
        String type = "";

        /**
         * "i" [!] [#numbered array] [/spinner entry count] [=default] [~ seek bar] [min..max];
         * "s" [!] type [*lines]; "a"; "b"; "p"; "u" a blank arg. "!" marks a mandatory arg.
         */
        Arg(String t)
        {
            Matcher m;
            // The position of the first letter in "isabup" is the kind: i 0, s 1, a 2, b 3, u 4, p
            // 5.
            kind = "isabup".indexOf(t.charAt(0));
            if (kind < 0)
                throw new IllegalArgumentException(t);
            // Only tokens starting with "i" or "s" can match these patterns; "a", "b", "p", "u",
            // and "i" or "s" tokens with a form the patterns don't accept keep the field defaults.
            if ((m = INT.matcher(t)).matches())
            {
                mandatory = m.group(1) != null;
                // For example "i#3" gives array 3; without "#" array stays -1.
                array = m.group(2) == null ? -1 : Integer.parseInt(m.group(2));
                count = m.group(3) == null ? 0 : Integer.parseInt(m.group(3));
                // MIN_VALUE marks "no default", since any int, 0 included, can be a real default.
                def = m.group(4) == null ? Integer.MIN_VALUE : Integer.parseInt(m.group(4));
                seek = m.group(5) != null;
                // Groups 6 and 7 match together or not at all, so reading both here is always safe
                // once 6 is present.
                if (m.group(6) != null)
                {
                    min = Integer.parseInt(m.group(6));
                    max = Integer.parseInt(m.group(7));
                }
            }
            else if ((m = STR.matcher(t)).matches())
            {
                mandatory = m.group(1) != null;
                // The subtype may be empty, as in a bare "s", which leaves type "".
                type = m.group(2);
                // A string arg shows on one line unless "*n" asks for more.
                lines = m.group(3) == null ? 1 : Integer.parseInt(m.group(3));
            }
        }
    }

    /** One spec entry: code, category (events), flags and args. */
    static final class Entry
    {
        int code, category;
        String flags;
        Arg [] args;
    }

    /**
     * Parses a table of "|"-separated entries "code [category] flags arg...", with a category
     * field when withCategory.
     */
    static Map<Integer, Entry> parse(String table, boolean withCategory)
    {
        // Insertion order keeps the table's order, and getCodes and getStateNames depend on it; a
        // repeated code replaces the earlier entry's data but keeps its place.
        Map<Integer, Entry> map = new LinkedHashMap<Integer, Entry>();
        for (String row : table.split("\\|"))
        {
            // Fields are separated by single spaces; for example "106 - i/3 i~0..200 i~0..200"
            // gives code 106, flags "-" and three args.
            String [] f = row.trim().split(" ");
            Entry e = new Entry();
            int n = 0;
            // The field counter n moves past the code, then the category (only withCategory), then
            // the flags, so whatever remains are the arg tokens.
            e.code = Integer.parseInt(f[n++]);
            // Without a category column every entry gets category 0.
            e.category = withCategory ? Integer.parseInt(f[n++]) : 0;
            e.flags = f[n++];
            // An entry with no arg tokens, such as "165 -", gets an empty args array instead of
            // null.
            e.args = new Arg[f.length - n];
            for (int i = 0; i < e.args.length; i++)
                e.args[i] = new Arg(f[n + i]);
            map.put(e.code, e);
        }
        return map;
    }

    /** The code's entry: its own, the plugin form (-1) for unnamed codes from 1000, else null. */
    static Entry entry(Map<Integer, Entry> spec, int code)
    {
        Entry e = spec.get(code);
        // Codes from 1000 that the table does not name share the -1 plugin form; for example code
        // 1500 gives the -1 entry and code 500 gives null.
        return e == null && code >= 1000 ? spec.get(-1) : e;
    }

    /** The arg of a code, or a blank one (an arg the spec does not have). */
    static Arg arg(Map<Integer, Entry> spec, int code, int i)
    {
        Entry e = entry(spec, code);
        // The blank "u" arg has kind 4, count 0, no seek bar, range 0 to 9999 and no mandatory
        // mark, so an index past the args answers every query with defaults.
        return e != null && i >= 0 && i < e.args.length ? e.args[i] : new Arg("u");
    }

    /** The arg kinds of a code; none for an unknown one. */
    static int [] kinds(Map<Integer, Entry> spec, int code)
    {
        Entry e = entry(spec, code);
        // An unknown code gives an empty array, so callers can loop over the result without a null
        // check.
        int [] k = new int[e == null ? 0 : e.args.length];
        for (int i = 0; i < k.length; i++)
            k[i] = e.args[i].kind;
        return k;
    }

    static boolean hasFlag(Map<Integer, Entry> spec, int code, char flag)
    {
        Entry e = entry(spec, code);
        return e != null && e.flags.indexOf(flag) >= 0;
    }

    /** The spec's own codes, without the plugin form. */
    static int [] codes(Map<Integer, Entry> spec)
    {
        // The plugin form is left out of the size, since the loop below skips negative codes.
        int [] codes = new int[spec.size() - (spec.containsKey(-1) ? 1 : 0)];
        int i = 0;
        // Walks the map in table order; for the state table this gives 4, 5, 7, 103, 104, 106,
        // 110, 140, 145, 165, 180, 185, 21, 22.
        for (int c : spec.keySet())
            if (c >= 0)
                codes[i++] = c;
        return codes;
    }

    static int [] getKinds(int code)
    {
        return kinds(STATES, code);
    }

    /** Every state code, in the chooser's order. */
    public static int [] getCodes()
    {
        return codes(STATES);
    }

    public static String getStateName(int code)
    {
        // For example state 165 is "s165"; arg labels and spinner entries add ".arg" and ".entry"
        // to this name.
        return "s" + code;
    }

    /** Names of every state, in the order of getCodes. */
    public static String [] getStateNames()
    {
        int [] codes = getCodes();
        String [] names = new String[codes.length];
        for (int i = 0; i < codes.length; i++)
            names[i] = getStateName(codes[i]);
        return names;
    }

    public static boolean isPlugin(int code)
    {
        return hasFlag(STATES, code, 'G');
    }

    /** The entries of an int arg's spinner, null when the arg is not a spinner. */
    public static String [] getSpinnerValues(Resources res, int code, int argNo)
    {
        Arg a = arg(STATES, code, argNo);
        // A count of 0 means no "/n" in the token, including blank args, so such an arg is not a
        // spinner.
        if (a.count == 0)
            return null;
        String [] items = new String[a.count];
        // For code 106 arg 0 (count 3) this gives "s106.0.0", "s106.0.1" and "s106.0.2".
        for (int i = 0; i < items.length; i++)
            items[i] = getStateName(code) + "." + argNo + "." + i;
        return items;
    }

    public static boolean isSeekBar(int code, int argNo)
    {
        return arg(STATES, code, argNo).seek;
    }

    public static int getMin(int code, int argNo)
    {
        return arg(STATES, code, argNo).min;
    }

    public static int getMax(int code, int argNo)
    {
        return arg(STATES, code, argNo).max;
    }

    /** The text shown beside a seek bar for value. */
    public static String formatValue(Resources res, int code, int argNo, int value)
    {
        // Always the plain decimal number, e.g. 42 gives "42", whatever the resources, code and
        // arg.
        return Integer.toString(value);
    }

    public static boolean isIntRequired(int code, int argNo)
    {
        // Reads the same "!" mark as isStringRequired; the kind of the arg is not checked.
        return arg(STATES, code, argNo).mandatory;
    }

    /** The subtype of a string arg (btn, ssid, p, var, t, ...); "" for other kinds. */
    public static String getDataType(int code, int argNo)
    {
        return arg(STATES, code, argNo).type;
    }

    public static int getLines(int code, int argNo)
    {
        return arg(STATES, code, argNo).lines;
    }

    public static boolean isStringRequired(int code, int argNo)
    {
        return arg(STATES, code, argNo).mandatory;
    }
}
