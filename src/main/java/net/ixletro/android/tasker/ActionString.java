/*
 * The string arg of an action, never null: an unset value is the empty string, and only a
 * non-empty value is packed, as "v".
 */
package net.ixletro.android.tasker;

import android.os.Bundle;

/** A string arg (kind 1); "" when unset. Packs "v". */
public class ActionString extends Migrations
{
    /**
     * Starting from "" and mapping null to "" in setValue keeps value non-null, so hasValue and
     * write need no null checks.
     */
    private String value = "";

    ActionString()
    {
        super(1);
    }

    public boolean hasValue()
    {
        return value.length() > 0;
    }

    public String getValue()
    {
        return value;
    }

    void setValue(String s)
    {
        // Null and "" both mean unset, so setting either clears the value.
        value = s == null ? "" : s;
    }

    @Override
    public void clear()
    {
        super.clear();
        value = "";
    }

    @Override
    void write(Bundle b)
    {
        super.write(b);
        // An empty string writes no key, so a read Bundle lacking "v" gives "" again.
        if (hasValue())
            b.putString("v", value);
    }

    @Override
    void read(Bundle b)
    {
        super.read(b);
        // getString returns null when "v" is missing, which setValue turns into "".
        setValue(b.getString("v"));
    }
}
