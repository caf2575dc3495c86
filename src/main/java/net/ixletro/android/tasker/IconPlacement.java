/*
 * Bottom is the only placement; IconPopupMenu.getView reads its slot 3.
 */
package net.ixletro.android.tasker;

/** Where an IconPopupMenu row shows its icon; slot is the compound-drawable index (left, top, right, bottom). */
public enum IconPlacement
{
    Bottom(3);

    final int slot;

    IconPlacement(int slot)
    {
        this.slot = slot;
    }
}
