/*
 * Makes the next entry of a list that an action builds by creating a fresh action with the same
 * code as a template action, through the ActionFactory it was given.
 */
package net.ixletro.android.tasker;

/** Builds the items a list-building action adds: a new item is a fresh action like the one before it. */
public class ActionBuilder
{
    /**
     * Used only by build; it is given to the constructor so that the caller decides how fresh
     * actions are made.
     */
    private final ActionFactory factory;

    public ActionBuilder(ActionFactory factory)
    {
        this.factory = factory;
    }

    /** A fresh action of template's code; null (an item to be chosen) without a template. */
    Action build(Action template)
    {
        // Only the template's code is kept, so the new item starts with no args. For example, a
        // template with code 37 gives factory.create(37), and a null template gives null, which
        // leaves the item to be chosen.
        return template == null ? null : factory.create(template.getCode());
    }
}
