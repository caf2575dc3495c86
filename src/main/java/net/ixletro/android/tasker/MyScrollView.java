/*
 * A ScrollView whose only extra state is the nesting flag, set through setNestingWorkaround and
 * read by other classes of the package; both constructors pass straight through to ScrollView.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** A ScrollView that can hold a scrolling list: with the workaround on, the list keeps its touches. */
public class MyScrollView extends ScrollView
{
    /** Read by TouchListener, which stops this view intercepting the list's touches. */
    boolean nesting;

    public MyScrollView(Context context)
    {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setNestingWorkaround(boolean on)
    {
        nesting = on;
    }
}
