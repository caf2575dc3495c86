/*
 * Stores an action's args as an array of Migrations values, each created for one kind.
 * Kind-checked getters and setters read and write them, returning null or doing nothing on a kind
 * mismatch or a bad index. The static half is the action spec: the static initializer parses ROWS
 * once into Row and Arg records kept by code in SPEC. Every static query looks up a row, falling
 * back to the plugin row for unlisted codes from 1000 and to a blank Arg for unknown codes or
 * indices. The kinds given to the constructors come from that spec or from a packed bundle, and
 * pack writes the keys the bundle constructor reads.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.hardware.Camera;
import android.media.RingtoneManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeMap;

/**
 * Args by index, each of a kind (0 int, 1 string, 2 app, 3 bool, 4 icon, 5 plugin bundle, 6
 * none), with a privacy level, plus conditions: the part Action, EventData and ActionState share.
 * It packs to "code", "n" (the arg count), one bundle per arg "a0", "a1", ... (see Migrations) and
 * the conditions "cl".
 * <p>
 * The statics are the action spec: one row per action code, read once. Names are tokens: action
 * "a15", its arg 0 "a15.0", entry 2 of that arg's spinner "a15.0.2".
 */
public abstract class ActionArgs
{
    /**
     * Set by setArgs, or read from the bundle as -1 when "code" is missing. Subclasses read it
     * directly.
     */
    protected int code;
    /**
     * Indexed like the spec's args. An entry's kind is fixed when it is created and decides which
     * typed accessor returns it.
     */
    private Migrations[] args = new Migrations[0];
    /**
     * Both null and an empty list mean no conditions, as hasConditions treats them.
     */
    private ConditionList conditions;

    /** Unset args of the given kinds. */
    protected ActionArgs(int code, int[] kinds)
    {
        setArgs(code, kinds);
    }

    /** What pack wrote; args keep the kinds they were packed with. */
    protected ActionArgs(BundleWrapper w)
    {
        Bundle b = w.getBundle();
        code = b.getInt("code", -1);
        // A bundle without "n" gives no args.
        args = new Migrations[b.getInt("n")];
        for (int i = 0; i < args.length; i++)
        {
            Bundle a = b.getBundle("a" + i);
            // A missing arg bundle becomes a placeholder created for kind 6, so later args keep
            // their indices and the typed accessors return null for it.
            args[i] = a == null ? Migrations.create(6) : Migrations.unpack(a);
        }
        Bundle c = b.getBundle("cl");
        conditions = c == null ? null : new ConditionList(new BundleWrapper(c));
    }

    /** A new code with fresh unset args; conditions stay. */
    protected final void setArgs(int code, int[] kinds)
    {
        this.code = code;
        // Every old arg is replaced, its value and privacy level included.
        args = new Migrations[kinds.length];
        for (int i = 0; i < kinds.length; i++)
            args[i] = Migrations.create(kinds[i]);
    }

    /** Subclasses add their own keys to the bundle this gives. */
    public BundleWrapper pack(int flags)
    {
        Bundle b = new Bundle();
        b.putInt("code", code);
        b.putInt("n", args.length);
        for (int i = 0; i < args.length; i++)
            b.putBundle("a" + i, args[i].pack());
        // With no conditions no "cl" is written, so a round trip keeps them null.
        if (conditions != null)
            b.putBundle("cl", conditions.pack(flags).getBundle());
        return new BundleWrapper(b);
    }

    public int getCode()
    {
        return code;
    }

    public int getArgCount()
    {
        return args.length;
    }

    /** The arg's kind; 6 (none) past the last arg. */
    public int getArgType(int i)
    {
        // Negative or too-large indices never throw here, and the typed accessors rely on this.
        return i >= 0 && i < args.length ? args[i].kind : 6;
    }

    /** The arg's value, whatever its kind; null past the last arg. */
    public Migrations getArg(int i)
    {
        return i >= 0 && i < args.length ? args[i] : null;
    }

    public int getPrivacy(int i)
    {
        // Unlike the other accessors, this one does not range-check i, so it must be a valid
        // index.
        return args[i].privacy;
    }

    /** The typed value when arg i has that kind, else null. */
    private Migrations typed(int i, int kind)
    {
        // Each typed getter casts what this returns; the cast relies on the kind having matched.
        return getArgType(i) == kind ? args[i] : null;
    }

    public ActionItem getIntArg(int i)
    {
        return (ActionItem) typed(i, 0);
    }

    public void setIntArg(int i, int value)
    {
        // A setter called on the wrong kind or a missing index does nothing rather than fail.
        if (typed(i, 0) != null)
            getIntArg(i).setValue(value);
    }

    public ActionString getStringArg(int i)
    {
        return (ActionString) typed(i, 1);
    }

    public void setStringArg(int i, String value)
    {
        if (typed(i, 1) != null)
            getStringArg(i).setValue(value);
    }

    public AppArg getAppArg(int i)
    {
        return (AppArg) typed(i, 2);
    }

    public void setAppArg(int i, String pkg, String cls, String label)
    {
        if (typed(i, 2) != null)
            getAppArg(i).set(pkg, cls, label);
    }

    public ActionValue getBoolArg(int i)
    {
        return (ActionValue) typed(i, 3);
    }

    public void setBoolArg(int i, boolean value)
    {
        if (typed(i, 3) != null)
            getBoolArg(i).setValue(value);
    }

    /** For a bool shown as a spinner: the position, 0 meaning false. */
    public void setBoolArgIndex(int i, int index)
    {
        if (typed(i, 3) != null)
            getBoolArg(i).setIndex(index);
    }

    public Migrations getIconArg(int i)
    {
        return typed(i, 4);
    }

    /** The new value replaces the old one and takes over its privacy level. */
    public void setIconArg(int i, Migrations value)
    {
        // A value of another kind is ignored, so an icon arg never changes kind.
        if (typed(i, 4) != null && value != null && value.kind == 4)
        {
            value.privacy = args[i].privacy;
            args[i] = value;
        }
    }

    /** The plugin bundle of a kind 5 arg (empty until one is given); null for other kinds. */
    public BundleWrapper getBundleArg(int i)
    {
        return typed(i, 5) == null ? null : args[i].bundle;
    }

    public void setBundleArg(int i, Bundle b)
    {
        if (typed(i, 5) != null)
            args[i].bundle = new BundleWrapper(b);
    }

    public boolean hasConditions()
    {
        return conditions != null && conditions.size() > 0;
    }

    public ConditionList getConditions()
    {
        return conditions;
    }

    /** null removes them. */
    public void setConditions(ConditionList c)
    {
        conditions = c;
    }

    // ---- the action spec ----

    /**
     * One row per code: "code flags arg arg ...". Flags ("-" for none): g<n> category, x no
     * continue-on-error, l list builder, n intro note, P plugin, e scene element action (args 0
     * and 1 name scene and element), R root explorer hint, v simple variables only, u not usable
     * as an "act" arg, h has help, s<n> volume stream, D<n> dependent arg. An arg is its kind
     * letter (i int, s string, a app, b bool, g icon, u plugin bundle, n none), for strings
     * followed by the subtype, then ","-separated attributes: m mandatory, L<n> max lines,
     * r<min>:<max> seek bar, R<min>:<max> range of an int text, t<n> step, d<n> default, x<text>
     * suffix, p<n> spinner of n entries, q<id>:<n> spinner of numbered array id, e<C> spinner
     * sized by C (O SceneOverlay, U UrlAction, Z ZoomAction, P PackageArgs, V ActionAvailability,
     * T ElementType, C cpu cores; camera modes F flash, W white balance, S scene, X focus), B<n>
     * bool spinner of n entries, D bool default true, w<mask> shown only at the positions of
     * arg 0's spinner in the mask (mode arg), S scene arg (preview).
     */
    private static final String[] ROWS = {
        "15 g118h s,m s s s b", "16 g118x", "18 g102h a b", "20 g102h a",
        "30 g122hx i,r0:999 i,r0:59 i,r0:59 i,r0:23 i,r0:30",
        "35 g122xu i,r0:999 i,r0:59 i,r0:59 i,r0:23 i,r0:30", "37 g122xu", "38 g122xu", "40 g122xu",
        "41 g100h ss,m,L5 sp,m sf b", "42 g118 siuri,m sprof",
        "47 g116h ssname,m i,eO i,r0:200,d100 i,r0:200,d100 b b", "51 g112 slet,m sw sk s,L5",
        "53 g112 szwidg,m s i,eU s,L2", "60 g100h s,m s,L3 si slatlong i,r0:100,d50 b i i,r1:60,d5 g",
        "64 g116 szwidg,m szelem i,eZ s", "65 g116he ssname,m ssename,m s",
        "67 g116e ssname,m ssename,m i,r0:100", "69 g116e ssname,m i,eT s s,L3", "95 g114 sp,m s",
        "97 g114 spv,m", "99 g114 sp,m sc", "101 g110h i,p2 s,m b b b spsize i,eS i,eW i,eF i,eX",
        "105 g118 s,m b", "109 g108 sf,m", "111 g114 s sp s s", "116 g108R i,R0:100 sf sf",
        "118 g108 i,R0:100 sv", "119 g112 i,p3 s s i,r0:100 b", "123 g112 i,p3 s b",
        "129 g126h sjs,m,L10 sjsl,L3 b", "130 g122 sm,m i,r0:50,d5", "131 g108 sf,m s",
        "133 g118 i,p2 i s", "135 g122 i,p2 i,r0:99 s,m", "138 g118 g", "139 g118u sact,m",
        "150 g118 sctit sccal scloc", "156 g122h sscore,m", "159 g122u sm,m", "185 g118 i,p5 s",
        "188 g118 i g", "192 g104h i,q18:3 srtn i,p6", "193 g118 i b,B2", "250 g114 s sp", "252 g102 a",
        "256 g118 stz,m", "300 g122xu", "302 g104s4 i,r0:15 b b", "303 g104s2 i,r0:15 b b",
        "305 g104s3 i,r0:15 b b", "342 g108 i,p3 s,m,w3", "343 g108 i,p3 s,m,w3", "344 g102 i,eP s,m",
        "345 g122 i,p3 svar,m,w3", "346 g114 i,p3 s,m,w3", "347 g122 i,eV s,m", "400 g112 i,p3 s b",
        "404 g112 i,p3 s b", "405 g112 i,p3 spp b", "406 g112 i,p3 i,r0:100,x% b", "408 g112 i,p3 s b",
        "409 g112 i,p3 s b", "412 g112 i,p3 s s b", "415 g122v svar,m svar", "416 g122v svar,m svar",
        "422 g108R sf,m sd", "433 g100 s,m sl", "442 g118 i,p3 s", "444 g118 i,p3 s",
        "450 g118D1 sb,m i,r0:600,d30 b", "457 g104 i,q18:3 srtn", "523 g100 s,m s,L3 g i,r0:5 b scol",
        "525 g100 s,m s,L3 g i,r0:5 b b scol", "536 g100 s,m s,L3 g i,r0:5 b scol",
        "538 g100 s,m s,L3 g i,r0:5 b scol", "545 g122 svar,m i i", "547 g122 suvar,m s",
        "549 g122 svar,m b", "551 g122lnxu", "552 g122D0 sm,m i,p2", "559 g104 i,p4 s,m s s s s b",
        "567 g118 s", "590 g120h svar,m s", "592 g120 svar,m s", "596 g120 svar,m s s",
        "597 g120 svar,m s s s s", "598 g120 svar,m s s s s s b s", "643 g118 i,p3 s",
        "699 g104 i,p2 s sf,m", "794 g118 i", "795 g118 i", "810 g106h i,r0:255 b b b",
        "812 g106 i,r0:30 i,r0:59 i,r0:23", "820 g106 i,q17:4", "877 g100 s,m s s s s s s s", "888 g118 i",
        "915 g118h i,eC scpug i i", "999 g118 s i,r0:255", "1221 g116 ssname,m,S", "3155 g118l sr,m smime",
        "3877 g118 sa,m",
    };

    /** Installed plugins have codes from 1000 up that no row names; they all take this form. */
    private static final String PLUGIN_ROW = "-1 g124P u s s i,r0:3600";

    /** Camera.Parameters mode names with parallel numbered label ids (code 101 args 6 to 9). */
    public static final String[] FLASH_MODE_NAMES = { Camera.Parameters.FLASH_MODE_OFF,
        Camera.Parameters.FLASH_MODE_AUTO, Camera.Parameters.FLASH_MODE_ON, Camera.Parameters.FLASH_MODE_RED_EYE,
        Camera.Parameters.FLASH_MODE_TORCH };
    /**
     * Entry n of each *_LABEL_IDS array labels entry n of the matching *_NAMES array, so the two
     * must keep the same order and length.
     */
    public static final int[] FLASH_MODE_LABEL_IDS = { 2201, 2202, 2203, 2204, 2205 };
    public static final String[] FOCUS_MODE_NAMES = { Camera.Parameters.FOCUS_MODE_AUTO,
        Camera.Parameters.FOCUS_MODE_INFINITY, Camera.Parameters.FOCUS_MODE_MACRO,
        Camera.Parameters.FOCUS_MODE_FIXED, Camera.Parameters.FOCUS_MODE_EDOF,
        Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE };
    public static final int[] FOCUS_MODE_LABEL_IDS = { 2211, 2212, 2213, 2214, 2215, 2216, 2217 };
    public static final String[] WHITE_BALANCE_NAMES = { Camera.Parameters.WHITE_BALANCE_AUTO,
        Camera.Parameters.WHITE_BALANCE_INCANDESCENT, Camera.Parameters.WHITE_BALANCE_FLUORESCENT,
        Camera.Parameters.WHITE_BALANCE_WARM_FLUORESCENT, Camera.Parameters.WHITE_BALANCE_DAYLIGHT,
        Camera.Parameters.WHITE_BALANCE_CLOUDY_DAYLIGHT, Camera.Parameters.WHITE_BALANCE_TWILIGHT,
        Camera.Parameters.WHITE_BALANCE_SHADE };
    public static final int[] WHITE_BALANCE_LABEL_IDS = { 2221, 2222, 2223, 2224, 2225, 2226, 2227, 2228 };
    public static final String[] SCENE_MODE_NAMES = { Camera.Parameters.SCENE_MODE_AUTO,
        Camera.Parameters.SCENE_MODE_ACTION, Camera.Parameters.SCENE_MODE_PORTRAIT,
        Camera.Parameters.SCENE_MODE_LANDSCAPE, Camera.Parameters.SCENE_MODE_NIGHT,
        Camera.Parameters.SCENE_MODE_NIGHT_PORTRAIT, Camera.Parameters.SCENE_MODE_THEATRE,
        Camera.Parameters.SCENE_MODE_BEACH, Camera.Parameters.SCENE_MODE_SNOW, Camera.Parameters.SCENE_MODE_SUNSET,
        Camera.Parameters.SCENE_MODE_STEADYPHOTO, Camera.Parameters.SCENE_MODE_FIREWORKS,
        Camera.Parameters.SCENE_MODE_SPORTS, Camera.Parameters.SCENE_MODE_PARTY,
        Camera.Parameters.SCENE_MODE_CANDLELIGHT, Camera.Parameters.SCENE_MODE_BARCODE,
        Camera.Parameters.SCENE_MODE_HDR };
    public static final int[] SCENE_MODE_LABEL_IDS = { 2231, 2232, 2233, 2234, 2235, 2236, 2237, 2238, 2239,
        2240, 2241, 2242, 2243, 2244, 2245, 2246, 2247 };

    /** Spinner positions of the ringtone type args (codes 192 and 457, array 18). */
    private static final int[] RINGTONE_TYPES = { RingtoneManager.TYPE_RINGTONE,
        RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM };

    /**
     * One parsed arg token. Fields left at their initial values mean the attribute was absent, so
     * a blank Arg answers every query neutrally: kind 0, no range, step 1, one line, mask -1, no
     * spinner.
     */
    private static final class Arg
    {
        int kind, min = Integer.MIN_VALUE, max = Integer.MAX_VALUE, step = 1, def, lines = 1, mask = -1;
        String sub = "", suffix, spinner;
        boolean mandatory, seek, ranged, boolDefault, scene, hasDefault;
        int boolEntries;
    }

    /**
     * One parsed row. stream and dependent stay -1 when their flags are absent, and flags keeps
     * the raw flag token for letter checks.
     */
    private static final class Row
    {
        int code, category, stream = -1, dependent = -1;
        String flags = "";
        Arg[] args;
    }

    /**
     * The TreeMap keeps codes sorted, which gives getActionNames its code order.
     */
    private static final TreeMap<Integer, Row> SPEC = new TreeMap<Integer, Row>();
    /**
     * Parsed at class load like the rows but kept out of SPEC, so getActionNames and
     * getCodeForName never see it.
     */
    private static final Row PLUGIN = parse(PLUGIN_ROW);

    static
    {
        // A repeated code would replace the earlier row.
        for (String r : ROWS)
        {
            Row row = parse(r);
            SPEC.put(row.code, row);
        }
    }

    /**
     * Reads the integer starting at from: digits, with a minus sign allowed only as the first
     * character. For "0:999" it reads 0 from position 0 and 999 from position 2. With no digit at
     * from, parseInt gets an empty string and throws NumberFormatException.
     */
    private static int number(String s, int from)
    {
        int end = from;
        while (end < s.length() && (Character.isDigit(s.charAt(end)) || (end == from && s.charAt(end) == '-')))
            end++;
        return Integer.parseInt(s.substring(from, end));
    }

    private static Row parse(String r)
    {
        // Token 0 is the code, token 1 the flags, then one token per arg, so the separators must
        // be single spaces.
        String[] t = r.split(" ");
        Row row = new Row();
        row.code = Integer.parseInt(t[0]);
        row.flags = t[1];
        // Only g, s and D are followed by numbers; the other letters are read later by flag().
        // Example: "g104s4" gives category 104 and stream 4.
        for (int i = 0; i < t[1].length(); i++)
        {
            char c = t[1].charAt(i);
            if (c == 'g')
                row.category = number(t[1], i + 1);
            else if (c == 's')
                row.stream = number(t[1], i + 1);
            else if (c == 'D')
                row.dependent = number(t[1], i + 1);
        }
        row.args = new Arg[t.length - 2];
        for (int a = 0; a < row.args.length; a++)
        {
            String[] at = t[a + 2].split(",");
            Arg arg = row.args[a] = new Arg();
            // The letter's position in "isabgun" is the kind: i 0, s 1, a 2, b 3, g 4, u 5, n 6.
            // Example: "ssname" is kind 1 with subtype "sname".
            arg.kind = "isabgun".indexOf(at[0].charAt(0));
            arg.sub = at[0].substring(1);
            for (int k = 1; k < at.length; k++)
            {
                // v is the attribute without its leading letter.
                String v = at[k].substring(1);
                switch (at[k].charAt(0))
                {
                    case 'm': arg.mandatory = true; break;
                    case 'L': arg.lines = Integer.parseInt(v); break;
                    case 'r':
                    case 'R':
                        // Both letters make the arg ranged, but only lowercase r marks it as a
                        // seek bar. Example: "r0:200" gives min 0 and max 200.
                        arg.seek = at[k].charAt(0) == 'r';
                        arg.ranged = true;
                        arg.min = number(v, 0);
                        arg.max = number(v, v.indexOf(':') + 1);
                        break;
                    case 't': arg.step = Integer.parseInt(v); break;
                    case 'd': arg.def = Integer.parseInt(v); arg.hasDefault = true; break;
                    case 'x': arg.suffix = v; break;
                    case 'B': arg.boolEntries = Integer.parseInt(v); break;
                    case 'D': arg.boolDefault = true; break;
                    case 'w': arg.mask = Integer.parseInt(v); break;
                    case 'S': arg.scene = true; break;
                    // Any other letter (p, q or e) keeps the whole attribute, such as "p3" or
                    // "q18:3", for getIntSpinnerEntries to interpret.
                    default: arg.spinner = at[k]; break;
                }
            }
        }
        return row;
    }

    /** The code's row: its own, the plugin form for unnamed codes from 1000, else null. */
    private static Row row(int code)
    {
        Row r = SPEC.get(code);
        // Codes below 1000 that have no row give null, and the callers treat null as unknown.
        return r == null && code >= 1000 ? PLUGIN : r;
    }

    private static boolean flag(int code, char f)
    {
        Row r = row(code);
        // A plain letter search over the whole flag token.
        return r != null && r.flags.indexOf(f) >= 0;
    }

    private static Arg arg(int code, int a)
    {
        Row r = row(code);
        // Unknown codes and out-of-range indices get a fresh blank Arg rather than null, so each
        // per-arg query returns its neutral value.
        return r == null || a < 0 || a >= r.args.length ? new Arg() : r.args[a];
    }

    /** The arg kinds of a code; none for an unknown one. */
    static int[] kinds(int code)
    {
        Row r = row(code);
        int[] k = new int[r == null ? 0 : r.args.length];
        for (int a = 0; a < k.length; a++)
            k[a] = r.args[a].kind;
        return k;
    }

    /** The help page key, or null when the code has no help. */
    static String helpKey(int code)
    {
        return flag(code, 'h') ? getActionName(code) : null;
    }

    /** Arg 1's mode mask (see ActionTypes), -1 when arg 0 is no mode spinner. */
    static int modeMask(int code)
    {
        // The mask is read from arg 1's "w" attribute. Example: "w3" gives 3, and with no "w" the
        // blank default is -1.
        return arg(code, 1).mask;
    }

    public static String getActionName(int code)
    {
        return "a" + code;
    }

    /** Every named action, in code order. */
    public static String[] getActionNames()
    {
        List<String> names = new ArrayList<String>();
        // Only codes with their own row appear; codes that fall back to the plugin row are left
        // out.
        for (int c : SPEC.keySet())
            names.add(getActionName(c));
        return names.toArray(new String[0]);
    }

    /** The inverse of getActionName; -1 for a name that is no action. */
    public static int getCodeForName(String name)
    {
        // Allowing at most nine digits keeps parseInt within int range.
        if (name == null || !name.matches("a[0-9]{1,9}"))
            return -1;
        int c = Integer.parseInt(name.substring(1));
        // Only codes with their own row pass. An unlisted code from 1000 gives -1 here even though
        // row() accepts it.
        return SPEC.containsKey(c) ? c : -1;
    }

    public static int getCategory(int code)
    {
        Row r = row(code);
        return r == null ? -1 : r.category;
    }

    public static boolean allowsContinueOnError(int code)
    {
        // Unknown codes never allow it. Example: code 30 ("g122hx") has x, so it does not.
        return row(code) != null && !flag(code, 'x');
    }

    public static boolean usesListBuilder(int code)
    {
        return flag(code, 'l');
    }

    public static boolean hasIntroNote(int code)
    {
        return flag(code, 'n');
    }

    public static boolean isPluginAction(int code)
    {
        return flag(code, 'P');
    }

    public static boolean isSceneElementAction(int code)
    {
        return flag(code, 'e');
    }

    public static boolean needsRootExplorerHint(int code)
    {
        return flag(code, 'R');
    }

    public static boolean needsSimpleVariable(int code)
    {
        return flag(code, 'v');
    }

    public static boolean isUnsupportedAsArg(int code)
    {
        return flag(code, 'u');
    }

    /** The AudioManager stream the code's arg 0 sets, or -1. */
    public static int getVolumeStream(int code)
    {
        Row r = row(code);
        return r == null ? -1 : r.stream;
    }

    public static boolean hasDependentRows(int code)
    {
        return getDependentArg(code) != -1;
    }

    /** The arg redrawn when another arg changes, or -1. */
    public static int getDependentArg(int code)
    {
        Row r = row(code);
        return r == null ? -1 : r.dependent;
    }

    /** The string subtype ("f", "var", "rtn", ...); "" for plain strings and other kinds. */
    public static String getArgType(int code, int a)
    {
        return arg(code, a).sub;
    }

    public static boolean isMandatory(int code, int a)
    {
        return arg(code, a).mandatory;
    }

    public static boolean isSeekBarArg(int code, int a)
    {
        return arg(code, a).seek;
    }

    /** The lowest value; Integer.MIN_VALUE when the int has no range. */
    public static int getMin(int code, int a)
    {
        return arg(code, a).min;
    }

    public static int getMax(int code, int a)
    {
        return arg(code, a).max;
    }

    public static int getStep(int code, int a)
    {
        return arg(code, a).step;
    }

    /** The value an unset int shows: its default, else its minimum when that is above 0, else 0. */
    public static int getDefault(int code, int a)
    {
        Arg g = arg(code, a);
        // Example: code 60 arg 8 ("i,r1:60,d5") gives 5, and without d5 it would give its minimum
        // 1. Code 30 arg 0 ("i,r0:999") gives 0.
        return g.hasDefault ? g.def : g.ranged && g.min > 0 ? g.min : 0;
    }

    public static String getSuffix(int code, int a)
    {
        return arg(code, a).suffix;
    }

    public static int getMaxLines(int code, int a)
    {
        return arg(code, a).lines;
    }

    public static boolean isBoolSpinner(int code, int a)
    {
        return arg(code, a).boolEntries > 0;
    }

    public static String[] getBoolSpinnerEntries(int code, int a)
    {
        // Example: code 193 arg 1 ("b,B2") gives "a193.1.0" and "a193.1.1".
        return isBoolSpinner(code, a) ? tokens(code, a, arg(code, a).boolEntries) : null;
    }

    public static boolean getDefaultBool(int code, int a)
    {
        return arg(code, a).boolDefault;
    }

    private static String[] tokens(int code, int a, int n)
    {
        String[] s = new String[n];
        for (int i = 0; i < n; i++)
            s[i] = getActionName(code) + "." + a + "." + i;
        return s;
    }

    /** The entries of an int arg shown as a spinner, else null. */
    public static String[] getIntSpinnerEntries(Resources res, int code, int a, ActionArgs action)
    {
        String s = arg(code, a).spinner;
        if (s == null)
            return null;
        // The second character is used only by the e<C> forms, which are handled after q and p.
        char c = s.charAt(1);
        if (s.charAt(0) == 'q')
        {
            // Example: "q18:3" gives three entries "#18.0", "#18.1" and "#18.2". The array id is
            // the text between the letter and the colon.
            String[] items = new String[Integer.parseInt(s.substring(s.indexOf(':') + 1))];
            for (int i = 0; i < items.length; i++)
                items[i] = "#" + s.substring(1, s.indexOf(':')) + "." + i;
            return items;
        }
        // Example: "p3" on code 119 arg 0 gives "a119.0.0" to "a119.0.2".
        if (s.charAt(0) == 'p')
            return tokens(code, a, Integer.parseInt(s.substring(1)));
        // Camera mode spinners take their labels from the matching *_LABEL_IDS array, so a
        // position also indexes the matching *_NAMES array.
        if ("FWSX".indexOf(c) >= 0)
            return StringLoader.getStrings(res, c == 'F' ? FLASH_MODE_LABEL_IDS : c == 'W' ? WHITE_BALANCE_LABEL_IDS :
                c == 'S' ? SCENE_MODE_LABEL_IDS : FOCUS_MODE_LABEL_IDS);
        // The other e<C> letters size the spinner by their enum or type count. Any remaining
        // letter counts cpu cores, with at least one entry.
        int n = c == 'O' ? SceneOverlay.values().length : c == 'U' ? UrlAction.values().length :
            c == 'Z' ? ZoomAction.values().length : c == 'P' ? PackageArgs.values().length :
            c == 'V' ? ActionAvailability.values().length : c == 'T' ? SceneElement.getTypes().length :
            Math.max(1, CpuHelper.getCoreCount());
        return tokens(code, a, n);
    }

    /** The ringtone type at a ringtone spinner position; the first for a bad position. */
    public static int getRingtoneType(int pos)
    {
        // Example: pos 2 gives TYPE_ALARM, while pos 5 or -1 gives TYPE_RINGTONE.
        return RINGTONE_TYPES[pos >= 0 && pos < RINGTONE_TYPES.length ? pos : 0];
    }

    /** Code 133: position 1 of arg 0 is the flag, which uses arg 2 instead of arg 1. */
    public static boolean isFlagPosition(int pos)
    {
        return pos == 1;
    }

    /** Code 135: position 0 of arg 0 targets an index (arg 1), position 1 a label (arg 2). */
    public static boolean isArgShown(int pos, int a)
    {
        // Arg 1 shows only at position 0, arg 2 only at position 1, and every other arg always.
        return a == 1 ? pos == 0 : a != 2 || pos == 1;
    }

    /** A "v" value: a finite decimal number; null when s is none. */
    public static Double parseValue(String s)
    {
        Double d = AppUtil.parseDouble(s);
        // Besides no parse, NaN and the infinities also give null.
        return d == null || d.isNaN() || d.isInfinite() ? null : d;
    }

    /** An attachment (code 41 arg 2) needs an app that can send an image. */
    public static boolean supportsAttachment(Context ctx)
    {
        return !ctx.getPackageManager().queryIntentActivities(
            new Intent(Intent.ACTION_SEND).setType("image/*"), 0).isEmpty();
    }

    // ---- scenes for scene and scene-name args ----

    /** Built-in scenes: each name is "@" and the number of its label (see ActionLabels). */
    static final String[] BUILTIN_SCENES = { "@2301", "@2302", "@2303" };

    public static boolean isSceneArg(int code, int a)
    {
        return arg(code, a).scene;
    }

    /** The built-in scenes a scene or scene-name arg may take; none for other args. */
    public static String[] getBuiltinSceneNames(int code, int a)
    {
        // Returns a clone on each call, so callers cannot change the shared array.
        return isSceneArg(code, a) || getArgType(code, a).equals("sname") ? BUILTIN_SCENES.clone() : new String[0];
    }

    /** A fresh built-in scene, or null when the name is none. */
    public static Scene getBuiltinScene(Context ctx, String name)
    {
        if (!ActionLabels.isBuiltIn(name))
            return null;
        // Only the name is set here, so each call gives a separate Scene object.
        Scene s = new Scene();
        s.name = name;
        return s;
    }

    /** The scene an unset scene arg shows: its first built-in one, else an unnamed scene. */
    public static Scene getDefaultScene(Context ctx, int code, int a)
    {
        // An arg with no built-in scenes falls through to an unnamed scene.
        for (String n : getBuiltinSceneNames(code, a))
            if (n != null)
                return getBuiltinScene(ctx, n);
        return new Scene();
    }

    /**
     * A scene the source does not hold (built-in or default) and that has no elements gets the
     * elements the action names in its "sename" args, plus elementNames when given, or else one
     * default element, so its preview shows something.
     */
    public static void prepareScene(Context ctx, TaskSource src, Scene scene, ActionArgs action, int a,
        Collection<String> elementNames)
    {
        // Returns early for a scene that already has elements or that src holds, so those scenes
        // are never changed.
        if (scene == null || !scene.elements.isEmpty() || (src != null && src.hasScene(scene.getName())))
            return;
        // Names come in arg order, then the caller's names, and duplicates are kept.
        List<String> names = new ArrayList<String>();
        for (int i = 0; action != null && i < action.getArgCount(); i++)
            if (getArgType(action.getCode(), i).equals("sename") && action.getStringArg(i).hasValue())
                names.add(action.getStringArg(i).getValue());
        if (elementNames != null)
            names.addAll(elementNames);
        // Every added element is a default of the first element type; only the names differ.
        ElementType type = SceneElement.getTypes()[0];
        // With no names at all, a single element named after that type is added.
        if (names.isEmpty())
            names.add(type.name());
        for (String n : names)
        {
            SceneElement e = SceneElement.createDefault(ctx, type);
            e.name = n;
            scene.elements.add(e);
        }
    }

    /** A scene shown by a scene arg must have elements: error 1558 otherwise. */
    public static ErrorDisplay checkScene(Resources res, int code, int a, Scene scene)
    {
        // Only emptiness is checked; an error is returned when the scene has no elements,
        // otherwise null.
        return scene.elements.isEmpty() ? new ErrorDisplay(1558, scene.getName()) : null;
    }
}
