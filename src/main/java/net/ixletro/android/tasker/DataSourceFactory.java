/*
 * Returns the TaskSource subtype wherever a DataSource is asked for, built anew on every call.
 */
package net.ixletro.android.tasker;

import android.content.Context;

/** Gives the editors a fresh view of the app's store (so each call sees the files as they are now). */
final class DataSourceFactory
{
    private DataSourceFactory() {}

    static DataSource create(Context ctx)
    {
        return new TaskSource(ctx);
    }
}
