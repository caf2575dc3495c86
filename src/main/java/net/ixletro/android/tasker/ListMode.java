/*
 * Chooses the ListView choice mode that ListBuilderHelper.attachTo sets.
 */
package net.ixletro.android.tasker;

/** Whether a tapped list builder item stays marked (Single) or not (None). */
public enum ListMode
{
    Single, None
}
