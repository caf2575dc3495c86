/*
 * Cancel handler for the condition chooser. It unhides the editor content, then closes the editor
 * when it still has no action.
 */
package net.ixletro.android.tasker;

import android.content.DialogInterface;
import android.view.View;

/** On ConditionPopup's cancel shows the editor again, or leaves it when no state was ever chosen. */
public class PopupCancelListener implements DialogInterface.OnCancelListener
{
    private final StateEdit edit;
    private final View content;

    PopupCancelListener(StateEdit edit, View content)
    {
        this.edit = edit;
        this.content = content;
    }

    @Override
    public void onCancel(DialogInterface di)
    {
        if (edit.isDestroyed()) // the editor was rotated away while the chooser was open
            return;
        content.setVisibility(View.VISIBLE);
        // A null action means no state was ever picked, so the editor has nothing to show.
        if (edit.action == null)
            edit.finish();
    }
}
