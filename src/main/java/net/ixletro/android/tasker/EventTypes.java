/*
 * Holds the event spec as one string, parsed once into a code-keyed map when the class loads, and
 * answers every question about an event from that map through ActionSpec. Arg questions go by code
 * and arg number, flag questions by letter.
 */
package net.ixletro.android.tasker;

import java.util.List;
import java.util.Map;

/**
 * The event spec: one entry per event code with its category, flags and args. Names are tokens:
 * event 447 is "e447", its arg 1 "e447.1". Spinner args name a numbered array.
 */
public final class EventTypes
{
    /**
     * "code category flags arg..." (args as ActionSpec.Arg). Flags: P priority, A abort, G plugin,
     * X needs the accessibility service, S has a summary. Codes 10-13 are the spec's own examples:
     * nothing to set, general, category 30, category 999. Entry -1 is the form of every installed
     * plugin (codes from 1000): bundle, then the plugin's package and class, which
     * ConditionIntents.apply records.
     */
    private static final String TABLE =
        "8 1 PA st i0..9999|447 1 PA i#2401 st i0..9999|448 1 P s!t|461 2 PX a|2000 2 PAX a|" +
        "3000 3 P i#2402 s!acc|3001 3 PA i!=5 i#2403 i#2404|3050 4 P s!var st|3060 4 P s!var|" +
        "10 5 -|11 5 PA i!=3 i0..100 sp sf s!sms|12 30 P st suvar so|13 999 S|-1 6 PG p s s";

    /**
     * Entries are split by "|" and fields by spaces, so "447 1 PA ..." is code 447 in category 1
     * with flags P and A.
     */
    private static final Map<Integer, ActionSpec.Entry> EVENTS = ActionSpec.parse(TABLE, true);

    private EventTypes()
    {
    }

    static int [] getKinds(int code)
    {
        // The arg kinds in spec order, from which EventData makes an event's unset args.
        return ActionSpec.kinds(EVENTS, code);
    }

    private static ActionSpec.Arg arg(int code, int argNo)
    {
        return ActionSpec.arg(EVENTS, code, argNo);
    }

    /** Every event code, in the chooser's order. */
    public static int [] getCodes()
    {
        return ActionSpec.codes(EVENTS);
    }

    /** Names of every event, in the order of getCodes. */
    public static String [] getEventNames()
    {
        // Names are built from the codes, so names[i] always belongs to getCodes()[i]; code 447
        // gives "e447".
        int [] codes = getCodes();
        String [] names = new String[codes.length];
        for (int i = 0; i < codes.length; i++)
            names[i] = "e" + codes[i];
        return names;
    }

    public static boolean hasPriority(int code)
    {
        // 448 has only P, so hasPriority(448) is true and canAbort(448) false; 10, whose flags are
        // "-", has none.
        return ActionSpec.hasFlag(EVENTS, code, 'P');
    }

    public static boolean canAbort(int code)
    {
        return ActionSpec.hasFlag(EVENTS, code, 'A');
    }

    public static boolean isPlugin(int code)
    {
        return ActionSpec.hasFlag(EVENTS, code, 'G');
    }

    public static boolean needsAccessibility(int code)
    {
        return ActionSpec.hasFlag(EVENTS, code, 'X');
    }

    /** The chooser category; -1 for an unknown code. */
    public static int getCategory(int code)
    {
        ActionSpec.Entry e = ActionSpec.entry(EVENTS, code);
        // Code 13 returns 999; only a code with no entry returns -1.
        return e == null ? -1 : e.category;
    }

    /** The event's summary token "e<code>.s", null when it has none. */
    public static String getSummary(int code)
    {
        // Only code 13 carries S, so getSummary(13) is "e13.s" and every other code gives null.
        return ActionSpec.hasFlag(EVENTS, code, 'S') ? "e" + code + ".s" : null;
    }

    /** The numbered array of a spinner arg, -1 when the arg is not a spinner. */
    public static int getSpinnerArray(int code, int argNo)
    {
        return arg(code, argNo).array;
    }

    /** Integer.MIN_VALUE when the arg has no default. */
    public static int getDefaultInt(int code, int argNo)
    {
        return arg(code, argNo).def;
    }

    public static boolean isIntMandatory(int code, int argNo)
    {
        // Both mandatory getters read the same field, so they give the same answer whatever the
        // arg's kind.
        return arg(code, argNo).mandatory;
    }

    public static int getMinInt(int code, int argNo)
    {
        return arg(code, argNo).min;
    }

    public static int getMaxInt(int code, int argNo)
    {
        return arg(code, argNo).max;
    }

    /** The subtype of a string arg (p, sms, f, t, var, uvar, acc, o); "" for other kinds. */
    public static String getStringArgType(int code, int argNo)
    {
        return arg(code, argNo).type;
    }

    public static boolean isStringMandatory(int code, int argNo)
    {
        return arg(code, argNo).mandatory;
    }

    /**
     * Parses a gesture recording: samples "x, y, z" joined by ",\n" (as EventEdit writes them).
     * Adds each axis value as a Float to its list. False for an empty spec, a sample without
     * three numbers, or a value that is not a number.
     */
    public static boolean parseAccelSpec(String spec, List xs, List ys, List zs)
    {
        // A null or blank spec fails before any list is touched.
        if (spec == null || spec.trim().length() == 0)
            return false;
        // split drops trailing empty strings, so a final newline does no harm, but a blank line in
        // between gives one field and fails.
        for (String line : spec.split("\n"))
        {
            line = line.trim();
            // The joining comma is stripped, so "1.0, 2.0, 3.0," and a final "4, 5, 6" both split
            // into three values.
            if (line.endsWith(","))
                line = line.substring(0, line.length() - 1);
            String [] v = line.split(",");
            if (v.length != 3)
                return false;
            try
            {
                // A failure part-way leaves the values of earlier samples, and of earlier axes of
                // this one, in the lists.
                xs.add(Float.valueOf(v[0].trim()));
                ys.add(Float.valueOf(v[1].trim()));
                zs.add(Float.valueOf(v[2].trim()));
            }
            catch (NumberFormatException e)
            {
                return false;
            }
        }
        return true;
    }
}
