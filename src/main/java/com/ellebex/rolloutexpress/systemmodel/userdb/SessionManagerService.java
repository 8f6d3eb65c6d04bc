package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.net.rpc.BypassSessionValidation;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCInterface;

/**
 * This interface provides the remote RPC calls for session handling.
 *
 */
interface SessionManagerService extends RPCInterface,
        BypassSessionValidation

{


    // declarations of auth calls that bypass session validation

    public SessionID login(String username, String password)
            throws UserDBException, RPCException;

    /**
     * verifies the given username and password are valid.
     * <p/>
     * <BR><B>Supported API: </B>false
     *
     * @throws AuthenticationException if not valid.
     */
    public void autheticate(String username, String password)
            throws AuthenticationException, RPCException;


    /**
     * The BypassSessionValidation marker applies to the whole interface, not just to login and
     * autheticate above. Most methods mirror SessionManager one for one. saveSessionVariables
     * differs: it takes a SessionVariableSet here, where SessionManager takes a password string.
     */
    public UserID getCurrentUserID()
            throws UserDBException, RPCException;


    /**
     * RemoteUserDBAdmin fetches this service apart from the others and carries on without it if
     * the lookup throws. An admin may therefore offer none of these calls.
     */
    public SessionID getCurrentSessionID()
            throws UserDBException, RPCException;

    /**
     * Returns true on success, false on fail.
     */

    public boolean logout()
            throws UserDBException, RPCException;


    /**
     * Returns the session timeout time, in milliseconds.
     */
    public long getSessionTimeout()
            throws RPCException;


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
     * Saves the variableSet to the database so that login can get access. Future changes to the
     * variableSet will not result in any changes to persistent storage until another call is made
     * to this method.
     */
    public void saveSessionVariables(SessionVariableSet variableSet)
            throws UserDBException, RPCException;


    /**
     * Returns an array of login Configurations supported by the system.
     */
    public LoginConfiguration[] getLoginConfigurations()
            throws RPCException;


    /**
     * Re-encrypts the passwords to be encrypted with the new key, and replaces the saved
     * VariableSet.
     */
    public void recryptSessionVariables(boolean clearVariables,
                                        String username,
                                        String newPassword,
                                        String originalPassword)
            throws UserDBException, RPCException;

}
