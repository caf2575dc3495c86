/*
 * Takes picker results on the main thread. A message with what 0 has its obj name turned into a
 * code (-1 if unknown) and passed to ActionEdit.onActionPicked, but only while the editor's index
 * is not -1.
 */
package net.ixletro.android.tasker;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * An action name picked for code 347 is written into the arg the editor is filling (its index).
 */
final class ActionAvailListener extends Handler
{
    private final ActionEdit edit;

    ActionAvailListener(ActionEdit edit)
    {
        super(Looper.getMainLooper());
        this.edit = edit;
    }

    @Override
    public void handleMessage(Message msg)
    {
        if (msg.what == 0 && msg.obj != null && edit.index != -1)
            ActionEdit.onActionPicked(edit, ActionArgs.getCodeForName(msg.obj.toString()));
    }
}
