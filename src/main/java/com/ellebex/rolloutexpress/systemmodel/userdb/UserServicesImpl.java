package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.Transaction;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.NoResultsFoundException;
import com.ellebex.util.ObjectUtil;
import com.ellebex.util.string.StringUtil;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

/**
 * User Services is an implementation of the services provided as an
 * extension to the Admin Services Manager.  The services provide access
 * to manipulate manage and otherwise access user records.
 */
class UserServicesImpl implements UserManagerService, UserService {


	// Message Bundle Reference
	private static final String MSG_INVALID_PASSWORD 
		= "userdb.usi.INVALID_PASSWORD";

	private static final String MSG_UNKNOWN_ERROR 
		= "userdb.usi.UNKNOWN_ERROR";

	private static final String MSG_INVALID_USERNAME
		= "userdb.usi.INVALID_USERNAME";

	private static final String MSG_SYSTEM_USER_DELETE
		= "userdb.usi.SYSTEM_USER_DELETE"; 

	private static final String MSG_ADMIN_GROUP_REMOVE
		= "userdb.usi.ADMIN_GROUP_REMOVE";

	private static final String MSG_INVALID_ADMIN_LOGIN_CONFIG
		= "userdb.usi.INVALID_ADMIN_LOGIN_CONFIG";

	private static final String MSG_PASSWORD_NOT_SPECIFIED
		= "userdb.usi.PASSWORD_NOT_SPECIFIED";

	private static final String MSG_PASSWORD_SPECIFIED
		= "userdb.usi.PASSWORD_SPECIFIED";

	private static final String MSG_CHG_PWD_INVALID_LOGIN_CONFIG
		= "userdb.usi.CHG_PWD_INVALID_LOGIN_CONFIG";

	private static final String MSG_CHG_PWD_NONINT_LOGIN_CONFIG
		= "userdb.usi.CHG_PWD_NONINT_LOGIN_CONFIG";



	private AdminServicesManager mManager;



	/**
	 * Construct a UserService implementation, to be owned by the 
	 * specified AdminServicesManager.
	 *
	 * @param	manager Parent manager
	 */
	UserServicesImpl( AdminServicesManager manager ) {
		setManager( manager );
	}


	public AdminServicesManager getManager() {
		return mManager;
	}

	private void setManager( AdminServicesManager manager ) {
		mManager = manager;
	}

	private UserTable getUserTable() {
		return UserTable.DEFAULT;
	}

	private GroupTable getGroupTable() {
		return GroupTable.DEFAULT;
	}

	private GroupMemberTable getGroupMemberTable() { 
		return GroupMemberTable.DEFAULT;
	}

	/**
	 * All database work in this class goes through the owning manager's transact, so each save,
	 * delete or password change runs as one Transaction.
	 */
	private Object transact( Transaction t ) throws UserDBException {
		return getManager().transact( t );
	}



	/**
	 * Listeners are called in the order they were added; one that throws InvalidChangeException
	 * stops the loop, so later listeners are skipped for that event.
	 */
	private Vector mListeners = new Vector();

	/**
	 * Upper bound for validatePassword: 32 characters pass, 33 fail.
	 */
	private final static int MAX_PASSWORD_LENGTH = 32;




	public void addUserListener( UserListener aListener ) {
		mListeners.add( aListener );
	}

	public void removeUserListener( UserListener aListener ) {
		mListeners.remove( aListener );
	}

	/**
	 * Called from inside the save or delete transaction after the user row is written, so a
	 * listener's exception leaves through that transaction.
	 */
	private void notifyUserAdded( UserID userID )
	throws InvalidChangeException {
		UserEvent event = new UserEvent( userID );
		for(Enumeration e = mListeners.elements(); e.hasMoreElements(); ) {
			((UserListener)e.nextElement()).userAdded( event );
		}
	}

	private void notifyUserModified( UserID userID ) 
	throws InvalidChangeException {
		UserEvent event = new UserEvent( userID );
		for( Enumeration e = mListeners.elements(); e.hasMoreElements(); ) {
			((UserListener)e.nextElement()).userModified( event );
		}
	}

	private void notifyUserRemoved( UserID userID ) 
	throws InvalidChangeException {
		UserEvent event = new UserEvent( userID );
		for( Enumeration e = mListeners.elements(); e.hasMoreElements(); ) {
			((UserListener)e.nextElement()).userRemoved( event );
		}
	}


	////////////////////////////////////////////////////////////////
	// SQL Operation Wrappers


	public RemoteUser[] getAllUsers() throws UserDBException {
		return getUserTable().executeSelectAll();
	}


	/**
	 * Returns the first match, or null when no user has that name; an unknown name is not an
	 * error.
	 */
	public RemoteUser getUser( String username ) 
	throws UserDBException {

		RemoteUser[] results =
			getUserTable().executeSelectByUsername( username );

		if ( results.length > 0 )	{return results[0]; }
		else 						{return null;}
	}


	public UserData getUserData( final UserID userID ) 
	throws UserDBException {

		try {

			// The current session's own user data is read privileged.
			if ( userID.equals ( getCurrentUserID() ) ) {
				PrivilegedExceptionAction action = new PrivilegedExceptionAction() {
					public Object run() throws PersistenceManagerException {
						return getUserDataNative ( userID );
					}
				};

				// A PersistenceManagerException thrown by the action comes back unchanged from
				// doPrivileged; any other exception arrives wrapped as MSG_UNKNOWN_ERROR.
				return (UserData) UserServicesImpl.this.doPrivileged( action );
			} else {
				return getUserDataNative ( userID );
			}
		} catch ( PersistenceManagerException pe ) {
			throw AdminServicesManager.toUserDBException( pe );
		}
	}


	/**
	 * Null when there is no current session; userID.equals(null) is then false and getUserData
	 * reads without privileges.
	 */
	private UserID getCurrentUserID() {
		Session session = getManager().getUserDBSubsystem()
									  .getSessionTable()
									  .getCurrentSession();

		if ( session == null ) { return null; }

		return session.getUserID();
	}


	private UserData getUserDataNative( UserID userID ) throws PersistenceManagerException {
		PersistentUserData result = new PersistentUserData( userID );
		result.retrieve();
		return result.toUserData();
	}


	public RemoteGroup[] getGroups( UserID userID ) 
	throws UserDBException {

		GroupTable gt = getGroupTable();
		return gt.executeSelectByUser( userID );
	}



	/**
	 * Order matters: the old password is authenticated and the new one validated before anything
	 * is read or written, so a wrong or invalid password changes nothing.
	 */
	public void changePassword( 
		final String username, 
		String origPwd, 
		String newPwd
	) throws UserDBException, RPCException {


		// First insure we have a valid user and that that user knows their old password.
		UserID userID = getManager().getUserDBSubsystem().getAuthenticator().authenticate( username, origPwd );

		// Next validate the New Password.
		validatePassword( newPwd );

		// One-element array lets the action hand back a second result beside its return value; it
		// stays null when the user has no SessionVariableSet row yet.
		final SessionVariableSet[] value = new SessionVariableSet[1];

		// Try to get the current SessionVariableSet, if it exists.
		// If there is no row in the SessionVariableSets table, it is
		// the first time the the User has set a SessionVariable.
		try {
			PrivilegedExceptionAction action = new PrivilegedExceptionAction() {
				public Object run() throws Exception {
					try {
						value[0] = SingleSessionVariableSetQuery.byUserID( userID ).select();
					} catch( NoResultsFoundException ignored ) {
					}
					return getUserDataNative( userID );
				}
			};
			
			UserData userData = (UserData) doPrivileged( action );

			// Verify that the login config includes internal.
			verifyIncludesInternal( userData.getLoginConfiguration() );

			// The stored set is decrypted with origPwd and encrypted with newPwd before the
			// password is saved; null when the user has no set.
			SessionVariableSet encryptedSet = recryptVars( value[0], origPwd, newPwd );
			
			// Create hashed new password
			HashedString newHashedPwd = 
				getManager().getUserDBSubsystem().hash( username, newPwd );

			// Save the new password and the re-encrypted session variables
			// privileged, within one transaction.
			privTransact( new PrivilegedExceptionAction() {
				public Object run() throws PersistenceManagerException, UserDBException {
					doChangePassword( userID, userData, newHashedPwd );
					// With no set there is nothing to re-save; only the password row is written.
					if( encryptedSet != null ){
						encryptedSet.saveMS();
					}
					return null;
				}
			} );
		} catch ( PersistenceManagerException pe ) {
			throw AdminServicesManager.toUserDBException( pe );
		}
	}




	/**
	 * Null in gives null out; otherwise the set is decrypted, marked, then encrypted under the new
	 * password.
	 */
	private SessionVariableSet 
	recryptVars( 
		SessionVariableSet inValue, 
		String origPwd, 
		String newPwd 
	) throws UserDBException {

		if( inValue != null ){
			inValue = inValue.decrypt(origPwd.toCharArray());
			// Runs on the decrypted set, before it is encrypted with the new password.
			inValue.ensureCanDetectPasswdChange();
			inValue = inValue.encrypt(newPwd.toCharArray());
		}

		return inValue;
	}


	/**
	 * Password changes are allowed only for login configurations that include internal accounts;
	 * an unknown configuration name fails with its own message.
	 */
	private void verifyIncludesInternal( String inLoginConfiguration ) throws UserDBException {

		LoginConfiguration loginConfig = 
			getManager().getUserDBSubsystem().getLoginConfigForName( inLoginConfiguration );

		if ( loginConfig == null ) {
			throw new UserDBException( MSG_CHG_PWD_INVALID_LOGIN_CONFIG, inLoginConfiguration );
		} else if ( ! loginConfig.includesInternal() ) {
			throw new UserDBException( MSG_CHG_PWD_NONINT_LOGIN_CONFIG, loginConfig );
		}
	}


    /**
	* Internal call to access a specified Action within the access controller
	* This method centralizes the developer-sanity wrapping of same.
	*/
    private Object doPrivileged( PrivilegedExceptionAction action ) throws PersistenceManagerException {

		// Unwraps PrivilegedActionException: a PersistenceManagerException is rethrown as is,
		// anything else, UserDBException included, becomes MSG_UNKNOWN_ERROR with the original as
		// cause.
		try {
			return AccessController.doPrivileged( action );				
		} catch ( PrivilegedActionException pe ) {
			Exception e = pe.getException();
			if ( e instanceof PersistenceManagerException ) {
				throw ( (PersistenceManagerException) e );
			}
			throw ( new PersistenceManagerException( 
						   new ROXMessage( MSG_UNKNOWN_ERROR ),
						   e,
						   1 ) );
		}
	}


	/**
	* Internal call to access a specified Action within the
	* access controller and transactor.  This method centralizes the
	* developer-sanity wrapping of same.
	*/
	private Object privTransact( final PrivilegedExceptionAction action )
	throws UserDBException {

		// The privileged action runs inside the transaction, so everything it writes belongs to
		// that one transaction.
		Transaction t = new Transaction() {

			public Object execute() throws PersistenceManagerException, SQLException {
				return doPrivileged( action );
			}
		};

		return transact( t );
	}


	/**
	 * Sets the new hash on the supplied UserData and rewrites the whole user record with it.
	 */
	private void doChangePassword( UserID userID, UserData userData, HashedString newPwd ) throws PersistenceManagerException {

		userData.setPassword( newPwd );
		saveUserData( userID, userData );
	}


	/**
	 * A null userID creates a user, a non-null one updates it. Null groups leave membership as is;
	 * an empty array removes every membership.
	 */
	public UserID
	save( final UserID userID, final UserData userData, final GroupID[] groups, final boolean forceClearVars )
		throws UserDBException {

		// Validate new and existing users; missing user data is rejected.
		validate( userData );

		boolean includesInternal;
		// The admin user must keep the admin group, when groups are given, and must use the
		// "internal" login configuration.
		if (RemoteUserManager.ADMIN_USERID.equals(userID)) {
			// If this is the admin user there are special rules as to what groups it must belong to and what its logon configuration must be		 
			if (groups != null)	{ verifyContainsAdminGroup(groups); }
			if (!"internal".equals(userData.getLoginConfiguration())) {
				throw new UserDBException(MSG_INVALID_ADMIN_LOGIN_CONFIG, userData.getLoginConfiguration() );
			}
			includesInternal = true;
		} else {
			UserDBSubsystem uds = mManager.getUserDBSubsystem();
			includesInternal = uds.validateLoginConfig( userData.getLoginConfiguration() );
		}

		// A password is required when the configuration includes internal accounts and must be
		// absent otherwise.
		if (includesInternal) {
			if (userData.getPassword()==null) {
				throw new UserDBException(MSG_PASSWORD_NOT_SPECIFIED, userData.getLoginConfiguration() );
			}
		} else {
			if (userData.getPassword()!=null) {
				throw new UserDBException(MSG_PASSWORD_SPECIFIED, userData.getLoginConfiguration() );
			}
		}

		// Default to not delete
		boolean deleteSessionVariables = false;
		UserData oldUserData = null;
		// Only existing users are compared with the stored record; new users never trigger the
		// session-variable check.
		if ( userID != null ) {
			oldUserData = getUserData( userID );
			// Did they actually change the configuration to something different?
			boolean isLoginConfigChanged = !userData.getLoginConfiguration().equals(oldUserData.getLoginConfiguration());

			// Special Case: even if the login configuration has changed, if both the old 
			// login configuration and the new login configuration include internal
			// accounts (see LoginConfiguration.includesInternal()), then don't say the
			// configuration has changed because these two login configurations handle
			// internal account passwords alike.
			if ( isLoginConfigChanged )	{
				UserDBSubsystem userDBSubsystem = getManager().getUserDBSubsystem();
				LoginConfiguration newConfig = userDBSubsystem.getLoginConfigForName( userData.getLoginConfiguration() );
				LoginConfiguration oldConfig = userDBSubsystem.getLoginConfigForName( oldUserData.getLoginConfiguration() );
				if ( newConfig != null 
					 && newConfig.includesInternal() 
					 && oldConfig != null 
					 && oldConfig.includesInternal() ) {
					isLoginConfigChanged = false;
				}
			}

			// Did they actually change the password to something different?
			boolean isPasswdChanged = !ObjectUtil.equals( userData.getPassword(), oldUserData.getPassword() );

			// Did we need to delete?
			if ( ( isLoginConfigChanged || isPasswdChanged ) && userData.isClearSessionVarsOnLoginConfigChange() ) {

				// Session variables are only deleted when the caller forces it;
				// otherwise report the reason (0: login configuration changed,
				// 1: password changed).
				if ( !forceClearVars ) {
					// Nothing has been written yet, so the caller can retry with forceClearVars
					// set. When both changed, the login configuration reason is reported.
					throw new ClearSessionVarsException( new Integer ( isLoginConfigChanged ? 0 
																							: 1 ) );
				}

				deleteSessionVariables = true;
				// Reset the flag; the deletion is done in transactSave()
				userData.setIsClearSessionVarsOnLoginConfigChange( false );
			} 
		}

		// Final local variable needed for transact()
		final boolean clearSessionVars = deleteSessionVariables;

		// Validation and the session-variable check happen before this point; only the writes run
		// inside the transaction.
		return (UserID) transact( new Transaction() {
			public Object execute() throws PersistenceManagerException {
				return transactSave( userID, userData, groups, clearSessionVars );
			}
		});
	}


	private UserID transactSave( UserID userID, UserData userData, GroupID[] groups, boolean deleteSessionVariables ) throws PersistenceManagerException {

		// need to know if we are adding a new user
		boolean isNew = false;
		if ( userID == null ) {
			isNew = true;
		}

		if ( isNew ) {
			// A new user is saved first so the generated ID is available for the membership rows
			// below.
			userID = saveUserData( userID, userData );
		}

		if ( groups != null ) {

			// create or update group membership.  need to delete manually b4
			// creating first.

			// delete existing group membership of an existing user
			if ( ! isNew ) {
				// Membership is replaced, not merged: all old rows go before the new ones are
				// inserted.
				deleteGroupMembers( userID );
			}

			// An empty array leaves the user in no group.
			if ( groups.length > 0 ) {
				insertGroupMembers( groups, userID );
			}
		}

		if ( isNew ) {
			notifyUserAdded( userID );
		} else {
			// Existing users are saved after their membership is rewritten. Session variables are
			// deleted in the same transaction.
			saveUserData( userID, userData );
			
			if ( deleteSessionVariables ) {
				// delete the session variables for this user
				SessionVarImplSQLOps.DEFAULT.deleteForUser( userID );
				SessionVariableSetSQLOps.DEFAULT.delete( userID );
			}
			notifyUserModified( userID );
		}

		return userID;
	}




	private void verifyContainsAdminGroup( GroupID[] groups ) 
	throws UserDBException {

		// Relies on GroupID.equals through List.contains.
		if (!Arrays.asList(groups).contains(RemoteGroupManager.ADMIN_GROUPID)) {
			throw new UserDBException( MSG_ADMIN_GROUP_REMOVE );
		}
	}


	private UserID saveUserData( UserID userID, UserData userData )
	throws PersistenceManagerException {
		PersistentUserData pData = new PersistentUserData( userID, userData );
		pData.save();
		return pData.getUserID();
	}



	private void validate( UserData userData ) 
	throws UserDBException {

		if( userData == null ) {
			// A missing UserData is reported as an invalid username with a null name.
			throw new UserDBException( MSG_INVALID_USERNAME, null );
		}

		String name =  userData.getUsername();

		if ( ! isValidUsername(name) ) {
			throw new UserDBException( MSG_INVALID_USERNAME, name );
		}
	}


	private boolean isValidUsername( String name ) {
		return getManager().isValidName( name, 1 );	
	}


	static void validatePassword( String pwd ) throws UserDBException {

		// Rejects an empty password and any password over MAX_PASSWORD_LENGTH, e.g. 33 characters.
		if( StringUtil.isEmpty( pwd ) || (pwd.length() > MAX_PASSWORD_LENGTH) ) {
			throw new UserDBException( MSG_INVALID_PASSWORD );
		}		
	}


	private void insertGroupMembers( GroupID[] groups, UserID user )
	throws PersistenceManagerException {

		getGroupTable().updateGroupsByID( groups );
		getGroupMemberTable().insert( groups, user );
	}



	// 
	// UserService implementation
	//


	public void delete( final UserID userID ) throws UserDBException {

		// check for attempts to delete the system users
		if ( RemoteUserManager.isSystemUser( userID ) ||
			 UserID.USER_SENTINEL_ID.equals( userID ) ) {
			// System users and the sentinel ID can never be deleted, whatever the caller's rights.
			throw new UserDBException( MSG_SYSTEM_USER_DELETE );
		}

		transact( new Transaction() {
			public Object execute()	throws SQLException, PersistenceManagerException {
				transactDelete(userID);
				return null;
			}
		});
	}


	/**
	 * Dependent rows (memberships, session variables) are removed before the user row; listeners
	 * are told last, still inside the transaction.
	 */
	private void transactDelete( UserID userID )
	throws PersistenceManagerException {

		// delete the group members and session variables and then the user
		deleteGroupMembers( userID );

		SessionVarImplSQLOps.DEFAULT.deleteForUser( userID );
		SessionVariableSetSQLOps.DEFAULT.delete( userID );

		new PersistentUserData(userID).delete();
		notifyUserRemoved( userID );
	}

	private void deleteGroupMembers( UserID userID )
	throws PersistenceManagerException {

		getGroupTable().updateGroupsByUser( userID );
		getGroupMemberTable().deleteByUser( userID );
	}






}
