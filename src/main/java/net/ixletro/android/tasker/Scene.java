/*
 * Holds a scene's fields and element list and serialises them to a bundle. As its own
 * ScenePreview, it answers every scene index with itself. The static helpers classify SceneOverlay
 * modes for the editor.
 */
package net.ixletro.android.tasker;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * A scene: name, type (ValueMode ordinal), size in px (0: fitted to its elements) and elements.
 * It previews itself as scene 0 of its ScenePreview. Packs to "name", "type", "w", "h" and
 * element bundles "e0", "e1", ... with their count "n".
 */
public class Scene extends ScenePreview
{
    String name = "";
    int type, width, height;
    /**
     * The list is final, so elements are changed in place; their order is the order of the e keys
     * when packed.
     */
    final ArrayList<SceneElement> elements = new ArrayList<SceneElement>();

    public String getName()
    {
        return name;
    }

    /** A scene previews only itself. */
    @Override
    public Scene getScene(int i)
    {
        return this;
    }

    public BundleWrapper pack(int flags)
    {
        Bundle b = new Bundle();
        b.putString("name", name);
        b.putInt("type", type);
        b.putInt("w", width);
        b.putInt("h", height);
        b.putInt("n", elements.size());
        // Each element is packed with the same flags under "e" plus its index, so three elements
        // give e0, e1 and e2 with n set to 3.
        for (int i = 0; i < elements.size(); i++)
            b.putBundle("e" + i, elements.get(i).pack(flags).getBundle());
        return new BundleWrapper(b);
    }

    /** Fixed-size modes take the whole screen, so no width and height are asked for. */
    public static boolean isFixedSize(SceneOverlay mode)
    {
        return mode == SceneOverlay.Activity || mode == SceneOverlay.FullScreen;
    }

    public static boolean isOverlayKind(SceneOverlay mode)
    {
        return mode == SceneOverlay.Overlay || mode == SceneOverlay.OverlayBlocking;
    }
}
