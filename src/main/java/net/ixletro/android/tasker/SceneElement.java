/*
 * A scene element whose type is fixed at construction, while its name, position and size can
 * change. pack writes the fields to a bundle, and fromBundle reads them back, matching the type by
 * its enum name. Renaming an ElementType constant would therefore make bundles written earlier
 * unreadable. The static helpers list the types, their names and the shared action codes; their
 * Context and Resources parameters are not used.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import java.util.EnumSet;
import java.util.Set;

/**
 * An element of a scene: name, type and place (x, y, width, height in px). Packs to a bundle with
 * "n" name, "t" type name and ints "x", "y", "w", "h".
 */
public class SceneElement
{
    /** The element actions every type takes (the code-specific ones are not known here). */
    private static final int[] ACTION_CODES = { 65, 67, 69 };

    String name;
    private final ElementType type;
    /**
     * A new element is 200 by 100 at 0,0; fromBundle keeps these sizes when a bundle lacks "w" or
     * "h".
     */
    int x, y, width = 200, height = 100;

    private SceneElement(ElementType type)
    {
        this.type = type;
        // The default name is the type's enum name.
        this.name = type.name();
    }

    public static SceneElement createDefault(Context ctx, ElementType type)
    {
        return new SceneElement(type);
    }

    public static ElementType[] getTypes()
    {
        return ElementType.values();
    }

    public static String getTypeName(Resources res, ElementType type)
    {
        return type.name();
    }

    public static int[] getActionCodes(ElementType type)
    {
        // A copy, so callers cannot change the shared table; every type gets the same codes.
        return ACTION_CODES.clone();
    }

    public static Set<ElementType> getTypesForAction(int code)
    {
        // Because all types share one code list, the set holds every type for 65, 67 or 69, and is
        // empty for any other code.
        Set<ElementType> types = EnumSet.noneOf(ElementType.class);
        for (ElementType t : getTypes())
            if (AppUtil.indexOf(code, getActionCodes(t)) != -1)
                types.add(t);
        return types;
    }

    public ElementType getType()
    {
        return type;
    }

    public BundleWrapper pack(int flags)
    {
        Bundle b = new Bundle();
        b.putString("n", name);
        b.putString("t", type.name());
        b.putInt("x", x);
        b.putInt("y", y);
        b.putInt("w", width);
        b.putInt("h", height);
        return new BundleWrapper(b);
    }

    /** null when the bundle holds no element of a known type. */
    public static SceneElement fromBundle(BundleWrapper w)
    {
        Bundle b = w.getBundle();
        ElementType type = null;
        // The loop does not stop at a match, but enum names are unique, so at most one matches; a
        // null bundle leaves type null.
        for (ElementType t : getTypes())
            if (b != null && t.name().equals(b.getString("t")))
                type = t;
        if (type == null)
            return null;
        SceneElement e = new SceneElement(type);
        // A missing name keeps the type's name, and a missing "x" or "y" reads as 0.
        e.name = b.getString("n", e.name);
        e.x = b.getInt("x");
        e.y = b.getInt("y");
        e.width = b.getInt("w", e.width);
        e.height = b.getInt("h", e.height);
        return e;
    }
}
