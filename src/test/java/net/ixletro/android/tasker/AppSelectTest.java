/*
 * Robolectric tests for the AppSelect app chooser. Each test registers activities with the shadow
 * package manager and starts the screen through AppSelect.createIntent. It then taps grid items,
 * buttons or menu items and reads the result intent's "ssc" bundle back through ShortcutResult or
 * SelectionState. AppSelect's cache and allChecked flag are static, so setUp clears both before
 * every test; otherwise one test's app list and toggle would leak into the next. AsyncTask work
 * runs inline, and the main looper is idled after each step so posted work lands before
 * assertions. The last test checks what AssistHandler logs.
 */
package net.ixletro.android.tasker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppSelectTest
{
    private ShadowPackageManager spm;

    @Before
    public void setUp()
    {
        // The static app list would otherwise survive from an earlier test;
        // allToggleShowsDefaultActivitiesAndCaches depends on a fresh load to count 1 first.
        AppSelect.invalidateCache();
        AppSelect.allChecked = false;
        // Every AsyncTask's background step runs at once on the submitting thread, so a list load
        // is done by the time start returns; finishChecksSelectionAndToggles swaps this executor
        // to hold loads back.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        spm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    }

    /** Registers pkg/cls with the label and an ACTION_MAIN filter of the category. */
    private void app(String pkg, String cls, String label, String category)
    {
        ComponentName c = new ComponentName(pkg, cls);
        // addActivityIfNotPresent hands back the registered ActivityInfo, so the label set here is
        // the one that later comes back through ShortcutResult.getLabel.
        spm.addActivityIfNotPresent(c).nonLocalizedLabel = label;
        // Every filter is ACTION_MAIN; the category decides whether the activity is listed by
        // default (launcher) or only with the all toggle on or in the long-press activity list
        // (default).
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(category);
        spm.addIntentFilterForActivity(c, f);
    }

    private static void idle()
    {
        // Drains everything queued on the paused main looper, such as posted UI updates and
        // AsyncTask result delivery.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The five flags go to createIntent's first, second, third, fourth and sixth parameters; the
     * fifth is always false and the last two null. setup drives create, start and resume.
     */
    private static AppSelect start(boolean pick, boolean assist, boolean services, boolean invert, boolean ns)
    {
        AppSelect a = Robolectric.buildActivity(AppSelect.class,
            AppSelect.createIntent(pick, assist, services, invert, false, ns, null, null)).setup().get();
        idle();
        return a;
    }

    private static void tap(AppSelect a, int i)
    {
        // A null view is passed and i serves as both position and id, so the grid's item click
        // handler runs without a real child view.
        a.gridView.performItemClick(null, i, i);
        idle();
    }

    private static void back(Activity a)
    {
        // A down and up pair mirrors a real press, so handling on either edge of the key sees it.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    private static Bundle ssc(Activity a)
    {
        // Fails unless the screen finished with RESULT_OK; the "ssc" bundle carries both a single
        // pick and a multi selection.
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        return shadowOf(a).getResultIntent().getBundleExtra("ssc");
    }

    @Test
    public void pickOneAppReturnsIt()
    {
        app("com.ex.bravo", "com.ex.bravo.Main", "Bravo", Intent.CATEGORY_LAUNCHER);
        app("com.ex.alpha", "com.ex.alpha.Main", "Alpha", Intent.CATEGORY_LAUNCHER);
        // Bravo is registered first, yet tapping position 0 returns Alpha, so the grid order is
        // not registration order.
        AppSelect a = start(true, false, false, false, true);
        assertEquals(2, a.gridView.getAdapter().getCount());
        tap(a, 0);
        ShortcutResult r = new ShortcutResult(new BundleWrapper(ssc(a)));
        assertEquals("com.ex.alpha", r.getPackage());
        assertEquals("com.ex.alpha.Main", r.getClassName());
        assertEquals("Alpha", r.getLabel());
        assertEquals(1, r.getType());
    }

    @Test
    public void selectSeveralAppsBackReturnsThem()
    {
        app("com.ex.alpha", "com.ex.alpha.Main", "Alpha", Intent.CATEGORY_LAUNCHER);
        app("com.ex.bravo", "com.ex.bravo.Main", "Bravo", Intent.CATEGORY_LAUNCHER);
        // Multi-select mode: Back, not a tap, ends the session and returns the selection.
        AppSelect a = start(false, false, true, true, false);
        tap(a, 0);
        tap(a, 1);
        // A fresh view for position 1 is built from the adapter, so the selected drawable reflects
        // the adapter's state rather than a view the tap changed.
        ImageView icon = a.gridView.getAdapter().getView(1, null, a.gridView).findViewById(R.id.item_icon);
        assertEquals(R.drawable.target_sel, shadowOf(icon.getDrawable()).getCreatedFromResId());
        a.findViewById(R.id.button_invert).performClick();
        a.findViewById(R.id.button_services).performClick();
        back(a);
        SelectionState s = new SelectionState(new BundleWrapper(ssc(a)));
        assertEquals(2, s.getSelectedCount());
        assertTrue(s.isSelected("com.ex.bravo", "com.ex.bravo.Main"));
        assertTrue(s.getInvert() && s.getServices() && s.getApps());
    }

    @Test
    public void assistLongPressPicksAnActivity()
    {
        app("com.ex.alpha", "com.ex.alpha.Main", "Alpha", Intent.CATEGORY_LAUNCHER);
        app("com.ex.alpha", "com.ex.alpha.Prefs", "Alpha prefs", Intent.CATEGORY_DEFAULT);
        AppSelect a = start(true, true, false, false, false);
        GridView g = a.gridView;
        // The long-click listener is called directly with a newly built item view; in assist mode
        // this opens the ListDialog fragment listing both of alpha's activities, launcher and
        // default alike.
        g.getOnItemLongClickListener().onItemLongClick(g, g.getAdapter().getView(0, null, g), 0, 0);
        idle();
        ListView list = ((AlertDialog) ((DialogFragment) a.getFragmentManager().findFragmentByTag("ListDialog"))
            .getDialog()).getListView();
        assertEquals(2, list.getAdapter().getCount());
        // The list order is not asserted, so the Prefs row's index is found from its text before
        // clicking.
        int prefs = list.getAdapter().getItem(0).toString().endsWith("Prefs") ? 0 : 1;
        list.performItemClick(null, prefs, prefs);
        idle();
        ShortcutResult r = new ShortcutResult(new BundleWrapper(ssc(a)));
        assertEquals("com.ex.alpha.Prefs", r.getClassName());
        assertEquals("Alpha prefs", r.getLabel());
    }

    @Test
    public void packageWithNoActivitiesShows848()
    {
        app("com.ex.alpha", "com.ex.alpha.Main", "Alpha", Intent.CATEGORY_LAUNCHER);
        AppSelect a = start(false, true, false, false, false);
        // The activity is removed after the grid was built, so alpha is still shown but the
        // long-press lookup finds nothing and toast #848 appears instead of a dialog.
        spm.removeActivity(new ComponentName("com.ex.alpha", "com.ex.alpha.Main"));
        GridView g = a.gridView;
        g.getOnItemLongClickListener().onItemLongClick(g, g.getAdapter().getView(0, null, g), 0, 0);
        assertEquals("#848", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void allToggleShowsDefaultActivitiesAndCaches()
    {
        app("com.ex.alpha", "com.ex.alpha.Main", "Alpha", Intent.CATEGORY_LAUNCHER);
        app("com.ex.bravo", "com.ex.bravo.Other", "Other", Intent.CATEGORY_DEFAULT);
        AppSelect a = start(false, false, false, false, false);
        assertEquals(1, a.gridView.getAdapter().getCount());
        // The click sets the static allChecked and reloads, adding bravo's default-category
        // activity to the count.
        a.findViewById(R.id.button_all).performClick();
        idle();
        assertTrue(AppSelect.allChecked);
        assertEquals(2, a.gridView.getAdapter().getCount());
        // Charlie is added after loading: a new screen still counts 2 because the cached list is
        // reused, and only after invalidateCache does a reload count all three, with allChecked
        // still on.
        app("com.ex.charlie", "com.ex.charlie.Main", "Charlie", Intent.CATEGORY_LAUNCHER);
        assertEquals(2, start(false, false, false, false, false).gridView.getAdapter().getCount());
        AppSelect.invalidateCache();
        assertEquals(3, start(false, false, false, false, false).gridView.getAdapter().getCount());
    }

    @Test
    public void finishChecksSelectionAndToggles()
    {
        app("com.ex.alpha", "com.ex.alpha.Main", "Alpha", Intent.CATEGORY_LAUNCHER);
        // Single-pick mode with nothing tapped: Back is refused with toast #1206 and the screen
        // stays.
        AppSelect a = start(true, false, false, false, true);
        back(a);
        assertEquals("#1206", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a = start(false, false, true, false, false);
        tap(a, 0);
        // With one app tapped and button_app clicked, the up button is refused with a toast
        // starting #464 and the screen stays open.
        a.findViewById(R.id.button_app).performClick();
        shadowOf(a).clickMenuItem(android.R.id.home);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("#464"));
        assertFalse(a.isFinishing());
        // Cancel (item 5) while the list still loads: the load must not run on the closed screen
        List<Runnable> loads = new ArrayList<>();
        // Loads are now collected instead of run, so the test decides whether they run before or
        // after the screen is destroyed.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        AppSelect.invalidateCache();
        ActivityController<AppSelect> c = Robolectric.buildActivity(AppSelect.class,
            AppSelect.createIntent(false, false, false, false, false, false, null, null)).setup();
        shadowOf(c.get()).clickMenuItem(5);
        c.destroy();
        // The held loads run only after destroy; running them and idling must not throw, and the
        // result stays RESULT_CANCELED.
        loads.forEach(Runnable::run);
        idle();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(c.get()).getResultCode());
        // closed by the system before the loaded list is shown: the load must not reach it either
        loads.clear();
        AppSelect.invalidateCache();
        c = Robolectric.buildActivity(AppSelect.class,
            AppSelect.createIntent(false, false, false, false, false, false, null, null)).setup();
        // Here the background step runs while the screen is alive, but its result is only
        // delivered by idle after destroy.
        loads.forEach(Runnable::run);
        c.destroy();
        idle();
    }

    @Test
    public void assistLogsThePackage()
    {
        Intent i = new Intent(Intent.ACTION_ASSIST).putExtra(Intent.EXTRA_ASSIST_PACKAGE, "com.ex.alpha");
        // AssistHandler finishes during setup and logs under tag AH the assist package and "null
        // bundle" for this intent; an intent with no action logs its own message.
        Activity a = Robolectric.buildActivity(AssistHandler.class, i).setup().get();
        assertTrue(a.isFinishing());
        assertTrue(logged("assist: com.ex.alpha"));
        assertTrue(logged("null bundle"));
        Robolectric.buildActivity(AssistHandler.class, new Intent()).setup();
        assertTrue(logged("called with null action"));
    }

    private static boolean logged(String msg)
    {
        // Needs an exact match of the whole message, not a prefix, against any entry logged under
        // AH.
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("AH"))
            if (l.msg.equals(msg))
                return true;
        return false;
    }
}
