package com.ellebex.rolloutexpress.systemmodel.userdb;

import java.util.EventObject;

/**
 * A GroupEvent carries the ID of a group that an event refers to.
 */
public class GroupEvent
    extends EventObject
{
    /**
     * Creates a new GroupEvent object.
     *
     * @param inGroupID the ID of the relevant group.
     *
     * @throws IllegalArgumentException if the group ID passed in is null.
     */
    public GroupEvent(GroupID inGroupID)
    {
        // EventObject rejects a null source with IllegalArgumentException, which is the exception
        // documented above.
        super(inGroupID);
    }
    
    //////////////////////////////////////////////////
    //
    //              INSTANCE METHODS
    //
    //////////////////////////////////////////////////
    
    /**
     * Returns the ID of the group that was
     * changed.
     *
     * @return the ID of the relevant group.
     */
    public GroupID getGroupID()
    {
        // The source is always the GroupID given to the constructor, so this cast holds.
        return (GroupID)getSource();
    }
}
