/*
 * Wraps an AlertDialog.Builder: create sets the title, message and buttons with this object as
 * every button's listener, show displays the dialog, and onClick forwards the pressed button to
 * the Handler.
 */
package net.ixletro.android.tasker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;

/**
 * A message dialog with up to three buttons. A click sends the callback a Message whose what is
 * DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL.
 */
public final class DialogBuilder implements DialogInterface.OnClickListener
{
    private final AlertDialog.Builder builder;
    private final Handler callback;

    private DialogBuilder(Activity a, Handler cb)
    {
        builder = new AlertDialog.Builder(a);
        callback = cb;
    }

    /**
     * Ids of -1 leave out the title or a button. noteId (when above 0) is a text shown under the
     * message.
     */
    public static DialogBuilder create(Activity a, Handler cb, int titleId, String msg, int positiveId,
            int negativeId, int neutralId, int noteId)
    {
        DialogBuilder d = new DialogBuilder(a, cb);
        // -1 is the only value that leaves out the title or a button, while the note needs a value
        // above 0, so 0 also means no note.
        if (titleId != -1)
            d.builder.setTitle(StringLoader.getString(a, titleId));
        // With a note, the message is msg, a blank line, then the note text.
        d.builder.setMessage(noteId > 0 ? msg + "\n\n" + StringLoader.getString(a, noteId) : msg);
        if (positiveId != -1)
            d.builder.setPositiveButton(StringLoader.getString(a, positiveId), d);
        if (negativeId != -1)
            d.builder.setNegativeButton(StringLoader.getString(a, negativeId), d);
        if (neutralId != -1)
            d.builder.setNeutralButton(StringLoader.getString(a, neutralId), d);
        return d;
    }

    public AlertDialog show(Activity a)
    {
        return builder.show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Without a callback a click only closes the dialog, as AlertDialog does for its buttons.
        if (callback != null)
            callback.sendEmptyMessage(which);
    }
}
