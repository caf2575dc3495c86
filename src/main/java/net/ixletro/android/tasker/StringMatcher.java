/*
 * Turns each "/"-separated alternative of a simple pattern into a regular expression and tries
 * each one against the whole text. Wildcards map to ".*" and ".+"; every other run of characters
 * is quoted, so it is matched literally.
 */
package net.ixletro.android.tasker;

import java.util.regex.Pattern;

/**
 * The app's simple patterns: alternatives separated by "/", "*" for any run of characters, "+"
 * for one or more; the whole text must match, letter case aside.
 */
final class StringMatcher
{
    private StringMatcher()
    {
    }

    static boolean matches(String pattern, String s)
    {
        // A null pattern or text never matches.
        if (pattern == null || s == null)
            return false;
        // The -1 limit keeps empty alternatives: "a/" gives "a" and "", and the empty one matches
        // only empty text.
        for (String alt : pattern.split("/", -1))
        {
            StringBuilder re = new StringBuilder();
            // Splits before and after each '*' and '+' so each wildcard is its own token: "ab*c"
            // gives "ab", "*", "c".
            for (String part : alt.split("((?<=[*+])|(?=[*+]))"))
                re.append(part.equals("*") ? ".*" : part.equals("+") ? ".+" : Pattern.quote(part));
            // matches() needs the whole text to fit, and DOTALL lets '*' run across line breaks.
            // For example "Mail/Clo*" matches "clock".
            if (Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(s).matches())
                return true;
        }
        return false;
    }
}
