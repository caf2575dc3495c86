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
        Action item = edit.action.getListModel().getItem(position);
        edit.index = position;
        ActionEdit.access$900(edit, item == null ? -1 : item.getCode(), item);
    }

    void onIconTap(int position)
    {
        edit.index = position;
        ActionEdit.access$1000(edit, ImageSelect.createIntent(edit, 36), 4);
    }
}
