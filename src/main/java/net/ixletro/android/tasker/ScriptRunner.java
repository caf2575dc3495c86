/*
 * Runs one JavaScript on a daemon thread with Rhino in interpreted mode. The script gets the
 * passed variables as string globals plus the functions of DEFINITIONS, and each library path is
 * evaluated before it. About every 10000 instructions, and around every pause, check throws a Stop
 * error once _stop or exit() has been called or the deadline has passed. The outcome goes to the
 * listener as one DONE or FAILED message, with FLASH messages during the run. runPureScript builds
 * a runner and starts its thread.
 */
package net.ixletro.android.tasker;

import android.os.Bundle;
import android.os.Environment;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs a JavaScript (code 129) with Rhino, interpreted, on its own thread. The script sees the
 * given variables (names without "%") and the functions listed by
 * _getImplementedActionDefinitions; library files (one path a line) are evaluated first. It is
 * stopped when it runs past its time limit or _stop is called. Results go to a ScriptRunListener.
 */
final class ScriptRunner implements Runnable
{
    /**
     * Each entry's text up to '(' is the global name the script calls and the branch selected in
     * Function.call; the rest is only returned by _getImplementedActionDefinitions.
     */
    private static final String[] DEFINITIONS =
        { "exit()", "flash(text)", "local(name)", "setLocal(name, value)", "wait(ms)" };
    /** Libraries are the .js files in this folder. */
    private static final File LIB_DIR = new File(Environment.getExternalStorageDirectory(), "js");

    /**
     * Absolute wall-clock time fixed in the constructor, so the limit counts from construction
     * rather than from the thread's start.
     */
    private final long deadline;
    private final boolean waitForExit;
    private final String script, libs;
    private final Bundle vars;
    private final ScriptRunListener listener;
    private final Thread thread;
    /**
     * stopped is set by _stop from outside the script thread while check reads it on that thread,
     * hence volatile.
     */
    private volatile boolean stopped, exited;

    /**
     * Extends Error rather than Exception, so run's catch (Exception) does not take it and catch
     * (Stop) decides between a normal exit and a failure.
     */
    private static final class Stop extends Error
    {
        Stop(String why)
        {
            super(why);
        }
    }

    private ScriptRunner(int timeoutMs, int priority, boolean waitForExit, String script, String libs,
        Bundle vars, ScriptRunListener listener)
    {
        this.deadline = System.currentTimeMillis() + timeoutMs;
        this.waitForExit = waitForExit;
        this.script = script;
        this.libs = libs == null ? "" : libs;
        this.vars = vars;
        this.listener = listener;
        thread = new Thread(this, "ScriptRunner");
        // Clamps the priority into 1..10, since setPriority rejects values outside that range: 0
        // runs at 1 and 15 at 10.
        thread.setPriority(Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, priority)));
        // A daemon thread, so a run still in progress does not keep the JVM alive.
        thread.setDaemon(true);
    }

    /**
     * Starts a run that may take at most timeoutMs, on a thread of the given priority (1-10).
     * The run ends when the script returns, or with waitForExit (arg 2 of code 129) when it
     * calls exit() or the time is up. Returns null when there is no script.
     */
    static ScriptRunner runPureScript(android.content.Context ctx, int timeoutMs, int priority,
        boolean waitForExit, String script, String libs, Bundle vars, ScriptRunListener listener)
    {
        // A null context or a blank script starts nothing; ctx is not used otherwise.
        if (ctx == null || script == null || script.trim().length() == 0)
            return null;
        ScriptRunner r = new ScriptRunner(timeoutMs, priority, waitForExit, script, libs, vars, listener);
        // The thread is started only after the constructor has finished, so run sees every final
        // field set.
        r.thread.start();
        return r;
    }

    /** The functions a script can call, as they are written. */
    static String[] _getImplementedActionDefinitions()
    {
        return DEFINITIONS.clone();
    }

    /** Paths of the library files there are, sorted; none when the folder is missing. */
    static String[] getLibraryLabels()
    {
        List<String> paths = new ArrayList<>();
        // listFiles gives null when the folder is missing or unreadable; only plain files ending
        // in .js are kept.
        File[] files = LIB_DIR.listFiles();
        if (files != null)
            for (File f : files)
                if (f.isFile() && f.getName().endsWith(".js"))
                    paths.add(f.getAbsolutePath());
        String[] out = paths.toArray(new String[0]);
        Arrays.sort(out);
        return out;
    }

    /** Stops the run; nothing more is reported. */
    void _stop()
    {
        stopped = true;
        // The interrupt wakes a sleeping pause at once; a running script ends at its next
        // instruction check.
        thread.interrupt();
    }

    private void check()
    {
        // The message matters only for FAILED reports; run recognises an exit by the exited flag,
        // not by this text.
        if (stopped || exited)
            throw new Stop("stopped");
        if (System.currentTimeMillis() > deadline)
            throw new Stop("timeout");
    }

    private void report(int what, int line, Object obj)
    {
        // Once stopped is set nothing is sent, so after _stop the listener gets neither DONE nor
        // FAILED.
        if (!stopped && listener != null)
            listener.obtainMessage(what, line, 0, obj).sendToTarget();
    }

    @Override
    public void run()
    {
        ContextFactory factory = new ContextFactory()
        {
            @Override
            protected org.mozilla.javascript.Context makeContext()
            {
                org.mozilla.javascript.Context cx = super.makeContext();
                // Level -1 selects Rhino's interpreter, where instruction counting works.
                cx.setOptimizationLevel(-1);
                // check then runs after about every 10000 interpreted instructions, so even a
                // script in a tight loop ends at its deadline or on _stop.
                cx.setInstructionObserverThreshold(10000);
                return cx;
            }

            @Override
            protected void observeInstructionCount(org.mozilla.javascript.Context cx, int count)
            {
                check();
            }
        };
        org.mozilla.javascript.Context cx = factory.enterContext();
        try
        {
            // initSafeStandardObjects gives the standard JavaScript objects without the Java
            // package objects; the script sees only those plus what is added below.
            ScriptableObject scope = cx.initSafeStandardObjects();
            if (vars != null)
                for (String key : vars.keySet())
                    ScriptableObject.putProperty(scope, key.startsWith("%") ? key.substring(1) : key,
                        String.valueOf(vars.get(key)));
            for (String d : DEFINITIONS)
                ScriptableObject.putProperty(scope, d.substring(0, d.indexOf('(')), new Function(d));
            // Each line of libs is one file path, read as UTF-8 and evaluated in the same scope
            // before the script, so its globals are visible to the script. A file that cannot be
            // read ends the run as FAILED through the Exception catch.
            for (String lib : libs.split("\n"))
                if (lib.trim().length() > 0)
                    cx.evaluateString(scope, new String(Files.readAllBytes(new File(lib.trim()).toPath()),
                        StandardCharsets.UTF_8), lib.trim(), 1, null);
            // The result is the value of the script's last evaluated statement.
            Object result = cx.evaluateString(scope, script, "script", 1, null);
            // With waitForExit the thread keeps waiting after the script returns; pause's checks
            // end the wait with a Stop at the deadline or after _stop.
            while (waitForExit && !exited)
                pause(100);
            // Undefined and null results send no text, so the listener shows nothing for them;
            // other values are converted by Rhino's toString.
            report(ScriptRunListener.DONE, 0, result == null || result instanceof Undefined ? null
                : org.mozilla.javascript.Context.toString(result));
        }
        catch (Stop s)
        {
            // exit() sets exited before throwing, so it ends up here as a plain DONE without a
            // result. A timeout or _stop reports FAILED with the Stop's message, though after
            // _stop report sends nothing.
            if (exited)
                report(ScriptRunListener.DONE, 0, null);
            else
                report(ScriptRunListener.FAILED, 0, s.getMessage());
        }
        catch (RhinoException e)
        {
            // Rhino errors carry their source line, which becomes arg1 for the listener's cursor
            // placement.
            report(ScriptRunListener.FAILED, e.lineNumber(), e.details());
        }
        catch (Exception e)
        {
            report(ScriptRunListener.FAILED, 0, e.toString());
        }
        finally
        {
            // Pairs with enterContext above, releasing the context bound to this thread whatever
            // the outcome.
            org.mozilla.javascript.Context.exit();
        }
    }

    private void pause(long ms)
    {
        check();
        try
        {
            // The sleep is cut to the time left and never goes below 0: wait(5000) with 300 ms to
            // the deadline sleeps 300 ms, and the check after it throws a timeout.
            Thread.sleep(Math.max(0, Math.min(ms, deadline - System.currentTimeMillis())));
        }
        catch (InterruptedException e)
        {
            // An interrupt from _stop has already set stopped, so this check throws Stop.
            check();
        }
        check();
    }

    /** One of the functions in DEFINITIONS. */
    private final class Function extends BaseFunction
    {
        private final String name;

        Function(String definition)
        {
            name = definition.substring(0, definition.indexOf('('));
        }

        @Override
        public Object call(org.mozilla.javascript.Context cx, Scriptable scope, Scriptable thisObj, Object[] args)
        {
            // The first argument as text, or empty when there is none. local and setLocal add a
            // leading % when it is missing, so local("x") and local("%x") read the same variable.
            String a0 = args.length > 0 ? org.mozilla.javascript.Context.toString(args[0]) : "";
            switch (name)
            {
                case "exit":
                    // exited is set before the throw so that run reports a normal end.
                    exited = true;
                    throw new Stop("exit");
                case "flash":
                    report(ScriptRunListener.FLASH, 0, a0);
                    break;
                case "local":
                    String v = vars == null ? null : vars.getString(a0.startsWith("%") ? a0 : "%" + a0);
                    // A missing variable gives undefined rather than null.
                    return v == null ? Undefined.instance : v;
                case "setLocal":
                    if (vars != null)
                        vars.putString(a0.startsWith("%") ? a0 : "%" + a0,
                            args.length > 1 ? org.mozilla.javascript.Context.toString(args[1]) : "");
                    break;
                default:
                    // wait is the only other name. Its argument becomes a count of ms, 0 when
                    // missing, and a NaN or negative value gives no real sleep.
                    pause((long) org.mozilla.javascript.Context.toNumber(args.length > 0 ? args[0] : 0));
                    break;
            }
            return Undefined.instance;
        }
    }
}
