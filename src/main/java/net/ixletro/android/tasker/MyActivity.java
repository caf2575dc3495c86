/*
 * Every screen that extends this class gets the orientation and status bar settings applied right
 * after the platform's own onCreate has run.
 */
package net.ixletro.android.tasker;

import android.app.Activity;
import android.os.Bundle;

/** Base of the app's screens: applies the UI orientation and status bar settings. */
public class MyActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Settings.applyOrientation(this);
        Settings.applyHideStatusBar(this);
    }
}
