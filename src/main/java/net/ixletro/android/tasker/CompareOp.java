/*
 * Ops are picked by ordinal and Condition stores their names, so both the order and the names must
 * stay stable.
 */
package net.ixletro.android.tasker;

/**
 * How a condition compares its sides, in the order of numbered arrays 83 (labels) and 75
 * (descriptions).
 */
public enum CompareOp
{
    Equals, NotEquals, Matches, NotMatches, MatchesRegex, NotMatchesRegex, LessThan, GreaterThan,
    MathsEquals, MathsNotEquals, Even, Odd, IsSet, IsNotSet
}
