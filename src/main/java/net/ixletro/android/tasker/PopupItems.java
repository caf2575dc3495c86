/*
 * Holds a fixed array of label ids and hands out a copy on each call, so callers cannot change the
 * shared array.
 */
package net.ixletro.android.tasker;

/**
 * The items the code 156 "score" arg's popup offers, as numbered label ids (past those the screens name).
 */
final class PopupItems
{
    private static final int[] ITEM_IDS = { 2501, 2502, 2503, 2504 };

    private PopupItems()
    {
    }

    static int[] getItemIds()
    {
        return ITEM_IDS.clone();
    }
}
