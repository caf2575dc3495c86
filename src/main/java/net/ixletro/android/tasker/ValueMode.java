/*
 * Maps a stored scene type number to the mode it is shown with by default.
 */
package net.ixletro.android.tasker;

/** The display mode a scene type is shown with by default; ordinals match SceneOverlay positions. */
public enum ValueMode
{
    Overlay, OverlayBlocking, Dialog, Activity, FullScreen;

    /** The stored scene type is the mode's ordinal; an unknown type gives the first mode. */
    public static ValueMode fromSceneType(int type)
    {
        // For example, 2 gives Dialog, while -1 or 5 give Overlay.
        return type >= 0 && type < values().length ? values()[type] : values()[0];
    }
}
