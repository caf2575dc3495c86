/*
 * Main-looper handler that StateEdit's choosers send their pick to; m.obj holds the picked text,
 * and edit.index selects which of editTexts receives it.
 */
package net.ixletro.android.tasker;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Writes a picked calendar title (list 1669), location (234) or calendar (1870) into StateEdit's
 * pending row. A calendar is added to the row's "/"-separated spec; the others replace the text.
 */
public class CellPickListener extends Handler
{
    private final StateEdit edit;
    private final int refId;

    CellPickListener(StateEdit edit, int refId)
    {
        super(Looper.getMainLooper());
        this.edit = edit;
        this.refId = refId;
    }

    @Override
    public void handleMessage(Message m)
    {
        String old = edit.editTexts[edit.index].getText().toString().trim();
        // For 1870, an old text "A" and a pick "B" give "A/B"; when the old text is empty or
        // blank, the pick alone is written.
        edit.editTexts[edit.index].setText(refId == 1870 && old.length() > 0 ? old + "/" + m.obj : (String) m.obj);
    }
}
