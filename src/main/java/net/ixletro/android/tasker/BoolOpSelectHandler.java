/*
 * Main-thread handler that pairs a bool op dialog with the button it was opened for.
 */
package net.ixletro.android.tasker;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Button;

/** Takes the bool op picked in dialog 532 (index = BoolOp ordinal) and re-places the bool buttons. */
final class BoolOpSelectHandler extends Handler
{
    private final HasArgsEdit edit;
    private final Button button;

    BoolOpSelectHandler(HasArgsEdit edit, Button button)
    {
        super(Looper.getMainLooper());
        this.edit = edit;
        this.button = button;
    }

    @Override
    public void handleMessage(Message m)
    {
        // arg1 carries the picked index; the button's text changes before the buttons are placed
        // again.
        edit.setButtonTextFromIndex(button, m.arg1);
        edit.refreshConditionButtons();
    }
}
