// Stand-in for the task execution engine (the service that runs actions), which is not part of
// these sources. It runs nothing: it records and logs each action it is handed, with the
// priority and whether it came from the UI, so a run or a test can see what would have run.
package net.ixletro.android.tasker;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

public class ExecuteService extends Service
{
    /** One action handed over. */
    static final class Run
    {
        final Action action;
        final int priority;
        final boolean fromUI;

        Run(Action action, int priority, boolean fromUI)
        {
            this.action = action;
            this.priority = priority;
            this.fromUI = fromUI;
        }
    }

    /** What was handed over, oldest first. */
    static final List<Run> runs = new ArrayList<>();
    /** How often an editor said that direct editing ended. */
    static int editsDone;

    /** Nothing binds to the stand-in. */
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    static void execute(Context ctx, Action[] actions, int priority, boolean fromUI)
    {
        for (Action a : actions)
        {
            runs.add(new Run(new Action(a.pack(0)), priority, fromUI));
            Log.debug("ExecuteService", "execute code " + a.getCode() + " priority " + priority + (fromUI ? " from UI" : ""));
        }
    }

    static void notifyEditDone(Context ctx)
    {
        editsDone++;
        Log.debug("ExecuteService", "edit done");
    }
}
