/*
 * Click listener that remembers which bool button it belongs to and hands that button, with its
 * HasArgsEdit, to the shared bool op dialog.
 */
package net.ixletro.android.tasker;

import android.view.View;
import android.widget.Button;

/** Opens the bool op dialog for the bool button between two conditions. */
final class BoolButtonClickListener implements View.OnClickListener
{
    private final HasArgsEdit edit;
    private final Button button;

    BoolButtonClickListener(HasArgsEdit edit, Button button)
    {
        this.edit = edit;
        this.button = button;
    }

    @Override
    public void onClick(View v)
    {
        HasArgsEdit.showBoolOpDialog(edit, button);
    }
}
