/*
 * Holds one row linking an ancestor group to a descendant group, together with an integer count,
 * through plain getters and setters with no checks between the fields. The nested ID and IDFactory
 * classes give this type its own ObjectID subclass, created from a string through
 * IDFactory.newInstance.
 */
package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.ObjectIDFactory;
import com.ellebex.rolloutexpress.persist.PersistentObject;

/**
 * Persistent ancestor/descendant pair of groups with a count.
 */
public class PersistentGroupGraph extends PersistentObject {
    // properties

    public static final String ANCESTOR_PROPERTY = "Ancestor";

    private PersistentGroupData mAncestor;

    public PersistentGroupData getAncestor() {
        return mAncestor;
    }

    public void setAncestor( PersistentGroupData inAncestor ) {
        mAncestor = inAncestor;
    }

    // properties

    public static final String DESCENDANT_PROPERTY = "Descendant";

    private PersistentGroupData mDescendant;

    public PersistentGroupData getDescendant() {
        return mDescendant;
    }

    public void setDescendant( PersistentGroupData inDescendant ) {
        mDescendant = inDescendant;
    }

    // properties

    public static final String COUNT_PROPERTY = "Count";

    /**
     * Because this is an int field, a newly constructed object reports a count of 0 until setCount
     * is called.
     */
    private int mCount;

    public int getCount() {
        return mCount;
    }

    public void setCount( int inCount ) {
        mCount = inCount;
    }

	// inner classes

	public static class ID extends ObjectID {
        private ID() {}
		/**
		 * This constructor is package-private, so code outside this package obtains IDs through
		 * IDFactory.newInstance.
		 */
		ID( String inID ) {
			super( inID );
		}
	}

	public static class IDFactory extends ObjectIDFactory {
        public ObjectID newInstance( String inID ) {
			return new ID( inID );
		}
	}
}
