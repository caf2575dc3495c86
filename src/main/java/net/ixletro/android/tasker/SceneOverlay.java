/*
 * Declaration order must stay the spinner order, since code 47's arg 1 positions follow it.
 */
package net.ixletro.android.tasker;

/** How a scene is shown (code 47 arg 1 spinner positions, in this order). */
public enum SceneOverlay
{
    Overlay, OverlayBlocking, Dialog, Activity, FullScreen
}
