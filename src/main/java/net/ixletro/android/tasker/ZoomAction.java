/*
 * Five spinner choices; their ordinals are the stored positions.
 */
package net.ixletro.android.tasker;

/** Code 64 arg 2 spinner positions, in this order; each places arg 3 (marker, point or zoom factor). */
public enum ZoomAction
{
    MoveToMarker, MoveToMarkerAnimated, MoveToPoint, MoveToPointAnimated, SetZoom
}
