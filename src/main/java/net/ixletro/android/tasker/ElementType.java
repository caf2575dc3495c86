/*
 * Since the names are stored as such, renaming a constant changes its stored form.
 */
package net.ixletro.android.tasker;

/** Kinds of scene element. The names are stored as such (elements.txt, "el" entries "name::dvd::Type"). */
public enum ElementType
{
    Button, Text, TextEdit, Image, Rectangle, Oval, Slider, Toggle, CheckBox, Spinner, List, Web
}
