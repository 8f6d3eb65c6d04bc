package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.ObjectIDFactory;
import com.ellebex.rolloutexpress.persist.util.Link;

/**
 * This class is a link between a host set and a host.
 *
 */
class HostSetToHostLink extends Link
        implements HostIDHaver {
    // -- Instance Creators --

    /**
     * Private to prevent direct instantiation.
     */
    private HostSetToHostLink() {
    }

    // -- Link --

    /**
     * Returns the parent ID of this object.
     */
    public ObjectID getParentObjectID() {
        // This is the untyped Link accessor. It returns the host set ID.
        return getParentID();
    }

    /**
     * Returns the host set ID of this link.
     */
    public HostSetID getParentID() {
        return mParentID;
    }

    /**
     * @see  #getParentID
     */
    private void setParentID(HostSetID parentID) {
        mParentID = parentID;
    }

    /**
     * Returns the child ID of this object.
     */
    public ObjectID getChildObjectID() {
        // This is the untyped Link accessor. It returns the host ID.
        return getChildID();
    }

    /**
     * Returns the host ID of this link.
     */
    public HostID getChildID() {
        return mChildID;
    }

    /**
     * @see  #getHostID
     */
    private void setChildID(HostID childID) {
        mChildID = childID;
    }

    // -- HostIDHaver --

    /**
     * Returns the host ID of this link.
     * @see  HostIDHaver#getHostID
     */
    public HostID getHostID() {
        // For HostIDHaver the host is the child end of this link.
        return this.getChildID();
    }

    private HostSetID mParentID;
    private HostID mChildID;

    /**
     * Builds link row IDs from their string form.
     */
    private static class IDFactory
            extends ObjectIDFactory {
        public ObjectID newInstance(String id) {
            return new ID(id);
        }
    }

    /**
     * Represents the ID of a HostSetToHostLink table row.
     */
    private static class ID
            extends ObjectID {
        private ID() {
            super();
        }

        /**
         * Wraps the string form of a link row ID.
         */
        private ID(String id) {
            super(id);
        }
    }
}
