/*
 * Handles the pick from an app's activity list in AppSelect, with the list position given as the
 * message's arg1. It records the package, activity class and label in AppSelect's selection, then
 * either returns the result and closes the screen in pick mode or redraws the grid.
 */
package net.ixletro.android.tasker;

import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * AppSelect's assist long press: selects the activity picked from the package's list. The
 * activity's own label (the subtitle) is used when it has one, else the app label. Pick mode
 * returns at once; otherwise the grid is redrawn.
 */
final class ActivityChoiceListener extends Handler
{
    private final AppSelect select;
    private final List<ResolveInfo> activities;
    private final String label;
    private final String[] subtitles;
    private final String packageName;

    ActivityChoiceListener(AppSelect select, List<ResolveInfo> activities, String label, String[] subtitles,
                           String[] names, String packageName)
    {
        // Bound to the main looper, so handleMessage runs on the UI thread where AppSelect's views
        // may be touched.
        super(Looper.getMainLooper());
        this.select = select;
        this.activities = activities;
        this.label = label;
        this.subtitles = subtitles;
        this.packageName = packageName;
    }

    @Override
    public void handleMessage(Message m)
    {
        // With no selection to fill, the pick is ignored.
        if (select.selection == null)
            return;
        // arg1 indexes activities and subtitles alike, so both lists must be in the same order and
        // at least as long as any index sent.
        int i = m.arg1;
        select.selection.select(packageName, activities.get(i).activityInfo.name,
                subtitles[i].length() > 0 ? subtitles[i] : label);
        // In pick mode the choice is returned to the caller at once and the screen closed;
        // otherwise the grid is redrawn to show the new selection.
        if (select.pickMode)
        {
            select.returnResult();
            select.finish();
        }
        else if (select.gridView != null && select.gridView.getAdapter() != null)
            ((BaseAdapter) select.gridView.getAdapter()).notifyDataSetChanged();
    }
}
