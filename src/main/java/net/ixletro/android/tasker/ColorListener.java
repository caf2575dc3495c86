/*
 * Main-looper handler that ColorPicker's OK reports to; it writes into editTexts at edit.index,
 * and an index of -1 (no arg being edited) drops the message.
 */
package net.ixletro.android.tasker;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The colour chosen in the ColorPicker (what 0, arg1 = ARGB) is written into the arg being
 * edited as "#AARRGGBB".
 */
final class ColorListener extends Handler
{
    private final ActionEdit edit;

    ColorListener(ActionEdit edit)
    {
        super(Looper.getMainLooper());
        this.edit = edit;
    }

    @Override
    public void handleMessage(Message msg)
    {
        // %08X prints the int as eight unsigned hex digits, so opaque green 0xFF00FF00, a negative
        // int, becomes "#FF00FF00".
        if (msg.what == 0 && edit.index != -1)
            AppUtil.setEditText(edit.editTexts[edit.index], String.format("#%08X", msg.arg1));
    }
}
