/*
 * Robolectric tests for the EventEdit screen, which builds or edits an event and returns it packed
 * under the "scntxt" extra. Helpers start the screen with an optional packed EventData and
 * variable names under "dvn". They press Back to save or be refused with a toast, pick rows from
 * whichever list dialog is showing, and answer the screen's startActivityForResult calls through
 * the shadow. FeatureGate.unlocked is static and is reset before each test, so the gated gesture
 * settings start locked. A one-row contacts provider and two registered condition plugin
 * activities supply the replies that outside apps would give.
 */
package net.ixletro.android.tasker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EventEditTest
{
    /** One contact, "Ann", for the contact picker's reply. */
    public static class Contacts extends ContentProvider
    {
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o)
        {
            // Every query gets the same one-row cursor, whatever its uri, projection or selection,
            // so any contact uri under this authority resolves to Ann.
            MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.Contacts.DISPLAY_NAME });
            c.addRow(new Object[] { "Ann" });
            return c;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void reset()
    {
        // The flag is static, so a test that unlocks it would leave every later test unlocked.
        FeatureGate.unlocked = false;
    }

    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * With e null no scntxt extra is set and the screen opens its event chooser; pack(0) gives the
     * same bundle form the screen returns. dvn is set only when names are given.
     */
    private static EventEdit ee(EventData e, String... vars)
    {
        Intent i = new Intent();
        if (e != null)
            i.putExtra("scntxt", e.pack(0).getBundle());
        if (vars.length > 0)
            i.putStringArrayListExtra("dvn", new ArrayList<>(Arrays.asList(vars)));
        EventEdit a = Robolectric.buildActivity(EventEdit.class, i).setup().get();
        idle();
        return a;
    }

    private static void back(Activity a)
    {
        // onKeyDown is called directly rather than dispatched, so the screen's own Back handling
        // runs without the key-up path.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** The event the finished screen returned. */
    private static EventData result(Activity a)
    {
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        return new EventData(new BundleWrapper(shadowOf(a).getResultIntent().getBundleExtra("scntxt")));
    }

    private static EventData saved(Activity a)
    {
        // Back is the save step: it either finishes with the event or shows a toast and stays.
        back(a);
        return result(a);
    }

    /** Back on a mistake: the screen stays and the toast tells which. */
    private static String refused(Activity a)
    {
        back(a);
        assertFalse(a.isFinishing());
        return ShadowToast.getTextOfLatestToast();
    }

    private static void pick(Dialog d, int pos)
    {
        // An AlertDialog exposes its list directly; any other dialog is expected to hold a
        // ListView as the first child of its content frame.
        ListView l = d instanceof AlertDialog ? ((AlertDialog) d).getListView()
            : (ListView) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
        // The row's view is built from the adapter, so a listener that reads the clicked view gets
        // a real one.
        l.performItemClick(l.getAdapter().getView(pos, null, l), pos, pos);
        idle();
    }

    private static IntentForResult reply(Activity a, int request, Intent data)
    {
        // Takes the next startActivityForResult call in order, checks its request code and feeds
        // data back as RESULT_OK; the returned call lets a test check what was launched.
        IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(request, next.requestCode);
        shadowOf(a).receiveResult(next.intent, Activity.RESULT_OK, data);
        idle();
        return next;
    }

    @Test
    public void newEventChooserPickBuildsRows()
    {
        EventEdit a = ee(null);
        View content = a.findViewById(R.id.content_scroller);
        // The content stays invisible until an event is chosen from the two-step chooser.
        assertEquals(View.INVISIBLE, content.getVisibility());
        pick(a.dialog, 4); // category 5
        pick(a.dialog, 1); // event 11
        assertEquals(View.VISIBLE, content.getVisibility());
        // Event 11's rows: arg 0 is labelled e11.0 and defaults to 3, and arg 3 has a choose
        // button, the file picker used in fileAndContactRepliesFillArgs.
        assertEquals("e11.0", a.argLabels[0].getText().toString());
        assertEquals("3", a.editTexts[0].getText().toString());
        assertEquals(View.VISIBLE, a.chooseButtons[3].getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.pri_layout).getVisibility());
        // menu 8 reopens the chooser at the category; an event with nothing to set returns at once
        shadowOf(a).clickMenuItem(8);
        pick(a.dialog, 0);
        assertEquals(10, result(a).getCode());
        // rotated with the chooser open and nothing chosen: the chooser is gone, Back leaves
        a = Robolectric.buildActivity(EventEdit.class, new Intent()).setup().recreate().get();
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
    }

    @Test
    public void editArgsReturnsThem()
    {
        // Args 0 and 1 are int args, where a number becomes a value and %n a variable; args 2 and
        // 4 are strings. Arg 3 is left empty and still saves.
        EventEdit a = ee(new EventData(11));
        a.editTexts[0].setText("7");
        a.editTexts[1].setText("%n");
        a.editTexts[2].setText("Bob");
        a.editTexts[4].setText("hi");
        EventData e = saved(a);
        assertEquals(7, e.getIntArg(0).getValue());
        assertEquals("%n", e.getIntArg(1).getVariable());
        assertEquals("Bob", e.getStringArg(2).getValue());
        assertEquals("hi", e.getStringArg(4).getValue());
    }

    @Test
    public void argMistakesStayOpen()
    {
        EventEdit a = ee(new EventData(11));
        // Checks run in a fixed order: arg 1's range 0-100 fails first; emptied, arg 0 reports
        // #914; once arg 0 is set, the empty arg 4 reports #962, so an empty arg 1 passes.
        a.editTexts[1].setText("101");
        assertEquals("e11.1 #1502 (0-100)", refused(a));
        a.editTexts[1].setText("");
        a.editTexts[0].setText("");
        assertTrue(refused(a).startsWith("#914 e11.0"));
        a.editTexts[0].setText("1");
        assertTrue(refused(a).startsWith("#962 e11.4"));
    }

    @Test
    public void spinnerPastOneHidesRow2Of447()
    {
        EventEdit a = ee(new EventData(447));
        assertEquals(View.VISIBLE, a.argLayouts[2].getVisibility());
        // The spinner listener runs on idle and hides row 2 for position 3; the saved int arg 0 is
        // that position, 3.
        a.spinners[0].setSelection(3);
        idle();
        assertEquals(View.GONE, a.argLayouts[2].getVisibility());
        assertEquals(3, saved(a).getIntArg(0).getValue());
    }

    @Test
    public void priorityAndAbortKeptAndKeptWhenHidden()
    {
        EventData e = new EventData(11);
        e.setPriority(2);
        e.setAbort(true);
        EventEdit a = ee(e);
        Spinner pri = a.findViewById(R.id.priority_spinner);
        CheckBox abort = a.findViewById(R.id.abort_checkbox);
        assertEquals(2, pri.getSelectedItemPosition());
        assertTrue(abort.isChecked());
        // Arg 4 is filled below because event 11 refuses it empty, as argMistakesStayOpen shows.
        pri.setSelection(4);
        abort.setChecked(false);
        a.editTexts[4].setText("x");
        EventData r = saved(a);
        assertEquals(4, r.getPriority());
        assertFalse(r.isAbort());

        // Beginner mode hides the priority and abort rows, and the event still saves the 2 and
        // true it came in with rather than anything the hidden widgets hold.
        AppUtil.getPrefs(a).edit().putBoolean("beginnerMode", true).commit();
        // The event now carries arg 4, so Back saves without the form being touched.
        e.setStringArg(4, "x");
        a = ee(e);
        assertEquals(View.GONE, a.findViewById(R.id.pri_layout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.abort_layout).getVisibility());
        r = saved(a);
        assertEquals(2, r.getPriority());
        assertTrue(r.isAbort());
    }

    @Test
    public void appSelectReplyShowsApp()
    {
        EventEdit a = ee(new EventData(2000));
        // Icon 0 of event 2000 starts AppSelect with request 6; the reply packs a SelectionState
        // the same way AppSelect returns it, and its label shows in text view 0.
        a.icons[0].performClick();
        SelectionState s = new SelectionState();
        s.select("com.x", "com.x.Main", "Cam");
        IntentForResult next = reply(a, 6, new Intent().putExtra("ssc", s.pack(0).getBundle()));
        assertEquals(AppSelect.class.getName(), next.intent.getComponent().getClassName());
        assertEquals("Cam", a.textViews[0].getText().toString());
        // accessibility service off: confirm 44, whose OK returns the event
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("#1353", shadowOf(d).getMessage().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Cam", result(a).getAppArg(0).getLabel());
    }

    /** Installs two condition plugins, com.ex.a and com.ex.b, labelled Pluga and Plugb. */
    static void installConditionPlugins()
    {
        for (String p : new String[] { "a", "b" })
        {
            ResolveInfo ri = new ResolveInfo();
            ri.activityInfo = new ActivityInfo();
            ri.activityInfo.packageName = "com.ex." + p;
            ri.activityInfo.name = "com.ex." + p + ".Edit";
            ri.activityInfo.nonLocalizedLabel = "Plug" + p;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent("com.twofortyfouram.locale.intent.action.EDIT_CONDITION"), ri);
        }
    }

    @Test
    public void pluginPickedFromChooserReplyStored()
    {
        installConditionPlugins();
        EventEdit a = ee(null);
        // Position 1 in the plugin list is the second plugin, com.ex.b, giving event code 1001.
        pick(a.dialog, 7); // category 6: the plugins
        pick(a.dialog, 1);
        assertEquals(1001, a.taskEvent.getCode());
        a.paramEditIcons[0].performClick();
        // An empty plugin bundle is taken but flagged with toast #477, and Back refuses with #1814
        // until a non-empty bundle comes back.
        IntentForResult next = reply(a, 1, new Intent().putExtra(ConditionIntents.EXTRA_BUNDLE, new Bundle()));
        assertEquals("com.ex.b.Edit", next.intent.getComponent().getClassName());
        assertEquals("#477", ShadowToast.getTextOfLatestToast());
        assertEquals("#1814", refused(a));

        Bundle b = new Bundle();
        b.putString("k", "v");
        a.paramEditIcons[0].performClick();
        reply(a, 1, new Intent().putExtra(ConditionIntents.EXTRA_BUNDLE, b));
        // The bundle is shown as key=value in text view 0 and saved as bundle arg 0, with the
        // plugin package in string arg 1.
        assertEquals("k=v", a.textViews[0].getText().toString());
        EventData e = saved(a);
        assertEquals("k=v", e.getBundleArg(0).getSummary());
        assertEquals("com.ex.b", e.getStringArg(1).getValue());
    }

    @Test
    public void gestureRecordsSamplesNoMovementRefused()
    {
        // Recording listens to the accelerometer between two held volume-up presses; two equal
        // readings are refused with #897 and leave arg 1 empty.
        EventEdit a = ee(new EventData(3000));
        SensorManager sm = (SensorManager) a.getSystemService(Context.SENSOR_SERVICE);
        Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sm).addSensor(acc);
        String still = record(a, sm, acc, 1, 9, 2, 1, 9, 2);
        assertEquals("#897", still);
        assertEquals("", a.editTexts[1].getText().toString());
        // Readings that differ on the first axis are accepted, the toast is "#732 2" for two
        // readings, and they are written one per line with two decimals.
        assertEquals("#732 2", record(a, sm, acc, 1, 9, 2, 6, 9, 2));
        // Stopping the recording also unregisters the screen's sensor listener.
        assertFalse(shadowOf(sm).hasListener(a));
        String lines = "1.00, 9.00, 2.00,\n6.00, 9.00, 2.00";
        assertEquals(lines, a.editTexts[1].getText().toString());
        assertEquals(lines, saved(a).getStringArg(1).getValue());
    }

    /** Hold to start, readings (a press on each after the first), hold to stop; gives the last toast. */
    private static String record(EventEdit a, SensorManager sm, Sensor acc, float... v)
    {
        // Repeat count 1 marks a held key, which starts and stops recording; repeat 0 is a plain
        // press.
        key(a, 1);
        assertTrue(shadowOf(sm).hasListener(a));
        // v is read in x,y,z triples, so its length should be a multiple of 3; copyOfRange pads a
        // short tail with zeros.
        for (int i = 0; i < v.length; i += 3)
        {
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(acc).setValues(Arrays.copyOfRange(v, i, i + 3)).build());
            if (i > 0)
                key(a, 0);
        }
        key(a, 1);
        return ShadowToast.getTextOfLatestToast();
    }

    private static void key(EventEdit a, int repeat)
    {
        // A true return means the screen claims the volume key instead of passing it on.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP,
            new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP, repeat)));
        idle();
    }

    @Test
    public void fileAndContactRepliesFillArgs()
    {
        EventEdit a = ee(new EventData(11));
        // Choose button 3 launches request 7 and copies the reply's path extra into arg 3.
        a.chooseButtons[3].performClick();
        reply(a, 7, new Intent().putExtra("path", "/x/y.txt"));
        assertEquals("/x/y.txt", a.editTexts[3].getText().toString());

        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // Choose button 2 sends ACTION_PICK as request 40; the reply's uri is queried for its
        // display name, and a uri no provider serves gives toast #1756.
        a.chooseButtons[2].performClick();
        IntentForResult next = reply(a, 40, new Intent().setData(Uri.parse("content://com.android.contacts/contacts/1")));
        assertEquals(Intent.ACTION_PICK, next.intent.getAction());
        assertEquals("Ann", a.editTexts[2].getText().toString());
        a.chooseButtons[2].performClick();
        reply(a, 40, new Intent().setData(Uri.parse("content://nobody/1")));
        assertEquals("#1756", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void varButtonInsertsVariable()
    {
        EventEdit a = ee(new EventData(11), "%foo");
        // Var button 2 opens a ListDialog offering the names passed in dvn; row 0 writes %foo into
        // arg 2.
        a.varButtons[2].performClick();
        idle();
        ListDialog l = (ListDialog) a.getFragmentManager().findFragmentByTag("ListDialog");
        pick(l.getDialog(), 0);
        assertEquals("%foo", a.editTexts[2].getText().toString());
    }

    @Test
    public void menuCancelAndGestureSettingsGate()
    {
        EventEdit a = ee(new EventData(3000));
        // While locked, menu 564 shows confirm #647, whose OK opens the gestures help page; once
        // unlocked the same item opens Settings with tno 1.
        shadowOf(a).clickMenuItem(564);
        idle();
        AlertDialog gate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("#647", shadowOf(gate).getMessage().toString());
        gate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("help/gestures.html", shadowOf(a).getNextStartedActivity().getStringExtra("path"));
        // The OK button started exactly one activity.
        assertNull(shadowOf(a).getNextStartedActivity());
        FeatureGate.unlocked = true;
        shadowOf(a).clickMenuItem(564);
        Intent s = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.class.getName(), s.getComponent().getClassName());
        assertEquals(1, s.getIntExtra("tno", 0));
        // Menu 7777 opens the help page named after the event code, and menu 6 finishes with
        // RESULT_CANCELED.
        shadowOf(a).clickMenuItem(7777);
        assertEquals("help/eh_e3000.html", shadowOf(a).getNextStartedActivity().getStringExtra("path"));
        shadowOf(a).clickMenuItem(6);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }
}
