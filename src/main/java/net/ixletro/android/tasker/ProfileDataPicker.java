/*
 * CollectionPickListener for profiles that also writes the pick into the action, then redraws the
 * dependent rows after the base class has handled the message.
 */
package net.ixletro.android.tasker;

import android.os.Message;

/**
 * A profile picked for code 552 becomes the arg's text; rows that depend on it are redrawn.
 */
final class ProfileDataPicker extends CollectionPickListener
{
    ProfileDataPicker(ActionEdit edit, int arg)
    {
        super(edit, arg);
    }

    @Override
    public void handleMessage(Message msg)
    {
        // The redraw takes the arg from the action, so the pick goes there first.
        if (msg.what == 0 && msg.obj != null && edit.action != null)
            edit.action.setStringArg(arg, msg.obj.toString());
        super.handleMessage(msg);
        // The dependent rows are redrawn for every message, whether or not it carried a pick.
        edit.refreshDependentRows();
    }
}
