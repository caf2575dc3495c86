/*
 * Check-box listener for ActionEdit that ties the visibility of labelEdit to the state of the box.
 */
package net.ixletro.android.tasker;

import android.view.View;
import android.widget.CompoundButton;

/**
 * The label check box shows or hides the label text.
 */
final class CheckedListener implements CompoundButton.OnCheckedChangeListener
{
    private final ActionEdit edit;

    CheckedListener(ActionEdit edit)
    {
        this.edit = edit;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked)
    {
        edit.labelEdit.setVisibility(checked ? View.VISIBLE : View.GONE);
        // Focus moves to the label text only when it appears, so the user can type into it at
        // once.
        if (checked)
            edit.labelEdit.requestFocus();
    }
}
