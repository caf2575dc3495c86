/*
 * Main-looper handler that gets the picked op as its ordinal in arg1, puts it on the condition's
 * op button through HasArgsEdit.setButtonOp, and shows or hides the right-side view to match.
 */
package net.ixletro.android.tasker;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/** Takes the compare op picked in dialog 532; a unary op hides (but keeps the space of) the rhs. */
final class CompareOpSelectHandler extends Handler
{
    private final HasArgsEdit edit;
    private final Button button;
    private final TextView rhs;

    CompareOpSelectHandler(HasArgsEdit edit, Button button, TextView rhs)
    {
        super(Looper.getMainLooper());
        this.edit = edit;
        this.button = button;
        this.rhs = rhs;
    }

    @Override
    public void handleMessage(Message m)
    {
        CompareOp op = CompareOp.values()[m.arg1];
        edit.setButtonOp(button, op);
        // INVISIBLE rather than GONE keeps the row's layout from shifting when the op changes.
        rhs.setVisibility(CompareOpUtils.isUnary(op) ? View.INVISIBLE : View.VISIBLE);
    }
}
