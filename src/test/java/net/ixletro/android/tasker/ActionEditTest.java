/*
 * Robolectric tests of ActionEdit as a whole. They cover how intent extras open it and what back
 * does: save with a packed result, refuse with a numbered toast, run the action directly, or ask
 * for device admin. They also cover the menu, labels, conditions, continue on error, state kept
 * across recreate, lossless packing of every arg kind, and the ActionArgs lookups the editor is
 * built on. Every UI step is followed by idling the main looper.
 */
package net.ixletro.android.tasker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeSet;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActionEditTest
{
    @Before
    public void reset()
    {
        AppSelect.invalidateCache();
        FeatureGate.unlocked = false;
        ExecuteService.runs.clear();
    }

    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Action act(int code, String arg0)
    {
        Action x = new Action(code);
        x.setStringArg(0, arg0);
        return x;
    }

    /** Starts the editor with extras given as key, value pairs (Action goes packed, String[] as a list). */
    private static ActivityController<ActionEdit> open(Object... kv)
    {
        Intent i = new Intent();
        for (int k = 0; k < kv.length; k += 2)
        {
            String key = (String) kv[k];
            Object v = kv[k + 1];
            // kv must alternate key and value. An Action is packed into a Bundle, an Integer is
            // unboxed so the int putExtra is chosen, and any other value is cast to String.
            if (v instanceof Action)
                i.putExtra(key, ((Action) v).pack(0).getBundle());
            else if (v instanceof Integer)
                i.putExtra(key, (int) (Integer) v);
            else if (v instanceof String[])
                i.putStringArrayListExtra(key, new ArrayList<>(Arrays.asList((String[]) v)));
            else
                i.putExtra(key, (String) v);
        }
        ActivityController<ActionEdit> c = Robolectric.buildActivity(ActionEdit.class, i).setup();
        idle();
        return c;
    }

    private static void back(ActionEdit a)
    {
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** Back is refused with the numbered message. */
    private static void refused(ActionEdit a, String msg)
    {
        back(a);
        // Uses startsWith because the message may continue after its numbered part.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(msg));
        assertFalse(a.isFinishing());
    }

    /** Back saves: the packed action of the result. */
    private static Action save(ActionEdit a)
    {
        back(a);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        return new Action(new BundleWrapper(shadowOf(a).getResultIntent().getBundleExtra("actisss")));
    }

    /** Taps the item of the action chooser. */
    private static void choose(String label)
    {
        Dialog d = ShadowDialog.getLatestDialog();
        // The chooser's list is the first child of the dialog's content view.
        ListView l = (ListView) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < l.getCount(); i++)
            if (l.getAdapter().getItem(i).equals(label))
            {
                l.performItemClick(l.getAdapter().getView(i, null, l), i, i);
                idle();
                return;
            }
        throw new AssertionError("no " + label);
    }

    @Test
    public void editReturnsPackedAction()
    {
        // "aci" is the action being edited. "actioncode" comes back as "actionindex" in the
        // result, here 2. An emptied mandatory arg 0 is refused before the valid save.
        ActionEdit a = open("aci", act(15, "old"), "actioncode", 2, "noa", 3).get();
        assertEquals("old", a.editTexts[0].getText().toString());
        a.editTexts[0].setText("");
        refused(a, "#679 a15.0");
        a.editTexts[0].setText("new");
        Action r = save(a);
        assertEquals(15, r.getCode());
        assertEquals("new", r.getStringArg(0).getValue());
        assertEquals(2, shadowOf(a).getResultIntent().getIntExtra("actionindex", -9));
    }

    @Test
    public void newActionPickedFromChooser()
    {
        ActionEdit a = open("noa", 1).get();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ActionDialog);
        // The category item is "ac" plus the number from ActionArgs, and the action item is "a"
        // plus its code.
        choose("ac" + ActionArgs.getCategory(450));
        choose("a450");
        assertEquals(450, a.action.getCode());
        assertEquals("a450", a.getActionBar().getSubtitle());
        // Picking 450 shows a numbered message dialog. Arg row 2 is shown and row 3 hidden, and
        // the row label is the action name, a dot and the arg index.
        assertEquals("#1299", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertEquals(View.VISIBLE, a.argLayouts[2].getVisibility());
        assertEquals(View.GONE, a.argLayouts[3].getVisibility());
        assertEquals("a450.0", ((TextView) a.argLayouts[0].findViewById(R.id.label)).getText().toString());
        // startNestedEdit launches another ActionEdit whose intent opens code 105.
        ActionEdit.startNestedEdit(a, 105, null);
        Intent nested = shadowOf(a).getNextStartedActivity();
        assertEquals(105, Robolectric.buildActivity(ActionEdit.class, nested).setup().get().action.getCode());
        ActionEdit b = open("noa", 1).get();
        // Cancelling the chooser of a fresh editor closes that editor.
        ShadowDialog.getLatestDialog().cancel();
        idle();
        assertTrue(b.isFinishing());
    }

    @Test
    public void runDirectlyHandsActionToExecuteService()
    {
        // With "raf" set to "UI", back runs the action through ExecuteService, marked fromUI,
        // instead of returning it.
        ActionEdit a = open("aci", act(15, "x"), "raf", "UI").get();
        back(a);
        assertTrue(a.isFinishing());
        assertEquals(1, ExecuteService.runs.size());
        assertEquals("x", ExecuteService.runs.get(0).action.getStringArg(0).getValue());
        assertTrue(ExecuteService.runs.get(0).fromUI);
        ActivityController<ActionEdit> c = open("aci", act(15, "x"), "raf", "Exe");
        // With "Exe", leaving the editor closes it without adding a run.
        c.userLeaving().pause();
        assertTrue(c.get().isFinishing());
        assertEquals(1, ExecuteService.runs.size());
    }

    @Test
    public void restrictedActionsRefusedWhileLocked() throws Exception
    {
        Context ctx = RuntimeEnvironment.getApplication();
        // actions.txt ties action 133 to "Blocked" only. With the keyguard locked, code 139 and
        // code 159 on "Blocked" are refused with a toast, while 159 on "Free" runs.
        try (FileOutputStream t = ctx.openFileOutput("tasks.txt", 0); FileOutputStream s = ctx.openFileOutput("actions.txt", 0))
        {
            t.write("Blocked\tP\nFree\tP\n".getBytes("UTF-8"));
            s.write("Blocked\t133\n".getBytes("UTF-8"));
        }
        shadowOf(ctx.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        back(open("aci", act(139, "a15"), "raf", "UI").get());
        assertEquals("#597 a139", ShadowToast.getTextOfLatestToast());
        back(open("aci", act(159, "Blocked"), "raf", "UI").get());
        assertEquals("#597 a159", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ExecuteService.runs.size());
        back(open("aci", act(159, "Free"), "raf", "UI").get());
        assertEquals(1, ExecuteService.runs.size());
    }

    @Test
    public void labelKeptInResult()
    {
        ActionEdit a = open("aci", act(15, "x")).get();
        // The label field stays hidden until its checkbox is ticked. Home then finishes the editor
        // with the label kept.
        assertEquals(View.GONE, a.labelEdit.getVisibility());
        a.findViewById(R.id.label_checkbox).performClick();
        assertEquals(View.VISIBLE, a.labelEdit.getVisibility());
        a.labelEdit.setText("mine");
        shadowOf(a).clickMenuItem(android.R.id.home);
        assertTrue(a.isFinishing());
        assertEquals("mine", save(a).getLabel());
    }

    @Test
    public void code300LabelRequiredAndUnique()
    {
        // "lbl" lists labels already in use, and code 300 needs a label that is not among them. An
        // action that already carries "L1" may keep it.
        ActionEdit a = open("actionindex", 300, "lbl", new String[] { "L1" }).get();
        refused(a, "#962");
        a.labelEdit.setText("L1");
        refused(a, "#1510 L1");
        a.labelEdit.setText("L2");
        assertEquals("L2", save(a).getLabel());
        Action own = new Action(300);
        own.setLabel("L1");
        assertEquals("L1", save(open("aci", own, "lbl", new String[] { "L1" }).get()).getLabel());
    }

    @Test
    public void continueOnErrorSetsStopOnError()
    {
        ActionEdit a = open("aci", act(15, "x")).get();
        // Ticking continue on error saves with stop on error off. Code 16 hides the option.
        a.findViewById(R.id.continue_on_error_checkbox).performClick();
        assertFalse(save(a).isStopOnError());
        ActionEdit b = open("actionindex", 16).get();
        assertEquals(View.GONE, b.findViewById(R.id.continue_on_error_layout).getVisibility());
    }

    @Test
    public void conditionKeptInResult()
    {
        ActionEdit a = open("aci", act(15, "x")).get();
        a.conditionAddButton.performClick();
        idle();
        View row = a.conditionAnchor.getChildAt(0);
        // A condition row with empty sides refuses save; once filled, it is saved with both sides.
        // Code 37 is refused on its own with no edits.
        refused(a, "#1635");
        ((TextView) row.findViewById(R.id.lhs)).setText("%x");
        ((TextView) row.findViewById(R.id.rhs)).setText("1");
        ConditionList cl = save(a).getConditions();
        assertEquals(1, cl.size());
        assertEquals("%x", cl.get(0).getLhs());
        assertEquals("1", cl.get(0).getRhs());
        refused(open("actionindex", 37).get(), "#707");
    }

    @Test
    public void menuHelpChangeAndQuit()
    {
        ActionEdit a = open("aci", act(15, "x")).get();
        // Item 7777 opens the action's help page and 4 the editor's help. Item 8 opens the chooser
        // to change the action, and 6 quits with RESULT_CANCELED.
        shadowOf(a).clickMenuItem(7777);
        Intent h = shadowOf(a).getNextStartedActivity();
        assertEquals(HTMLView.class.getName(), h.getComponent().getClassName());
        assertEquals("help/ah_a15.html", h.getStringExtra("path"));
        shadowOf(a).clickMenuItem(4);
        assertEquals("help/activity_actionedit.html", shadowOf(a).getNextStartedActivity().getStringExtra("path"));
        shadowOf(a).clickMenuItem(8);
        idle();
        choose("a105");
        assertEquals(105, a.action.getCode());
        shadowOf(a).clickMenuItem(6);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }

    @Test
    public void deviceAdminAskedFirst()
    {
        // Code 16 first shows a dialog, and its positive button saves anyway. Once this app's
        // admin receiver is active, back saves at once.
        ActionEdit a = open("actionindex", 16).get();
        back(a);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("#725", shadowOf(d).getTitle().toString());
        assertFalse(a.isFinishing());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(a.isFinishing());
        assertEquals(16, new Action(new BundleWrapper(shadowOf(a).getResultIntent().getBundleExtra("actisss"))).getCode());
        Context ctx = RuntimeEnvironment.getApplication();
        shadowOf(ctx.getSystemService(DevicePolicyManager.class))
            .setActiveAdmin(new ComponentName(ctx, MyDeviceAdminReceiver.class));
        assertEquals(16, save(open("actionindex", 16).get()).getCode());
    }

    @Test
    public void recreateKeepsTypedText()
    {
        ActivityController<ActionEdit> c = open("actionindex", 15, "actioncode", 1);
        c.get().editTexts[0].setText("typed");
        // recreate goes through saved instance state, so the typed text and the "actioncode"
        // result extra must survive it.
        c.recreate();
        idle();
        assertEquals("typed", c.get().editTexts[0].getText().toString());
        assertEquals("typed", save(c.get()).getStringArg(0).getValue());
        assertEquals(1, shadowOf(c.get()).getResultIntent().getIntExtra("actionindex", -9));

        // the caller's variable names survive, and so does a rotation with the chooser open
        c = open("actionindex", 547, "dvn", new String[] { "%tasklocal" });
        // The chooser is open during the recreate. Afterwards the var button still lists the "dvn"
        // names, and menu 8 reopens the chooser.
        shadowOf(c.get()).clickMenuItem(8);
        c.recreate();
        idle();
        c.get().varButtons[0].performClick();
        assertEquals("%tasklocal", ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getItem(0));
        shadowOf(c.get()).clickMenuItem(8);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ActionDialog);
    }

    /** The bundle's content, keys sorted, nested bundles opened. */
    private static String dump(Bundle b)
    {
        StringBuilder s = new StringBuilder("{");
        // TreeSet sorts the keys, so equal bundles give equal strings whatever their insert order.
        // Nested bundles are dumped recursively.
        for (String k : new TreeSet<>(b.keySet()))
        {
            Object v = b.get(k);
            s.append(k).append('=').append(v instanceof Bundle ? dump((Bundle) v) : String.valueOf(v)).append(' ');
        }
        return s.append('}').toString();
    }

    @Test
    public void everyArgKindSurvivesPackAndUnpack()
    {
        // Action 60 carries a string, an int, an int set to a variable, a bool, an icon path, a
        // label, the stop flag and a condition. Action 18 carries an app, 1500 a plugin bundle,
        // and 35 a two-item action list.
        Action x = new Action(60);
        x.setStringArg(0, "t");
        x.setIntArg(4, 7);
        x.getIntArg(6).setVariable("%v");
        x.setBoolArg(5, true);
        x.getIconArg(8).setPath("/i.png");
        x.setLabel("L");
        x.setStopOnError(false);
        ConditionList cl = new ConditionList();
        cl.addCondition(new Condition(CompareOp.Matches, "%a", "b*"));
        x.setConditions(cl);
        Action app = new Action(18);
        app.setAppArg(0, "p.q", "p.q.C", "Q");
        Action plugin = new Action(1500);
        Bundle pb = new Bundle();
        pb.putString("k", "v");
        plugin.setBundleArg(0, pb);
        Action list = new Action(35);
        list.setBuilder(new ActionBuilder(new ActionFactory()));
        list.getListModel().addNewItem();
        list.getListModel().addNewItem();
        for (Action o : new Action[] { x, app, plugin, list })
        {
            // A real Parcel round trip: write the packed bundle, rewind to 0, read it back, repack
            // it and compare the dumps.
            Parcel p = Parcel.obtain();
            p.writeBundle(o.pack(0).getBundle());
            p.setDataPosition(0);
            Action back = new Action(new BundleWrapper(p.readBundle(getClass().getClassLoader())));
            assertEquals(dump(o.pack(0).getBundle()), dump(back.pack(0).getBundle()));
        }
        Action y = new Action(x.pack(0));
        // Plain pack and unpack, without a Parcel, must also keep each value. The joined string
        // checks five of them at once.
        assertEquals("%v 7 L false b*", y.getIntArg(6).getVariable() + " " + y.getIntArg(4).getValue() + " "
            + y.getLabel() + " " + y.isStopOnError() + " " + y.getConditions().get(0).getRhs());
        assertEquals(2, new Action(list.pack(0)).getListModel().size());
    }

    @Test
    public void specLookups()
    {
        // Names and codes map both ways, and an unknown name gives -1.
        assertEquals(15, ActionArgs.getCodeForName(ActionArgs.getActionName(15)));
        assertEquals(-1, ActionArgs.getCodeForName("a2"));
        assertArrayEquals(new int[] { 1, 1, 1, 1, 3 }, ActionArgs.kinds(15));
        assertTrue(ActionArgs.isMandatory(15, 0));
        assertFalse(ActionArgs.allowsContinueOnError(16));
        assertTrue(ActionArgs.isSeekBarArg(30, 0));
        assertEquals(999, ActionArgs.getMax(30, 0));
        assertEquals(5, ActionArgs.getDefault(130, 1));
        assertEquals("rtn", ActionArgs.getArgType(192, 1));
        assertArrayEquals(new String[] { "#18.0", "#18.1", "#18.2" },
            ActionArgs.getIntSpinnerEntries(RuntimeEnvironment.getApplication().getResources(), 192, 0, null));
        assertTrue(ActionArgs.isPluginAction(1500));
        assertEquals(4, new Action(1500).getArgCount());
    }
}
