/*
 * Main-looper handler that keeps one arg index and writes list picks into ActionEdit's editTexts
 * at that index.
 */
package net.ixletro.android.tasker;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A list pick (what 0, obj = the label) becomes the text of one arg, whose problem state is then
 * re-checked. The other arg choosers share this.
 */
class CollectionPickListener extends Handler
{
    final ActionEdit edit;
    final int arg;

    CollectionPickListener(ActionEdit edit, int arg)
    {
        super(Looper.getMainLooper());
        this.edit = edit;
        this.arg = arg;
    }

    @Override
    public void handleMessage(Message msg)
    {
        // A message with another what, with a null obj, or arriving while the editor has no action
        // is ignored.
        if (msg.what == 0 && msg.obj != null && edit.action != null)
        {
            AppUtil.setEditText(edit.editTexts[arg], msg.obj.toString());
            edit.refreshArgIfChanged(arg);
        }
    }
}
