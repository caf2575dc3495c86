/*
 * Click handler that holds the editor it was made for and hands it to ActionEdit.addListItem on
 * every click.
 */
package net.ixletro.android.tasker;

import android.view.View;

/** The list builder's new button: adds an item. */
final class NewListener implements View.OnClickListener
{
    private final ActionEdit edit;

    NewListener(ActionEdit edit)
    {
        this.edit = edit;
    }

    @Override
    public void onClick(View v)
    {
        ActionEdit.addListItem(edit);
    }
}
