/*
 * Lists frame style constants; Line is the only value.
 */
package net.ixletro.android.tasker;

/** How MyRelativeLayout draws its frame: Line is a solid line. */
public enum FrameStyle
{
    Line
}
