/*
 * Client-side user manager that forwards each user operation to the UserManagerService held by a
 * RemoteUserDBAdmin. The constructor stores the admin and reads its service once, so the admin
 * must already hold that service when this object is built. Users returned over RPC are passed to
 * the admin's register method to link them back to it, while users built here get the admin
 * through their constructor.
 */
package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;

class RemoteUserManager
        implements UserManager

{
    private static final String MSG_DELETE_NULL_USERID = "userdb.ru.DELETE_NULL_USERID";

    private RemoteUserDBAdmin m_remoteAdmin;
    private UserManagerService mUserManagerService;


    RemoteUserManager(RemoteUserDBAdmin remoteAdmin) {
        setRemoteAdmin(remoteAdmin);
    }


    private RemoteUserDBAdmin getRemoteAdmin() {
        return (m_remoteAdmin);
    }


    private void setRemoteAdmin(RemoteUserDBAdmin remoteAdmin) {
        m_remoteAdmin = remoteAdmin;

        // grab the RPC wrapper
        UserManagerService tempService = remoteAdmin.getUserManagerService();
        // The service is copied once, so a later change to the admin's service is not seen here.
        setUserManagerService(tempService);
    }


    /**
     * returns the currently registered UserManagerService
     */
    private UserManagerService getUserManagerService() {
        return (mUserManagerService);
    }


    private void setUserManagerService(UserManagerService userManagerService) {
        mUserManagerService = userManagerService;
    }


    public User newUser(String username) {
        // Built locally; no RPC call is made.
        return (new RemoteUser(getRemoteAdmin(), username));
    }


    public User getUser(UserID userID) throws UserDBException, RPCException {
        // Fetches only the user's data by ID and wraps it with the admin itself, so no register
        // call is needed.
        return (new RemoteUser(getRemoteAdmin(), userID, getUserManagerService().getUserData(userID)));
    }


    public User getUser(String username) throws UserDBException, RPCException {
        RemoteUser result = getUserManagerService().getUser(username);
        // Links the returned user to this admin; a null result skips this and is returned as null.
        getRemoteAdmin().register(result);
        return (result);
    }


    public void deleteUser(UserID userID) throws RPCException, UserDBException {
        if (userID != null) {
            getUserManagerService().delete(userID);
        } else {
            // A null ID fails here, before any RPC call.
            throw (new UserDBException(MSG_DELETE_NULL_USERID));
        }
    }


    public User[] getAllUsers() throws UserDBException, RPCException {
        RemoteUser[] result = getUserManagerService().getAllUsers();
        // Links each returned user to the admin; a null array is returned as is.
        getRemoteAdmin().register(result);
        return (result);
    }


    public void changePassword(String username, String origPwd, String newPwd)
            throws UserDBException, RPCException {
        // The new password is checked locally first, so a rejected one never reaches the service.
        UserServicesImpl.validatePassword(newPwd);
        getUserManagerService().changePassword(username, origPwd, newPwd);
    }


    /**
     * The fixed ID of the system admin user.
     */
    public static final UserID ADMIN_USERID =
            new UserID("010010001024-0000000000000-00001-0000000001");


    public UserID getAdminUserID() {
        return (ADMIN_USERID);
    }


    static boolean isSystemUser(UserID userID) {
        return (ADMIN_USERID.equals(userID));
    }

}
