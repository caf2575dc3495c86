/*
 * Extends ActionArgs with two event-only fields; pack and the wrapper constructor must use the
 * same keys so that a packed event reads back unchanged.
 */
package net.ixletro.android.tasker;

import android.content.res.Resources;

/**
 * An event of a profile: a code from the event spec (EventTypes), its args, a priority and the
 * abort flag. Besides ActionArgs' keys it packs "pri" and "abt".
 */
public class EventData extends ActionArgs
{
    private int priority;
    private boolean abort;

    /** The spec's args for the code, all unset. */
    public EventData(int code)
    {
        super(code, EventTypes.getKinds(code));
    }

    public EventData(BundleWrapper w)
    {
        super(w);
        // A wrapper without these keys gives priority 0 and abort false, the Bundle defaults.
        priority = w.getBundle().getInt("pri");
        abort = w.getBundle().getBoolean("abt");
    }

    @Override
    public BundleWrapper pack(int flags)
    {
        // The base fields are packed first, then the two extra keys are added to the same bundle.
        BundleWrapper w = super.pack(flags);
        w.getBundle().putInt("pri", priority);
        w.getBundle().putBoolean("abt", abort);
        return w;
    }

    /** A new code with the spec's args for it, all unset; priority and abort stay. */
    public void setCode(int code)
    {
        setArgs(code, EventTypes.getKinds(code));
    }

    public String getName()
    {
        // Code 447 gives "e447", and getArgLabel with i 2 gives "e447.2".
        return "e" + code;
    }

    public String getArgLabel(Resources res, int i)
    {
        return getName() + "." + i;
    }

    /** The key of the event's help page; null for plugins and codes the spec does not know. */
    public String getHelpKey()
    {
        // Code 13, in category 999, gives "e13"; the plugin entry -1 gives null.
        return EventTypes.getCategory(code) == -1 || EventTypes.isPlugin(code) ? null : getName();
    }

    /** The position in the priority spinner (array 77). */
    public int getPriority()
    {
        return priority;
    }

    public void setPriority(int priority)
    {
        this.priority = priority;
    }

    public boolean isAbort()
    {
        return abort;
    }

    public void setAbort(boolean abort)
    {
        this.abort = abort;
    }
}
