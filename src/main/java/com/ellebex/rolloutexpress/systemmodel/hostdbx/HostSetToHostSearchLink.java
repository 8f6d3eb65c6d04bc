/*
 * Holds one association between a HostSet, the parent, held as a HostSetID, and a HostSearch, the
 * child, held as a HostSearchID. The generic getParentObjectID and getChildObjectID return the
 * same values as the typed getters, widened to ObjectID.
 */
package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.ObjectIDFactory;
import com.ellebex.rolloutexpress.persist.util.Link;

/**
 * Associates a HostSet to a HostSearch.
 *
 */
class HostSetToHostSearchLink extends Link
{
    private HostSetID   mParentID;
    private HostSearchID   mChildID;

    private HostSetToHostSearchLink()
    {
    }

    private static class ID extends ObjectID
    {
        private ID()
        {
            super();
        }

        private ID(String inKey)
        {
            super(inKey);
        }
    }

    /**
     * Wraps any key in this class's private ID type. Because ID and its constructors are private,
     * such IDs can only be made inside this class.
     */
    private static class IDFactory extends ObjectIDFactory
    {
        public ObjectID newInstance(String inKey)
        {
            return new ID(inKey);
        }
    }


    /**
     * Delegates to getParentID, so a null parent comes back as null here too.
     */
    public ObjectID getParentObjectID()
    {
        return getParentID();
    }

    public HostSetID getParentID()
    {
        return mParentID;
    }

    private void setParentID(HostSetID inParentID)
    {
        mParentID = inParentID;
    }

    public ObjectID getChildObjectID()
    {
        return getChildID();
    }

    public HostSearchID getChildID()
    {
        return mChildID;
    }

    private void setChildID(HostSearchID inChildID)
    {
        mChildID = inChildID;
    }
}
