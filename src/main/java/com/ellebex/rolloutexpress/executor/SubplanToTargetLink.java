/*
 * Persistent link from a subplan-info record (the parent) to a target (the child), exposing each
 * end both as a typed ID and as a generic ObjectID for the Link base class.
 */
package com.ellebex.rolloutexpress.executor;

import com.ellebex.rolloutexpress.executor.target.TargetID;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.ObjectIDFactory;
import com.ellebex.rolloutexpress.persist.util.Link;

/**
 * A link that is used to store references from an installSubplanInfo
 * to targets used in that subplan.
 *
 */
public class SubplanToTargetLink extends Link {
    private SubplanInfoID parentID;
    private TargetID childID;
    /**
     * Builds this class's ID from its string form through the private String constructor.
     */
    private static class IDFactory extends ObjectIDFactory {
        public ObjectID newInstance(String id) {
            return new ID(id);
        }
    }
    private static class ID extends ObjectID {
        private ID() {}
        private ID(String id) {
            super(id);
        }
    }
    private SubplanToTargetLink() {}
    public ObjectID getParentObjectID() {
        return getParentID();
    }
    public SubplanInfoID getParentID() {
        return parentID;
    }
    private void setParentID(SubplanInfoID id) {
        parentID = id;
    }
    public ObjectID getChildObjectID() {
        return getChildID();
    }
    public TargetID getChildID() {
        return childID;
    }
    private void setChildID(TargetID id) {
        childID = id;
    }
    /**
     * Same value as getChildID, because the child end of this link is the target.
     */
    public TargetID getTargetID() {
        return getChildID();
    }
}
