/*
 * Handles a voice pick on the main looper. A "what 0" message with text stores its position (arg1)
 * in the shared ActionEdit.ttsVoiceIndex and writes the text into the field being edited.
 */
package net.ixletro.android.tasker;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A voice picked from the engine's list fills the arg being edited and is remembered by position.
 */
final class TtsVoiceListener extends Handler
{
    private final ActionEdit edit;

    TtsVoiceListener(ActionEdit edit)
    {
        super(Looper.getMainLooper());
        this.edit = edit;
    }

    @Override
    public void handleMessage(Message msg)
    {
        // An index of -1 means no arg is being edited, so the pick is dropped without changing the
        // stored position.
        if (msg.what == 0 && msg.obj != null && edit.index != -1)
        {
            ActionEdit.ttsVoiceIndex = msg.arg1;
            AppUtil.setEditText(edit.editTexts[edit.index], msg.obj.toString());
        }
    }
}
