/*
 * Dismiss handler for the condition chooser: it passes the popup's picked code to
 * StateEdit.onStateChosen, then unhides the editor content.
 */
package net.ixletro.android.tasker;

import android.content.DialogInterface;
import android.view.View;

/** On ConditionPopup's dismiss hands its pick to StateEdit.onStateChosen and shows the editor again. */
public class PopupDismissListener implements DialogInterface.OnDismissListener
{
    private final StateEdit edit;
    private final View content;
    private final ConditionPopup popup;

    PopupDismissListener(StateEdit edit, View content, ConditionPopup popup)
    {
        this.edit = edit;
        this.content = content;
        this.popup = popup;
    }

    @Override
    public void onDismiss(DialogInterface di)
    {
        if (edit.isDestroyed()) // the editor was rotated away while the chooser was open
            return;
        // The pick is handed over before the content is shown, so the editor becomes visible
        // already holding the chosen state.
        StateEdit.onStateChosen(edit, popup.getPickedCode());
        content.setVisibility(View.VISIBLE);
    }
}
