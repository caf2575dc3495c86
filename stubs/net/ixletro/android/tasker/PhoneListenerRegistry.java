// Stand-in for the monitor engine's registry of phone-state listeners (the engine, not part of these
// sources, shares the telephony listener among the app's parts): it records who is registered.
package net.ixletro.android.tasker;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

final class PhoneListenerRegistry
{
    /** Registered names with their two listen options. */
    private static final Map<String, boolean[]> USERS = new HashMap<String, boolean[]>();

    private PhoneListenerRegistry()
    {
    }

    static synchronized void register(Context ctx, String name, boolean option1, boolean option2)
    {
        USERS.put(name, new boolean[] { option1, option2 });
    }

    static synchronized void unregister(Context ctx, String name)
    {
        USERS.remove(name);
    }
}
