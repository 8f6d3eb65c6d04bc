package com.ellebex.rolloutexpress.systemmodel.installdb;

import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.ObjectIDFactory;
import com.ellebex.rolloutexpress.persist.util.Link;

/**
 * Link class that represents relationships between two installed components.
 * For example, installed component A is contained within installed component B.
 * <p>
 * This class doesn't keep a pointer to its parent/child.  Instead, these fields
 * just hold the ID.
 */
class InstalledCompToInstalledCompLink extends Link
{
	//----------------------------------------------------------------------
    // inner classes
    //----------------------------------------------------------------------


    private static class IDFactory extends ObjectIDFactory
    {
        /**
         * Rebuilds the link's own ID type from its string form.
         */
        public ObjectID newInstance(String id)
        {
            return new ID(id);
        }
    }

    /**
     * A private ID type, so link IDs cannot be mixed up with other object IDs.
     */
    private static class ID extends ObjectID
    {
        private ID()
        {
        }

        private ID(String id)
        {
            super(id);
        }
    }

	//----------------------------------------------------------------------
	// private member variables
	//----------------------------------------------------------------------
	private InstalledComponentID mParentID;
	/**
	 * Only IDs are held, so reading a link never loads either component. Both fields are set only
	 * through the private setters.
	 */
	private InstalledComponentID mChildID;

	/**
	 * Default constructor.
	 */
	private InstalledCompToInstalledCompLink()
	{
	}

    /**
     * @see com.ellebex.rolloutexpress.persist.util.Link#getParentObjectID()
     */
    public ObjectID getParentObjectID()
    {
        // The Link contract's parent is the parent installed component's ID. It is null if never
        // set.
        return getParentID();
    }

    /**
     * Gets OID of parent of this link.
     *
     * @return OID of parent of this link.
     */
    public InstalledComponentID getParentID()
    {
        return mParentID;
    }

    private void setParentID(InstalledComponentID parentID)
    {
        mParentID = parentID;
    }

    /**
     * @see com.ellebex.rolloutexpress.persist.util.Link#getChildObjectID()
     */
    public ObjectID getChildObjectID()
    {
        // The Link contract's child is the child installed component's ID. It is null if never
        // set.
        return getChildID();
    }

    /**
     * Gets OID of child of this link.
     *
     * @return OID of child of this link.
     */
    public InstalledComponentID getChildID()
    {
        return mChildID;
    }

    /**
     * Sets the OID of the child of the link.
     *
     * @param outID New OID of child of this link.
     */
    private void setChildID(InstalledComponentID outID)
    {
        mChildID = outID;
    }
}
