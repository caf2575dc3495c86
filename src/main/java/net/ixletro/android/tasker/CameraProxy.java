/*
 * Wraps the android.hardware.Camera API to list camera capabilities. Callers find a camera by
 * facing, open it, and then ask for picture sizes or supported modes. Every capability read goes
 * through params, which turns a null camera or a failed parameter read into no parameters, and so
 * into an empty result. The label helpers map between mode strings and display labels using
 * parallel name and label id arrays.
 */
package net.ixletro.android.tasker;

import android.content.res.Resources;
import android.hardware.Camera;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The device cameras through android.hardware.Camera: facing, picture sizes ("WxH") and the
 * flash, focus, white balance and scene modes a camera supports. A null camera supports nothing.
 */
@SuppressWarnings("deprecation")
final class CameraProxy
{
    private CameraProxy()
    {
    }

    /** The index of the first camera facing that way, or -1. */
    static int getCameraIndex(int facing)
    {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // One CameraInfo is reused for every camera, and the first match wins, so two cameras with
        // the same facing yield the lower index.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++)
        {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing)
                return i;
        }
        return -1;
    }

    /** Opens camera id, or logs why not (tag, where) and returns null. */
    static Camera open(int id, String tag, String where)
    {
        try
        {
            return Camera.open(id);
        }
        catch (RuntimeException e)
        {
            // Open failures, such as a camera already in use, are logged and become null, so
            // callers only need to check for null.
            Log.warn(tag, where + ": camera " + id + ": " + e);
            return null;
        }
    }

    private static Camera.Parameters params(Camera camera)
    {
        try
        {
            return camera == null ? null : camera.getParameters();
        }
        catch (RuntimeException e)
        {
            return null;
        }
    }

    /** The picture sizes as "WxH", smallest area first, or largest first. */
    static String[] getPictureSizes(Camera camera, boolean largestFirst)
    {
        Camera.Parameters p = params(camera);
        // No parameters or no size list gives an empty list; otherwise the list is copied, so
        // sorting leaves the parameters' own list alone.
        List<Camera.Size> sizes = p == null || p.getSupportedPictureSizes() == null ?
            new ArrayList<Camera.Size>() : new ArrayList<>(p.getSupportedPictureSizes());
        // Areas are compared as long so that width times height cannot overflow int; 640x480
        // (307200) sorts before 1280x720 (921600).
        Collections.sort(sizes, (a, b) -> Long.compare((long) a.width * a.height, (long) b.width * b.height));
        if (largestFirst)
            Collections.reverse(sizes);
        String[] out = new String[sizes.size()];
        for (int i = 0; i < out.length; i++)
            out[i] = sizes.get(i).width + "x" + sizes.get(i).height;
        return out;
    }

    /** The entry of sizes that size names ("640x480", "640 X 480"), or null. */
    static String findSize(String size, String[] sizes)
    {
        // Whitespace is removed and the text lowercased, so "640 X 480" becomes "640x480", the
        // form that getPictureSizes writes.
        String want = size.replaceAll("\\s", "").toLowerCase();
        for (String s : sizes)
            if (s.equals(want))
                return s;
        return null;
    }

    /** The modes the camera supports for the feature, in the camera's order or sorted; never null. */
    static List getSupportedModes(CameraFeature feature, Camera camera, boolean sorted)
    {
        Camera.Parameters p = params(camera);
        List<String> modes = null;
        if (p != null)
            switch (feature)
            {
                case Flash: modes = p.getSupportedFlashModes(); break;
                case Focus: modes = p.getSupportedFocusModes(); break;
                case White: modes = p.getSupportedWhiteBalance(); break;
                // The default branch serves Scene, the one constant not named above.
                default: modes = p.getSupportedSceneModes(); break;
            }
        // The copy gives a fresh list that is never null, so sorting it cannot change the camera's
        // parameters.
        List<String> out = modes == null ? new ArrayList<String>() : new ArrayList<>(modes);
        if (sorted)
            Collections.sort(out);
        return out;
    }

    /** The label of each mode: that of its entry in names, or the mode itself when unnamed. */
    static List toLabels(Resources res, List modes, String[] names, int[] labelIds)
    {
        // Precondition: names and labelIds are parallel, with label i naming mode names[i]; a mode
        // missing from names keeps its own text.
        String[] all = StringLoader.getStrings(res, labelIds);
        List<String> labels = new ArrayList<>();
        for (Object m : modes)
        {
            int i = AppUtil.indexOf(String.valueOf(m), names);
            labels.add(i == -1 ? String.valueOf(m) : all[i]);
        }
        return labels;
    }

    /** The position in labelIds whose label is the given one, or -1. */
    static int toModeValue(Resources res, String label, int[] labelIds)
    {
        // The result is a position in labelIds, -1 when no label matches, and not an index into a
        // mode list.
        return AppUtil.indexOf(label, StringLoader.getStrings(res, labelIds));
    }
}
