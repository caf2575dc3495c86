/*
 * Click handler for one custom notification task slot: passes the clicked button and that slot's
 * task field to Settings.showTaskPicker.
 */
package net.ixletro.android.tasker;

import android.view.View;

/** The choose button of custom notification task slot 0..2: opens the task menu at the button. */
public class RowClickListener implements View.OnClickListener
{
    private final Settings settings;
    private final int slot;

    RowClickListener(Settings settings, int slot)
    {
        this.settings = settings;
        this.slot = slot;
    }

    @Override
    public void onClick(View v)
    {
        // slot indexes customNotTaskEdits, so it must lie within that array.
        Settings.showTaskPicker(settings, v, settings.customNotTaskEdits[slot]);
    }
}
