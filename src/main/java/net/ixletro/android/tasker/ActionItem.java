/*
 * The int arg of an action: either a fixed number or the name of a variable, never both at once.
 * Setting one clears the other, and it is packed into a Bundle as "v" and "var" together with
 * whatever Migrations writes.
 */
package net.ixletro.android.tasker;

import android.os.Bundle;

/** An int arg (kind 0): a number, or a variable standing for one. Packs "v" (when set) and "var". */
public class ActionItem extends Migrations
{
    /**
     * Only meaningful while set is true; it is kept, but not written, after a variable replaces
     * it.
     */
    private int value;
    /**
     * Separates a stored 0 from no value at all, since value itself defaults to 0.
     */
    private boolean set;
    /**
     * Non-null means the arg holds a variable; setValue and clear put it back to null.
     */
    private String variable;

    ActionItem()
    {
        super(0);
    }

    public boolean hasValue()
    {
        return set;
    }

    public int getValue()
    {
        return value;
    }

    public String getValueString()
    {
        return Integer.toString(value);
    }

    public boolean isVariable()
    {
        return variable != null;
    }

    public String getVariable()
    {
        return variable;
    }

    /** The number gives way to the variable. */
    public void setVariable(String name)
    {
        variable = name;
        // The old number stays in value but is no longer reported or written; for example,
        // setValue(5) then setVariable("%x") gives hasValue() false while getValue() still returns
        // 5.
        set = false;
    }

    void setValue(int v)
    {
        value = v;
        set = true;
        // Clearing the variable keeps the two states apart, so isVariable and hasValue never both
        // hold after a setter.
        variable = null;
    }

    @Override
    public void clear()
    {
        super.clear();
        set = false;
        variable = null;
    }

    @Override
    void write(Bundle b)
    {
        super.write(b);
        // An unset number writes no "v" key, which is how read can tell "no value" apart from 0.
        if (set)
            b.putInt("v", value);
        put(b, "var", variable);
    }

    @Override
    void read(Bundle b)
    {
        super.read(b);
        // Set is taken from whether the key exists; the value itself is read even so and falls
        // back to 0 when it is missing.
        set = b.containsKey("v");
        value = b.getInt("v");
        variable = b.getString("var");
    }
}
