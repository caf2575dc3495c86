/*
 * Robolectric tests that start ActionEdit and StateEdit with intent extras, work their argument
 * rows, condition rows, pickers and menus by clicking views, and check the widgets, toasts,
 * started intents and the packed Action the screen returns on Back. Each helper ends by idling the
 * main looper, so posted work and dialogs exist before the next assertion runs. The pickers read
 * name lists from the app's files directory, which store fills before a click. The last test needs
 * no screen and checks that ConditionList and Action survive packing to a Bundle and to text.
 */
package net.ixletro.android.tasker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The shared editor parts (HasArgsEdit), driven through ActionEdit and StateEdit. */
@RunWith(RobolectricTestRunner.class)
public class HasArgsEditTest
{
    private Context ctx;

    @Before
    public void reset()
    {
        ctx = RuntimeEnvironment.getApplication();
        // Called before every test rather than once per class, so whatever Animations holds is
        // reset for each test.
        Animations.reset();
    }

    private static void idle()
    {
        // Robolectric's paused main looper leaves posted callbacks pending until idled, so every
        // step that posts work must call this before asserting.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Activity> T start(Class<T> c, Intent i)
    {
        // setup() runs create, start, postCreate, resume and visible; the idle afterwards runs
        // whatever those lifecycle calls posted.
        T a = Robolectric.buildActivity(c, i).setup().get();
        idle();
        return a;
    }

    private static ActionEdit action(int code)
    {
        return start(ActionEdit.class, new Intent().putExtra("actionindex", code));
    }

    private static StateEdit state(int code, String... vars)
    {
        // The ActionState with the given code is packed under "scntxt", and the variable names go
        // under "dvn"; with no vars an empty ArrayList is still sent.
        return start(StateEdit.class, new Intent().putExtra("scntxt", new ActionState(code).pack(0).getBundle())
            .putStringArrayListExtra("dvn", new ArrayList<>(Arrays.asList(vars))));
    }

    private void store(String file, String text) throws Exception
    {
        Files.write(new File(ctx.getFilesDir(), file).toPath(), text.getBytes("UTF-8"));
    }

    private static AbsListView list(View v)
    {
        // Depth-first search that stops at the first AbsListView found; returns null when the tree
        // has none.
        AbsListView l = v instanceof AbsListView ? (AbsListView) v : null;
        for (int i = 0; l == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            l = list(((ViewGroup) v).getChildAt(i));
        return l;
    }

    /** Picks item i of the shown list dialog; returns all its items, "|"-joined. */
    private static String pick(int i)
    {
        AbsListView l = list(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        StringBuilder sb = new StringBuilder();
        for (int k = 0; k < l.getAdapter().getCount(); k++)
            sb.append(k == 0 ? "" : "|").append(l.getAdapter().getItem(k));
        // A negative index only collects the item texts without clicking anything.
        if (i >= 0)
            l.performItemClick(l.getAdapter().getView(i, null, l), i, i);
        idle();
        return sb.toString();
    }

    private static void back(Activity a)
    {
        // Only the key-down is delivered, and it goes straight to onKeyDown without passing
        // through dispatchKeyEvent.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    private static String toast()
    {
        return ShadowToast.getTextOfLatestToast();
    }

    private static View cond(HasArgsEdit a, int child)
    {
        // Children of conditionAnchor alternate: conditions sit at even indexes and the bool-op
        // rows joining them at odd ones, so three conditions give five children (0, 2, 4 with 1
        // and 3 between).
        return a.conditionAnchor.getChildAt(child);
    }

    private static void setCond(HasArgsEdit a, int child, String lhs, String rhs)
    {
        ((TextView) cond(a, child).findViewById(R.id.lhs)).setText(lhs);
        ((TextView) cond(a, child).findViewById(R.id.rhs)).setText(rhs);
    }

    private static void add(HasArgsEdit a, int n)
    {
        for (int i = 0; i < n; i++)
        {
            a.findViewById(R.id.condition_add).performClick();
            idle();
        }
    }

    private static void click(HasArgsEdit a, int child, int id)
    {
        cond(a, child).findViewById(id).performClick();
        idle();
    }

    @Test
    public void argRowsShowTheWidgetsOfEachArg()
    {
        // Five of the ten arg rows are shown for this code, each with the widget its arg needs;
        // two plus clicks and one minus click must leave the seek bar at 1.
        ActionEdit a = action(119);
        for (int i = 0; i < 10; i++)
            assertEquals(i < 5 ? View.VISIBLE : View.GONE, a.argLayouts[i].getVisibility());
        assertEquals("a119.1", a.argLabels[1].getText().toString());
        assertEquals(View.VISIBLE, a.spinners[0].getVisibility());
        assertEquals(3, a.spinners[0].getAdapter().getCount());
        assertEquals(View.VISIBLE, a.editTexts[1].getVisibility());
        assertEquals(View.VISIBLE, a.varButtons[1].getVisibility());
        assertEquals(View.VISIBLE, a.seekBars[3].getVisibility());
        assertEquals(View.VISIBLE, a.checkBoxes[4].getVisibility());
        a.plusButtons[3].performClick();
        a.plusButtons[3].performClick();
        a.minusButtons[3].performClick();
        assertEquals(1, a.seekBars[3].getProgress());
    }

    @Test
    public void conditionsAddRemoveOpBoolSaved()
    {
        // Trace: three added conditions sit at children 0, 2 and 4, joined by bools at 1 (set to
        // Or) and 3 (set to Xor). Removing child 2 deletes %b and the Xor after it, leaving three
        // children. The saved list then holds %a and %c joined by Or, with %c keeping Even.
        ActionEdit a = action(37);
        add(a, 3);
        assertEquals(5, a.conditionAnchor.getChildCount());
        setCond(a, 0, "%a", "1");
        setCond(a, 2, "%b", "2");
        setCond(a, 4, "%c", "");
        click(a, 4, R.id.op);
        // The op dialog lists all 14 operators; picking Even sets the op button's text from its
        // ordinal and makes rhs INVISIBLE, so the row keeps its space.
        assertEquals("#75.0|#75.1|#75.2|#75.3|#75.4|#75.5|#75.6|#75.7|#75.8|#75.9|#75.10|#75.11|#75.12|#75.13",
            pick(CompareOp.Even.ordinal()));
        assertEquals("#83." + CompareOp.Even.ordinal(), ((Button) cond(a, 4).findViewById(R.id.op)).getText());
        assertEquals(View.INVISIBLE, cond(a, 4).findViewById(R.id.rhs).getVisibility());
        click(a, 1, R.id.bool);
        pick(BoolOp.Or.ordinal());
        click(a, 3, R.id.bool);
        pick(BoolOp.Xor.ordinal());
        click(a, 2, R.id.remove);
        assertEquals(3, a.conditionAnchor.getChildCount());
        back(a);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The edited action comes back under "actisss" and is rebuilt from that Bundle through
        // BundleWrapper.
        ConditionList cl = new Action(new BundleWrapper(shadowOf(a).getResultIntent().getBundleExtra("actisss")))
            .getConditions();
        assertEquals(2, cl.size());
        assertEquals("%c", cl.get(1).getLhs());
        assertEquals(CompareOp.Even, cl.get(1).getOp());
        assertEquals(BoolOp.Or, cl.getBoolOp(0));
    }

    @Test
    public void conditionRowRules()
    {
        ActionEdit a = action(37);
        add(a, 1);
        assertEquals(View.GONE, cond(a, 0).findViewById(R.id.remove).getVisibility());
        // Each entry holds lhs, rhs and the expected toast. All are rejected on Back, so the
        // screen stays open; for "%1x" the toast names the offending text.
        String[][] bad = { { "", "1", "#1635" }, { "%", "1", "#1635" }, { "x", "1", "#1635" },
            { "%1x", "1", "#884 %1x" }, { "%a", "", "#1049" } };
        for (String[] b : bad)
        {
            setCond(a, 0, b[0], b[1]);
            back(a);
            assertEquals(b[2], toast());
            assertFalse(a.isFinishing());
        }
        // bools at the And level shift right past the used Or level, by width less a third
        add(a, 2);
        click(a, 3, R.id.bool);
        pick(BoolOp.Or.ordinal());
        Button and = (Button) cond(a, 1).findViewById(R.id.bool);
        int w = and.getLayoutParams().width;
        // Worked number: a bool button 90 wide sits at x = 90 - 30 = 60, while the Or-level button
        // of child 3 stays at x 0.
        assertEquals(w - w / 3, and.getX(), 0);
        assertEquals(0, cond(a, 3).findViewById(R.id.bool).getX(), 0);
        // With one condition the remove button is GONE; once there are several it is shown.
        assertEquals(View.VISIBLE, cond(a, 0).findViewById(R.id.remove).getVisibility());
    }

    @Test
    public void variableButtonsInsertPickedNames() throws Exception
    {
        // vars.txt holds name-TAB-value lines, and %Gone has an empty value. The condition picker
        // below lists %loc and %Home only, while the arg variable button lists all three.
        store("vars.txt", "%Home\there\n%Gone\t\n");
        StateEdit a = state(165, "%loc");
        add(a, 1);
        TextView lhs = (TextView) cond(a, 0).findViewById(R.id.lhs);
        // The picked name goes into the focused field, so lhs must hold focus before the variable
        // button is clicked.
        lhs.requestFocus();
        a.findViewById(R.id.condition_var).performClick();
        idle();
        assertEquals("%loc|%Home", pick(1));
        assertEquals("%Home", lhs.getText().toString());

        a = state(22, "%loc");
        a.varButtons[0].performClick();
        idle();
        assertEquals("%loc|%Home|%Gone", pick(0));
        assertEquals("%loc", a.editTexts[0].getText().toString());

        // profiles.txt lists one name per line and is shown in file order, whereas tasks.txt
        // entries (name-TAB-field) come out sorted: zed, Alarm is shown as Alarm|zed.
        store("profiles.txt", "Work\nNight\n");
        a = state(21);
        a.chooseButtons[6].performClick();
        idle();
        assertEquals("Work|Night", pick(1));
        assertEquals("Night", a.editTexts[6].getText().toString());
        store("tasks.txt", "zed\tP\nAlarm\tP\n");
        a.chooseButtons[5].performClick();
        idle();
        assertEquals("Alarm|zed", pick(1));
        assertEquals("zed", a.editTexts[5].getText().toString());
    }

    @Test
    public void pickersWithNoNamesInform()
    {
        // With no profiles.txt or tasks.txt, each chooser shows a toast and no dialog.
        StateEdit a = state(21);
        a.chooseButtons[6].performClick();
        assertEquals("#207", toast());
        a.chooseButtons[5].performClick();
        assertEquals("#393", toast());
    }

    @Test
    public void filePickAndSwapFillArg() throws Exception
    {
        File dir = new File(ctx.getFilesDir(), "music");
        dir.mkdirs();
        new File(dir, "song.mp3").createNewFile();
        // The chooser starts FileSelect for result with request code 7. The test starts it by hand
        // on a prepared directory, taps list position 1 and passes FileSelect's result back, so
        // the picked file's full path fills arg 0.
        ActionEdit a = action(109);
        a.chooseButtons[0].performClick();
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(7, r.requestCode);
        FileSelect fs = start(FileSelect.class, r.intent.putExtra("dir", dir.getPath()));
        AbsListView l = list(fs.getWindow().getDecorView());
        l.performItemClick(null, 1, 1);
        assertTrue(fs.isFinishing());
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, shadowOf(fs).getResultIntent());
        idle();
        assertEquals(new File(dir, "song.mp3").getPath(), a.editTexts[0].getText().toString());

        // Arg 3 is packed with the int 40. Swapping it from the seek bar to text shows a toast and
        // an edit text that holds the same value as "40".
        Action act = new Action(119);
        act.setIntArg(3, 40);
        a = start(ActionEdit.class, new Intent().putExtra("aci", act.pack(0).getBundle()));
        assertEquals(40, a.seekBars[3].getProgress());
        a.swapButtons[3].performClick();
        assertEquals("#942", toast());
        assertEquals(View.VISIBLE, a.editTexts[3].getVisibility());
        assertEquals("40", a.editTexts[3].getText().toString());
    }

    @Test
    public void helpItemsOpenTheViewer()
    {
        ActionEdit a = action(30);
        // Each row maps a menu item id to the help page path that HTMLView receives; 7777 opens
        // the page named after the action code 30.
        String[][] items = { { "7777", "help/ah_a30.html" }, { "5", "help/ah_index.html" },
            { "4", "help/activity_actionedit.html" }, { "3", "help/index.html" } };
        for (String[] it : items)
        {
            assertTrue(shadowOf(a).clickMenuItem(Integer.parseInt(it[0])));
            Intent i = shadowOf(a).getNextStartedActivity();
            assertEquals(HTMLView.class.getName(), i.getComponent().getClassName());
            assertEquals(it[1], i.getStringExtra("path"));
        }
        HTMLView v = start(HTMLView.class, new Intent().putExtra("path", "help/ah_a30.html"));
        View page = ((ViewGroup) v.findViewById(android.R.id.content)).getChildAt(0);
        // The HTMLView shown here renders a TextView whose text contains the requested path.
        assertTrue(((TextView) page).getText().toString().contains("help/ah_a30.html"));
        // Menu item 6 leaves the editor with RESULT_CANCELED and no saved action.
        shadowOf(a).clickMenuItem(6);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }

    @Test
    public void conditionsAndArgValuesRoundTrip()
    {
        // The rhs holds ';' and '=' so that both routes, Bundle and text form, must keep those
        // characters intact through pack and unpack.
        ConditionList cl = new ConditionList();
        cl.addCondition(new Condition(CompareOp.MatchesRegex, "%a", "x;y=z"));
        cl.setBoolOp(0, BoolOp.Xor);
        cl.addCondition(new Condition(CompareOp.IsSet, "%b", ""));
        String text = cl.pack(0).toText(0);
        assertEquals(text, new ConditionList(new BundleWrapper(cl.pack(0).getBundle())).pack(0).toText(0));
        assertEquals(text, new ConditionList(new BundleWrapper(text)).pack(0).toText(0));

        Action a = new Action(60);
        a.setStringArg(0, "t,{x}");
        a.setIntArg(4, 70);
        a.getIntArg(6).setVariable("%n");
        a.setBoolArg(5, true);
        a.getIconArg(8).setPath("/sdcard/i.png");
        a.getArg(1).setPrivacy(2);
        a.setConditions(cl);
        Action app = new Action(18);
        app.setAppArg(0, "com.x", "com.x.Main", "X");
        Bundle pb = new Bundle();
        pb.putString("k", "v");
        Action plugin = new Action(1001);
        plugin.setBundleArg(0, pb);
        // Plain args, an app arg and a plugin Bundle arg must each give identical text after a
        // Bundle round trip and after a text round trip.
        for (Action x : new Action[] { a, app, plugin })
        {
            String t = x.pack(0).toText(0);
            assertEquals(t, new Action(new BundleWrapper(x.pack(0).getBundle())).pack(0).toText(0));
            assertEquals(t, new Action(new BundleWrapper(t)).pack(0).toText(0));
        }
        // Beyond equal text, each arg kind must read back its own value: int, variable, bool, icon
        // path, privacy and the condition bool op.
        Action b = new Action(new BundleWrapper(a.pack(0).getBundle()));
        assertEquals(70, b.getIntArg(4).getValue());
        assertEquals("%n", b.getIntArg(6).getVariable());
        assertTrue(b.getBoolArg(5).getValue());
        assertEquals("/sdcard/i.png", b.getIconArg(8).getUri(ctx).getPath());
        assertEquals(2, b.getPrivacy(1));
        assertEquals(BoolOp.Xor, b.getConditions().getBoolOp(0));
        assertEquals("X", new Action(new BundleWrapper(app.pack(0).getBundle())).getAppArg(0).getLabel());
        assertEquals("v", new Action(new BundleWrapper(plugin.pack(0).getBundle())).getBundleArg(0).getBundle()
            .getString("k"));
    }
}
