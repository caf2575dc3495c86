/*
 * Lists the drawing styles, of which Standard is the only one.
 */
package net.ixletro.android.tasker;

/** How a list-building action's list is drawn. */
public enum ListStyle
{
    Standard
}
