/*
 * Handler on the main looper that takes a picked frequency as the message's text. It ignores
 * anything but what 0 with a value while an arg is being edited. It writes the text into that
 * arg's field only when it parses as an integer valid for the CPU in spinner 0.
 */
package net.ixletro.android.tasker;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A CPU frequency (code 915) picked for the arg being edited. Only frequencies of the CPU now
 * chosen in spinner 0 are taken, since that CPU may have changed while the list was open.
 */
final class ParamListener extends Handler
{
    private final ActionEdit edit;

    ParamListener(ActionEdit edit)
    {
        super(Looper.getMainLooper());
        this.edit = edit;
    }

    @Override
    public void handleMessage(Message msg)
    {
        // An index of -1 means no arg is being edited, so there is no field to write to.
        if (msg.what != 0 || msg.obj == null || edit.index == -1)
            return;
        String f = msg.obj.toString();
        // The text is written exactly as picked; the parsed number serves only for the check.
        Integer v = AppUtil.parseInteger(f);
        if (v != null && CpuHelper.isValidFrequency(edit.getSpinnerSelection(0), v.intValue()))
            AppUtil.setEditText(edit.editTexts[edit.index], f);
    }
}
