/*
 * Reads values from the context's current theme. resolveAttr and getColour resolve an attribute,
 * following references, into a resource id or a colour, with 0 or black when it is unset. The dark
 * checks build on getColour, and the divider colour then follows from whether the theme is dark.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/** Theme lookups: attributes to resources, colours and drawables. */
public final class IconResolver
{
    private IconResolver()
    {
    }

    /** The resource id the theme gives attr, or 0. */
    public static int resolveAttr(Context ctx, int attr)
    {
        TypedValue tv = new TypedValue();
        // true follows references, so an attribute pointing at another attribute ends at the final
        // resource.
        return ctx.getTheme().resolveAttribute(attr, tv, true) ? tv.resourceId : 0;
    }

    /** The theme's colour for attr (a colour state list gives its default); black if unset. */
    public static int getColour(Context ctx, int attr)
    {
        TypedValue tv = new TypedValue();
        if (!ctx.getTheme().resolveAttribute(attr, tv, true))
            return Color.BLACK;
        // An inline colour value is returned directly.
        if (tv.type >= TypedValue.TYPE_FIRST_COLOR_INT && tv.type <= TypedValue.TYPE_LAST_COLOR_INT)
            return tv.data;
        // Otherwise the attribute names a colour resource. A state list gives its default colour,
        // and a plain colour resource gives its only value.
        return tv.resourceId == 0 ? Color.BLACK
                : ctx.getResources().getColorStateList(tv.resourceId, ctx.getTheme()).getDefaultColor();
    }

    /** The theme's drawable for attr, or null. */
    public static Drawable getDrawable(Context ctx, int attr)
    {
        int id = resolveAttr(ctx, attr);
        return id == 0 ? null : ctx.getDrawable(id);
    }

    public static boolean isDarkColour(int argb)
    {
        // Weighted brightness 299R + 587G + 114B against half of the white maximum (255000): grey
        // 127 gives 127000 and is dark, while grey 128 gives exactly 128000 and is not.
        return 299 * Color.red(argb) + 587 * Color.green(argb) + 114 * Color.blue(argb) < 128000;
    }

    /** A theme whose window background is dark. */
    public static boolean isDarkTheme(Context ctx)
    {
        return isDarkColour(getColour(ctx, android.R.attr.colorBackground));
    }

    /** A colour resource id for the settings dividers, matching the theme. */
    public static int getDividerColor(Context ctx)
    {
        return isDarkTheme(ctx) ? android.R.color.holo_blue_dark : android.R.color.holo_blue_light;
    }

    /** The themes offered: the app's own theme (the manifest's), by its style name. */
    public static String[] getThemeLabels(Context ctx)
    {
        int id = ctx.getApplicationInfo().theme;
        // An application without a manifest theme (id 0) reports the platform's DeviceDefault
        // style name.
        return new String[] { ctx.getResources().getResourceEntryName(id == 0 ? android.R.style.Theme_DeviceDefault : id) };
    }
}
