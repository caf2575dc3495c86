/*
 * A RelativeLayout that strokes a rectangle inside its bounds after its children are drawn, and
 * calls an optional Runnable after each layout pass. The frame's state is one boolean plus one
 * Paint that holds its colour and width. Each setter invalidates the view, so the next draw shows
 * the change.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** A RelativeLayout that can draw a frame round itself and report each layout to a callback. */
public class MyRelativeLayout extends RelativeLayout
{
    private final Paint paint = new Paint();
    private boolean frame;
    private Runnable layoutCallback;

    public MyRelativeLayout(Context context)
    {
        this(context, null);
    }

    public MyRelativeLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        setWillNotDraw(false);
    }

    public void setFrame(boolean on)
    {
        frame = on;
        invalidate();
    }

    public void setFrameColour(int argb)
    {
        paint.setColor(argb);
        invalidate();
    }

    public void setFrameStyle(FrameStyle style)
    {
        paint.setPathEffect(null);
        invalidate();
    }

    public void setFrameWidth(int px)
    {
        paint.setStrokeWidth(px);
        invalidate();
    }

    /** Run after every layout of this view. */
    public void setOnLayoutCallback(Runnable callback)
    {
        layoutCallback = callback;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        // The callback runs after the children have been placed, so it sees their final sizes.
        super.onLayout(changed, l, t, r, b);
        if (layoutCallback != null)
            layoutCallback.run();
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        // The frame is drawn after the children, so it lies on top of them.
        super.dispatchDraw(canvas);
        if (frame)
        {
            // A stroke is centred on its path, so insetting by half its width keeps it wholly
            // inside the view; with width 4 the rectangle runs from 2 to width-2.
            float half = paint.getStrokeWidth() / 2;
            canvas.drawRect(half, half, getWidth() - half, getHeight() - half, paint);
        }
    }
}
