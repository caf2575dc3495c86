/*
 * Starts fades on the condition editor's rows and keeps one shared flag that tells whether one is
 * running. Callers check isRunning to avoid starting another, and the animation's listener must
 * call reset when it ends, since nothing else clears the flag.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/** Row fades of the condition editor; one runs at a time until its listener calls reset(). */
public final class Animations
{
    /**
     * Shared by every caller; it stays true after a started animation until reset is called.
     */
    private static boolean running;

    private Animations()
    {
    }

    /** Starts the animation on v; false when it can't (no view, unknown animation). */
    public static boolean start(Context ctx, View v, int animRes, long delay, long duration,
            Animation.AnimationListener listener)
    {
        if (v == null)
            return false;
        try
        {
            // Loading throws NotFoundException for an unknown animation id; that happens before
            // the flag is set, so a failed start leaves it unchanged.
            Animation a = AnimationUtils.loadAnimation(ctx, animRes);
            a.setStartOffset(delay);
            a.setDuration(duration);
            a.setAnimationListener(listener);
            // Set before startAnimation so that the flag is already true if the listener is called
            // back during the start.
            running = true;
            v.startAnimation(a);
            return true;
        }
        catch (Resources.NotFoundException e)
        {
            // The failure is only logged; the false result lets the caller carry on without the
            // animation.
            Log.warnException("Animations", "start", e);
            return false;
        }
    }

    public static boolean isRunning()
    {
        return running;
    }

    public static void reset()
    {
        running = false;
    }
}
