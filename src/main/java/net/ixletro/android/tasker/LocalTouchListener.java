/*
 * Hides the soft keyboard and takes focus from the focused view when a touch goes down on a view
 * this listener is set on.
 */
package net.ixletro.android.tasker;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** A touch down hides the keyboard and clears the focused field; the touch itself goes on. */
final class LocalTouchListener implements View.OnTouchListener
{
    private final Activity activity;

    LocalTouchListener(Activity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent e)
    {
        View f = activity.getCurrentFocus();
        // Only ACTION_DOWN acts, so this runs once per gesture; with nothing focused nothing
        // happens.
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN && f != null)
        {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(f.getWindowToken(), 0);
            f.clearFocus();
        }
        // Returning false leaves the event unconsumed, so the touched view still handles it as
        // usual.
        return false;
    }
}
