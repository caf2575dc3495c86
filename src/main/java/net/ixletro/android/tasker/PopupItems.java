package net.ixletro.android.tasker;

/**
 * The items the code 156 "score" arg's popup offers, as numbered label ids.
 */
final class PopupItems
{
    private static final int[] ITEM_IDS = { 1940, 1941, 1942, 1943 };

    private PopupItems()
    {
    }

    static int[] getItemIds()
    {
        return ITEM_IDS.clone();
    }
}
