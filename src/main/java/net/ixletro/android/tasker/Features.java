/*
 * Answers fixed questions about the device and Android version, each in one call with no saved
 * state. The notification light check reads the framework's own boolean resource; when that
 * resource is not found its id is 0, and the method returns false without calling getBoolean,
 * which would throw.
 */
package net.ixletro.android.tasker;

import android.content.res.Resources;
import android.os.Build;

/** What this device and Android version support. */
public final class Features
{
    private Features()
    {
    }

    /** The system's own setting for a notification light. */
    public static boolean hasNotificationLed()
    {
        Resources r = Resources.getSystem();
        int id = r.getIdentifier("config_intrusiveNotificationLed", "bool", "android");
        return id != 0 && r.getBoolean(id);
    }

    /** The list builder drags items, which needs drag and drop (API 11). */
    public static boolean isListBuilderEnabled()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /** Custom notification tasks are notification actions (API 16). */
    public static boolean isAvailable()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
}
