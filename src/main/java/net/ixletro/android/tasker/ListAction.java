/*
 * Lists tap behaviours for ListBuilderAdapter; Build is the only value.
 */
package net.ixletro.android.tasker;

/** What a list builder adapter's taps do: Build opens the tapped item for editing. */
public enum ListAction
{
    Build
}
