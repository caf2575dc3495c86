/*
 * Called when the action chooser closes; it clears the editor's reference to that chooser and
 * passes its pick on.
 */
package net.ixletro.android.tasker;

import android.content.DialogInterface;

/**
 * Hands the action dialog's pick (or -1 when nothing was picked) back to the editor.
 */
final class DismissListener implements DialogInterface.OnDismissListener
{
    private final ActionEdit edit;
    private final ActionDialog dialog;

    DismissListener(ActionEdit edit, ActionDialog dialog)
    {
        this.edit = edit;
        this.dialog = dialog;
    }

    @Override
    public void onDismiss(DialogInterface d)
    {
        if (edit.isDestroyed()) // the editor was rotated away while the chooser was open
            return;
        // The reference is cleared only while it still points at this chooser, so a chooser opened
        // since then stays recorded.
        if (edit.dialog == dialog)
            edit.dialog = null;
        ActionEdit.onActionPicked(edit, dialog.getPickedCode());
    }
}
