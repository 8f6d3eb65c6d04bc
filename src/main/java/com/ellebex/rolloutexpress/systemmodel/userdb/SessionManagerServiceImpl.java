package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.ConfigurationException;
import com.ellebex.rolloutexpress.event.ROXUserEvent;
import com.ellebex.rolloutexpress.event.ROXUserLoginEvent;
import com.ellebex.rolloutexpress.event.ROXUserLoginFailedEvent;
import com.ellebex.rolloutexpress.event.ROXUserLogoutEvent;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.PersistenceManager;
import com.ellebex.rolloutexpress.persist.Transaction;
import com.ellebex.rolloutexpress.persist.TransactionManager;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.NoResultsFoundException;
import com.ellebex.util.logger.Logger;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

/**
 * Implementation of {@link SessionManagerService}.
 */
class SessionManagerServiceImpl implements SessionManagerService {



//////////////////////////////////////////////////////////////////////
////
//// Data Members
////
//////////////////////////////////////////////////////////////////////

    private TransactionManager mTransactionManager;
    private Authenticator mAuthenticator;
    private SessionTable mSessionTable;
    private boolean mPersistVars;


    /**
     * The UserDBSubsystem that is in effect.
     */
    private UserDBSubsystem mUserDBSubsystem;


    /**
     * The listener that should be notified of user events.
     */
    private SessionListener mSessionListener;



//////////////////////////////////////////////////////////////////////
////
//// SessionManagerServiceImpl API
////
//////////////////////////////////////////////////////////////////////


    SessionManagerServiceImpl(UserDBSubsystem userDBSubsystem,
			      Authenticator     authenticator,
			      SessionTable      sessionTable,
			      SessionListener   listener,
                              PersistenceManager inPM)
        throws ConfigurationException 
    {
        setUserDBSubsystem(userDBSubsystem);
        setAuthenticator(authenticator);
        setSessionTable(sessionTable);
        setSessionListener(listener);
        // userDBSubsystem and inPM are dereferenced here, so neither may be null.
        setPersistVars(userDBSubsystem.getConfigSessionVariablePersist());
        setTransactionManager(inPM.getTransactionManager());

    } // constructor()




    private void setTransactionManager(TransactionManager inTransactionManager)
    {
        mTransactionManager = inTransactionManager;
    }




    private Authenticator getAuthenticator() {
        return mAuthenticator;
    }

    private void setAuthenticator(Authenticator inauthenticator) {
        mAuthenticator = inauthenticator;
    }

    private SessionTable getSessionTable() {
        return mSessionTable;
    }

    private void setSessionTable(SessionTable inSessionTable) {
        mSessionTable = inSessionTable;
    }

    private boolean getPersistVars() {
        return mPersistVars;
    }



    private void setPersistVars(boolean persistVar) {
        mPersistVars = persistVar;
    }



    private void setUserDBSubsystem(UserDBSubsystem inUserDBSubsystem) {
        mUserDBSubsystem = inUserDBSubsystem;
    }

    



//////////////////////////////////////////////////////////////////////
////
//// SessionManagerService API
////
//////////////////////////////////////////////////////////////////////



    /**
     * @see SessionManagerService#login
     */
    public SessionID login(String username, String password)
	throws AuthenticationException, UserDBException, RPCException
    {
	// A failed authentication is reported to the listener and then rethrown unchanged. The
	// previous session has already been ended by then, so a failed login still logs the caller
	// out.
	try {
	    // exiting the current session, if any, before logging in as new user
	    doLogout();

	    // No session is created unless this returns. If it throws, the catch below handles it.
	    UserID userID = getAuthenticator().authenticate(username, password);

            SessionVariableSet currentSet = null;

            try
            {
                try
                {
                    // A user with no stored set gets a fresh SessionVariableSet instead of an
                    // error. Only real persistence failures reach the outer catch.
                    currentSet = SingleSessionVariableSetQuery.byUserID(userID).select();
                }
                catch (NoResultsFoundException ignored)
                {
                    currentSet = new SessionVariableSet(userID);
                }
            }
            catch (PersistenceManagerException pe)
            {
                throw new UserDBException("userdb.ERR_RETRIEVE_SESSION_VARS", pe);
            }


            // Secure variables are decrypted with the login password before the session holds
            // them. A null password is passed through as null rather than rejected here.
            if (currentSet.hasSecure())
            {
                currentSet = currentSet.decrypt((password != null) ? (password.toCharArray()): null);
            }

	    // The session keeps the decrypted set. The login event is sent only after the session
	    // exists.
	    SessionID result = getSessionTable().createSession(userID, currentSet);

            // notify the listener that the user has logged in successfully
            userLoggedIn(userID);

	    return result;

	} catch (AuthenticationException e) {

            // notify the listener that the user attempt to log in failed
            userLoginFailed(username, e);

            // propogate the exception to who ever made this call
            throw e;
	}

    } // login()





    /**
     * @see SessionManagerService#getCurrentUserID
     */
    public UserID getCurrentUserID() {
	// Returns null when the thread's context carries no session or the session has been reaped.
	Session session = getSessionTable().getCurrentSession();
	return (session != null) ? session.getUserID() : null;
    }



    /**
     * @see SessionManagerService#getCurrentSessionID
     */
    public SessionID getCurrentSessionID() {
	Session session = getSessionTable().getCurrentSession();
	return (session != null) ? session.getSessionID() : null;
    }



    /**
     * @see SessionManagerService#logout
     */
    public boolean logout() {
	// Returns false when there was no active session, and in that case only logs a warning.
	boolean result = doLogout();

        // warn (if warnings turned on) if logout was attempted with no
        // active session
        if ( !result && Logger.isWarnEnabled(this) ) {
            Logger.warn("logout attempted with no active session",
                        this);
        }

        return result;
    }


    /* performs the work of logging out */
    private boolean doLogout() {

	// Returns null both when there is no session and when it is already inactive. The logout event
	// is sent only for a session that was still active.
	Session session = getSessionTable().removeCurrentSession();
	if (session != null) {
            userLoggedOut( session.getUserID() );
            return true;
	}

        return false;
    }

    



    /**
     * Returns the SessionListener that should be
     * notified of user events.
     *
     * @return  the SessionListener that should be
     * notified of user events.
     */
    private SessionListener getSessionListener() {
        return mSessionListener;
    }


    /**
     * Sets the listener that should be
     * notified of user events.
     *
     * @param  inSessionListener  the listener that should be notified of
     * user events.
     */
    private void setSessionListener(SessionListener inSessionListener) {
        mSessionListener = inSessionListener;
    }


    /**
     * Authenticates the given username and password.
     *
     * @param  username  the username of the user to authenticate
     * @param  password  the password of the user to authenticate
     *
     * @throws  AuthenticationException  if a user can not be
     * authenticated for the given credentials
     */
    public void autheticate(String username, String password)
        throws AuthenticationException, RPCException {

        // The returned UserID is discarded. Only the exception matters to callers.
        getAuthenticator().authenticate( username, password );

    } // authenticate()
    




    /**
     * Notifies the session listener that the given user has just logged in.
     * 
     * @param  user  the user that just logged in
     *
     */
    private void userLoggedIn(UserID user) {
        ROXUserLoginEvent event = ROXUserEvent.login( user );
        // The listener stored by the constructor is called directly, so one must have been
        // supplied.
        getSessionListener().userLoggedIn( event );
    }


    /**
     * Notifies the session listener that a failed login attempt has occured.
     * 
     * @param  username  the username that was attempted to authenticate
     * @param  exception  the exception that was thrown as result of the login failure
     * 
     */
    private void userLoginFailed(String username, AuthenticationException exception) {
        ROXUserLoginFailedEvent event = ROXUserEvent.loginFailed( username, exception );
        getSessionListener().userLoginFailed( event );
    }


    /**
     * Notifies the session listener that the given user has just logged out.
     * 
     * @param  user  the user that just logged out
     *
     */
    private void userLoggedOut(UserID user) {
        ROXUserLogoutEvent event = ROXUserEvent.logout( user );
        getSessionListener().userLoggedOut( event );
    }


	/**
	 * @see SessionManagerService#getSessionTimeout
	 */
	public long getSessionTimeout(){
		// Timeout in milliseconds, as held by the session table.
		return mSessionTable.getSessionTimeout() ;
	}

    /**
     * @see SessionManagerService#getSessionVariables
     */
    public SessionVariableSet getSessionVariables()
        throws UserDBException, RPCException
    {
        Session session = getSessionTable().getCurrentSession();
        if (session == null)
        {
            // No current session yields null, not an exception.
            return null;
        }
        return session.getVariableSet();
    } // getSessionVars()




    
    /**
     * @see SessionManagerService#setSessionVariables
     */
    public void setSessionVariables(SessionVariableSet inSet)
        throws UserDBException, RPCException
    {
        Session session = getSessionTable().getCurrentSession();
        // When the thread has no current session, the set's own session ID is used instead. If a
        // current session exists but belongs to another user, there is no fallback.
        if (session == null && inSet.getSessionID() != null)
        {
            session = getSessionTable().getSession(inSet.getSessionID());
        }
        
        // The set must belong to the session's user. Otherwise INVALID_SESSION_REQUEST is thrown
        // and nothing changes.
        if (session != null &&
            session.getUserID().equals(inSet.getUserID()))
        {
            session.setVariableSet(inSet);
        }
        else
        {
            throw new UserDBException("userdb.INVALID_SESSION_REQUEST");
        }
    }

    



    /**
     * @see SessionManagerService#saveSessionVariables
     */
    public void saveSessionVariables(SessionVariableSet inSecureSet)
        throws UserDBException, RPCException
    {
        // Make sure that the Engine has been configured to persist session variables
        if (getPersistVars() == false)
        {
            // The flag is read once in the constructor, so configuration changes made later are
            // not seen here.
            throw new UserDBException("userdb.SESSION_VARS_NOT_PERSISTENT");
        }

        Session session = getSessionTable().getCurrentSession();
        if ((session != null) &&
            session.getUserID().equals(inSecureSet.getUserID()))
        {
                // saveMS before the session gets updated.
                inSecureSet.saveMS();
                // The session records the set only after saveMS returns. If saving throws, the
                // session keeps its previous set.
                session.setVariableSetSaved(inSecureSet);
        }
        else
        {
            throw new UserDBException("userdb.INVALID_SESSION_REQUEST");
        }
    }




    /**
     * Gets the configured configuration parameters used in the process of logging in.
     *
     * <p>
     *   Note: This method is not related to Java's login configuration funtionality.
     * </p>
     * @return  the currently registered configuration information
     *
     * @see     UserDBSubsystem
     */
    public LoginConfiguration[] getLoginConfigurations() {

        return mUserDBSubsystem.getAuthModules();

    } // getLoginConfigurations()


    


    /**
     * Re-encrypts the given user's session variables using the specified new and original
     * passwords, or clears them if <code>clearVariables</code> is set.
     * @param  clearVariables   whether to delete the variables instead of re-encrypting them
     * @param  username         the user whose variables are processed
     * @param  newPassword      The new password
     * @param  originalPassword The original password
     * @exception  UserDBException  If unable to re-encrypt all the session variables
     */
    public void recryptSessionVariables(boolean clearVariables,
                                        String username,
                                        String newPassword,
                                        String originalPassword)
        throws UserDBException, RPCException {

        // do local validation of values
        if ( ((originalPassword == null) || (originalPassword.length() == 0)) &&
             ((!clearVariables)) ||
             (newPassword == null) || (newPassword.length() == 0)) {

            // && binds tighter than ||. The original password is therefore required only when
            // re-encrypting, but the new password is required even when clearing. The argument is
            // 0 for clearing and 1 for re-encrypting.
            throw new UserDBException( "userdb.usi.PWD_NOT_SPECIFIED_FOR_RECRYPT",
                                       new Integer( clearVariables ? 0 : 1) );

        }



        UserID userID;
        // authenticate the user with the new password in order to
        // check whether the new password is valid
        try {
            // The new password must already be accepted by the authenticator, or the whole call
            // fails before any variables are touched.
            userID = getAuthenticator().authenticate( username, newPassword );
        }
        catch (AuthenticationException authException) {
            // Only the cause of the authentication failure is kept, not the
            // AuthenticationException itself.
            throw new UserDBException( "userdb.ERR_RECRYPT_SESSION_VARS",
                                       authException.getCause(),
                                       new Integer( clearVariables ? 0 : 1) );
        }

        
        // These locals are captured by the anonymous action below.
        final boolean recryptCreatorsVars = clearVariables;
        final String origPW = originalPassword;
        final UserID inUserID = userID;
        try
        {
            // The work runs with this class's own permissions, whatever the protection domains of
            // the callers on the stack.
            AccessController.doPrivileged(
                new PrivilegedExceptionAction() {
                    public Object run()
                        throws UserDBException, RPCException
                    {
                        privilegedRecrypt(recryptCreatorsVars, inUserID, origPW, newPassword);
                        return null;
                    }
                } 
                                          );
        }
        catch (PrivilegedActionException e)
        {
            // Checked exceptions come back wrapped. UserDBException and RPCException are unwrapped
            // so callers see the original type, and anything else is wrapped in a new
            // UserDBException.
            if (e.getCause() instanceof UserDBException)
            {
                throw (UserDBException) e.getCause();
            }
            else if (e.getCause() instanceof RPCException)
            {
                throw (RPCException) e.getCause();
            }
            throw new UserDBException(e.getCause());
        }

    }  // recryptSessionVars()


    /**
     * @throws  UserDBException  if any errors occur reading or writing the
     * user's personal session variables.
     * @throws  RPCException  if invoked remotely, the result of a
     * failure to communicate with the remote server.
     */
    private void privilegedRecrypt(boolean clearVariables, final UserID inUserID, String originalPassword, String newPassword)
        throws RPCException, UserDBException
    {
        try
        {
            if (clearVariables)
            {
                // Both deletes share one transaction, so the variables and the set are removed
                // together or not at all.
                transact(new Transaction()
                {
                    public Object execute() throws PersistenceManagerException 
                    {
                        SessionVarImplSQLOps.DEFAULT.deleteForUser(inUserID);
                        SessionVariableSetSQLOps.DEFAULT.delete(inUserID);
                        return null;
                    } // execute()
                    });
            }
            else
            {
                SessionVariableSet currentSet = null;
                try
                {
                    currentSet = SingleSessionVariableSetQuery.byUserID(inUserID).select();
                }
                catch (NoResultsFoundException ignored)
                {
                }
                
                // A user with no stored set has nothing to re-encrypt, which is not an error.
                if (currentSet != null)
                {
                    // A failure here surfaces as SessionVarDecryptionException, caught below, and
                    // nothing is saved.
                    currentSet = currentSet.decrypt((originalPassword == null) ? (null): (originalPassword.toCharArray()));
                    currentSet.ensureCanDetectPasswdChange();
                    currentSet = currentSet.encrypt(newPassword.toCharArray());
                    // Saving happens only after both decryption and re-encryption have succeeded.
                    currentSet.saveMS();
                }
            }
        }
        catch (PersistenceManagerException pe)
        {
            // Both catches keep only the cause and pass 0 for clearing or 1 for re-encrypting, as
            // the validation does.
            throw new UserDBException("userdb.ERR_RECRYPT_SESSION_VARS",
                                      pe.getCause(),
                                      new Integer( clearVariables ? 0 : 1));
        }
        catch (SessionVarDecryptionException e)
        {
            throw new UserDBException("userdb.ERR_RECRYPT_SESSION_VARS",
                                      e.getCause(),
                                      new Integer( clearVariables ? 0 : 1));
        }
    }


    private void transact(Transaction inTransaction)
        throws PersistenceManagerException
    {
        // The transaction manager comes from the PersistenceManager given to the constructor.
        mTransactionManager.transact(inTransaction);
    }
        


} // SessionManagerServiceImpl
