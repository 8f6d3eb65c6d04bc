/*
 * Acts as the client-side PermissionManager, forwarding permission lookups, deletes, searches and
 * checks over RPC to a PermissionManagerService. That service comes from the RemoteUserDBAdmin
 * passed to the constructor. Every array of RemotePermission objects the service returns is
 * registered with that admin before it is handed back. Alongside the RPC calls, a fixed table of
 * system PermissionIDs is built in static initializers through newPermissionID. That table records
 * each ID's default group, whether it is a system permission and whether it is visible. The table
 * lives in static collections shared by all instances, and it answers getAllSystemPermissions,
 * getDefaultGroups and the package-level lookups without any RPC.
 */
package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * RPC client for the PermissionManagerService.  Registers returned RemoteObjects
 * with the RemoteUserDBAdmin.
 */
class RemotePermissionManager implements PermissionManager {
    /**
     * Used as the message of the UserDBException that deletePermission throws for a null ID,
     * before any RPC is attempted.
     */
    private static final String MSG_DELETE_NULL_PERMISSIONID = "userdb.rp.DELETE_NULL_PERMISSIONID";


    /**
     * The admin that newly built RemotePermission objects are bound to and that returned arrays
     * are registered with; it is set only by the constructor.
     */
    private RemoteUserDBAdmin           m_remoteAdmin;
    /**
     * Cached from the admin when it is set, so each RPC method uses this one service reference
     * without asking the admin again.
     */
    private PermissionManagerService    mPermissionManagerService;

    /**
     * remoteAdmin must be non-null, because setRemoteAdmin immediately calls
     * getPermissionManagerService on it.
     */
    RemotePermissionManager(RemoteUserDBAdmin remoteAdmin) {
        setRemoteAdmin(remoteAdmin);
    }

    private RemoteUserDBAdmin getRemoteAdmin() {
        return m_remoteAdmin;
    }

    private void setRemoteAdmin(RemoteUserDBAdmin remoteAdmin) {
        m_remoteAdmin = remoteAdmin;
        // The service is always taken from the admin being set, so the two fields stay paired.
        setPermissionManagerService(remoteAdmin.getPermissionManagerService());
    }

    private PermissionManagerService getPermissionManagerService() {
        return mPermissionManagerService;
    }

    private void setPermissionManagerService(PermissionManagerService permissionManagerService) {
        mPermissionManagerService = permissionManagerService;
    }



    /**
     * Makes no RPC; it returns a local permission bound to the admin, with no ID yet.
     */
    public Permission newPermission() {
        return new RemotePermission(getRemoteAdmin());
    }

    public Permission getPermission(PermissionID permissionID)
        throws  UserDBException,
                RPCException {

        // One RPC fetches the stored data, and the permission is built with the same ID so it
        // stays tied to that record.
        PermissionData data = getPermissionManagerService().getPermissionData(permissionID);
        return new RemotePermission(getRemoteAdmin(), permissionID, data);
    }

    public void deletePermission(PermissionID permissionID)
        throws  RPCException,
                UserDBException {

        // A null ID is rejected locally instead of being sent to the service.
        if(permissionID != null) {
            getPermissionManagerService().delete(permissionID);
        }
        else {
            throw new UserDBException(MSG_DELETE_NULL_PERMISSIONID);
        }
    }

    public Permission[] getAllPermissions()
        throws  UserDBException,
                RPCException {

        // The whole array is registered with the admin and then returned as is, typed as
        // Permission[].
        RemotePermission[] result = getPermissionManagerService().getAllPermissions();
        getRemoteAdmin().register(result);
        return result;
    }

    public PermissionID[] getAllSystemPermissions()
        throws UserDBException, RPCException {
            // Makes no RPC and reads the static set filled by newPermissionID; each call returns a
            // new array, in HashSet iteration order, which is unspecified.
            return (PermissionID[]) sSystemPermissions.toArray(new PermissionID[sSystemPermissions.size()]);
    }

    public Permission[] getPermissionsByUser(UserID userID)
        throws  UserDBException,
                RPCException {

        // Same pattern as getAllPermissions: the RPC result is registered with the admin before it
        // is returned.
        RemotePermission[] result = getPermissionManagerService().getPermissionsByUser(userID);
        getRemoteAdmin().register(result);
        return result;
    }

    public Permission[] getPermissionsByCriteria(String namePattern,
                                                 String classNamePattern,
                                                 String actionsPattern)
        throws  UserDBException,
                RPCException {

        // The three patterns are passed unchanged; matching is done by the service.
        RemotePermission[] result = getPermissionManagerService().getPermissionsByCriteria(namePattern,
                                                                                           classNamePattern,
                                                                                           actionsPattern);
        getRemoteAdmin().register(result);
        return result;
    }

    public boolean checkPermission(UserID userID, Permission permission)
        throws  UserDBException,
                RPCException {

        // permission must be non-null. Only its class name, name and actions are sent, so the
        // check does not depend on its ID.
        String className    = permission.getClassName();
        String name         = permission.getName();
        String actions      = permission.getActions();

        return getPermissionManagerService().checkPermission(userID, className, name, actions);
    }


    /**
     * Returned by getRegisteredGroups for any permission that has no recorded groups.
     */
    private static final Set EMPTY_SET = new HashSet();

    /**
     * These three collections must stay declared above the PermissionID constants. Static
     * initializers run in textual order, and each constant's newPermissionID call adds to them,
     * which would fail on null fields if they were declared later.
     */
    private static final HashMap sRegisteredGroups = new HashMap();
    private static final HashSet sSystemPermissions = new HashSet();
    private static final HashSet sVisiblePermissions = new HashSet();

    /**
     * Each constant is created by newPermissionID while the class initializes, so loading the
     * class records its default group and system status; the last argument decides visibility.
     */
    public static final PermissionID USERDB_READ_PERMISSIONID =
        newPermissionID("010010001024-0000000000000-00001-0000000003", RemoteGroupManager.
                REGISTERED_GROUPID, true);
    public PermissionID getUserDBReadPermissionID() {
        return USERDB_READ_PERMISSIONID;
    }

    public static final PermissionID USERDB_WRITE_PERMISSIONID =
        newPermissionID("010010001024-0000000000000-00002-0000000003", RemoteGroupManager.
                ADMIN_GROUPID, true);
    public PermissionID getUserDBWritePermissionID() {
        return USERDB_WRITE_PERMISSIONID;
    }

    public static final PermissionID HOST_READ_PERMISSIONID =
        newPermissionID("010010001024-0000000000000-00003-0000000003", RemoteGroupManager.
                REGISTERED_GROUPID, true);
    public PermissionID getHostReadPermissionID() {
        return HOST_READ_PERMISSIONID;
    }

    public static final PermissionID HOST_WRITE_PERMISSIONID =
        newPermissionID("010010001024-0000000000000-00004-0000000003", RemoteGroupManager.
                ADMIN_GROUPID, true);
    public PermissionID getHostWritePermissionID() {
        return HOST_WRITE_PERMISSIONID;
    }

    public static final PermissionID HOST_TYPE_READ_PERMISSIONID =
        newPermissionID("010010001024-0000000000000-00005-0000000003", RemoteGroupManager.
                REGISTERED_GROUPID, true);
    public PermissionID getHostTypeReadPermissionID() {
        return HOST_TYPE_READ_PERMISSIONID;
    }

    public static final PermissionID HOST_TYPE_WRITE_PERMISSIONID =
        newPermissionID("010010001024-0000000000000-00006-0000000003", RemoteGroupManager.
                ADMIN_GROUPID, true);
    public PermissionID getHostTypeWritePermissionID() {
        return HOST_TYPE_WRITE_PERMISSIONID;
    }

    public static final PermissionID RULE_READ_PERMISSIONID =
        newPermissionID("010010001024-0000000000000-00007-0000000003", RemoteGroupManager.
                REGISTERED_GROUPID, true);
    public PermissionID getRuleReadPermissionID() {
        return RULE_READ_PERMISSIONID;
    }

    public static final PermissionID RULE_WRITE_PERMISSIONID =
        newPermissionID("010010001024-0000000000000-00008-0000000003", RemoteGroupManager.
                ADMIN_GROUPID, true);
    public PermissionID getRuleWritePermissionID() {
        return RULE_WRITE_PERMISSIONID;
    }

    /**
     * Passing false makes this a system permission that is not visible: isSystemPermission returns
     * true for it, while isVisiblePermission returns false.
     */
    public static final PermissionID PLUGIN_READ_PERMISSIONID =
        newPermissionID("010010001024-0000000000000-00027-0000000003", RemoteGroupManager.
                REGISTERED_GROUPID, false);
    public PermissionID getPluginReadPermissionID() {
        return PLUGIN_READ_PERMISSIONID;
    }

    public static final PermissionID PLUGIN_WRITE_PERMISSIONID =
        newPermissionID("010010001024-0000000000000-00028-0000000003", RemoteGroupManager.
                ADMIN_GROUPID, false);
    public PermissionID getPluginWritePermissionID() {
        return PLUGIN_WRITE_PERMISSIONID;
    }
    public static final PermissionID ALL_HOSTS_RUN_DIFF_PERMISSIONID =
        newPermissionID("010010001024-0000000000000-00013-0000000003", RemoteGroupManager.
                ADMIN_GROUPID, true);
    public PermissionID getAllHostsRunDiffPermissionID() {
        return ALL_HOSTS_RUN_DIFF_PERMISSIONID;
    }
    public static final PermissionID ALL_TASK_CONTROL_PERMISSIONID =
        newPermissionID("010010001024-0000000000000-00038-0000000003", RemoteGroupManager.
                ADMIN_GROUPID, false);
    public PermissionID getAllTaskControlPermissionID() {
        return ALL_TASK_CONTROL_PERMISSIONID;
    }
    public static final PermissionID ALL_FOLDERS_ACTIONS_PERMISSIONID =
        newPermissionID("010010001024-0000000000000-00029-0000000003", RemoteGroupManager.
                ADMIN_GROUPID, true);
    public PermissionID getAllFolderAllActionsPermissionID() {
        return ALL_FOLDERS_ACTIONS_PERMISSIONID;
    }

    public static final PermissionID DIFF_READ_PERMISSIONID =
        newPermissionID("010010001024-0000000000000-00014-0000000003", RemoteGroupManager.
                REGISTERED_GROUPID, true);
    public PermissionID getDiffReadPermissionID() {
        return DIFF_READ_PERMISSIONID;
    }

    public static final PermissionID DIFF_WRITE_PERMISSIONID =
        newPermissionID("010010001024-0000000000000-00015-0000000003", RemoteGroupManager.
                ADMIN_GROUPID, true);
    public PermissionID getDiffWritePermissionID() {
        return DIFF_WRITE_PERMISSIONID;
    }

    public static final PermissionID SERVICE_REF_READ_PERMISSIONID =
        newPermissionID("010010001024-0000000000000-00017-0000000003", RemoteGroupManager.
                REGISTERED_GROUPID, false);
    public PermissionID getSystemServiceRefReadPermissionID() {
        return SERVICE_REF_READ_PERMISSIONID;
    }

    public static final PermissionID SERVICE_REF_WRITE_PERMISSIONID =
        newPermissionID("010010001024-0000000000000-00018-0000000003", RemoteGroupManager.
                ADMIN_GROUPID, false);
    public PermissionID getSystemServiceRefWritePermissionID() {
        return SERVICE_REF_WRITE_PERMISSIONID;
    }

    public static final PermissionID COMPONENT_TYPE_REF_READ_PERMISSIONID =
        newPermissionID("010010001024-0000000000000-00019-0000000003", RemoteGroupManager.
                REGISTERED_GROUPID, false);
    public PermissionID getComponentTypeRefReadPermissionID() {
        return COMPONENT_TYPE_REF_READ_PERMISSIONID;
    }

    public static final PermissionID COMPONENT_TYPE_REF_WRITE_PERMISSIONID =
        newPermissionID("010010001024-0000000000000-00020-0000000003", RemoteGroupManager.
                ADMIN_GROUPID, false);
    public PermissionID getComponentTypeRefWritePermissionID() {
        return COMPONENT_TYPE_REF_WRITE_PERMISSIONID;
    }

    public static final PermissionID AUTOGEN_FOLDER_EXECUTE_ALL_PERMISSIONID =
        newPermissionID("010010001024-0000000000000-00034-0000000003", RemoteGroupManager
                .REGISTERED_GROUPID, true);
    public PermissionID getAutogenFolderExecuteAllPermissionID() {
        return AUTOGEN_FOLDER_EXECUTE_ALL_PERMISSIONID;
    }


    /**
     * A zero-length template for toArray; it only fixes the element type of the array returned.
     */
    private static final GroupID[] EMPTY_GROUPS = new GroupID[0];
    public GroupID[] getDefaultGroups(PermissionID permissionID) {
        // Because the template has length zero, toArray allocates a GroupID array sized to the
        // set. For example, USERDB_WRITE_PERMISSIONID yields a one-element array holding
        // ADMIN_GROUPID. An ID with no groups gets the empty set, so toArray returns EMPTY_GROUPS
        // itself.
        return (GroupID[]) getRegisteredGroups(permissionID).toArray(EMPTY_GROUPS);
    }

    static Set getRegisteredGroups(PermissionID permID)
    {
        // Returns the stored set itself rather than a copy, so later registerGroup calls show up
        // in a set already returned.
        Set result = (Set) sRegisteredGroups.get(permID);
        if (result == null) {
            result = EMPTY_SET;
        }
        return result;
    }

    private static void registerGroup(PermissionID permID, GroupID groupID)
    {
        // The group set for a permission is created the first time it is needed; adding a group
        // that is already present leaves the set unchanged.
        HashSet groups = (HashSet) sRegisteredGroups.get(permID);
        if (groups == null) {
            groups = new HashSet();
            sRegisteredGroups.put(permID, groups);
        }
        groups.add(groupID);
    }

    static boolean isSystemPermission(PermissionID permissionID) {
        // A pure lookup in the static set, so only IDs created through newPermissionID and equal
        // to one of them return true.
        return sSystemPermissions.contains(permissionID);
    }

    static boolean isVisiblePermission(PermissionID permissionID) {
        return sVisiblePermissions.contains(permissionID);
    }

    private static PermissionID newPermissionID(String ID, GroupID defaultGroup,
                                                boolean isVisible)
    {
        // newPermissionID must finish all four recordings before the ID is returned, because each
        // one is read later, by RemoteGroupManager, getDefaultGroups, getAllSystemPermissions and
        // isVisiblePermission.
        PermissionID result = new PermissionID(ID);
        // Registers the new permission with RemoteGroupManager under its default group; the local
        // registerGroup records the reverse mapping from permission to group.
        RemoteGroupManager.registerPermission(defaultGroup, result);
        registerGroup(result, defaultGroup);
        sSystemPermissions.add(result);
        if (isVisible) {
            sVisiblePermissions.add(result);
        }
        return result;
    }
}
