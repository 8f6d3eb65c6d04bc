/*
 * Persisted link row tying one criteria (the parent, a CriteriaID) to one host (the child, a
 * HostID). The constructor and both setters are private, so outside this class the link can only
 * be read. getParentObjectID and getChildObjectID hand the typed IDs to the Link base.
 */
package com.ellebex.rolloutexpress.event.rule;

import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.ObjectIDFactory;
import com.ellebex.rolloutexpress.persist.util.Link;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;

public class CriteriaToHostLink extends Link {
    private CriteriaToHostLink() {
        super();
    }

    /**
     * Builds this class's private ID type from its string form.
     */
    private static class IDFactory extends ObjectIDFactory {
        public ObjectID newInstance(String inIDString) {
            return new ID(inIDString);
        }
    }

    private static class ID extends ObjectID {
        private ID() {
            super();
        }

        private ID(String inIDString) {
            super(inIDString);
        }
    }

    public ObjectID getParentObjectID() {
        return getParentID();
    }

    public CriteriaID getParentID() {
        return mParentID;
    }

    private void setParentID(CriteriaID inID) {
        mParentID = inID;
    }

    public ObjectID getChildObjectID() {
        return getChildID();
    }

    public HostID getChildID() {
        return mChildID;
    }

    private void setChildID(HostID inID) {
        mChildID = inID;
    }

    private CriteriaID mParentID;

    private HostID mChildID;
}
