/*
 * Holds one argument's label and help string ids and, on a click, shows them as "Label: help text"
 * through AppUtil.showInfoText.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.view.View;

/** An arg row's help button: shows the arg's label and its help text as a message. */
final class HelpClickListener implements View.OnClickListener
{
    private final Context ctx;
    private final int labelRes;
    private final int helpRes;

    HelpClickListener(HasArgsEdit edit, Context ctx, int labelRes, int helpRes)
    {
        this.ctx = ctx;
        this.labelRes = labelRes;
        this.helpRes = helpRes;
    }

    @Override
    public void onClick(View v)
    {
        AppUtil.showInfoText(ctx, StringLoader.getString(ctx, labelRes) + ": " + StringLoader.getString(ctx, helpRes));
    }
}
