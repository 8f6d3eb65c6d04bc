package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCManager;
import com.ellebex.rolloutexpress.net.transport.RoxAddress;

/**
 * The user database Administrator allows all properly privileged operations on the Group, User and
 * Permission databases.
 */
class RemoteUserDBAdmin implements UserDBAdmin {

    /**
     * Every service reference below is looked up once in the constructor and never replaced
     * afterwards, except the session service, which initSessionServices may set again.
     */
    private StringHasher mStringHasher;
    private RemoteUserDBSubsystem mSubsystem;
    private GroupManager m_groupManager;
    private UserManager m_userManager;
    private PermissionManager m_permissionManager;

    private GroupManagerService m_groupManagerService;
    private GroupService m_groupService;
    private UserManagerService m_userManagerService;
    private UserService m_userService;
    private PermissionManagerService m_permissionManagerService;
    private PermissionService m_permissionService;
    private SessionManagerService m_sessionService;


    /**
     * Create a new DBAdmin instance with the specified string hasher so users and objects will
     * perform the appropriate digests when setting passwords.
     *
     * @param rpc          the RPC manager used to look up the services.
     * @param addr         the address the services are looked up at.
     * @param stringHasher the hasher to use for digesting passwords.
     * @param inSubsystem  the owning subsystem.
     *
     * @throws RPCException if one of the services cannot be obtained.
     */
    RemoteUserDBAdmin(RPCManager rpc, RoxAddress addr, StringHasher stringHasher, RemoteUserDBSubsystem inSubsystem)
            throws RPCException {
        // The hasher is stored as given and used only by hash(). A null hasher is not detected
        // here; it fails on the first hash call.
        setStringHasher(stringHasher);
        // grab the RPC services
        GroupManagerService tempGroupManagerService =
                (GroupManagerService)rpc.getLocalService(addr,
                        GroupManagerService.class);
        // Services are fetched in a fixed order. If any getLocalService call throws, the
        // RPCException leaves the constructor, so no admin exists and no manager is ever created.
        setGroupManagerService(tempGroupManagerService);
        GroupService tempGroupService =
                (GroupService)rpc.getLocalService(addr,
                        GroupService.class);
        setGroupService(tempGroupService);
        UserManagerService tempUserManagerService =
                (UserManagerService)rpc.getLocalService(addr,
                        UserManagerService.class);
        setUserManagerService(tempUserManagerService);
        UserService tempUserService =
                (UserService)rpc.getLocalService(addr, UserService.class);
        setUserService(tempUserService);
        PermissionManagerService tempPermissionManagerService =
                (PermissionManagerService)rpc.getLocalService(addr,
                        PermissionManagerService.class);
        setPermissionManagerService(tempPermissionManagerService);
        PermissionService tempPermissionService =
                (PermissionService)rpc.getLocalService(addr,
                        PermissionService.class);
        setPermissionService(tempPermissionService);
        // can't forget the manager objects
        setGroupManager(new RemoteGroupManager(this));
        // RemoteUserManager copies the user manager service out of this admin in its constructor.
        // The managers must therefore be built only after every service above is set, or they
        // would keep a null service.
        setUserManager(new RemoteUserManager(this));
        setPermissionManager(new RemotePermissionManager(this));

        // This is set after the managers are built, so getSubsystem() still returns null while
        // their constructors run.
        mSubsystem = inSubsystem;

        // now try and create sessions services; failure leaves them unset
        try {
            // All other services and managers are already in place here. An admin without a
            // session service is usable, but getSessionManagerService() returns null for it.
            initSessionServices(rpc, addr);
        } catch (RPCException e) {
        }
    }


    /**
     * The field is written only after the lookup succeeds. A failed call leaves any previous
     * session service unchanged, so the call can be retried.
     */
    void initSessionServices(RPCManager rpc, RoxAddress addr) throws RPCException {
        // grab the sessionservice
        SessionManagerService sessionService =
                (SessionManagerService)rpc.getLocalService(addr,
                        SessionManagerService.class);
        setSessionManagerService(sessionService);
    }


    RemoteUserDBSubsystem getSubsystem() {
        return mSubsystem;
    }


    private StringHasher getStringHasher() {
        return (mStringHasher);
    }


    private void setStringHasher(StringHasher stringHasher) {
        mStringHasher = stringHasher;
    }


    /**
     * plainText goes straight to the hasher with no null check. RemoteUserDBSubsystem.hash returns
     * null for null plain text instead.
     */
    HashedString hash(String salt, String plainText) throws HashException {
        return (getStringHasher().hash(salt, plainText));
    }


    public GroupManager getGroupManager() {
        return (m_groupManager);
    }


    private void setGroupManager(GroupManager groupManager) {
        m_groupManager = groupManager;
    }


    public UserManager getUserManager() {
        return (m_userManager);
    }


    private void setUserManager(UserManager userManager) {
        m_userManager = userManager;
    }


    public PermissionManager getPermissionManager() {
        return (m_permissionManager);
    }


    private void setPermissionManager(PermissionManager permissionManager) {
        m_permissionManager = permissionManager;
    }


    /**
     * return the currently registered GroupManagerService
     */
    public GroupManagerService getGroupManagerService() {
        return (m_groupManagerService);
    }


    private void setGroupManagerService(GroupManagerService groupManagerService) {
        m_groupManagerService = groupManagerService;
    }


    /**
     * return the currently registered GroupService
     */
    public GroupService getGroupService() {
        return (m_groupService);
    }


    private void setGroupService(GroupService groupService) {
        m_groupService = groupService;
    }


    /**
     * return the currently registered UserManagerService
     */
    public UserManagerService getUserManagerService() {
        return (m_userManagerService);
    }


    private void setUserManagerService(UserManagerService userManagerService) {
        m_userManagerService = userManagerService;
    }


    /**
     * return the currently registered UserService
     */
    public UserService getUserService() {
        return (m_userService);
    }


    private void setUserService(UserService userService) {
        m_userService = userService;
    }


    /**
     * returns the currently registered PermissionManagerService
     */
    public PermissionManagerService getPermissionManagerService() {
        return (m_permissionManagerService);
    }


    private void setPermissionManagerService(PermissionManagerService permissionManagerService) {
        m_permissionManagerService = permissionManagerService;
    }


    /**
     * return the currently registered PermissionService
     */
    public PermissionService getPermissionService() {
        return (m_permissionService);
    }


    private void setPermissionService(PermissionService permissionService) {
        m_permissionService = permissionService;
    }


    /**
     * returns the currently registered SessionManagerService
     */
    public SessionManagerService getSessionManagerService() {
        // This is null when the lookup in initSessionServices threw during construction.
        return (m_sessionService);
    }


    private void setSessionManagerService(SessionManagerService sessionService) {
        m_sessionService = sessionService;
    }


    // helper for initializing remote objects
    void register(RemoteObject obj) {
        // Null entries are skipped, so arrays returned by a service may hold nulls.
        if (obj != null) {
            obj.setRemoteAdmin(this);
        }
    }


    // helper for initializing remote objects
    void register(RemoteObject[] obj) {
        // A null array is ignored. Otherwise every non-null element gets this admin attached, in
        // place.
        if (obj != null) {
            int len = obj.length;
            for (int i = 0; i < len; i++) {
                register(obj[i]);
            }
        }
    }

    // conversion from Permission objects to just ID objects- useful for
    // translating arrays for the client.
    PermissionID[] toIDs(Permission[] permissions) {
        // A null input gives an empty array, never null. Otherwise the output keeps the input's
        // length and order; three permissions give three IDs. A null element throws
        // NullPointerException.
        PermissionID[] result;
        if (permissions == null) {
            result = new PermissionID[0];
        } else {
            result = new PermissionID[permissions.length];
            for (int i = 0; i < permissions.length; i++) {
                result[i] = permissions[i].getPermissionID();
            }
        }
        return (result);
    }


    // conversion from Group objects to just ID objects- useful for
    // translating arrays for the client.
    GroupID[] toIDs(Group[] groups) {
        // This follows the same rules as the Permission overload: null gives an empty array, and a
        // null element throws.
        GroupID[] result;
        if (groups == null) {
            result = new GroupID[0];
        } else {
            result = new GroupID[groups.length];
            for (int i = 0; i < groups.length; i++) {
                result[i] = groups[i].getGroupID();
            }
        }
        return (result);
    }


    // conversion from User objects to just ID objects- useful for
    // translating arrays for the client.
    UserID[] toIDs(User[] users) {
        // This follows the same rules as the Permission overload: null gives an empty array, and a
        // null element throws.
        UserID[] result;
        if (users == null) {
            result = new UserID[0];
        } else {
            result = new UserID[users.length];
            for (int i = 0; i < users.length; i++) {
                result[i] = users[i].getUserID();
            }
        }
        return (result);
    }
}
