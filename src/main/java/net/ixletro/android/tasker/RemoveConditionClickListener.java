/*
 * Click handler that remembers one condition row and asks HasArgsEdit.removeCondition to take it
 * out of its editor; the clicked view itself is not used.
 */
package net.ixletro.android.tasker;

import android.view.View;
import android.view.ViewGroup;

/** Removes its condition row (and one neighbouring bool) from the condition list. */
final class RemoveConditionClickListener implements View.OnClickListener
{
    private final HasArgsEdit edit;
    private final ViewGroup row;

    RemoveConditionClickListener(HasArgsEdit edit, ViewGroup row)
    {
        this.edit = edit;
        this.row = row;
    }

    @Override
    public void onClick(View v)
    {
        HasArgsEdit.removeCondition(edit, row);
    }
}
