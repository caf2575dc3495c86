/*
 * Wraps a ConditionList and never hands out null. A null list is replaced with a new, empty
 * StateList.
 */
package net.ixletro.android.tasker;

/**
 * The condition container of a variable-value state (code 165): the conditions that make the
 * state true. ActionState keeps them as its conditions.
 */
public class StateContainer
{
    private final ConditionList list;

    /** null (no condition rows) gives an empty container. */
    public StateContainer(ConditionList list)
    {
        // Without this, getList could return null to ActionState for a state with no condition
        // rows.
        this.list = list == null ? new StateList() : list;
    }

    ConditionList getList()
    {
        return list;
    }
}
