/*
 * Robolectric tests that drive ActionEdit the way a user would. Each test opens the editor for an
 * action code, taps arg widgets such as choosers, plus and minus, variable, icon, plugin and test
 * buttons, and answers the dialogs or started activities. It then presses back and unpacks the
 * saved action from the result. After every UI step the main looper is idled, so posted handler
 * work such as list picks runs before the asserts.
 */
package net.ixletro.android.tasker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import java.io.File;
import java.nio.charset.StandardCharsets;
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

@RunWith(RobolectricTestRunner.class)
public class ActionEditArgsTest
{
    /**
     * This static state lives across tests in one JVM: the app cache, the feature unlock and the
     * recorded service runs. Resetting it keeps one test's leftovers from changing another's
     * result.
     */
    @Before
    public void reset()
    {
        AppSelect.invalidateCache();
        FeatureGate.unlocked = false;
        ExecuteService.runs.clear();
    }

    private static void idle()
    {
        // Runs every queued main looper task. The pick handlers are main looper Handlers, so
        // without this their effects would not be visible yet.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ActionEdit start(int code, String... vars)
    {
        // The code goes in as "actionindex". Any vars become the "dvn" list, which supplies the
        // names the variable button offers.
        Intent i = new Intent().putExtra("actionindex", code);
        if (vars.length > 0)
            i.putStringArrayListExtra("dvn", new ArrayList<>(Arrays.asList(vars)));
        ActionEdit a = Robolectric.buildActivity(ActionEdit.class, i).setup().get();
        idle();
        return a;
    }

    private static void back(ActionEdit a)
    {
        // Back is sent as a raw key event, so the editor's own onKeyDown runs its checks and its
        // save.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** Back saves: the packed action of the result. */
    private static Action save(ActionEdit a)
    {
        back(a);
        assertTrue(ShadowToast.getTextOfLatestToast(), a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The "actisss" result extra holds the packed action. Wrapping it rebuilds an Action whose
        // args can be read.
        return new Action(new BundleWrapper(shadowOf(a).getResultIntent().getBundleExtra("actisss")));
    }

    /** Taps the item of the shown list dialog; returns all its items. */
    private static String pick(String item)
    {
        ListView l = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        StringBuilder all = new StringBuilder();
        int at = -1;
        for (int i = 0; i < l.getAdapter().getCount(); i++)
        {
            // All items are joined with "|". A failed lookup then shows the whole list, and
            // callers can check for other items.
            all.append(l.getAdapter().getItem(i)).append('|');
            if (l.getAdapter().getItem(i).equals(item))
                at = i;
        }
        assertTrue(all.toString(), at >= 0);
        l.performItemClick(l.getAdapter().getView(at, null, l), at, at);
        idle();
        return all.toString();
    }

    private static void reply(ActionEdit a, int request, Intent data)
    {
        // Takes the next activity started for result and checks its request code before feeding it
        // the reply, so a wrong launch fails here.
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(request, r.requestCode);
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, data);
        idle();
    }

    private static void toast(String id)
    {
        // Uses contains because some toasts add text after the numbered string, such as a range.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains(id));
    }

    @Test
    public void choosersFillTheirArgs() throws Exception
    {
        ActionEdit a = start(131);
        a.chooseButtons[0].performClick();
        ShadowActivity.IntentForResult r = shadowOf(a).peekNextStartedActivityForResult();
        assertEquals(FileSelect.class.getName(), r.intent.getComponent().getClassName());
        // Request 7 is the file chooser, and its "path" extra becomes arg 0.
        reply(a, 7, new Intent().putExtra("path", "/sdcard/x/run.js"));
        assertEquals("/sdcard/x/run.js", a.editTexts[0].getText().toString());
        assertEquals("/sdcard/x/run.js", save(a).getStringArg(0).getValue());

        a = start(256);
        a.chooseButtons[0].performClick();
        // Some item of the zone list must be exactly "GMT+2".
        assertTrue(pick("Europe/Paris").contains("|GMT+2|"));
        assertEquals("Europe/Paris", save(a).getStringArg(0).getValue());

        a = start(457);
        a.chooseButtons[1].performClick();
        ContentValues v = new ContentValues();
        v.put(MediaStore.MediaColumns.TITLE, "Bell");
        v.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, 1);
        v.put(MediaStore.MediaColumns.MIME_TYPE, "audio/ogg");
        v.put(MediaStore.Audio.AudioColumns.TITLE_KEY, "bell");
        // A ringtone row is inserted into the emulated media store, so its title can be looked up
        // from the picked URI returned on request 52.
        Uri tone = a.getContentResolver().insert(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, v);
        reply(a, 52, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        assertEquals("Bell", a.editTexts[1].getText().toString());
        assertEquals("Bell", save(a).getStringArg(1).getValue());

        start(47).chooseButtons[0].performClick();
        // Code 47's chooser ends in a numbered toast instead of a list.
        toast("#1359");

        a = start(552);
        // The task list file is written after the editor has started. The chooser still offers
        // "Beta", so the list is read when the button is clicked.
        Files.write(new File(a.getFilesDir(), TaskList.FILE_NAME).toPath(), "Alpha\tP\nBeta\tP\n".getBytes(StandardCharsets.UTF_8));
        a.chooseButtons[0].performClick();
        pick("Beta");
        assertEquals("Beta", save(a).getStringArg(0).getValue());
    }

    @Test
    public void numbersSeekStepsAndRanges()
    {
        ActionEdit a = start(302);
        AudioManager am = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
        a.plusButtons[0].performClick();
        a.plusButtons[0].performClick();
        a.plusButtons[0].performClick();
        a.minusButtons[0].performClick();
        // Starting from 0, three plus taps and one minus tap give 2. The value is also applied to
        // the alarm stream volume at once.
        assertEquals("2", a.textViews[0].getText().toString());
        assertEquals(2, am.getStreamVolume(AudioManager.STREAM_ALARM));
        assertEquals(2, save(a).getIntArg(0).getValue());

        a = start(116);
        a.editTexts[0].setText("150");
        // 150 is outside 0-100 and is refused with the range in the toast. "1x" is not a number
        // and is refused as well, so the editor stays open.
        back(a);
        toast("#1502 (0-100)");
        a.editTexts[0].setText("1x");
        back(a);
        toast("#1484");
        assertFalse(a.isFinishing());

        a = start(406);
        a.plusButtons[1].performClick();
        // Arg 1 of code 406 shows its value with a "%" suffix after one step.
        assertEquals("1%", a.textViews[1].getText().toString());
    }

    @Test
    public void varButtonInsertsVariable()
    {
        // The editor is given two names. The var button lists them, and the picked name becomes
        // arg 0.
        ActionEdit a = start(590, "%local", "%other");
        a.varButtons[0].performClick();
        idle();
        pick("%local");
        assertEquals("%local", save(a).getStringArg(0).getValue());

        // With "%SYS" as the only name, the var button ends in a numbered toast.
        start(547, "%SYS").varButtons[0].performClick();
        toast("#716");
    }

    @Test
    public void appAndIconArgsTakePicks()
    {
        ActionEdit a = start(20);
        // Request 6 is the app picker. Its "ssc" bundle carries the packed selection, whose label
        // shows in the row and is saved.
        a.icons[0].performClick();
        assertEquals(AppSelect.class.getName(), shadowOf(a).peekNextStartedActivityForResult().intent.getComponent().getClassName());
        SelectionState s = new SelectionState();
        s.select("com.example.cam", "com.example.cam.Main", "Cam");
        reply(a, 6, new Intent().putExtra("ssc", s.pack(0).getBundle()));
        assertEquals("Cam", a.textViews[0].getText().toString());
        assertEquals("Cam", save(a).getAppArg(0).getLabel());

        a = start(138);
        a.icons[0].performClick();
        ShadowActivity.IntentForResult r = shadowOf(a).peekNextStartedActivityForResult();
        // ImageSelect is built from the very intent ActionEdit started. Its list's second entry is
        // tapped, and ImageSelect's result answers request 58.
        ImageSelect img = Robolectric.buildActivity(ImageSelect.class, r.intent).setup().get();
        ListView l = (ListView) ((ViewGroup) img.findViewById(android.R.id.content)).getChildAt(0);
        l.performItemClick(null, 1, 1);
        reply(a, 58, shadowOf(img).getResultIntent());
        assertFalse(save(a).getIconArg(0).isDefault());

        a = start(60); // an image file (ImageSelect's first entry, through FileSelect) can be cropped
        a.icons[8].performClick();
        img = Robolectric.buildActivity(ImageSelect.class, shadowOf(a).peekNextStartedActivityForResult().intent).setup().get();
        ((ListView) ((ViewGroup) img.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(null, 0, 0);
        // The first entry makes ImageSelect start FileSelect. FileSelect's path reply becomes
        // ImageSelect's own result.
        Intent files = shadowOf(img).getNextStartedActivityForResult().intent;
        assertEquals(FileSelect.class.getName(), files.getComponent().getClassName());
        shadowOf(img).receiveResult(files, Activity.RESULT_OK, new Intent().putExtra("path", "/sdcard/cat.png"));
        reply(a, 58, shadowOf(img).getResultIntent());
        assertEquals(View.VISIBLE, a.cropButtons[8].getVisibility());
    }

    @Test
    public void pluginPickedFromChooserReplyFillsBundleAndTimeout()
    {
        // Registers two plugin activities that answer the edit-setting action, labelled "Pluga"
        // and "Plugb".
        for (String p : new String[] { "a", "b" })
        {
            ComponentName plugin = new ComponentName("com.ex." + p, "com.ex." + p + ".Edit");
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(plugin)
                .nonLocalizedLabel = "Plug" + p;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(plugin,
                new IntentFilter("com.twofortyfouram.locale.intent.action.EDIT_SETTING"));
        }
        ActionEdit a = Robolectric.buildActivity(ActionEdit.class, new Intent().putExtra("noa", 0)).setup().get();
        ListView l = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        int cat = 0;
        // The category item is found by its label, so the test holds whatever the category order
        // is.
        while (!l.getAdapter().getItem(cat).equals("ac124")) // the plugin category
            cat++;
        l.performItemClick(null, cat, cat);
        // After the category tap, the same list shows that category's entries, with "Plugb" at
        // position 1.
        assertEquals("Plugb", l.getAdapter().getItem(1));
        l.performItemClick(null, 1, 1);
        idle();
        a.paramEditIcons[0].performClick();
        // The edit icon starts the chosen plugin's activity. The plugin's reply then arrives on
        // request 51.
        assertEquals("com.ex.b", shadowOf(a).peekNextStartedActivity().getComponent().getPackageName());
        Bundle b = new Bundle();
        b.putString("k", "v");
        // The requested timeout of 45000 ms is saved as 45 in int arg 3. The package goes to
        // string arg 1 and the bundle to arg 0.
        b.putInt("net.ixletro.android.tasker.extras.REQUESTED_TIMEOUT", 45000);
        reply(a, 51, new Intent().putExtra(ConditionIntents.EXTRA_BUNDLE, b));
        Action saved = save(a);
        assertEquals("v", saved.getBundleArg(0).getBundle().getString("k"));
        assertEquals(45, saved.getIntArg(3).getValue());
        assertEquals("com.ex.b", saved.getStringArg(1).getValue());

        a = start(1000);
        a.paramEditIcons[0].performClick();
        reply(a, 51, new Intent().putExtra(ConditionIntents.EXTRA_BUNDLE, new Bundle()));
        // For code 1000, an empty reply bundle ends in a numbered toast.
        toast("#477");
    }

    @Test
    public void testInEditor() throws Exception
    {
        ActionEdit a = start(129);
        // A library defining six() is written to the files folder and passed as arg 1. "six() * 7"
        // therefore gives 42 only if the library was loaded.
        File lib = new File(a.getFilesDir(), "six.js");
        Files.write(lib.toPath(), "function six() { return 6; }".getBytes(StandardCharsets.UTF_8));
        a.editTexts[0].setText("six() * 7");
        a.editTexts[1].setText(lib.getPath());
        a.cropButtons[0].performClick();
        // The script result arrives asynchronously. The loop waits up to 400 × 50 ms, which is 20
        // s, for a toast, idling between sleeps so the posted result is shown.
        for (int i = 0; i < 400 && ShadowToast.getLatestToast() == null; i++)
        {
            Thread.sleep(50);
            idle();
        }
        assertEquals("42", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, a.cropButtons[0].getVisibility());

        a = start(131);
        // With an empty path the button gives a numbered toast. With a path it starts an
        // ACTION_VIEW activity for result with request 59.
        a.cropButtons[0].performClick();
        toast("#1445");
        a.editTexts[0].setText("/sdcard/s.js");
        a.cropButtons[0].performClick();
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_VIEW, r.intent.getAction());
        assertEquals(59, r.requestCode);

        a = start(156);
        a.editTexts[0].setText("1");
        a.cropButtons[0].performClick();
        // For code 156, the button hands the action to ExecuteService and the editor stays open.
        assertEquals(156, ExecuteService.runs.get(0).action.getCode());
        assertFalse(a.isFinishing());
    }
}
