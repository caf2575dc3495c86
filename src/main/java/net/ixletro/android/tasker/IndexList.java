/*
 * The bracketed suffixes are offered in this order; IndexSelectHandler indexes them by the picked
 * row.
 */
package net.ixletro.android.tasker;

/** Index forms that follow an array variable's name: an element, the count, first, last, all. */
final class IndexList
{
    static final String[] ITEMS = { "(1)", "(#)", "(<)", "(>)", "(:)" };

    private IndexList() {}
}
