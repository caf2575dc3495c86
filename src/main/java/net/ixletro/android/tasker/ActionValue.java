/*
 * The bool arg of an action, kept both as a flag and as a spinner index so that either editor can
 * show it; each setter derives the other field and marks the arg set. It is packed into a Bundle
 * as "v" and "i" together with whatever Migrations writes.
 */
package net.ixletro.android.tasker;

import android.os.Bundle;

/**
 * A bool arg (kind 3), shown as a check box or as a spinner whose position is the index (0 is
 * false). Packs "v" and "i" (when set).
 */
public class ActionValue extends Migrations
{
    private boolean value;
    private int index;
    /**
     * Separates a chosen false from no choice, since value and index default to false and 0.
     */
    private boolean set;

    ActionValue()
    {
        super(3);
    }

    public boolean isSet()
    {
        return set;
    }

    public boolean getValue()
    {
        return value;
    }

    public int getIndex()
    {
        return index;
    }

    void setValue(boolean b)
    {
        value = b;
        // A check box maps to spinner positions 0 and 1, so setValue(true) gives index 1.
        index = b ? 1 : 0;
        set = true;
    }

    void setIndex(int i)
    {
        index = i;
        // Any non-zero position counts as true; setIndex(2) gives value true and keeps index 2.
        value = i != 0;
        set = true;
    }

    @Override
    public void clear()
    {
        super.clear();
        set = value = false;
        index = 0;
    }

    @Override
    void write(Bundle b)
    {
        super.write(b);
        // The flag is always written, even when unset; whether it was set is carried only by the
        // "i" key.
        b.putBoolean("v", value);
        if (set)
            b.putInt("i", index);
    }

    @Override
    void read(Bundle b)
    {
        super.read(b);
        value = b.getBoolean("v");
        // Set is taken from the presence of "i", since "v" is present whether or not a choice was
        // made.
        set = b.containsKey("i");
        index = b.getInt("i");
    }
}
