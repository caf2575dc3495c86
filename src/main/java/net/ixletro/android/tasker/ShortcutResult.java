/*
 * Reads the first package, class and label from a bundle packed in the SelectionState layout,
 * using SelectionState.list, and keeps them as fixed values. When nothing was selected all three
 * are null and getType is 0.
 */
package net.ixletro.android.tasker;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * What an editor reads back from AppSelect's "ssc": the first selected component, in the layout
 * SelectionState packs.
 */
public class ShortcutResult
{
    private final String packageName, className, label;

    public ShortcutResult(BundleWrapper w)
    {
        // A null bundle still works, because list() gives empty lists for it.
        Bundle b = w.getBundle();
        // Each list is read on its own, so each field is null only if its own list is empty.
        packageName = first(SelectionState.list(b, SelectionState.PKG));
        className = first(SelectionState.list(b, SelectionState.CLS));
        label = first(SelectionState.list(b, SelectionState.LBL));
    }

    private static String first(ArrayList<String> l)
    {
        return l.isEmpty() ? null : l.get(0);
    }

    public String getPackage() { return packageName; }

    public String getClassName() { return className; }

    public String getLabel() { return label; }

    /** 0 when nothing was selected, 1 for a component. */
    public int getType()
    {
        // Only the package decides the type; className and label are not checked.
        return packageName == null ? 0 : 1;
    }
}
