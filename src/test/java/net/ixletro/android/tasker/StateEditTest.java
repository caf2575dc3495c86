/*
 * Drives the state editor StateEdit through Robolectric. Tests cover starting with or without a
 * packed state and editing or refusing arguments. They also cover grabbing live cell and sensor
 * values and picking values from Bluetooth, Wi-Fi, calendar, contacts, plugins and condition rows.
 * Fake serves fixed calendar and contact rows; its table map is static, so setUp clears it. The
 * helpers find the list view inside the latest dialog, read or pick its rows, and press Back. Back
 * rebuilds the saved ActionState from the "scntxt" bundle in the result intent, or returns null
 * when the screen stays open.
 */
package net.ixletro.android.tasker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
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
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SignalStrengthBuilder;

@RunWith(RobolectricTestRunner.class)
public class StateEditTest
{
    /** Rows per first path segment, row 0 the columns. */
    public static class Fake extends ContentProvider
    {
        static final Map<String, String[][]> DATA = new HashMap<>();

        public boolean onCreate() { return true; }

        public Cursor query(Uri u, String[] proj, String s, String[] a, String o)
        {
            // Selection, arguments and sort order are ignored, so rows always come back in table
            // order. With projection {"title"}, the events table gives "Standup" then "Lunch".
            String[][] t = DATA.get(u.getPathSegments().get(0));
            String[] p = proj == null ? t[0] : proj;
            MatrixCursor c = new MatrixCursor(p);
            for (int r = 1; r < t.length; r++)
            {
                Object[] row = new Object[p.length];
                for (int i = 0; i < p.length; i++)
                    row[i] = t[r][Arrays.asList(t[0]).indexOf(p[i])];
                c.addRow(row);
            }
            return c;
        }

        /**
         * The write methods do nothing; the editor only reads from this provider.
         */
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private Application app;

    @Before
    public void setUp()
    {
        app = RuntimeEnvironment.getApplication();
        Fake.DATA.clear();
    }

    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The editor started with a new state of the code; none for -1. */
    private static StateEdit se(int code)
    {
        Intent i = new Intent();
        // The new state is packed with pack(0) into the "scntxt" extra. Code -1 leaves the extra
        // out, so the editor opens its chooser instead.
        if (code != -1)
            i.putExtra("scntxt", new ActionState(code).pack(0).getBundle());
        StateEdit a = Robolectric.buildActivity(StateEdit.class, i).setup().get();
        idle();
        return a;
    }

    private static AbsListView list(View v)
    {
        AbsListView l = v instanceof AbsListView ? (AbsListView) v : null;
        // The loop stops as soon as a list is found, so this is a depth-first search that returns
        // the first AbsListView.
        for (int i = 0; l == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            l = list(((ViewGroup) v).getChildAt(i));
        return l;
    }

    private static AbsListView dl()
    {
        return list(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private static String items()
    {
        AbsListView l = dl();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < l.getAdapter().getCount(); i++)
            sb.append(i == 0 ? "" : "|").append(l.getAdapter().getItem(i));
        return sb.toString();
    }

    private static void pick(int i)
    {
        AbsListView l = dl();
        // A real row view from the adapter is passed, so item listeners that read the clicked view
        // still work; the position also serves as the id.
        l.performItemClick(l.getAdapter().getView(i, null, l), i, i);
        idle();
    }

    /** Back; the saved state, or null when the screen stays open. */
    private static ActionState back(StateEdit a)
    {
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        if (!a.isFinishing())
            return null;
        // A finishing editor must report RESULT_OK; a cancel would fail here instead of returning
        // a state.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        return new ActionState(new BundleWrapper(shadowOf(a).getResultIntent().getBundleExtra("scntxt")));
    }

    private static String toast()
    {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void noExtraShowsChooserAndPickBuildsRows()
    {
        StateEdit a = se(-1);
        // The content stays INVISIBLE until a state is chosen.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.content).getVisibility());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConditionPopup);
        // The row is found by its label, so the test does not depend on the chooser's order.
        pick(Arrays.asList(items().split("\\|")).indexOf("s110"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.content).getVisibility());
        assertEquals("s110", a.getActionBar().getSubtitle());
        assertEquals(View.VISIBLE, a.checkBoxes[3].getVisibility());
        assertEquals(View.GONE, a.argLayouts[4].getVisibility());
        // rotated with the chooser open and nothing chosen: the chooser is gone, Back leaves
        a = Robolectric.buildActivity(StateEdit.class, new Intent()).setup().recreate().get();
        // A full press, down then up, goes through dispatchKeyEvent, which is the path a real Back
        // key takes.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
    }

    @Test
    public void editArgsAndInvertBackReturnsThem()
    {
        // For state 22, row 0 takes text, row 1 a number and row 4 a box.
        StateEdit a = se(22);
        a.editTexts[0].setText("%abc");
        a.editTexts[1].setText("42");
        a.checkBoxes[4].setChecked(true);
        a.findViewById(R.id.invert_checkbox).performClick();
        ActionState s = back(a);
        assertEquals("%abc", s.getStringArg(0).getValue());
        assertEquals(42, s.getIntArg(1).getValue());
        assertTrue(s.getBoolArg(4).getValue());
        assertTrue(s.isInverted());
    }

    @Test
    public void mistakesKeepTheScreenOpen() throws Exception
    {
        StateEdit a = se(21);
        // An unedited state 21 is refused.
        assertNull(back(a));
        assertTrue(toast().startsWith("#914"));
        a = se(22);
        a.editTexts[0].setText("");
        assertNull(back(a));
        assertTrue(toast().startsWith("#679"));
        a.editTexts[0].setText("%x");
        a.editTexts[1].setText("42");
        // The variable file holds one variable, %Level, so picking row 0 offers it to the number
        // row.
        Files.writeString(new File(app.getFilesDir(), "vars.txt").toPath(), "%Level\t5\n");
        a.varButtons[1].performClick();
        pick(0); // the number row refuses the variable and keeps its number
        assertEquals(42, back(a).getIntArg(1).getValue());
        a = se(140);
        a.seekBars[0].setProgress(50);
        a.seekBars[1].setProgress(10);
        // The two seek bar values 50 and 10 are each within range, but together they are refused.
        assertNull(back(a));
        assertEquals("#774", toast());
        a = se(5);
        a.editTexts[4].setText("Nope");
        assertNull(back(a));
        assertEquals("#1453", toast());
    }

    @Test
    public void grabShowsCellsAndBackSavesThem()
    {
        StateEdit a = se(7);
        a.findViewById(R.id.button_grab).performClick();
        // The text field is disabled while grabbing, so typing cannot race the live updates.
        assertFalse(a.editTexts[0].isEnabled());
        TelephonyManager tm = (TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
            List.of(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-99).build())).build());
        GsmCellLocation loc = new GsmCellLocation();
        loc.setLacAndCid(12, 34);
        shadowOf(tm).setCellLocation(loc);
        idle();
        // -99 dBm is 7 in GSM ASU units: (-99 + 113) / 2 = 7. The trailing " <" is shown only
        // while grabbing and is not part of the saved value.
        assertEquals("GSM:12.34 / 7 <", a.editTexts[0].getText().toString());
        assertEquals("GSM:12.34 / 7", back(a).getStringArg(0).getValue());
    }

    @Test
    public void chooseListsCellHistory() throws Exception
    {
        StateEdit a = se(7);
        a.chooseButtons[0].performClick();
        // With no cell history file, the chooser only shows a toast.
        assertEquals("#1764", toast());
        Files.writeString(new File(app.getFilesDir(), "cellhistory.txt").toPath(), "2024-01-01T10:00\tGSM:1.2\t5\n");
        a.chooseButtons[0].performClick();
        // A history line has a timestamp, a cell and a number, separated by tabs. The list shows
        // them joined by spaces, and picking a row fills in "cell / number".
        assertEquals("2024-01-01T10:00 GSM:1.2 5", items());
        pick(0);
        assertEquals("GSM:1.2 / 5", a.editTexts[0].getText().toString());
    }

    @Test
    public void magneticEventShowsStrength()
    {
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor s = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sm).addSensor(s);
        StateEdit a = se(106);
        a.findViewById(R.id.button_grab).performClick();
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(s, new float[] { 30, 40, 0 }).build());
        // The shown strength is the length of the field vector: sqrt(30² + 40² + 0²) = sqrt(2500)
        // = 50.
        assertEquals("50", a.textViews[0].getText().toString());
        assertEquals(View.VISIBLE, a.textViews[0].getVisibility());
    }

    @Test
    public void pairedDevicesListedAndPicked()
    {
        BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
        shadowOf(ba).setEnabled(true);
        BluetoothDevice d = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(d).setName("Car");
        shadowOf(ba).setBondedDevices(new HashSet<>(List.of(d)));
        StateEdit a = se(4);
        a.chooseButtons[0].performClick();
        // A bonded device is listed as its name, a newline, then its address; only the name is
        // saved.
        assertEquals("Car\n00:11:22:33:44:55", items());
        pick(0);
        assertEquals("Car", back(a).getStringArg(0).getValue());
        a = se(4);
        a.editTexts[0].setText("Other");
        // A name that matches no paired device makes Back ask first, and the positive button then
        // closes the editor.
        assertNull(back(a));
        AlertDialog c = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("#1101", shadowOf(c).getMessage().toString());
        c.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void scanResultsListedAndSsidPicked()
    {
        StateEdit a = se(21);
        ScanResult r = new ScanResult();
        r.SSID = "Home";
        r.BSSID = "aa:bb:cc:dd:ee:ff";
        shadowOf((WifiManager) a.getSystemService(Context.WIFI_SERVICE)).setScanResults(List.of(r));
        a.chooseButtons[2].performClick();
        // Each scan result is listed as its SSID followed by a "Mac:" line; picking a row copies
        // only the SSID.
        assertTrue(items().startsWith("Home\nMac: aa:bb:cc:dd:ee:ff"));
        pick(0);
        assertEquals("Home", a.editTexts[2].getText().toString());
    }

    @Test
    public void calendarTitlesListedAndPicked()
    {
        Robolectric.setupContentProvider(Fake.class, "com.android.calendar");
        Fake.DATA.put("calendars", new String[][] { { "_id", "account_name", "calendar_displayName", "visible" },
            { "1", "me", "Work", "1" } });
        Fake.DATA.put("events", new String[][] { { "calendar_id", "title", "eventLocation" },
            { "1", "Standup", "Room 1" }, { "1", "Lunch", "" } });
        StateEdit a = se(5);
        a.chooseButtons[0].performClick();
        // Fake returns "Standup" before "Lunch", so the sorted "Lunch|Standup" shows the editor
        // sorts titles; pick(1) is therefore "Standup".
        assertEquals("Lunch|Standup", items());
        pick(1);
        assertEquals("Standup", a.editTexts[0].getText().toString());
        a.chooseButtons[4].performClick();
        pick(0);
        // Calendars are listed as "account:display name", and that joined text is what gets saved.
        assertEquals("me:Work", back(a).getStringArg(4).getValue());
    }

    @Test
    public void pluginPickedFromChooserReplyIsStored()
    {
        EventEditTest.installConditionPlugins();
        StateEdit a = se(-1);
        pick(Arrays.asList(items().split("\\|")).indexOf("Plugb"));
        a.paramEditIcons[0].performClick();
        Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("com.ex.b.Edit", started.getComponent().getClassName());
        Bundle bad = new Bundle();
        bad.putParcelable("x", new Intent());
        // A reply bundle holding an Intent parcelable is refused with a toast and not stored.
        shadowOf(a).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra(ConditionIntents.EXTRA_BUNDLE, bad));
        assertEquals("#477", toast());
        Bundle b = new Bundle();
        b.putString("k", "v");
        shadowOf(a).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra(ConditionIntents.EXTRA_BUNDLE, b));
        assertEquals("k=v", a.textViews[0].getText().toString());
        ActionState s = back(a);
        assertEquals("v", s.getBundleArg(0).getBundle().getString("k"));
        // The accepted bundle is saved as bundle argument 0, and the plugin's package as string
        // argument 1.
        assertEquals("com.ex.b", s.getStringArg(1).getValue());
    }

    @Test
    public void conditionsSavedInContainer()
    {
        StateEdit a = se(165);
        // Idling after adding lets the new condition row be laid out under conditionAnchor.
        a.findViewById(R.id.condition_add).performClick();
        idle();
        View row = a.conditionAnchor.getChildAt(0);
        ((TextView) row.findViewById(R.id.lhs)).setText("%Abc");
        ((TextView) row.findViewById(R.id.rhs)).setText("1");
        ActionState s = back(a);
        assertEquals(1, s.getConditions().size());
        assertEquals("%Abc", ((Condition) s.getConditions().get(0)).getLhs());
    }

    @Test
    public void contactReplyFillsArg()
    {
        Robolectric.setupContentProvider(Fake.class, "com.android.contacts");
        Fake.DATA.put("contacts", new String[][] { { "display_name" }, { "Ann" } });
        StateEdit a = se(21);
        a.chooseButtons[4].performClick();
        Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, started.getAction());
        // The reply URI's first path segment is "contacts", so Fake answers from that table and
        // the name fills argument row 4.
        shadowOf(a).receiveResult(started, Activity.RESULT_OK,
            new Intent().setData(Uri.parse("content://com.android.contacts/contacts/1")));
        assertEquals("Ann", a.editTexts[4].getText().toString());
    }

    @Test
    public void menuChooserAndCancel()
    {
        StateEdit a = se(22);
        // Menu item 8 reopens the chooser. Cancelling it leaves the current state in place, and
        // menu item 6 then cancels the editor.
        shadowOf(a).clickMenuItem(8);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof ConditionPopup && d.isShowing());
        d.cancel();
        idle();
        shadowOf(a).clickMenuItem(6);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }

    @Test
    public void emptySourcesWarn()
    {
        // An empty bonded set and scan results that were never set each lead to a warning toast
        // instead of an empty list.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>());
        StateEdit a = se(4);
        a.chooseButtons[0].performClick();
        assertEquals("#1620", toast());
        a = se(21);
        a.chooseButtons[2].performClick();
        assertEquals("#1555", toast());
    }
}
