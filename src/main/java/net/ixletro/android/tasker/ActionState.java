/*
 * A profile's state condition: a state code, the args that the state spec gives for it, and an
 * invert flag. Packing and unpacking go through ActionArgs, with "inv" added to the same Bundle.
 * Changing the code rebuilds the args from the spec and drops any conditions. It also holds the
 * Bluetooth device check for code 4, which reads name, address and major class patterns from the
 * string args, and a static parser that checks and collects the cell ids of a cell list.
 */
package net.ixletro.android.tasker;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.res.Resources;

import java.lang.reflect.Field;
import java.util.List;

/**
 * A state condition of a profile: a code from the state spec (ActionSpec), its args and the invert
 * flag; a variable-value state (code 165) holds its conditions (see StateContainer). Besides
 * ActionArgs' keys it packs "inv".
 */
public class ActionState extends ActionArgs
{
    /**
     * Kept through setCode, so switching the state leaves the condition inverted or not as before.
     */
    private boolean inverted;

    /** The spec's args for the code, all unset. */
    public ActionState(int code)
    {
        // The spec kinds decide which arg objects ActionArgs creates; an unknown code gets none.
        super(code, ActionSpec.getKinds(code));
    }

    public ActionState(BundleWrapper w)
    {
        super(w);
        // A Bundle with no "inv" key gives false, so a state packed without the flag reads as not
        // inverted.
        inverted = w.getBundle().getBoolean("inv");
    }

    @Override
    public BundleWrapper pack(int flags)
    {
        BundleWrapper w = super.pack(flags);
        // Written after super.pack so that the key sits in the same Bundle the wrapper carries.
        w.getBundle().putBoolean("inv", inverted);
        return w;
    }

    /** A new code with the spec's args for it, all unset, and no conditions; invert stays. */
    public void setCode(int code)
    {
        // Args are rebuilt from the new code's kinds and conditions dropped, since neither fits a
        // different state; the invert flag is not touched.
        setArgs(code, ActionSpec.getKinds(code));
        setConditions(null);
    }

    public String getArgLabel(Resources res, int i)
    {
        return ActionSpec.getStateName(code) + "." + i;
    }

    /** The key of the state's help page; null for plugins and codes the spec does not know. */
    public String getHelpKey()
    {
        // Codes from 1000 and the -1 form are never in getCodes, so plugins get null here as well;
        // the plugin check covers table entries carrying the G flag.
        for (int c : ActionSpec.getCodes())
            if (c == code && !ActionSpec.isPlugin(code))
                return ActionSpec.getStateName(code);
        return null;
    }

    public boolean isInverted()
    {
        return inverted;
    }

    public void setInverted(boolean inverted)
    {
        this.inverted = inverted;
    }

    /** Takes the container's conditions as the state's own. */
    public void setContainer(StateContainer container)
    {
        setConditions(container.getList());
    }

    /**
     * Bluetooth state (code 4): whether dev fits arg 0 (name), arg 1 (address) and arg 2 (major
     * class, named as the BluetoothClass.Device.Major constant), each a StringMatcher pattern. An
     * empty arg or one holding a variable fits any device. False for other codes.
     */
    public boolean matchesDevice(Context ctx, BluetoothDevice dev)
    {
        // Only the Bluetooth state has these three patterns; any other code, or no device, never
        // fits.
        if (code != 4 || dev == null)
            return false;
        String name = null, major = null;
        // Reading the name can throw SecurityException when a Bluetooth permission is missing; the
        // name then stays null and the failure is only logged.
        try
        {
            name = dev.getName();
        }
        catch (SecurityException e)
        {
            Log.warn("ActionState", "matchesDevice: no name: " + e);
        }
        try
        {
            // The class number is turned back into the name of a public int constant of
            // BluetoothClass.Device.Major through reflection, so arg 2 can be written as that
            // constant's name.
            BluetoothClass bc = dev.getBluetoothClass();
            for (Field f : bc == null ? new Field[0] : BluetoothClass.Device.Major.class.getFields())
                if (f.getType() == int.class && f.getInt(null) == bc.getMajorDeviceClass())
                    major = f.getName();
        }
        catch (SecurityException | IllegalAccessException e)
        {
            Log.warn("ActionState", "matchesDevice: no class: " + e);
        }
        // All three args must fit; each empty arg, or arg holding a variable, fits whatever the
        // device reports.
        return fits(0, name) && fits(1, dev.getAddress()) && fits(2, major);
    }

    private boolean fits(int arg, String value)
    {
        // A pattern is taken only from a string-kind arg; any other kind counts as empty and so
        // fits.
        String pattern = getArgType(arg) == 1 ? getStringArg(arg).getValue() : "";
        return pattern.length() == 0 || VarUtils.containsVariable(pattern) ||
               StringMatcher.matches(pattern, value);
    }

    /**
     * Parses a cell list (code 7 arg 0): one cell per line, as "id", "id / signal" or "id / signal
     * <" (the editor's display form). Blank lines are skipped; an id holds no space or "/" and a
     * signal is a whole number. Adds each new id to names unless names is null (check only).
     * False at the first bad line.
     */
    public static boolean parseCellNames(String text, List<String> names)
    {
        // A null text is an empty list and returns true without adding names.
        for (String line : text == null ? new String[0] : text.split("\n"))
        {
            line = line.trim();
            // The trailing "<" of the display form is removed first, so "1234 / -70 <" is read as
            // "1234 / -70".
            if (line.endsWith("<"))
                line = line.substring(0, line.length() - 1).trim();
            if (line.length() == 0)
                continue;
            // The -1 limit keeps a trailing empty part, so "12/" splits into "12" and "" and then
            // fails the signal check.
            String [] parts = line.split("/", -1);
            String id = parts[0].trim();
            // For example "1234 / -70" passes: one "/" gives two parts, id "1234" has no space and
            // "-70" is a whole number. "a/b/c", "12 34" and "/5" each fail; a signal of at most 9
            // digits always fits an int.
            if (parts.length > 2 || id.length() == 0 || id.matches(".*\\s.*") ||
                (parts.length == 2 && !parts[1].trim().matches("-?\\d{1,9}")))
                return false;
            // Ids already collected are skipped, so names stays free of repeats across lines and
            // calls.
            if (names != null && !names.contains(id))
                names.add(id);
        }
        return true;
    }
}
