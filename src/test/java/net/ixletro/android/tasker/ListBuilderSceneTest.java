package net.ixletro.android.tasker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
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
import org.robolectric.shadows.ShadowActivity;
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

    private static ActionEdit start(Intent i)
    {
        ActionEdit a = Robolectric.buildActivity(ActionEdit.class, i).setup().get();
        idle();
        return a;
    }

    private static void back(ActionEdit a)
    {
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    private static void write(String file, String text) throws IOException
    {
        try (FileWriter w = new FileWriter(new File(RuntimeEnvironment.getApplication().getFilesDir(), file)))
        {
            w.write(text);
        }
    }

    /** The lines the list builder shows. */
    private static String lines(ActionEdit a)
    {
        StringBuilder s = new StringBuilder();
        ListView l = a.listBuilder;
        for (int i = 0; i < l.getAdapter().getCount(); i++)
        {
            View row = l.getAdapter().getView(i, null, l);
            s.append(((TextView) ((android.view.ViewGroup) row).getChildAt(1)).getText()).append('|');
        }
        return s.toString();
    }

    @Test
    public void j13ListBuilderNewOpenRemoveReturn()
    {
        ActionEdit a = start(new Intent().putExtra("actionindex", 551));
        assertEquals(View.VISIBLE, a.findViewById(R.id.list_builder_layout).getVisibility());
        a.findViewById(R.id.button_new).performClick();
        a.findViewById(R.id.button_new).performClick();
        idle();
        assertEquals(2, a.listBuilder.getCount());
        assertEquals(View.VISIBLE, a.listBuilder.getVisibility());

        // open item 1: a nested editor (request 5) for a new action
        ListView l = a.listBuilder;
        l.performItemClick(l.getAdapter().getView(1, null, l), 1, 1);
        ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ActionEdit.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(5, next.requestCode);
        assertEquals("None", next.intent.getStringExtra("raf"));

        // the nested editor returns code 15; the item shows it
        ActionEdit child = start(new Intent().putExtra("actionindex", 15).putExtra("raf", "None").putExtra("noa", 1));
        back(child);
        shadowOf(a).receiveResult(next.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
        assertEquals("|a15|", lines(a));

        // drop item 0 on the bin
        a.listBuilderHelper.onItemLongClick(l, l.getAdapter().getView(0, null, l), 0, 0);
        a.onListChange(ListChange.DropBin, -1);
        idle();
        assertEquals("a15|", lines(a));

        back(a);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Action r = new Action(new BundleWrapper(shadowOf(a).getResultIntent().getBundleExtra("actisss")));
        assertEquals(551, r.getCode());
        assertEquals(1, r.getListModel().size());
        assertEquals(15, r.getListModel().getItem(0).getCode());
    }

    @Test
    public void j13EmptyListRefused()
    {
        ActionEdit a = start(new Intent().putExtra("actionindex", 551));
        back(a);
        assertFalse(a.isFinishing());
        assertEquals("#700", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j12SceneElementEditFillsArg3()
    {
        ActionEdit a = start(new Intent().putExtra("actionindex", 69));
        a.paramEditIcons[3].performClick();
        ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(SceneEditElement.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(60, next.requestCode);
        assertEquals(264, next.intent.getIntExtra("flags", 0));

        SceneEditElement ed = Robolectric.buildActivity(SceneEditElement.class, next.intent).setup().get();
        ((TextView) ed.findViewById(android.R.id.edit)).setText("knob");
        ed.onBackPressed();
        shadowOf(a).receiveResult(next.intent, shadowOf(ed).getResultCode(), shadowOf(ed).getResultIntent());
        idle();
        SceneElement e = SceneElement.fromBundle(new BundleWrapper(a.editTexts[3].getText().toString()));
        assertNotNull(e);
        assertEquals("knob", e.name);
    }

    @Test
    public void j7SceneChooserListsStoredScenes() throws IOException
    {
        ActionEdit a = start(new Intent().putExtra("actionindex", 47));
        a.chooseButtons[0].performClick();
        idle();
        assertEquals("#1359", ShadowToast.getTextOfLatestToast());

        write("scenes.txt", "Zeta\t0\nalpha\t1\n");
        a.chooseButtons[0].performClick();
        idle();
        ListView l = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("alpha", l.getAdapter().getItem(0));
        assertEquals("Zeta", l.getAdapter().getItem(l.getAdapter().getCount() - 1));
        l.performItemClick(l.getAdapter().getView(0, null, l), 0, 0);
        idle();
        assertEquals("alpha", a.editTexts[0].getText().toString());
    }
}
