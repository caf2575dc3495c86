/*
 * Cancel listener for ActionEdit's action chooser: it does nothing once the editor is destroyed,
 * finishes it while action is null, and otherwise hands control back through
 * ActionEdit.onActionPicked.
 */
package net.ixletro.android.tasker;

import android.content.DialogInterface;

/**
 * A cancelled action dialog ends the editor when there is no action yet to edit; otherwise the
 * editor shows its content again.
 */
final class CancelListener implements DialogInterface.OnCancelListener
{
    private final ActionEdit edit;

    CancelListener(ActionEdit edit)
    {
        this.edit = edit;
    }

    @Override
    public void onCancel(DialogInterface d)
    {
        if (edit.isDestroyed()) // the editor was rotated away while the chooser was open
            return;
        if (edit.action == null)
            edit.finish();
        else
            ActionEdit.onActionPicked(edit, -1);
    }
}
