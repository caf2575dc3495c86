/*
 * Robolectric tests of ActionEdit for the list-builder action and the scene pickers, driven by
 * clicks, drags and the nested screens they start. The started screens (a nested ActionEdit,
 * ImageSelect, SceneEditElement) are started from the caller's recorded intent, worked, and their
 * result is passed back by reply. Data the pickers read goes into the app's files directory
 * through write. Before each test the AppSelect cache is invalidated and FeatureGate.unlocked is
 * set to false.
 */
package net.ixletro.android.tasker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ListBuilderSceneTest
{
    @Before
    public void reset()
    {
        AppSelect.invalidateCache();
        FeatureGate.unlocked = false;
    }

    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends Activity> T start(Class<T> c, Intent i)
    {
        T a = Robolectric.buildActivity(c, i).setup().get();
        idle();
        return a;
    }

    private static ActionEdit start(int code)
    {
        return start(ActionEdit.class, new Intent().putExtra("actionindex", code));
    }

    private static void back(ActionEdit a)
    {
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** The started activity answers its caller with what it returned. */
    private static void reply(Activity caller, IntentForResult req, Activity callee)
    {
        assertTrue(callee.isFinishing());
        // The recorded request intent must be passed back so that the caller matches this result
        // to the request code it used.
        shadowOf(caller).receiveResult(req.intent, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        idle();
    }

    private static void write(String file, String text) throws IOException
    {
        try (FileWriter w = new FileWriter(new File(RuntimeEnvironment.getApplication().getFilesDir(), file)))
        {
            w.write(text);
        }
    }

    /** The lines of the rows the list builder shows. */
    private static String rows(ListView l)
    {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < l.getChildCount(); i++)
            s.append(((TextView) ((ViewGroup) l.getChildAt(i)).getChildAt(1)).getText()).append('|');
        return s.toString();
    }

    /** Long-presses row from and drops it on target at y. */
    private static void drag(ListView l, int from, View target, float y)
    {
        // The long press starts the drag. The started, drop and ended events then go to the target
        // view at x 5 and the given y, and the target decides whether the drop moves the item or
        // deletes it.
        l.getOnItemLongClickListener().onItemLongClick(l, l.getChildAt(from), from, from);
        for (int e : new int[] { DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED })
            target.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(e).setX(5).setY(y).build());
        idle();
    }

    /** Taps the item of the shown list dialog; returns all its items. */
    private static String pick(String item)
    {
        ListView l = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        String all = "";
        for (int i = 0; i < l.getAdapter().getCount(); i++)
            all += l.getAdapter().getItem(i) + "|";
        // The index is found by counting '|' before the first "item|": with "x|alpha|Zeta|" and
        // "alpha", the prefix "x|a" splits into two parts, giving index 1. The +1 keeps at least
        // one character, so the first item gives index 0.
        int at = all.substring(0, all.indexOf(item + "|") + 1).split("\\|").length - 1;
        l.performItemClick(l.getAdapter().getView(at, null, l), at, at);
        idle();
        return all;
    }

    @Test
    public void listBuilderNewOpenMoveIconBinReturn()
    {
        // button_new adds an empty item on each click and is also the drop target that deletes;
        // two clicks give two empty rows.
        ActionEdit a = start(551);
        ListView l = a.listBuilder;
        View bin = a.findViewById(R.id.button_new);
        bin.performClick();
        bin.performClick();
        idle();
        assertEquals("||", rows(l));

        // item 1 opens in a nested editor (request 5); its chooser takes code 30, Back returns it
        l.performItemClick(l.getChildAt(1), 1, 1);
        IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(5, req.requestCode);
        ActionEdit child = start(ActionEdit.class, req.intent);
        ActionEdit.onActionPicked(child, 30);
        child.plusButtons[0].performClick();
        back(child);
        reply(a, req, child);
        assertEquals("|a30|", rows(l));

        // move it up onto row 0, give it an icon (request 4), drop the empty item on the bin
        drag(l, 1, l, l.getChildAt(0).getTop() + 5);
        assertEquals("a30||", rows(l));
        ((ViewGroup) l.getChildAt(0)).getChildAt(0).performClick();
        req = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(4, req.requestCode);
        ImageSelect icons = start(ImageSelect.class, req.intent);
        ListView il = (ListView) ((ViewGroup) icons.findViewById(android.R.id.content)).getChildAt(0);
        // Choosing ImageSelect's list item 1 gives row 0 an icon; then the empty row is dropped on
        // the bin and only "a30" remains.
        il.performItemClick(il.getChildAt(1), 1, 1);
        reply(a, req, icons);
        drag(l, 1, bin, 0);
        assertEquals("a30|", rows(l));

        back(a);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // On Back the list action comes back with code 551 holding one item, code 30 with its
        // icon.
        Action r = new Action(new BundleWrapper(shadowOf(a).getResultIntent().getBundleExtra("actisss")));
        assertEquals(551, r.getCode());
        assertEquals(1, r.getListModel().size());
        assertEquals(30, r.getListModel().getItem(0).getCode());
        assertNotNull(r.getListModel().getIcon(0));
    }

    @Test
    public void emptyListRefused()
    {
        ActionEdit a = start(551);
        // An empty list is refused on Back: the screen shows a toast and stays open.
        back(a);
        assertFalse(a.isFinishing());
        assertEquals("#700", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sceneElementEditorFillsArg3()
    {
        ActionEdit a = start(69);
        // Spinner 1 at position 2 decides the element type: the element that comes back must have
        // SceneElement.getTypes()[2].
        a.spinners[1].setSelection(2);
        a.paramEditIcons[3].performClick();
        IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(SceneEditElement.class.getName(), req.intent.getComponent().getClassName());
        assertEquals(60, req.requestCode);
        assertEquals(264, req.intent.getIntExtra("flags", 0));

        SceneEditElement ed = start(SceneEditElement.class, req.intent);
        ((TextView) ed.findViewById(android.R.id.edit)).setText("knob");
        ed.onBackPressed();
        reply(a, req, ed);
        // The element editor's result is written into arg 3 as text that BundleWrapper can parse
        // back into a SceneElement.
        SceneElement e = SceneElement.fromBundle(new BundleWrapper(a.editTexts[3].getText().toString()));
        assertEquals("knob", e.name);
        assertEquals(SceneElement.getTypes()[2], e.getType());

        // the element in arg 3 opens again; unreadable text does not
        a.paramEditIcons[3].performClick();
        req = shadowOf(a).getNextStartedActivityForResult();
        // With a readable element in arg 3, the editor is started again with that element under
        // "el", its name under "n".
        assertEquals("knob", req.intent.getBundleExtra("el").getString("n"));
        a.editTexts[3].setText("{x");
        a.paramEditIcons[3].performClick();
        // Text that cannot be parsed gives a toast starting with "oops", and no editor is started.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("oops"));
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }

    @Test
    public void sceneChooserListsStoredScenesAndPreviewsThePick() throws IOException
    {
        ActionEdit a = start(1221);
        a.chooseButtons[0].performClick();
        idle();
        // Without scenes.txt the chooser shows a toast instead of a list.
        assertEquals("#1359", ShadowToast.getTextOfLatestToast());

        write("scenes.txt", "Zeta\t0\nalpha\t1\n");
        write("elements.txt", "alpha\tgo\tButton\t10\t10\t300\t100\n");
        a.chooseButtons[0].performClick();
        // The stored scenes are listed as alpha before Zeta after whatever items come first, and
        // the pick fills arg 0.
        assertTrue(pick("alpha").endsWith("|alpha|Zeta|"));
        assertEquals("alpha", a.editTexts[0].getText().toString());
        // the arg row previews the picked scene: its picture is the extent of its element
        android.graphics.Bitmap b = ((android.graphics.drawable.BitmapDrawable) a.icons[0].getDrawable()).getBitmap();
        assertEquals(310, b.getWidth());
        assertEquals(110, b.getHeight());
    }

    @Test
    public void elementChooserListsTheSceneElements() throws IOException
    {
        write("scenes.txt", "alpha\t0\n");
        ActionEdit a = start(65);
        a.editTexts[0].setText("alpha");
        a.chooseButtons[1].performClick();
        // A scene with no lines in elements.txt gives a toast that names the scene.
        assertEquals("#1558 alpha", ShadowToast.getTextOfLatestToast());

        write("elements.txt", "alpha\tgo\tButton\nalpha\tpic\tImage\nbeta\tno\tButton\n");
        a.chooseButtons[1].performClick();
        // elements.txt holds scene-TAB-name-TAB-type lines; only the rows of the scene in arg 0
        // are listed, so beta's element is left out.
        assertEquals("go|pic|", pick("pic"));
        assertEquals("pic", a.editTexts[1].getText().toString());

        // started from the scene editor ("sc", "el"): a variable scene name means that scene
        a = start(ActionEdit.class, new Intent().putExtra("actionindex", 65).putExtra("sc", "beta")
            .putStringArrayListExtra("el", new java.util.ArrayList<>(java.util.Arrays.asList("b1::dvd::Button"))));
        // With a variable as the scene name, the chooser lists the elements passed under "el" by
        // the scene editor rather than reading elements.txt.
        a.editTexts[0].setText("%scene");
        a.chooseButtons[1].performClick();
        assertEquals("b1|", pick("b1"));
    }
}
