/*
 * Drives the Settings screen through Robolectric and checks both the saved preferences and the
 * screen's response. Each test starts from the app preferences and opens a tab with open. It
 * changes views, presses Back through back, and checks the finished result with saved. It also
 * checks the toast text or the change flags from Settings.getChangeFlags. Refused input must keep
 * the screen open and leave preferences untouched. The last test covers the static helpers that
 * other screens call without opening Settings.
 */
package net.ixletro.android.tasker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import java.io.File;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
    private Application app;
    private SharedPreferences p;
    /**
     * Set by open; the controller is kept so a test can pause the screen, which makes it remember
     * the current tab.
     */
    private ActivityController<Settings> c;
    private Settings s;

    @Before
    public void reset()
    {
        // A static field, so it is reset before every test; otherwise a value set in one test
        // would carry into the next.
        FeatureGate.unlocked = false;
        app = RuntimeEnvironment.getApplication();
        p = AppUtil.getPrefs(app);
    }

    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void open(int tab)
    {
        // A negative tab leaves out the "tno" extra, so the screen falls back to the tab it
        // remembered; any other value picks that tab.
        c = Robolectric.buildActivity(Settings.class, tab < 0 ? new Intent() : new Intent().putExtra("tno", tab)).setup();
        s = c.get();
        idle();
    }

    private <T extends View> T v(int id)
    {
        return s.findViewById(id);
    }

    private void click(int id)
    {
        // Idling after the click lets any toast, dialog or posted view change that the click
        // causes appear before the caller asserts.
        v(id).performClick();
        idle();
    }

    private void text(int id, String t)
    {
        ((EditText) v(id)).setText(t);
    }

    /** Back; true when the screen refused to close. */
    private boolean back()
    {
        // A consumed Back counts as refused only if the screen is also not finishing, because a
        // successful save may also consume the key.
        boolean kept = s.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        return kept && !s.isFinishing();
    }

    private static String toast()
    {
        return ShadowToast.getTextOfLatestToast();
    }

    private void tasks(String lines) throws Exception
    {
        // Writes the task file directly into the app files directory, one line per task with
        // tab-separated fields, so the screen reads exactly these lines.
        Files.write(new File(app.getFilesDir(), TaskList.FILE_NAME).toPath(), lines.getBytes("UTF-8"));
    }

    private void saved()
    {
        // A good save has to do both: finish the screen and report RESULT_OK.
        assertTrue(s.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
    }

    @Test
    public void opensOnTheAskedOrRememberedTab()
    {
        open(2);
        assertEquals(4, s.getActionBar().getTabCount());
        assertEquals(2, s.getActionBar().getSelectedNavigationIndex());
        ViewPager pager = v(R.id.root_layout);
        assertEquals(2, pager.getCurrentItem());
        // Moving the pager must move the action bar tab too, and pausing stores it, so the next
        // open without an extra returns to tab 3.
        pager.setCurrentItem(3);
        idle();
        assertEquals(3, s.getActionBar().getSelectedNavigationIndex());
        c.pause();
        open(-1);
        assertEquals(3, s.getActionBar().getSelectedNavigationIndex());
    }

    @Test
    public void textSizeAndBoxSavedOnBack()
    {
        open(0);
        ((SeekBar) v(R.id.profile_textsize_seeker)).setProgress(0);
        ((Spinner) v(R.id.orientation_spinner)).setSelection(2);
        click(R.id.haptic_checkbox);
        assertFalse(back());
        saved();
        // Seek progress 0 is stored as 8, so the stored size is the progress shifted up by 8;
        // spinner position 2 is stored unchanged. One click flips the haptic box from its default
        // of true to false. The two edits together raise flags 1 and 32, which make 33.
        assertEquals(8, p.getInt("pTs", 0));
        assertEquals(2, p.getInt("uiori", 0));
        assertFalse(p.getBoolean("sHapt", true));
        assertEquals(1 | 32, Settings.getChangeFlags());
    }

    @Test
    public void checkPeriodSavedEmptyOrShortRefused()
    {
        open(1);
        text(R.id.launch_check_time_edit, "");
        // Empty and too-short periods are refused with different toasts. Nothing is written under
        // "lperiod" until the valid 2000 is accepted and stored as a long.
        assertTrue(back());
        assertEquals("#914 #439", toast());
        text(R.id.launch_check_time_edit, "50");
        assertTrue(back());
        assertEquals("#1446", toast());
        assertFalse(p.contains("lperiod"));
        text(R.id.launch_check_time_edit, "2000");
        assertFalse(back());
        saved();
        assertEquals(2000, p.getLong("lperiod", 0));
    }

    @Test
    public void taskPickerFillsNotificationTask() throws Exception
    {
        open(1);
        click(R.id.custom_not_task_two_choose);
        // With no task file yet, the picker only shows a toast.
        assertEquals("#848", toast());
        tasks("Beta\tP\nalpha\tP\n");
        click(R.id.custom_not_task_two_choose);
        ListView l = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        // "alpha" comes before "Beta" although 'B' sorts before 'a' in plain character order, so
        // the picker's list ignores case.
        assertEquals("alpha", l.getAdapter().getItem(0));
        l.performItemClick(null, 0, 0);
        idle();
        assertEquals("alpha", ((EditText) v(R.id.custom_not_task_two_edit)).getText().toString());
        assertEquals(2, p.getInt("lTsk", 0));
        assertFalse(back());
        // The second notification row is slot 1 in getCustomNotTask, and Back stores the picked
        // name there.
        assertEquals("alpha", Settings.getCustomNotTask(app, 1));
    }

    @Test
    public void iterationsSavedEmptyRefused()
    {
        open(2);
        text(R.id.iterations_edit, "");
        assertTrue(back());
        assertEquals("#914 #685", toast());
        text(R.id.iterations_edit, "5");
        ((SeekBar) v(R.id.widget_priority_seeker)).setProgress(3);
        assertFalse(back());
        assertEquals(5, p.getInt("kit", 0));
        assertEquals(3, p.getInt("wtp", 0));
        // Saving the widget priority also sends an app widget update broadcast, and that broadcast
        // must be the first one recorded.
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void miscBoxSaved()
    {
        open(3);
        click(R.id.allow_ext_checkbox);
        click(R.id.extra_logging_checkbox);
        assertFalse(back());
        assertTrue(Settings.isAllowExt(app));
        assertTrue(p.getBoolean("leEnle", false));
        // The two boxes on tab 3 raise only flag 4.
        assertEquals(4, Settings.getChangeFlags());
    }

    @Test
    public void saveConfirmsNewLockCode()
    {
        open(0);
        text(R.id.lock_code_edit, "1234");
        // A new lock code makes Back ask for confirmation instead of closing; only the positive
        // button finishes the save.
        assertTrue(back());
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        saved();
        assertEquals("1234", p.getString("lcD", ""));
        open(0);
        // The stored code now equals the field, so Up saves and finishes with no confirmation
        // dialog.
        shadowOf(s).clickMenuItem(android.R.id.home);
        saved();
    }

    @Test
    public void saveRulesRefuseBadValues()
    {
        open(1);
        click(R.id.lock_all_checkbox);
        assertTrue(back());
        assertEquals("#1219", toast());
        click(R.id.lock_all_checkbox);
        text(R.id.wifi_check_time_edit, "20");
        assertTrue(back());
        // The check period 20 is refused with a message that carries 25; 120 passes this rule.
        assertEquals("#1273 25", toast());
        text(R.id.wifi_check_time_edit, "120");
        text(R.id.gps_check_timeout_edit, "120");
        // Two values of 120 that each pass alone are refused together, so this rule compares the
        // check period with the GPS timeout.
        assertTrue(back());
        assertEquals("#259", toast());
        text(R.id.focus_time_edit, "1.5");
        assertTrue(back());
        assertEquals("#35 #746", toast());
        // None of the refused attempts wrote anything, because each Back stopped before saving.
        assertTrue(p.getAll().isEmpty());
    }

    @Test
    public void cancelRestoresResetClears()
    {
        p.edit().putInt("kit", 5).commit();
        open(2);
        // Reset clears every preference and refills the views with defaults: iterations show 1001,
        // and all ten low change bits are set (1023).
        shadowOf(s).clickMenuItem(2);
        assertTrue(p.getAll().isEmpty());
        assertEquals("1001", ((EditText) v(R.id.iterations_edit)).getText().toString());
        assertEquals(1023, Settings.getChangeFlags());
        shadowOf(s).clickMenuItem(3);
        assertTrue(s.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(s).getResultCode());
        // Cancel finishes with RESULT_CANCELED and brings back the 5 stored before the reset, so
        // the reset's clearing is undone.
        assertEquals(5, p.getInt("kit", 0));
    }

    @Test
    public void helpManualAndDownload()
    {
        // Storage is marked as mounted before the screen opens, which is the state in which the
        // download button is expected to be visible.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        open(0);
        click(R.id.button_lock_code_help);
        assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().contains("#1946"));
        shadowOf(s).clickMenuItem(1);
        // Menu item 1 opens the help index; menu item 0 opens the help page for tab 0 in HTMLView.
        assertEquals("help/index.html", shadowOf(s).getNextStartedActivity().getStringExtra("path"));
        shadowOf(s).clickMenuItem(0);
        Intent help = shadowOf(s).getNextStartedActivity();
        assertEquals(HTMLView.class.getName(), help.getComponent().getClassName());
        assertEquals("help/gestures.html", help.getStringExtra("path"));
        View download = v(R.id.button_lang_download);
        assertEquals(View.VISIBLE, download.getVisibility());
        download.performClick();
        // The progress dialog stays up until the looper runs the download. After that the dialog
        // is gone, the button is hidden and the English index file exists.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, download.getVisibility());
        assertTrue(new File(HTMLView.getDownloadDir("en"), "index_en.html").isFile());
    }

    @Test
    public void calibrationStoresRadiusAndPeak() throws Exception
    {
        open(1);
        click(R.id.button_gesture_calibrate);
        // Without an accelerometer, calibration stops at a toast.
        assertEquals("#745 #792", toast());
        ShadowSensorManager sm = shadowOf((SensorManager) s.getSystemService(Application.SENSOR_SERVICE));
        Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sm.addSensor(acc);
        click(R.id.button_gesture_calibrate);
        assertEquals("#819", toast());
        // While calibrating, the orientation is locked, so turning the device cannot restart the
        // screen and drop its listener.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR, s.getRequestedOrientation());
        sm.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc).setValues(new float[] { 19.6f, 0, 0 }).build());
        // The second reading arrives more than four seconds of real time after the first one.
        Thread.sleep(4100);
        sm.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc).setValues(new float[] { 0, 0, 9.8f }).build());
        // From the 19.6 peak and the 9.8 resting reading, the radius comes out as 4.9 and the
        // stored peak as 19.6. The listener is then removed and the orientation goes back to user
        // control.
        assertEquals("4.9", ((EditText) v(R.id.gesture_match_radius_edit)).getText().toString());
        assertEquals(19.6f, p.getFloat("accMax", 0), 0.001f);
        assertEquals("#338", toast());
        assertFalse(sm.hasListener(s));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, s.getRequestedOrientation());
    }

    @Test
    public void beginnerModeHidesRowsAndFlagsChanges() throws Exception
    {
        tasks("a\tP1\nb\tP2\n");
        open(0);
        click(R.id.beginner_mode_checkbox);
        // With two lines in the task file, beginner mode is refused with a toast and the rows stay
        // visible; with one line it is allowed.
        assertEquals("#196", toast());
        assertEquals(View.VISIBLE, v(R.id.ask_profile_layout).getVisibility());
        tasks("a\tP1\n");
        click(R.id.beginner_mode_checkbox);
        assertEquals(View.GONE, v(R.id.ask_profile_layout).getVisibility());
        assertEquals(View.GONE, v(R.id.launch_check_time_layout).getVisibility());
        ((SeekBar) v(R.id.profile_textsize_seeker)).setProgress(3);
        // The text size change adds flag 1 to the 256 raised by turning on beginner mode.
        assertEquals(1 | 256, Settings.getChangeFlags());
        assertFalse(back());
        open(0);
        assertEquals(View.GONE, v(R.id.lock_code_layout).getVisibility());
        // Reset turns beginner mode off again, so the hidden lock code row reappears.
        shadowOf(s).clickMenuItem(2);
        assertEquals(View.VISIBLE, v(R.id.lock_code_layout).getVisibility());
    }

    @Test
    public void staticHelpers()
    {
        Activity a = Robolectric.buildActivity(Activity.class).create().get();
        p.edit().putInt("uiori", 2).putInt("hideStatusBar", 3).commit();
        // Stored orientation 2 maps to landscape, and hideStatusBar 3 sets the fullscreen flag.
        Settings.applyOrientation(a);
        Settings.applyHideStatusBar(a);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        p.edit().putInt("uiori", 7).commit();
        // The value 7 matches no option, so the orientation falls back to user control.
        Settings.applyOrientation(a);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, a.getRequestedOrientation());
        assertFalse(Settings.isAllowExt(app) || Settings.isBeginnerMode(p) || Settings.isNewCellApi(app));
        assertTrue(Settings.isAnimations(app) && Settings.isSaveMemory(app) && Settings.isNotActionsEnabled(app));
        assertNull(Settings.getCustomNotTask(app, 0));
        p.edit().putString("custntaskone", "A").putString("custntaskthree", "A").commit();
        // Every slot holding "A" is renamed to "B". That covers slots 0 and 2 (custntaskone,
        // custntaskthree), while slot 1 stays null.
        Settings.saveCustomNotTask(app, "A", "B");
        assertEquals("B", Settings.getCustomNotTask(app, 0));
        assertNull(Settings.getCustomNotTask(app, 1));
        assertEquals("B", Settings.getCustomNotTask(app, 2));
        Settings.toggleBooleanPref(app, "k", true);
        assertFalse(p.getBoolean("k", true));
        SharedPreferences old = app.getSharedPreferences("old", 0);
        old.edit().putInt("ipn", 3).commit();
        Settings.migrateLegacyPrefs(old, p);
        // Called twice, yet the old preferences must hold the value of a single migrate(3).
        Settings.migrateLegacyPrefs(old, p);
        assertEquals(Migrations.migrate(3), old.getInt("ipn", 0));
        assertArrayEquals(new String[] { "No", "#11", "Yes", "#1344" }, Settings.getYesNoLabels(app.getResources()));
    }
}
