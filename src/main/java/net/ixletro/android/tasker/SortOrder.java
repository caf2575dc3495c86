/*
 * Only Alpha exists. TaskList and TaskSource sort by name ignoring case for it, and keep stored
 * order for any other value, including null.
 */
package net.ixletro.android.tasker;

/** Order of listed tasks, scenes and data entries. */
public enum SortOrder
{
    Alpha
}
