/*
 * showTipOnce keeps a per-text counter in the app prefs and calls showTip, which builds an OK-only
 * dialog with no title, no note and no callback.
 */
package net.ixletro.android.tasker;

import android.app.Activity;
import android.content.SharedPreferences;

/** Tips and notes shown as a dialog, some only a limited number of times. */
public final class DialogHelper
{
    private DialogHelper()
    {
    }

    /** Shows the text with an OK button. */
    public static void showTip(Activity a, int textId)
    {
        DialogBuilder.create(a, null, -1, StringLoader.getString(a, textId), R.string.button_label_ok, -1, -1, 0).show(a);
    }

    /**
     * Shows the text if it was shown fewer than times times before (counted per textId in the prefs
     * under "tip" + textId). A tip (asTip 1) is also skipped while tips are off ("tpEn");
     * asTip 0 is a note that always counts. Returns true when it was shown now.
     */
    public static boolean showTipOnce(Activity a, int asTip, int textId, int times)
    {
        SharedPreferences prefs = AppUtil.getPrefs(a);
        String key = "tip" + textId;
        int shown = prefs.getInt(key, 0);
        // With times 2 the third call returns false; a tip skipped because tips are off is not
        // counted.
        if (shown >= times || asTip == 1 && !prefs.getBoolean("tpEn", true))
            return false;
        // The count is written before the dialog shows, so a tip counts as shown even if it is
        // closed at once.
        prefs.edit().putInt(key, shown + 1).commit();
        showTip(a, textId);
        return true;
    }
}
