package com.ellebex.util.memix.groups;

import com.ellebex.util.memix.IDBase;

/**
 * Represents a group ID.
 *
 */
public class GID extends IDBase {

    /**
     * Starts at 0 and rises by one per generateNewID call. IDs built through the int or String
     * constructors do not advance it.
     */
    private static int	sNextNewID = 0;
    

    /**
     * Constructor.
     *
     * @param ID ID value to convert.
     */
    public GID (int ID) {
	super(ID);
    }


    /**
     * Constructor.
     *
     * @param IDString String representation of the ID created by a call to
     * {@link #toString()}.
     */
    public GID (String IDString) {
	super(IDString);
    }


    /**
     * Generate a new, unique group ID.
     *
     * @return The new group ID.
     */
    public static synchronized GID generateNewID () {
	// The method is synchronized, so concurrent callers never receive the same counter value.
	return (new GID(sNextNewID++));
    }

}
