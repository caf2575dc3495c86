/*
 * Tells whether an action arg token names a mandatory arg, by parsing the token and asking
 * ActionArgs.
 */
package net.ixletro.android.tasker;

/** Checks on args named by their tokens ("a15.0" is arg 0 of action 15). */
public final class ArgChecks
{
    private ArgChecks()
    {
    }

    /** Whether the action arg so named must not be left empty; false for other names. */
    public static boolean isRequired(String name)
    {
        // At most nine digits keeps the code below int's limit, so parseInt never overflows;
        // "a15.0" gives code 15 and arg 0.
        if (name == null || !name.matches("a[0-9]{1,9}\\.[0-9]{1,2}"))
            return false;
        int dot = name.indexOf('.');
        return ActionArgs.isMandatory(Integer.parseInt(name.substring(1, dot)), Integer.parseInt(name.substring(dot + 1)));
    }
}
