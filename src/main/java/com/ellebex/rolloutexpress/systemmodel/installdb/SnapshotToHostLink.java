/*
 * Records one pairing of a snapshot with a host. The snapshot is the parent side of the link and
 * the host is the child side. The generic parent and child accessors return the same typed IDs.
 * The nested ID and IDFactory classes create the identifiers for link records.
 */
package com.ellebex.rolloutexpress.systemmodel.installdb;

import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.ObjectIDFactory;
import com.ellebex.rolloutexpress.persist.util.Link;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;

public class SnapshotToHostLink extends Link {
    public ObjectID getParentObjectID() {
        return getParentID();
    }

    public ObjectID getChildObjectID() {
        return getChildID();
    }

    public SnapshotID getParentID() {
        return mSnapshotID;
    }

    /**
     * Private, like the child setter, so after construction neither side of the link can be
     * changed through this class.
     */
    private void setParentID(SnapshotID inSnapshot) {
        mSnapshotID = inSnapshot;
    }

    public HostID getChildID() {
        return mHostID;
    }

    private void setChildID(HostID inHostID) {
        mHostID = inHostID;
    }

    private SnapshotID mSnapshotID;
    private HostID mHostID;

    /**
     * Reachable only through IDFactory.newInstance, which wraps a key string in this private ID
     * type.
     */
    private static class ID extends ObjectID {
        private ID(String id) {
            super(id);
        }

        private ID() {}
    }

    private static class IDFactory extends ObjectIDFactory {
        public ObjectID newInstance(String id) {
            return new ID(id);
        }
    }
}
