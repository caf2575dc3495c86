/*
 * Cancel listener for EventEdit's event chooser: after a cancel it makes the editor's hidden
 * content visible again, and finishes the editor when taskEvent is still null, so an editor opened
 * only to choose a new event does not stay open with nothing in it.
 */
package net.ixletro.android.tasker;

import android.content.DialogInterface;
import android.view.View;

/** On EventDialog's cancel shows the editor again, or leaves it when no event was ever chosen. */
public class CancelHandler implements DialogInterface.OnCancelListener
{
    private final EventEdit edit;
    private final View content;

    CancelHandler(EventEdit edit, View content)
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
        if (edit.taskEvent == null)
            edit.finish();
    }
}
