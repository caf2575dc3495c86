/*
 * Menu click handler that inserts the picked item's title into its text field through
 * VariableListHandler.insert. It then finds which arg that field belongs to and asks the editor to
 * refresh that arg if its value changed.
 */
package net.ixletro.android.tasker;

import android.view.MenuItem;
import android.widget.EditText;
import android.widget.PopupMenu;

/**
 * An item picked from the anchor popup (code 156) is inserted into its arg's text.
 */
final class PopupListener implements PopupMenu.OnMenuItemClickListener
{
    private final ActionEdit edit;
    private final EditText text;

    PopupListener(ActionEdit edit, EditText text)
    {
        this.edit = edit;
        this.text = text;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        VariableListHandler.insert(text, String.valueOf(item.getTitle()));
        // -1 means the field is not one of the editor's arg fields, so nothing is refreshed.
        int arg = ActionEdit.argIndexOf(edit, text);
        if (arg != -1)
            edit.refreshArgIfChanged(arg);
        // Returning true marks the click as handled.
        return true;
    }
}
