/*
 * Holds one parent-child association between two HostSets, both ends stored as HostSetID. The
 * ObjectID getters return the same values as the typed getters, widened for generic link handling.
 */
package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.ObjectIDFactory;
import com.ellebex.rolloutexpress.persist.util.Link;

/**
 * Associates a HostSet to one of its children HostSets.
 *
 */
class HostSetToHostSetLink extends Link
{
    private HostSetID   mParentID;
    private HostSetID   mChildID;

    private HostSetToHostSetLink()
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
     * Builds this class's private ID type from a key. No other class can create one directly,
     * since ID and its constructors are private.
     */
    private static class IDFactory extends ObjectIDFactory
    {
        public ObjectID newInstance(String inKey)
        {
            return new ID(inKey);
        }
    }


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

    /**
     * Delegates to getChildID, so it returns null until a child ID has been stored.
     */
    public ObjectID getChildObjectID()
    {
        return getChildID();
    }

    public HostSetID getChildID()
    {
        return mChildID;
    }

    private void setChildID(HostSetID inChildID)
    {
        mChildID = inChildID;
    }
}
