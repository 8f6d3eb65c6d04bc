package com.sun.n1.sps.model.user;

/**
 * Group defines a group.
 * <p/>
 * A group contains a GroupID, a name, and a description.
 */
public interface Group {
    /**
     * Get the ID assigned to this group.
     *
     * @return the ID assigned to this group
     */
    public GroupID getGroupID();

    /**
     * Get the name.
     *
     * @return the name
     */
    public String getName();

    /**
     * Get the description.
     *
     * @return the description
     */
    public String getDescription();
}
