/*
 * Tracks whether the system has this accessibility service connected, in a static flag that
 * onServiceConnected sets and onUnbind clears. The event and interrupt callbacks do nothing here.
 */
package net.ixletro.android.tasker;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

/**
 * The app's accessibility service. isRunning tells whether the system has it connected; the
 * events themselves are for the monitor engine, which is not part of these sources.
 */
public class MyAccessibilityService extends AccessibilityService
{
    /**
     * Volatile, so a read on another thread sees the latest write. It is false until the first
     * connection and again after an unbind.
     */
    private static volatile boolean running;

    static boolean isRunning()
    {
        return running;
    }

    @Override
    protected void onServiceConnected()
    {
        running = true;
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        running = false;
        return super.onUnbind(intent);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event)
    {
    }

    @Override
    public void onInterrupt()
    {
    }
}
