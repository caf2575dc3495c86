/*
 * Holds string names that several screens must agree on; it cannot be instantiated.
 */
package net.ixletro.android.tasker;

/** Names shared between screens. */
public final class Constants
{
    /** Preference file of UI state such as the last settings tab ("slTab"). */
    public static final String uiPrefsName = "uiprefs";

    private Constants()
    {
    }
}
