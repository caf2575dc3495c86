// Stand-in for the scene renderer, which draws a scene's elements as live widgets and is not part
// of these sources: here each element is laid out as a plain text box, named, at its place.
package net.ixletro.android.tasker;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/** Renders scene 0 (a Scene previews itself) into a MyRelativeLayout. */
public abstract class ScenePreview
{
    private MyRelativeLayout view;
    private Point screen;
    private int maxWidth = Integer.MAX_VALUE, maxHeight = Integer.MAX_VALUE, width, height;

    public abstract Scene getScene(int i);

    public void reset()
    {
        if (view != null)
            view.removeAllViews();
        width = height = 0;
    }

    public void setScreenSize(Point size)
    {
        screen = size;
    }

    public void setContext(Context ctx)
    {
        if (view == null)
            view = new MyRelativeLayout(ctx);
    }

    public View getView()
    {
        return view;
    }

    public void setMaxSize(int w, int h)
    {
        maxWidth = w;
        maxHeight = h;
    }

    /** The size to draw at until calculateSize works out the scene's own. */
    public void setSize(int w, int h, boolean scale)
    {
        width = w;
        height = h;
    }

    /** One text box per element, tagged with it. */
    public void load(Context ctx, int flags)
    {
        for (SceneElement e : getScene(0).elements)
        {
            TextView box = new TextView(ctx);
            box.setTag(e);
            view.addView(box);
        }
    }

    /** The scene's size, or the extent of its elements, within the max and screen sizes. */
    public void calculateSize()
    {
        Scene s = getScene(0);
        int w = s.width, h = s.height;
        for (SceneElement e : s.elements)
        {
            w = s.width > 0 ? w : Math.max(w, e.x + e.width);
            h = s.height > 0 ? h : Math.max(h, e.y + e.height);
        }
        width = Math.min(w, Math.min(maxWidth, screen == null ? maxWidth : screen.x));
        height = Math.min(h, Math.min(maxHeight, screen == null ? maxHeight : screen.y));
    }

    /** Places each box and lays the view out at the scene size. */
    public void positionElements()
    {
        for (int i = 0; i < view.getChildCount(); i++)
        {
            SceneElement e = (SceneElement) view.getChildAt(i).getTag();
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(e.width, e.height);
            lp.leftMargin = e.x;
            lp.topMargin = e.y;
            view.getChildAt(i).setLayoutParams(lp);
        }
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    /** The stand-in has no element data beyond the names, which the boxes show. */
    public void bind(Context ctx, DataSource source, int flags)
    {
        for (int i = 0; i < view.getChildCount(); i++)
            ((TextView) view.getChildAt(i)).setText(((SceneElement) view.getChildAt(i).getTag()).name);
    }

    public int getSceneWidth()
    {
        return width;
    }

    public int getSceneHeight()
    {
        return height;
    }
}
