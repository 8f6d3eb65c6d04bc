package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Client side GroupManager that retrieves Group objects through the
 * remote GroupManagerService. This has <B>NO</B> capability checking.
 *
 */

class RemoteGroupManager implements GroupManager {
    /**
     * Creates a new group manager connected to the given
     * remote UserDBAdmin.
     */
    RemoteGroupManager(RemoteUserDBAdmin remoteAdmin) {
        // The admin must be non-null, because its service is taken from it here.
        setRemoteAdmin(remoteAdmin);
    }

    private RemoteUserDBAdmin m_remoteAdmin;

    private RemoteUserDBAdmin getRemoteAdmin() {
        return m_remoteAdmin;
    }

    private void setRemoteAdmin(RemoteUserDBAdmin remoteAdmin) {
        m_remoteAdmin = remoteAdmin;
        setGroupManagerService(remoteAdmin.getGroupManagerService());
    }

    private GroupManagerService m_groupManagerService;

    private GroupManagerService getGroupManagerService() {
        return m_groupManagerService;
    }

    private void setGroupManagerService(GroupManagerService groupManagerService) {
        m_groupManagerService = groupManagerService;
    }
    /**
     * Instantiates a new instance of a Group. This
     * can then be set, and saved.
     *
     * @return Group new instance of group that has empty fields.
     */
    public Group newGroup() {
            RemoteUserDBAdmin admin = getRemoteAdmin();
            // The returned group has no ID, and its lazy getters return null until it is saved.
            return new RemoteGroup(admin);
    }

    /**
     * Asks the server for the data of the Group with the given ID,
     * and returns it for viewing.
     *
     * @param groupID the instance needed.
     * @return a reference to the group.
     * @exception RPCException there was a failure in the RPC layer.
     * @exception UserDBException there was a failure from the database.
     *
     */
    public Group getGroup(GroupID groupID) throws UserDBException, RPCException {
        GroupData data = getGroupManagerService().getGroupData(groupID);
        // This constructor connects the group to the admin directly, so no register call is
        // needed.
        return new RemoteGroup(getRemoteAdmin(), groupID, data);
    }

    /**
     * Asks the server for the Group with the given name,
     * and returns it for viewing.
     *
     * @param groupName the name of the group needed.
     * @return a reference to the group.
     * @exception RPCException there was a failure in the RPC layer.
     * @exception UserDBException there was a failure from the database.
     *
     */
    public Group getGroup(String groupName) throws UserDBException, RPCException {
        RemoteGroup group = getGroupManagerService().getGroup(groupName);
        RemoteUserDBAdmin admin = getRemoteAdmin();
        // Groups that arrive from the service are registered so they are connected to this admin
        // before use.
        admin.register(group);
        return group;
    }

    /**
     * Returns a list of groups that a particular
     * user belongs to.
     *
     * @param userID the user in question.
     * @return Group[] an array of the groups the user belongs to.
     * @exception RPCException there was a failure in the RPC layer.
     * @exception UserDBException there was a failure from the database.
     */
    public Group[] getGroupsByUser(UserID userID) throws RPCException, UserDBException {
        RemoteGroup[] groups = getGroupManagerService().getGroupsByUser(userID);
        RemoteUserDBAdmin admin = getRemoteAdmin();
        admin.register(groups);
        return groups;
    }

    /**
     * Returns an array of all the groups that pass the
     * criteria.
     *
     * @param groupName is the name pattern of the group
     * @param description is the description pattern of the group
     * @param type is the type pattern of the group
     * @return Group[] Array of Groups.
     * @exception RPCException there was a failure in the RPC layer.
     * @exception UserDBException there was a failure from the database.
     *
     */
    public Group[] getGroupsByCriteria(String groupName,
                                       String description,
                                       String type)
        throws RPCException, UserDBException {

        // call the underlying service method to implement the function remotely
        RemoteGroup[] groups =
            getGroupManagerService().getGroupsByCriteria(groupName,
                                                         description,
                                                         type);

        // make sure that these objects are connected to the
        // correct underlying UserDBAdmin
        RemoteUserDBAdmin admin = getRemoteAdmin();
        admin.register(groups);

        return groups;
    }

    /**
     * Determines which users belong to the given group and
     * returns that as an array of {@link User}.<P>
     *
     * @param groupID the group to check.
     * @return User[] the users in that group.
     * @exception RPCException there was a failure in the RPC layer.
     * @exception UserDBException there was a failure from the database.
     *
     */
    public User[] getGroupMembers(GroupID groupID)
        throws RPCException, UserDBException {

        // call the underlying service method to implement the function remotely
        RemoteUser[] users = getGroupManagerService().getGroupMembers(groupID);

        // make sure that these objects are connected to the
        // correct underlying UserDBAdmin
        RemoteUserDBAdmin admin = getRemoteAdmin();
        admin.register(users);

        return users;
    }

    /**
     * Determines if a user belongs to a group.
     *
     * @param groupID is the groupID that we want to know about.
     * @param userID is the UserID that we are looking for.
     * @return boolean true if that user belongs to that group.
     * @exception RPCException there was a failure in the RPC layer.
     * @exception UserDBException there was a failure from the database.
     *
     */
    public boolean isGroupMember(GroupID groupID, UserID userID)
        throws RPCException, UserDBException {

        // call the underlying service method to implement the function remotely
        return getGroupManagerService().isGroupMember(groupID, userID);
    }

    /**
     * Returns an array containing the {@link Permission}s that are
     * associated with this group.
     *
     * @param groupID the group who's permission set you want.
     * @return Permission[] the set of permissions for the group.
     * @exception RPCException there was a failure in the RPC layer.
     * @exception UserDBException there was a failure from the database.
     *
     */
    public Permission[] getGrantedPermissions(GroupID groupID)
        throws RPCException, UserDBException {

        // call the underlying service method to implement the function remotely
        RemotePermission[] permissions =
            getGroupManagerService().getGrantedPermissions(groupID);

        // make sure that these objects are connected to the
        // correct underlying UserDBAdmin
        RemoteUserDBAdmin admin = getRemoteAdmin();
        admin.register(permissions);

        return permissions;
    }

    /**
     * Returns true if the group has been granted the permission.
     *
     * @param groupID is the group to search.
     * @param permissionID is the permission to search for.
     * @return boolean true if that group has the permission.
     * @exception RPCException there was a failure in the RPC layer.
     * @exception UserDBException there was a failure from the database.
     *
     */
    public boolean isGrantedPermission(GroupID groupID, PermissionID permissionID)
        throws RPCException, UserDBException {

        // call the underlying service method to implement the function remotely
        return getGroupManagerService().isGrantedPermission(groupID, permissionID);
    }

    /**
     * Returns an array of groups that are descendants of
     * the specified group.
     *
     * @return Group[] the descendant groups.
     */
    public Group[] getDescendantGroups(GroupID thisgroupID)
        throws RPCException, UserDBException {

        // call the underlying service method to implement the function remotely
        RemoteGroup[] groups = getGroupManagerService().getDescendantGroups(thisgroupID);

        // make sure that these objects are connected to the
        // correct underlying UserDBAdmin
        RemoteUserDBAdmin admin = getRemoteAdmin();
        admin.register(groups);

        return groups;
    }

    /**
     * Returns an array of groups that are ancestors of
     * the specified group.
     *
     * @return Group[] the ancestor groups.
     */
    public Group[] getAncestorGroups(GroupID thisgroupID)
        throws RPCException, UserDBException {

        // call the underlying service method to implement the function remotely
        RemoteGroup[] groups = getGroupManagerService().getAncestorGroups(thisgroupID);

        // make sure that these objects are connected to the
        // correct underlying UserDBAdmin
        RemoteUserDBAdmin admin = getRemoteAdmin();
        admin.register(groups);

        return groups;
    }

    /**
     * Returns whether one group is a descendant of another.
     * @param thisgroupID the parent group.
     * @param thatgroupID the possible descendant group.
     * @return boolean true if thatgroupID is a descendant of thisgroupID
     */
    public boolean isGroupDescendant(GroupID thisgroupID,
                                     GroupID thatgroupID)
        throws RPCException, UserDBException {

        // call the underlying service method to implement the function remotely
        return getGroupManagerService().isGroupDescendant(thisgroupID,
                                                          thatgroupID);
    }



    /*
     * ------------------------------------------------------------------------
     * STATIC HELPER METHODS TO RETURN INFORMATION ABOUT THE ACCESS MANAGER
     * ------------------------------------------------------------------------
     */

    /**
     * Returns the {@link GroupID} for the fixed admin
     * group.
     */
    public GroupID getAdminGroupID() {
        // The three fixed IDs below are the ones isSystemGroup matches, using GroupID.equals.
        return ADMIN_GROUPID;
    }
    public static final GroupID ADMIN_GROUPID = new GroupID("010010001024-0000000000000-00001-0000000002");

    /**
     * Returns the {@link GroupID} for the fixed registered
     * group.
     */
    public GroupID getRegisteredGroupID() {
        return REGISTERED_GROUPID;
    }
    public static final GroupID REGISTERED_GROUPID = new GroupID("010010001024-0000000000000-00002-0000000002");

    /**
     * Returns the {@link GroupID} for the fixed Universal
     * group.
     */
    public GroupID getUniversalGroupID() {
        return UNIVERSAL_GROUPID;
    }
    public static final GroupID UNIVERSAL_GROUPID = new GroupID("010010001024-0000000000000-00003-0000000002");

    /**
     * Returns true if the given group is one of the fixed system groups.
     */
    /*package*/ static boolean isSystemGroup(GroupID tmp_gid) {
        if (ADMIN_GROUPID.equals(tmp_gid) ||
            REGISTERED_GROUPID.equals(tmp_gid) ||
            UNIVERSAL_GROUPID.equals(tmp_gid)) {
            return true;
        }
        return false;
    }

    /**
     * A zero-length typed array makes toArray return PermissionID[]. For an empty set, toArray
     * returns this shared array itself, and that is harmless because it has no slots.
     */
    private static final PermissionID[] EMPTY_PERMS = new PermissionID[0];
    /**
     * Returns the default {@link PermissionID}s registered for
     * the given group. This is the empty array if none were registered.
     *
     * @param tmp_gid is the group that we are talking about..
     * @return PermissionID[] of permissions registered for the group.
     */
    public PermissionID[] getDefaultPermissions(GroupID tmp_gid) {
        // The result is a fresh PermissionID[] of the registered IDs, in HashSet order. An unknown
        // group gives an empty array.
        return
            (PermissionID[])getRegisteredPermissions(tmp_gid).toArray(EMPTY_PERMS);
    }

    /**
     * This is shared by every group with nothing registered. Anything added to it would appear
     * registered for all such groups.
     */
    private static final Set EMPTY_SET = new HashSet();
    private static final HashMap sRegisteredPermissions = new HashMap();
    /**
     * Returns the set of perms registered to this group.
     */
    /*package*/ static Set getRegisteredPermissions(GroupID tmp_gid) {
        // The live set is returned, not a copy, so callers must not modify it.
        Set m = (Set)sRegisteredPermissions.get(tmp_gid);
        if (m == null) {
            m = EMPTY_SET;
        }
        return m;
    }
    /**
     * Registers a permissionID to the group.
     */
    /*package*/ static void registerPermission(GroupID tmp_gid,
                                               PermissionID tmp_pid) {
        // The first registration for a group creates its set. The map is keyed by GroupID
        // equality, so equal IDs share one set.
        HashSet m = (HashSet)sRegisteredPermissions.get(tmp_gid);
        if (m == null) {
            m = new HashSet();
            sRegisteredPermissions.put(tmp_gid, m);
        }
        // A repeated registration is ignored by the HashSet.
        m.add(tmp_pid);
    }
}
