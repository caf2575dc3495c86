/*
 * Defers removing a condition row until its animation ends; the two indices are fixed when the
 * listener is made and passed to HasArgsEdit unchanged.
 */
package net.ixletro.android.tasker;

import android.view.animation.Animation;

/** Ends the fade-out of a condition row: the row and its bool are removed, the animation state reset. */
final class ConditionRemoveListener implements Animation.AnimationListener
{
    private final HasArgsEdit edit;
    private final int conditionIndex;
    private final int boolIndex;

    ConditionRemoveListener(HasArgsEdit edit, int conditionIndex, int boolIndex)
    {
        this.edit = edit;
        this.conditionIndex = conditionIndex;
        this.boolIndex = boolIndex;
    }

    @Override
    public void onAnimationStart(Animation a) {}

    @Override
    public void onAnimationRepeat(Animation a) {}

    @Override
    public void onAnimationEnd(Animation a)
    {
        // The views go only after the fade has played out, and the shared animation state is reset
        // after them.
        HasArgsEdit.removeConditionViews(edit, conditionIndex, boolIndex);
        Animations.reset();
    }
}
