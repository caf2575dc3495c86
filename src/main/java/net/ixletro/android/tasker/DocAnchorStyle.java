/*
 * A single constant, Inform, that callers pass to choose how a page is presented.
 */
package net.ixletro.android.tasker;

/** How the help viewer presents a page: Inform is a read-only page with its own title. */
public enum DocAnchorStyle
{
    Inform
}
