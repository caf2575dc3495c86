/*
 * Runs one activity the way the system would, set up from system properties, and prints what it
 * shows, so a screen can be explored from the command line. launch resolves the class, sets the
 * storage and keyguard state, registers the fake apps and writes the data files. It then builds
 * the intent's extras with bundle and starts the activity through a controller. Each step from the
 * steps property goes to step (or to the controller for rotate), the main looper is idled, and
 * show prints the view tree, logs, dialogs, popup, toast, started intent and result. The run ends
 * when the steps run out or the screen finishes.
 */
package net.ixletro.android.tasker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.ListPopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part: starts one screen the way Android would and prints what it shows.
 * Run through surefire, e.g.
 * mvn -q test -Dtest=Launch -Dscreen=ActionEdit -Dextras='actionindex=int:15;raf=UI' -Dsteps='back'
 * Extras: key=value (String), key=int:N, key=bool:true, key=list:a|b (ArrayList of String), a packed
 * model key=action:CODE, key=event:CODE, key=state:CODE (e.g. scntxt=event:447), or a bundle of such
 * pairs joined by '&': key=bundle:k=v&n=int:3.
 * -Dlocked=true locks the device's keyguard.
 * Apps installed on the host (';'-separated): -Dapps='com.ex.mail/com.ex.mail.Main=Mail' (MAIN + LAUNCHER),
 * or with @ACTION an activity with that intent action instead (e.g. a plugin's edit screen).
 * The app's data files (';'-separated, lines split by '|', fields by \t): -Dfiles='scenes.txt=Main\t0'.
 * Steps (';'-separated): back, home, menu:ID, click:VIEW_ID, text:VIEW_ID=TEXT (VIEW_ID#N: the N-th),
 * tap:N and hold:N (tap or long-press item N of the screen's list or grid), pick:N (item N of the shown
 * list dialog or popup), button:N (dialog button -1 positive, -2 negative), wait:MS (let background work
 * run), reply:CODE:key=value,... (the screen it started answers with that result code and extras),
 * rotate (the screen is recreated as a device rotation does).
 */
@RunWith(RobolectricTestRunner.class)
public class Launch
{
    @Test
    public void launch() throws Exception
    {
        String screen = System.getProperty("screen", "Settings");
        // The screen name is resolved inside this class's package; asSubclass throws
        // ClassCastException if the class is not an Activity.
        Class<? extends Activity> cls = Class.forName(Launch.class.getPackage().getName() + "." + screen)
            .asSubclass(Activity.class);
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // Boolean.getBoolean is true only when the "locked" property equals "true", ignoring case;
        // an unset property leaves the keyguard unlocked.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.KeyguardManager.class))
            .setKeyguardLocked(Boolean.getBoolean("locked"));
        for (String app : split(System.getProperty("apps", "")))
        {
            // Splitting on '=' or '@': "pkg/pkg.Main=Mail@ACTION" gives the component, the label
            // and an optional action. Without '=' there is no p[1], and the next line throws.
            String[] p = app.split("[=@]");
            ComponentName c = ComponentName.unflattenFromString(p[0]);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(c)
                .nonLocalizedLabel = p[1];
            // With an action, the filter matches only that action and gets no LAUNCHER category,
            // so the app is not listed as launchable.
            IntentFilter f = new IntentFilter(p.length > 2 ? p[2] : Intent.ACTION_MAIN);
            if (p.length < 3)
                f.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(c, f);
        }
        // The file name is taken before the first '='. In the content, a literal backslash-t
        // becomes a tab and '|' a newline, and a final newline is added:
        // "scenes.txt=Main\t0|Side\t1" writes "Main<TAB>0\nSide<TAB>1\n".
        for (String file : split(System.getProperty("files", "")))
            java.nio.file.Files.write(new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(),
                file.substring(0, file.indexOf('='))).toPath(), file.substring(file.indexOf('=') + 1)
                .replace("\\t", "\t").replace('|', '\n').concat("\n").getBytes("UTF-8"));
        // When no action property is set this passes null, giving an intent with no action.
        Intent intent = new Intent(System.getProperty("action"));
        intent.putExtras(bundle(split(System.getProperty("extras", ""))));
        // The controller is kept so that the rotate step can recreate the activity through it.
        ActivityController<? extends Activity> host = Robolectric.buildActivity(cls, intent).setup();
        Activity a = host.get();
        idle();
        show(a, "started");
        for (String step : split(System.getProperty("steps", "")))
        {
            if (step.equals("rotate"))
                a = host.recreate().get();
            else
                step(a, step);
            idle();
            show(a, step);
            // Steps after the screen finishes are skipped, since they would act on a closed
            // activity.
            if (a.isFinishing())
                break;
        }
    }

    private static Bundle bundle(String[] kvs)
    {
        Bundle b = new Bundle();
        for (String kv : kvs)
        {
            // Key and value split at the first '=', so values may contain further '=' or ':'.
            // Prefixes are checked in order, and a value matching none is stored as a plain
            // String.
            String key = kv.substring(0, kv.indexOf('=')), v = kv.substring(kv.indexOf('=') + 1);
            if (v.startsWith("int:"))
                b.putInt(key, Integer.parseInt(v.substring(4)));
            else if (v.startsWith("bool:"))
                b.putBoolean(key, Boolean.parseBoolean(v.substring(5)));
            else if (v.startsWith("action:"))
                b.putBundle(key, new Action(Integer.parseInt(v.substring(7))).pack(0).getBundle());
            else if (v.startsWith("event:"))
                b.putBundle(key, new EventData(Integer.parseInt(v.substring(6))).pack(0).getBundle());
            else if (v.startsWith("state:"))
                b.putBundle(key, new ActionState(Integer.parseInt(v.substring(6))).pack(0).getBundle());
            else if (v.startsWith("list:"))
                b.putStringArrayList(key, new ArrayList<>(Arrays.asList(v.substring(5).split("\\|"))));
            else if (v.startsWith("bundle:"))
                b.putBundle(key, bundle(v.substring(7).split("&")));
            else
                b.putString(key, v);
        }
        return b;
    }

    private static String[] split(String s)
    {
        // The explicit empty check matters because "".split(";") yields one empty string, which
        // would count as one blank step or entry.
        return s.isEmpty() ? new String[0] : s.split(";");
    }

    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void step(Activity a, String step) throws InterruptedException
    {
        // The argument is everything after the first ':', so "reply:-1:k=v" keeps "-1:k=v" for the
        // reply branch to split again.
        String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
        Dialog d = null;
        // For most steps the last showing dialog wins. For pick: the first showing dialog is
        // taken, and a later one replaces it only if it contains a list, so a list-less dialog on
        // top does not hide the list dialog.
        for (Dialog shown : ShadowDialog.getShownDialogs())
            if (shown.isShowing() && (d == null || !step.startsWith("pick:") || firstList(shown.getWindow().getDecorView()) != null))
                d = shown;
        if (step.equals("back"))
        {
            // Both down and up are dispatched through the activity, as a real key press would
            // arrive.
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        else if (step.equals("home"))
            shadowOf(a).clickMenuItem(android.R.id.home);
        else if (step.startsWith("menu:"))
            shadowOf(a).clickMenuItem(Integer.parseInt(arg));
        else if (step.startsWith("click:"))
            find(a, d, arg).performClick();
        else if (step.startsWith("text:"))
            ((TextView) find(a, d, arg.substring(0, arg.indexOf('=')))).setText(arg.substring(arg.indexOf('=') + 1));
        else if (step.startsWith("reply:"))
        {
            // "reply:-1:k=v,n=int:2" answers with code -1 and extras k="v" and n=2; without ':'
            // after the code the data intent has no extras.
            String[] r = arg.split(":", 2);
            Intent data = new Intent().putExtras(bundle(r.length > 1 ? r[1].split(",") : new String[0]));
            // getNextStartedActivity takes that intent off the queue, so a second reply answers
            // the next screen started.
            shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Integer.parseInt(r[0]), data);
        }
        else if (step.startsWith("wait:"))
            Thread.sleep(Long.parseLong(arg));
        else if (step.startsWith("tap:") || step.startsWith("hold:"))
        {
            AbsListView list = firstList(a.findViewById(android.R.id.content));
            int i = Integer.parseInt(arg);
            // Child views cover only the visible rows, so the adapter position is shifted by the
            // first visible position to find the row's view.
            View item = list.getChildAt(i - list.getFirstVisiblePosition());
            if (step.startsWith("tap:"))
                list.performItemClick(item, i, i);
            else
                list.getOnItemLongClickListener().onItemLongClick(list, item, i, i);
        }
        else if (step.startsWith("pick:"))
        {
            ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
            // A showing popup takes precedence; otherwise the list inside the dialog chosen above
            // is used.
            AbsListView list = popup != null && popup.isShowing() ? popup.getListView() : firstList(d.getWindow().getDecorView());
            int i = Integer.parseInt(arg);
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        }
        else if (step.startsWith("button:"))
            ((android.app.AlertDialog) d).getButton(Integer.parseInt(arg)).performClick();
        else
            throw new IllegalArgumentException("unknown step " + step);
    }

    /** The view with id NAME, or with NAME#N the N-th (from 0) in the shown dialog or the screen. */
    private static View find(Activity a, Dialog d, String name)
    {
        String[] p = name.split("#");
        // getIdentifier turns the resource name into an id, giving 0 for an unknown name.
        int id = a.getResources().getIdentifier(p[0], "id", a.getPackageName());
        ArrayList<View> found = new ArrayList<>();
        // The shown dialog is searched first. Only when it has no match does the search fall back
        // to the activity's content, so a dialog view with the same id hides the screen's.
        collect(d != null && d.isShowing() ? d.getWindow().getDecorView() : a.findViewById(android.R.id.content), id, found);
        if (found.isEmpty())
            collect(a.findViewById(android.R.id.content), id, found);
        // An index past the matches found throws IndexOutOfBoundsException.
        return found.get(p.length > 1 ? Integer.parseInt(p[1]) : 0);
    }

    private static void collect(View v, int id, ArrayList<View> found)
    {
        // Pre-order traversal, so the N in NAME#N counts matches in tree order, parents before
        // children.
        if (v.getId() == id)
            found.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), id, found);
    }

    private static AbsListView firstList(View v)
    {
        if (v instanceof AbsListView)
            return (AbsListView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
            {
                AbsListView l = firstList(((ViewGroup) v).getChildAt(i));
                if (l != null)
                    return l;
            }
        return null;
    }

    private static void show(Activity a, String when)
    {
        // The action bar title and subtitle appear only when the activity has an action bar.
        System.out.println("=== " + when + ": " + a.getClass().getSimpleName()
            + (a.getActionBar() != null ? " title=" + a.getActionBar().getTitle() + " subtitle=" + a.getActionBar().getSubtitle() : ""));
        dump(a.findViewById(android.R.id.content), "");
        for (ShadowLog.LogItem l : ShadowLog.getLogs())
            if (!l.tag.equals("LifecycleMonitor"))
                System.out.println("--- log " + l.tag + ": " + l.msg + (l.throwable == null ? "" : " " + l.throwable));
        // Clearing the log after printing means each block shows only the logs of its own step.
        ShadowLog.clear();
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing())
            {
                System.out.println("--- dialog " + d.getClass().getSimpleName());
                dump(d.getWindow().getDecorView(), "");
            }
        ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
        if (popup != null && popup.isShowing())
        {
            System.out.println("--- popup");
            dump(popup.getListView(), "");
        }
        if (ShadowToast.getLatestToast() != null)
            System.out.println("--- toast: " + ShadowToast.getTextOfLatestToast());
        // Peek leaves the started intent in the queue, so a later reply step can still answer it.
        Intent started = shadowOf(a).peekNextStartedActivity();
        if (started != null)
            System.out.println("--- started: " + started + " extras " + bundle(started.getExtras()));
        if (a.isFinishing())
            System.out.println("--- finished: result " + shadowOf(a).getResultCode() + " "
                + (shadowOf(a).getResultIntent() == null ? "" : bundle(shadowOf(a).getResultIntent().getExtras())));
    }

    private static String bundle(Bundle b)
    {
        if (b == null)
            return "{}";
        StringBuilder s = new StringBuilder("{");
        for (String k : b.keySet())
        {
            Object v = b.get(k);
            // Nested Bundles print recursively, and every entry is followed by a space: {k=v
            // n={a=1 } }.
            s.append(k).append('=').append(v instanceof Bundle ? bundle((Bundle) v) : v).append(' ');
        }
        return s.append('}').toString();
    }

    private static void dump(View v, String indent)
    {
        // A GONE view is skipped together with its whole subtree; INVISIBLE views are still
        // printed, marked.
        if (v == null || v.getVisibility() == View.GONE)
            return;
        StringBuilder s = new StringBuilder(indent).append(v.getClass().getSimpleName());
        if (v.getId() > 0)
        {
            // Views given ids at runtime have no resource entry, and the lookup throws; the raw
            // number is printed instead.
            try
            {
                s.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            }
            catch (RuntimeException e)
            {
                s.append(" #").append(v.getId());
            }
        }
        if (v.getVisibility() == View.INVISIBLE)
            s.append(" (invisible)");
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            s.append(" \"").append(((TextView) v).getText()).append('"');
        if (v instanceof TextView && ((TextView) v).getHint() != null)
            s.append(" hint=\"").append(((TextView) v).getHint()).append('"');
        if (v instanceof CompoundButton)
            s.append(((CompoundButton) v).isChecked() ? " [x]" : " [ ]");
        if (v instanceof Spinner && ((Spinner) v).getSelectedItem() != null)
            s.append(" = ").append(((Spinner) v).getSelectedItem());
        if (v instanceof android.widget.SeekBar)
            s.append(" progress=").append(((android.widget.SeekBar) v).getProgress());
        System.out.println(s);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                dump(((ViewGroup) v).getChildAt(i), indent + "  ");
        // Rows of a list view beyond the last visible one have no child view, so their adapter
        // items are printed as scrolled-off lines; for other views the loop does not run.
        for (int i = v instanceof AbsListView ? ((AbsListView) v).getLastVisiblePosition() + 1 : 0;
             v instanceof AbsListView && i < ((AbsListView) v).getCount(); i++)
            System.out.println(indent + "  (row " + i + ", scrolled off) \"" + ((AbsListView) v).getItemAtPosition(i) + "\"");
    }
}
