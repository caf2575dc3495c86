/*
 * Two spinner choices; their ordinals are the stored positions.
 */
package net.ixletro.android.tasker;

/** Code 53 arg 2 spinner positions, in this order; both take the text of arg 3. */
public enum UrlAction
{
    Find, LoadURL
}
