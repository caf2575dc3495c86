/*
 * Sets no content: onCreate logs the running class's simple name, so the desk subclass logs
 * "DockActivityDesk started", then finishes at once.
 */
package net.ixletro.android.tasker;

import android.app.Activity;
import android.os.Bundle;

/**
 * The app's car dock home activity: entering the dock is seen by the monitor, so there is nothing
 * to show; it logs and finishes. AppSelect leaves it out of the app list.
 */
public class DockActivityCar extends Activity
{
    @Override
    public void onCreate(Bundle saved)
    {
        super.onCreate(saved);
        Log.debug("Dock", getClass().getSimpleName() + " started");
        finish();
    }
}
