/*
 * Adding or reordering constants shifts the indices that the bool op picker returns.
 */
package net.ixletro.android.tasker;

/** How neighbouring conditions combine, in the order of ConditionList.getBoolOpNames. */
public enum BoolOp
{
    And, Or, Xor
}
