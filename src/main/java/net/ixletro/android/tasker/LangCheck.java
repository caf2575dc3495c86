/*
 * Reads the "lang" preference, and ties whether a guide exists to HTMLView having a download
 * folder for that code.
 */
package net.ixletro.android.tasker;

import android.content.SharedPreferences;

import java.util.Locale;

/** The UI language setting and whether a user guide exists for a language. */
public class LangCheck
{
    /** The "lang" code; unset means the device language. */
    static String getLanguage(SharedPreferences prefs)
    {
        // An unset preference falls back to the default locale's language, e.g. "en".
        return prefs.getString("lang", Locale.getDefault().getLanguage());
    }

    /** A user guide exists for a language whose manual has a place to be downloaded to. */
    static boolean hasUserGuide(String code)
    {
        // Any non-empty code counts while external storage is mounted; the file itself is not
        // checked.
        return HTMLView.getDownloadDir(code) != null;
    }
}
