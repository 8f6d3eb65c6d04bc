/*
 * Records one user's membership in one group as a pair of references, a PersistentGroupData and a
 * PersistentUserData, each set independently with no null check. Its nested ID type and IDFactory
 * create identifiers of this type from strings.
 */
package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.ObjectIDFactory;
import com.ellebex.rolloutexpress.persist.PersistentObject;

/**
 * Persistent membership of a user in a group.
 */
public class PersistentGroupMember extends PersistentObject {
    // properties

    public static final String GROUP_PROPERTY = "Group";

    private PersistentGroupData mGroup;

    public PersistentGroupData getGroup() {
        return mGroup;
    }

    public void setGroup( PersistentGroupData inGroup ) {
        mGroup = inGroup;
    }

    // properties

    public static final String USER_PROPERTY = "User";

    private PersistentUserData mUser;

    public PersistentUserData getUser() {
        return mUser;
    }

    public void setUser( PersistentUserData inUser ) {
        mUser = inUser;
    }

	// inner classes

	public static class ID extends ObjectID {
        private ID() {}
		/**
		 * This constructor is package-private, so outside this package IDFactory.newInstance is
		 * the route from a string to an ID.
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
