/*
 * Receives on the main thread the name chosen in a scene or element picker and maps a built-in
 * scene's label back to its name. It then stores the name in ActionEdit's action and redraws that
 * arg and the rows that depend on it.
 */
package net.ixletro.android.tasker;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A scene name (title 1771) or scene element name (title 723) picked for an arg. A built-in
 * scene's label is turned back into its name. The value goes into the action first, because the
 * redraw takes the arg from there.
 */
final class ArgChooserListener extends Handler
{
    private final ActionEdit edit;
    private final int arg;
    private final int titleId;

    ArgChooserListener(ActionEdit edit, int arg, int titleId)
    {
        super(Looper.getMainLooper());
        this.edit = edit;
        this.arg = arg;
        this.titleId = titleId;
    }

    @Override
    public void handleMessage(Message msg)
    {
        if (msg.what != 0 || msg.obj == null || edit.action == null)
            return;
        String name = msg.obj.toString();
        // Only the scene title compares labels: each built-in name whose label equals the pick
        // replaces it, and when several match, the last one wins.
        if (titleId != 723)
            for (String n : ActionArgs.getBuiltinSceneNames(edit.action.getCode(), arg))
                if (n != null && name.equals(ActionLabels.getLabel(edit, n)))
                    name = n;
        edit.action.setStringArg(arg, name);
        edit.updateUi(arg);
        edit.refreshDependentRows();
    }
}
