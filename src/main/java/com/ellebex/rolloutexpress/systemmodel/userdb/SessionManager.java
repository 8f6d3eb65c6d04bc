package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;

/**
 * Handles the processing of sessions, including user login and logout.
 *
 */
public interface SessionManager {
    /**
     * Logs the user in. If the user was able to successfully log in using this username/password
     * combination , then a session id is returned. If not, a UserDBException is thrown.
     *
     * @param username the username to log in.
     * @param password the password to use for this username to log in.
     *
     * @throws UserDBException on a security error.
     *
     * @return The sessionID for future calls.
     *
     */
    public SessionID login(String username, String password) throws UserDBException, RPCException;

    /**
     * Returns the user for which this session is authenticated.
     *
     * @throws UserDBException on a security error.
     * @return The userID of the current currentSession.
     *
     */
    public UserID getCurrentUserID() throws UserDBException, RPCException;

    /**
     * Returns the current currentSession's id.
     *
     * @return The current SessionID.
     *
     */
    public SessionID getCurrentSessionID() throws UserDBException, RPCException;


    /**
     * Returns the session timeout time, in milliseconds.
     *
     * @return the session timeout.
     *
     */
    public long getSessionTimeout()
            throws RPCException;

    /**
     * Logs the current user out, invalidating the session.
     *
     * @return true on success, false on failure.
     *
     */
    public boolean logout()
            throws UserDBException, RPCException;


    /**
     * Returns all valid SessionVariables. This does not mean that all of the variables have been
     * set- some may still be null.
     */
    public SessionVariableSet getSessionVariables()
            throws UserDBException, RPCException;


    /**
     * Sets all or some of the session variables. If the value is null, then the variable is not set
     * or not changed; otherwise, the value is set for that particular variable. If one of the
     * variables cannot be set for some reason, the entire operation fails.
     */
    public void setSessionVariables(SessionVariableSet variableSet)
            throws UserDBException, RPCException;


    /**
     * Saves the current session's VariableSet to the database so that login can get access. Future
     * changes to the VariableSet will not result in any changes to persistent storage until another
     * call is made to this method.
     *
     * @param passwordRequest a seed password used to help protect saved passwords.
     */
    public void saveSessionVariables(String passwordRequest)
            throws UserDBException, RPCException;


    /**
     * Validates whether the submitted password is valid for the current users.
     *
     * @param password the password to validate.
     *
     * @throws UserDBException when the password is invalid.
     */
    public void validatePassword(String password)
            throws UserDBException, RPCException;


    /**
     * Returns an array of login Configurations supported by the system.
     */
    public LoginConfiguration[] getLoginConfigurations()
            throws RPCException;


    /**
     * Re-encrypts the passwords to be encrypted with the new key, and replaces the saved
     * VariableSet.
     *
     * @param clearVariables   whether to delete the variables instead of re-encrypting them.
     * @param username         the user whose variables are processed.
     * @param newPassword      the new password to use for re-encrypting the passwords.
     * @param originalPassword the original password the variables are encrypted with.
     */
    public void recryptSessionVariables(boolean clearVariables,
                                        String username,
                                        String newPassword,
                                        String originalPassword)
            throws UserDBException, RPCException;
}
