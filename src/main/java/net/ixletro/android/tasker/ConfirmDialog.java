/*
 * Builds its item list by reflection over R.drawable each time the dialog is created, then lets
 * ListDialog make the dialog from those items.
 */
package net.ixletro.android.tasker;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Confirms a notification icon: lists the app's drawables named "icon_..." with their images.
 * A pick sends the callback what 0 and obj the drawable's name, as ListDialog does.
 */
public class ConfirmDialog extends ListDialog
{
    public static ConfirmDialog newInstance(Handler cb)
    {
        ConfirmDialog d = new ConfirmDialog();
        d.handler = cb;
        d.setArguments(new Bundle());
        return d;
    }

    @Override
    public Dialog onCreateDialog(Bundle state)
    {
        List<String> names = new ArrayList<String>();
        List<Integer> ids = new ArrayList<Integer>();
        // getFields returns fields in no fixed order, so the order of the listed icons is not
        // guaranteed.
        for (Field f : R.drawable.class.getFields())
            if (f.getName().startsWith("icon_"))
                try
                {
                    // The id is read before the name is added, so a field that can't be read adds
                    // to neither list and the two lists stay aligned by index.
                    ids.add(f.getInt(null));
                    names.add(f.getName());
                }
                catch (IllegalAccessException e)
                {
                    Log.warnException("ConfirmDialog", f.getName(), e);
                }
        setIconItems(getActivity().getResources(), names, ids);
        return super.onCreateDialog(state);
    }
}
