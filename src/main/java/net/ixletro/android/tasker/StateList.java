/*
 * A ConditionList subtype with only a no-argument constructor; StateContainer makes one when it is
 * given no list.
 */
package net.ixletro.android.tasker;

/** The conditions a variable-value state (code 165) holds: a ConditionList, empty when new. */
public class StateList extends ConditionList
{
    public StateList()
    {
    }
}
