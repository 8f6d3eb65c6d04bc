/*
 * Stores one direct link from a parent group to a child group as two PersistentGroupData
 * references, with no check that they differ or are non-null. Identifiers for these links use the
 * nested ID type, which IDFactory creates from strings.
 */
package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.ObjectIDFactory;
import com.ellebex.rolloutexpress.persist.PersistentObject;

/**
 * Persistent parent/child link between two groups.
 */
public class PersistentParentChildGroup extends PersistentObject {
    // properties

    public static final String PARENT_PROPERTY = "Parent";

    private PersistentGroupData mParent;

    public PersistentGroupData getParent() {
        return mParent;
    }

    public void setParent( PersistentGroupData inParent ) {
        mParent = inParent;
    }

    // properties

    public static final String CHILD_PROPERTY = "Child";

    private PersistentGroupData mChild;

    public PersistentGroupData getChild() {
        return mChild;
    }

    public void setChild( PersistentGroupData inChild ) {
        mChild = inChild;
    }

	// inner classes

	public static class ID extends ObjectID {
        private ID() {}
		ID( String inID ) {
			super( inID );
		}
	}

	public static class IDFactory extends ObjectIDFactory {
        /**
         * Each call wraps the given string in a new ID, so nothing is cached between calls.
         */
        public ObjectID newInstance( String inID ) {
			return new ID( inID );
		}
	}
}
