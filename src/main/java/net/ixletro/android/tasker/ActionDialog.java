/*
 * An action chooser built on CategoryDialog, which groups the action codes by category. It lists
 * every action name that ActionArgs knows, turns each name into its code, and takes each code's
 * category and display name from ActionArgs. The direct flag, set through configure, decides
 * whether actions that cannot run on their own are offered. Callers configure the dialog before
 * showing it, and may mark the action being edited with selectAction.
 */
package net.ixletro.android.tasker;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The action chooser over the action spec (categories labelled "ac" + category). For a direct
 * run, actions that cannot run on their own (ActionArgs.isUnsupportedAsArg) are left out.
 */
final class ActionDialog extends CategoryDialog
{
    /**
     * Read by codes(); only configure changes it, so a dialog that was never configured lists
     * every action.
     */
    private boolean direct;

    ActionDialog(Context ctx)
    {
        // "ac" is the prefix of the category labels; the dialog picks from the Action kind.
        super(ctx, "ac", true, ActionKind.Action);
    }

    /** Lists the categories (or, when not categoriesFirst, the current category's actions). */
    void configure(boolean categoriesFirst, boolean direct)
    {
        // Stored before list runs so that any call to codes() during that listing already sees the
        // new mode.
        this.direct = direct;
        list(categoriesFirst);
    }

    /** As configure, with cat as the current category. */
    void configureWithCategory(boolean categoriesFirst, boolean direct, int cat)
    {
        // The category is set before configure so that the listing opens on it when actions are
        // shown first.
        category = cat;
        configure(categoriesFirst, direct);
    }

    /** Marks the action being edited, and its category; this is not a pick. */
    void selectAction(int code)
    {
        select(code);
    }

    @Override
    List<Integer> codes()
    {
        List<Integer> codes = new ArrayList<>();
        // Codes appear in the order of getActionNames. Codes are left out only in direct mode and
        // only when isUnsupportedAsArg holds; outside direct mode every code is kept.
        for (String name : ActionArgs.getActionNames())
        {
            int code = ActionArgs.getCodeForName(name);
            if (!direct || !ActionArgs.isUnsupportedAsArg(code))
                codes.add(code);
        }
        return codes;
    }

    @Override
    int categoryOf(int code)
    {
        // Categories come from ActionArgs and not from the state spec, so this chooser follows the
        // action table alone.
        return ActionArgs.getCategory(code);
    }

    @Override
    String nameOf(int code)
    {
        return ActionArgs.getActionName(code);
    }
}
