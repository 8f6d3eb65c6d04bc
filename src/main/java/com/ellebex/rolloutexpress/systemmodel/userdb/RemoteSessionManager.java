/*
 * Acts as the client-side SessionManager, looking up a session service and a user service at
 * construction and forwarding most calls straight to the session service. Login, logout, timeout,
 * current user and session IDs, login configurations and recryption are plain pass-throughs.
 * Password checks and saving session variables are composed here from several service calls.
 */
package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCManager;
import com.ellebex.rolloutexpress.net.transport.RoxAddress;

class RemoteSessionManager implements SessionManager
{
    /**
     * Used by every public method.
     */
    private SessionManagerService       mService;
    /**
     * Read only by validatePassword, to turn the current user ID into a username.
     */
    private UserManagerService          mUserService;


    RemoteSessionManager(RPCManager rpc, RoxAddress addr) throws RPCException {
        // Both services are looked up locally at addr.
        SessionManagerService sessionManagerService = (SessionManagerService) rpc.getLocalService(addr,
                SessionManagerService.class
        );
        // Both services are resolved once in the constructor; if a lookup throws RPCException, no
        // manager is created.
        setService(sessionManagerService);
        UserManagerService userManagerService = (UserManagerService) rpc.getLocalService(addr,
                UserManagerService.class
        );
        setUserService(userManagerService);
    }


    private SessionManagerService getService() {
        return mService;
    }

    private void setService(SessionManagerService service) {
        mService = service;
    }

    private UserManagerService getUserService() {
        return mUserService;
    }

    private void setUserService(UserManagerService service) {
        mUserService = service;
    }



    public SessionID login(String username, String password)
        throws UserDBException, RPCException {

        return getService().login(username,password);
    }

    public long getSessionTimeout() throws RPCException {
        return getService().getSessionTimeout();
    }

    public UserID getCurrentUserID()
        throws UserDBException, RPCException {

        return getService().getCurrentUserID();
    }

    public SessionID getCurrentSessionID()
        throws UserDBException, RPCException {

        return getService().getCurrentSessionID();
    }

    public boolean logout()
        throws UserDBException, RPCException {

        return getService().logout();
    }

    public SessionVariableSet getSessionVariables()
        throws UserDBException, RPCException {

        return getService().getSessionVariables();
    }

    public void setSessionVariables(SessionVariableSet inSet)
        throws UserDBException, RPCException {

        if(inSet == null) {
            // A null set is rejected locally before any RPC is made.
            throw new NullPointerException();
        }
        getService().setSessionVariables(inSet);
    }

    public void saveSessionVariables(String password)
        throws UserDBException, RPCException {

        // The password is checked first, so a wrong password throws before the variables are read
        // or changed. A null password skips the check and is passed on as null to encrypt.
        validatePassword(password);
        SessionVariableSet  variableSet = getSessionVariables();
        // drop the engine's password-change marker before it is rebuilt below
        variableSet.remove("sys:detectpasschange", true);
        // The marker is rebuilt before encrypt runs, so it goes into the encrypted set together
        // with the other variables.
        variableSet.ensureCanDetectPasswdChange();
        SessionVariableSet secure = variableSet.encrypt(
            (password != null ? password.toCharArray() : null));
        // Only the encrypted copy is sent to the service.
        getService().saveSessionVariables(secure);
    }

    public void validatePassword(String password)
        throws UserDBException, RPCException {

        // verify that passwd is correct
        if(password != null)
        {
            // This runs only for a non-null password. A session with no current user fails with a
            // UserDBException before any credentials are sent.
            UserID userID = getService().getCurrentUserID();
            if(userID == null) {
                throw new UserDBException("userdb.INVALID_SESSION_REQUEST");
            }
            // The username is fetched through the user service because the session service's
            // authentication call takes a name, not a UserID.
            String username = getUserService().getUserData(userID).getUsername();
            try {
                getService().autheticate(username, password);
            }
            catch(AuthenticationException se)
            {
                // The rethrown exception carries its own message key and keeps the original
                // failure as its cause.
                throw new AuthenticationException("userdb.INVALID_PASSWORD", se);
            }
        }
    }

    public LoginConfiguration[] getLoginConfigurations() throws RPCException
    {
        return getService().getLoginConfigurations();
    }

    public void recryptSessionVariables(boolean clearOnConfigChange, String username,
        String newPasswd, String originalPasswd) throws UserDBException, RPCException
    {
        getService().recryptSessionVariables(clearOnConfigChange,
                username, newPasswd, originalPasswd);
    }
}
