/*
 * Click handler bound at construction to one condition row's op button and rhs text. On every
 * click it passes them to the editor's showDialogForButton, whichever view was clicked.
 */
package net.ixletro.android.tasker;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/** Opens the compare op dialog for a condition row's op button. */
final class OpButtonClickListener implements View.OnClickListener
{
    private final HasArgsEdit edit;
    private final Button op;
    private final TextView rhs;

    /** The row is the condition the button belongs to; the dialog needs only its op and rhs. */
    OpButtonClickListener(HasArgsEdit edit, View row, Button op, TextView rhs)
    {
        this.edit = edit;
        this.op = op;
        this.rhs = rhs;
    }

    @Override
    public void onClick(View v)
    {
        edit.showDialogForButton(op, rhs);
    }
}
