/*
 * Holds the default theme choice, which is position 0.
 */
package net.ixletro.android.tasker;

/** Theme choices, stored as the position in IconResolver.getThemeLabels. */
public final class ThemeIds
{
    static final int defaultTheme = 0;
}
