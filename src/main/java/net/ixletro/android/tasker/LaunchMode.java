/*
 * Names the ways ActionEdit ends; the value is read from "raf".
 */
package net.ixletro.android.tasker;

/** How ActionEdit ends: return the action (None), or run it from the UI or directly (Exe). Parsed from "raf". */
public enum LaunchMode
{
    None, UI, Exe
}
