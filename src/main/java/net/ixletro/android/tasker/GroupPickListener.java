/*
 * Runs on the main looper. It turns a picked row of ActionEdit.ttsEngines into an explicit
 * CHECK_TTS_DATA request to that engine's own activity, and records the engine's package on the
 * editor first.
 */
package net.ixletro.android.tasker;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A TTS engine picked from ActionEdit.ttsEngines is asked for its voice data; the answer comes
 * back to the editor on request 50.
 */
final class GroupPickListener extends Handler
{
    private final ActionEdit edit;

    GroupPickListener(ActionEdit edit)
    {
        super(Looper.getMainLooper());
        this.edit = edit;
    }

    @Override
    public void handleMessage(Message msg)
    {
        // Only what 0 is handled, and arg1 must be a valid index into a non-null engine list;
        // anything else is dropped.
        if (msg.what != 0 || ActionEdit.ttsEngines == null || msg.arg1 < 0 || msg.arg1 >= ActionEdit.ttsEngines.size())
            return;
        ResolveInfo ri = (ResolveInfo) ActionEdit.ttsEngines.get(msg.arg1);
        // The package is set before the activity starts, so the editor already holds it when the
        // answer on RC_TTS_ENGINE arrives.
        edit.ttsEnginePackage = ri.activityInfo.packageName;
        Intent check = new Intent("android.speech.tts.engine.CHECK_TTS_DATA")
            .setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
        edit.startActivitySafely(check, ActionEdit.RC_TTS_ENGINE);
    }
}
