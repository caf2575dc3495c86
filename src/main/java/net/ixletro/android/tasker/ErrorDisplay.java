/*
 * Keeps an error id and its arguments from construction until show hands both to AppUtil.showError
 * with the caller's context; it can be shown more than once.
 */
package net.ixletro.android.tasker;

import android.content.Context;

/** A numbered error found by a check, shown later by the screen that asked. */
public final class ErrorDisplay
{
    private final int id;
    private final Object[] args;

    public ErrorDisplay(int id, Object... args)
    {
        this.id = id;
        this.args = args;
    }

    /** Shows the error; false, like AppUtil.showError. */
    public boolean show(Context ctx)
    {
        return AppUtil.showError(ctx, id, args);
    }
}
