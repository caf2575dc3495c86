/*
 * Animation listener for a newly added condition row in HasArgsEdit; it ignores start and repeat,
 * and on end makes the row visible and calls Animations.reset().
 */
package net.ixletro.android.tasker;

import android.view.View;
import android.view.animation.Animation;

/** Ends the fade-in of a new condition row: the row is shown and the animation state reset. */
final class ConditionAddListener implements Animation.AnimationListener
{
    private final View row;

    ConditionAddListener(HasArgsEdit edit, View row)
    {
        this.row = row;
    }

    @Override
    public void onAnimationStart(Animation a) {}

    @Override
    public void onAnimationRepeat(Animation a) {}

    @Override
    public void onAnimationEnd(Animation a)
    {
        row.setVisibility(View.VISIBLE);
        Animations.reset();
    }
}
