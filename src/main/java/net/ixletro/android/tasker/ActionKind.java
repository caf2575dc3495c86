/*
 * The three kinds of spec entry and plugin: event, condition and action; CategoryDialog is given
 * one of them to pick from.
 */
package net.ixletro.android.tasker;

/** What a plugin or spec entry belongs to. */
public enum ActionKind
{
    Event, Condition, Action
}
