/*
 * Starts each screen with the intent its callers send, then checks one visible sign that it came
 * up. The sign is a subtitle and rows, an open chooser, a grid, tabs or finishing at once. Every
 * start goes through start, so posted work has run before any check.
 */
package net.ixletro.android.tasker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Every screen starts the way its callers start it and shows its views. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest
{
    /**
     * Runs the full setup lifecycle, then drains the main looper so dialogs or views posted during
     * creation exist before the caller asserts.
     */
    private static <T extends Activity> T start(Class<T> cls, Intent i)
    {
        T a = Robolectric.buildActivity(cls, i).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * Only a dialog of the given class that is still showing counts, so a chooser that was already
     * dismissed does not pass.
     */
    private static boolean chooserShown(Class<? extends Dialog> cls)
    {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (cls.isInstance(d) && d.isShowing())
                return true;
        return false;
    }

    @Test
    public void everyScreenStarts()
    {
        ActionEdit ae = start(ActionEdit.class, new Intent().putExtra("actionindex", 15));
        assertEquals("a15", ae.getActionBar().getSubtitle());
        LinearLayout args = ae.findViewById(R.id.arg_container);
        // Only VISIBLE rows are counted, so rows past the argument count of action 15 must be
        // hidden or gone for the totals to match.
        int shown = 0;
        for (int i = 0; i < args.getChildCount(); i++)
            shown += args.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        assertEquals(new Action(15).getArgCount(), shown);
        assertEquals("a15.0", ((TextView) args.getChildAt(0).findViewById(R.id.label)).getText().toString());

        // Given an empty intent, each editor has nothing to edit and must open its chooser dialog
        // straight away.
        start(EventEdit.class, new Intent());
        assertTrue(chooserShown(EventDialog.class));
        start(StateEdit.class, new Intent());
        assertTrue(chooserShown(ConditionPopup.class));

        AppSelect as = start(AppSelect.class, AppSelect.createIntent(true, false, false, false, false, true, null, null));
        assertEquals(View.VISIBLE, as.findViewById(R.id.target_grid).getVisibility());

        Settings s = start(Settings.class, new Intent());
        assertEquals(4, s.getActionBar().getTabCount());
        assertNotNull(s.findViewById(R.id.lang_spinner));

        // The assist handler must already be finishing right after setup and the looper drain.
        AssistHandler ah = start(AssistHandler.class, new Intent(Intent.ACTION_ASSIST));
        assertTrue(ah.isFinishing());
    }
}
