/*
 * Builds the colour dialog in two steps: create() stores the handler and the starting colour, and
 * show() builds the swatch, the four bars and an AlertDialog. Each bar move repaints the swatch
 * from all four bars, and OK posts the current colour to the handler. The bars exist only after
 * show(), so getColor() and the listeners depend on show() having run first.
 */
package net.ixletro.android.tasker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * A colour dialog: one bar each for alpha, red, green and blue (0-255) over a swatch of the
 * colour. OK sends the handler what 0 with arg1 = the ARGB colour; cancelling sends nothing.
 */
final class ColorPicker implements SeekBar.OnSeekBarChangeListener, DialogInterface.OnClickListener
{
    /**
     * Bit offsets of alpha, red, green and blue in an ARGB int, in the order of the bars.
     */
    private static final int[] SHIFTS = { 24, 16, 8, 0 };

    private final Handler handler;
    private final SeekBar[] bars = new SeekBar[4];
    private final int start;
    private View swatch;

    private ColorPicker(Handler handler, int argb)
    {
        this.handler = handler;
        this.start = argb;
    }

    static ColorPicker create(Activity activity, Handler handler, int argb)
    {
        return new ColorPicker(handler, argb);
    }

    void show(Activity activity)
    {
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        swatch = new View(activity);
        box.addView(swatch, LinearLayout.LayoutParams.MATCH_PARENT, AppUtil.dpToPx(48));
        for (int i = 0; i < 4; i++)
        {
            bars[i] = new SeekBar(activity);
            bars[i].setMax(255);
            // Splits the start colour into its channels: 0x80FF0000 gives bars of 128, 255, 0 and
            // 0.
            bars[i].setProgress((start >>> SHIFTS[i]) & 0xFF);
            // The listener is set after setProgress, so the start value fires no callback that
            // would read bars not yet created.
            bars[i].setOnSeekBarChangeListener(this);
            box.addView(bars[i]);
        }
        swatch.setBackgroundColor(getColor());
        new AlertDialog.Builder(activity)
            .setView(box)
            .setPositiveButton(android.R.string.ok, this)
            .setNegativeButton(android.R.string.cancel, null)
            .show();
    }

    private int getColor()
    {
        // Reassembles the four bars in the same order SHIFTS split them.
        return Color.argb(bars[0].getProgress(), bars[1].getProgress(), bars[2].getProgress(), bars[3].getProgress());
    }

    @Override
    public void onClick(DialogInterface d, int which)
    {
        handler.obtainMessage(0, getColor(), 0).sendToTarget();
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
    {
        swatch.setBackgroundColor(getColor());
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar)
    {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar)
    {
    }
}
