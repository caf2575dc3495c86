/*
 * Collects, by reflection over android.R.drawable's public fields, every name starting with "ic_".
 * Only names are read; no resource ids are resolved.
 */
package net.ixletro.android.tasker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The platform's public icons (android.R.drawable names starting "ic_"), in declaration order.
 */
final class IconList
{
    private IconList()
    {
    }

    static List<String> getNames()
    {
        List<String> names = new ArrayList<>();
        for (Field f : android.R.drawable.class.getFields())
            if (f.getName().startsWith("ic_"))
                names.add(f.getName());
        return names;
    }
}
