/*
 * Handles taps in ActionEdit's list builder. Tapping an item opens it in a nested editor, and
 * tapping its icon opens the image picker. Both first store the position in edit.index so that the
 * result handler knows which item to update.
 */
package net.ixletro.android.tasker;

/**
 * ActionEdit's list builder taps: an item opens in a nested editor (request 5), its icon in the
 * image picker (request 4); the item's position is kept in edit.index for the result.
 */
final class AdapterListener
{
    private final ActionEdit edit;

    AdapterListener(ActionEdit edit)
    {
        this.edit = edit;
    }

    void onItemTap(int position)
    {
        // An empty slot gives a null item, which is opened with code -1 so that an action can be
        // chosen for it.
        Action item = edit.action.getListModel().getItem(position);
        // Stored before starting the editor, since the result only reports the edited action and
        // not its position.
        edit.index = position;
        ActionEdit.startNestedEdit(edit, item == null ? -1 : item.getCode(), item);
    }

    void onIconTap(int position)
    {
        // The position is stored first so that the chosen image can be given to the right item
        // when the picker returns.
        edit.index = position;
        edit.startActivitySafely(ImageSelect.createIntent(edit, 36), ActionEdit.RC_FILE_SELECT_ICON);
    }
}
