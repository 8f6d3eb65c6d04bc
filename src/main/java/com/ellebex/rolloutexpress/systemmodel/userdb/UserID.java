/*
 * Identifies a user and defines what deleting one means to the persistence layer. Before a delete,
 * findDependentObjects runs validateForDeactivation, which refuses the sentinel ID and the local
 * user DB's admin ID. deleteMS then loads the user and saves it as inactive, so the record stays
 * in the database. getUserManager finds the user manager through the application's local user DB
 * subsystem, which both steps use.
 */
package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.UnsupportedSubsystemException;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.CommandException;
import com.ellebex.rolloutexpress.persist.DeleteSessionContext;
import com.ellebex.rolloutexpress.persist.DeleteSessionDependentContainer;
import com.ellebex.rolloutexpress.persist.IDResolvingTypedSet;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.PersistContext;
import com.ellebex.rolloutexpress.persist.exception.ObjectNotDeletableException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;

/**
 * ID class for the User object.
 *
 *
 */
public class UserID extends ObjectID {

	/**
	 * The Sentinel UserID value.
	 */
	public static final UserID USER_SENTINEL_ID =
		new UserID("010010001019-0000000000000-00001-0000000001");

	//////////////////////////////////////////////
	// Constructors
	//////////////////////////////////////////////

	private UserID() {}

	public UserID(String inID)  {
		super(inID);
	}

	//////////////////////////////////////////////
	// generate id methods
	//////////////////////////////////////////////


	private static final PersistentUserData.IDFactory ID_FACTORY = new PersistentUserData.IDFactory();

	/**
	 * Constructs a valid ID that is valid for insertion into the DB.
	 */
	public static UserID generateUserID() {
		// New IDs come from the shared factory in PersistentUserData rather than from the public
		// string constructor.
		return ID_FACTORY.generateUserID();
	}

    //////////////////////////////////////////////
    // Abstract class override methods
    //////////////////////////////////////////////

	public void findDependentObjects(DeleteSessionContext inContext, DeleteSessionDependentContainer inDependentContainer,
		DeleteSessionDependentContainer inPostDependentContainer) throws PersistenceManagerException {
		try {
			// Any UserDBException becomes the same generic not-deletable error, including one
			// raised by getUserManager when the subsystem is unavailable.
			UserID.validateForDeactivation(this, getUserManager());
		} catch (UserDBException udbe) {
			throw new ObjectNotDeletableException(new ROXMessage("pm.CANNOT_DELETE_OBJECT"));
		}
	}

	protected IDResolvingTypedSet getIDResolvingTypedSet() throws PersistenceManagerException {
		// A set holding only this ID, so resolving it queries just this one user.
		UserIDSet idset = new UserIDSet();
		idset.add(this);
		return idset;
	}

	/**
	 * Deletes the user by deactivating it.
	 */
	protected void deleteMS(PersistContext context) throws PersistenceManagerException {
		try {
			User thisUser = getUserManager().getUser(this);
			// The user is deactivated, not removed: the active flag is cleared and saved, and the
			// stored record remains.
			thisUser.setActive(false);
			thisUser.save(true);
		} catch (CommandException ce) {
			// RPC command failures during load or save surface as persistence errors.
			throw new PersistenceManagerException(ce);
		}
	}


    //////////////////////////////////////////
    // Helper methods:
    //////////////////////////////////////////
	protected UserManager getUserManager() throws UserDBException {
		try {
			// Looked up on every call, so each delete step uses the current local user DB's
			// manager.
			return Application.getApp().getUserDBSubsystem().getLocalUserDBAdmin().getUserManager();
		} catch (UnsupportedSubsystemException use) {
			throw new UserDBException(use);
		}
	}



	//////////////////////////////////////////////
    // Static Helper Methods
    //////////////////////////////////////////////
	static void validateForDeactivation(UserID inUserID, UserManager inUserManager) throws UserDBException {

		// Checked first because it needs no user manager.
		if (UserID.USER_SENTINEL_ID.equals(inUserID)) {
			throw new UserDBException("userdb.CANNOT_DEACTIVATE_SENTINEL");
		}

		// The admin ID comes from the given manager, so the answer depends on which local user DB
		// that manager serves.
		if (inUserManager.getAdminUserID().equals(inUserID)) {
			throw new UserDBException("userdb.CANNOT_DEACTIVATE_ADMIN");
		}
	}
} // UserID
