/*
 * Only afterTextChanged does anything, so each edit of any size sets the flag once.
 */
package net.ixletro.android.tasker;

import android.text.Editable;
import android.text.TextWatcher;

/** Watches a monitor-tab field: any edit marks the monitor settings changed (Settings' static mask). */
public class EditWatcher implements TextWatcher
{
    EditWatcher(Settings settings)
    {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        // The call is static, so it needs no Settings instance.
        Settings.flagMonitorChange(0);
    }
}
