/*
 * While a touch on the list lasts, this listener keeps the enclosing scroller from intercepting
 * it. The scroller gets the touch back on up or cancel.
 */
package net.ixletro.android.tasker;

import android.view.MotionEvent;
import android.view.View;

/** On the list builder: while a touch on the list lasts, the content scroller does not take it over. */
final class TouchListener implements View.OnTouchListener
{
    private final ActionEdit edit;

    TouchListener(ActionEdit edit)
    {
        this.edit = edit;
    }

    @Override
    public boolean onTouch(View v, MotionEvent e)
    {
        MyScrollView s = edit.contentScroller;
        int a = e.getActionMasked();
        if (s != null && s.nesting)
            s.requestDisallowInterceptTouchEvent(a != MotionEvent.ACTION_UP && a != MotionEvent.ACTION_CANCEL);
        // Returning false leaves every event to the list's own handling.
        return false;
    }
}
