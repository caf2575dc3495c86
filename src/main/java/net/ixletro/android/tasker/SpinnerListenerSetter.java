/*
 * A Runnable that attaches one selection listener to the first count spinners of a HasArgsEdit. It
 * reads edit.spinners when it runs, not when it is built, so it sees the array as it is at that
 * time.
 */
package net.ixletro.android.tasker;

import android.widget.AdapterView;

/** Posted on spinner 0: attaches the listener to spinners 0..n-1 after the queued selections ran. */
final class SpinnerListenerSetter implements Runnable
{
    private final HasArgsEdit edit;
    /**
     * How many leading entries of edit.spinners get the listener; it must not be more than the
     * array's length.
     */
    private final int count;
    private final AdapterView.OnItemSelectedListener listener;

    SpinnerListenerSetter(HasArgsEdit edit, int count, AdapterView.OnItemSelectedListener listener)
    {
        this.edit = edit;
        this.count = count;
        this.listener = listener;
    }

    @Override
    public void run()
    {
        // spinners is null once the screen is destroyed
        for (int i = 0; edit.spinners != null && i < count; i++)
            if (edit.spinners[i] != null)
                edit.spinners[i].setOnItemSelectedListener(listener);
    }
}
