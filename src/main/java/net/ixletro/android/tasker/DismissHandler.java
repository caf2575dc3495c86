/*
 * Reads the chooser's pick only once the chooser is dismissed, and makes the editor's content
 * visible again only when EventEdit accepts that code.
 */
package net.ixletro.android.tasker;

import android.content.DialogInterface;
import android.view.View;

/** On EventDialog's dismiss hands its pick to EventEdit.selectEventCode and shows the editor again. */
public class DismissHandler implements DialogInterface.OnDismissListener
{
    private final EventEdit edit;
    private final EventDialog dialog;
    private final View content;

    DismissHandler(EventEdit edit, EventDialog dialog, View content)
    {
        this.edit = edit;
        this.dialog = dialog;
        this.content = content;
    }

    @Override
    public void onDismiss(DialogInterface di)
    {
        if (edit.isDestroyed()) // the editor was rotated away while the chooser was open
            return;
        // When selectEventCode returns false, the content's visibility is left as it is.
        if (EventEdit.selectEventCode(edit, dialog.getPickedCode()))
            content.setVisibility(View.VISIBLE);
    }
}
