/*
 * Serves group reads and writes on the server. Queries go to the shared default table objects, and
 * every change runs inside a transaction obtained from the parent manager. Saving validates first,
 * outside the transaction, with extra rules for system groups. The transaction then creates or
 * locks the group, replaces each relationship whose array is not null, and notifies listeners.
 * Deletion collects the folders the group holds permissions on, then in one transaction strips
 * graph links, relationship rows, permissions and members before deleting the group record.
 * Listeners hear of each add, change and removal from inside those transactions.
 */
package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.persist.Transaction;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderIDSet;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderImplTable;
import com.ellebex.util.Validate;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * Server side implementation of the <code>GroupManagerService</code>.
 *
 */
class GroupServicesImpl implements GroupManagerService, GroupService {

    /** Localization message key. */
    private static final String MSG_INVALID_NAME =
        "userdb.gsi.INVALID_NAME";

    /** Localization message key. */
    private static final String MSG_INVALID_DESCRIPTION =
        "userdb.gsi.INVALID_DESCRIPTION";

    /** Localization message key. */
    private static final String MSG_ADMIN_USER_REMOVE =
        "userdb.gsi.ADMIN_USER_REMOVE";

    /** Localization message key. */
    private static final String MSG_DEFAULT_PERM_REMOVE =
        "userdb.gsi.DEFAULT_PERM_REMOVE";

    /** Localization message key. */
    private static final String MSG_UNIVERSAL_GROUP_REMOVE =
        "userdb.gsi.UNIVERSAL_GROUP_REMOVE";

    /** Localization message key. */
    private static final String MSG_REGISTERED_GROUP_REMOVE =
        "userdb.gsi.REGISTERED_GROUP_REMOVE";

    /** Localization message key. */
    private static final String MSG_SYSTEM_NAME_CHANGED =
        "userdb.gsi.SYSTEM_NAME_CHANGED";

    /** Localization message key. */
    private static final String MSG_SYSTEM_TYPE_CHANGED =
        "userdb.gsi.SYSTEM_TYPE_CHANGED";

    /**
     * Parent manager; it supplies the transaction runner and name validation.
     */
    private AdminServicesManager mManager;

    /**
     * Registered group listeners, kept in a Vector so add and remove are synchronized; the notify
     * methods walk it in registration order.
     */
    private Vector mListeners = new Vector();

    /**
     * Construct an <code>GroupServicesImpl</code>.
     *
     * @param manager the parent manager
     */
    GroupServicesImpl(AdminServicesManager manager) {
        setManager(manager);
    }

    public AdminServicesManager getManager() {
        return mManager;
    }

    private void setManager(AdminServicesManager v) {
        mManager = v;
    }

    /**
     * Each table accessor returns the shared DEFAULT instance, so this service keeps no table
     * state of its own.
     */
    private GroupTable getGroupTable() {
        return GroupTable.DEFAULT;
    }

    private UserTable getUserTable() {
        return UserTable.DEFAULT;
    }

    private GroupMemberTable getGroupMemberTable() {
        return GroupMemberTable.DEFAULT;
    }

    private PermissionTable getPermissionTable() {
        return PermissionTable.DEFAULT;
    }

    private GrantedPermissionTable getGrantedPermissionTable() {
        return GrantedPermissionTable.DEFAULT;
    }

    private ParentChildGroupTable getParentChildGroupTable() {
        return ParentChildGroupTable.DEFAULT;
    }

    private GroupGraphTable getGroupGraphTable() {
        return GroupGraphTable.DEFAULT;
    }

    /**
     * Runs the body through the manager and returns whatever the body returned, which save casts
     * to GroupID.
     */
    private Object transact(Transaction tx)
        throws UserDBException {

        return getManager().transact(tx);
    }

    // ============================================================
    // Interface Group event support
    // ============================================================

    public void addGroupListener(GroupListener groupListener) {

        mListeners.add(groupListener);
    }

    public void removeGroupListener(GroupListener groupListener) {

        mListeners.remove(groupListener);
    }

    /**
     * Builds one event and hands it to each listener in turn. An InvalidChangeException from any
     * listener stops the loop. Because the notify methods are called from transaction bodies, the
     * exception propagates out of that transaction.
     */
    private void notifyGroupAdded(GroupID groupID)
        throws InvalidChangeException {

        GroupEvent event = new GroupEvent(groupID);
        Enumeration listeners = mListeners.elements();
        while (listeners.hasMoreElements()) {
            GroupListener listener = (GroupListener)listeners.nextElement();
            listener.groupAdded(event);
        }
    }

    /**
     * Same ordered delivery and exception behaviour as the added notification; it is sent for
     * every save of an existing group.
     */
    private void notifyGroupModified(GroupID groupID)
        throws InvalidChangeException {

        GroupEvent event = new GroupEvent(groupID);
        Enumeration listeners = mListeners.elements();
        while (listeners.hasMoreElements()) {
            GroupListener listener = (GroupListener)listeners.nextElement();
            listener.groupModified(event);
        }
    }

    private void notifyGroupRemoved(GroupID groupID)
        throws InvalidChangeException {

        GroupEvent event = new GroupEvent(groupID);
        Enumeration listeners = mListeners.elements();
        while (listeners.hasMoreElements()) {
            GroupListener listener = (GroupListener)listeners.nextElement();
            listener.groupRemoved(event);
        }
    }

    // ============================================================
    // Group operations
    // ============================================================

    public RemoteGroup getGroup(String groupName)
        throws UserDBException {
        // Only the first match is returned, and a name with no match yields null rather than an
        // exception.
        RemoteGroup[] results = getGroupTable().executeSelectByName(groupName);
        if (results.length > 0) {
            return results[0];
        } else {
            return null;
        }
    }

    public RemoteGroup[] getGroupsByUser(UserID userID)
        throws UserDBException {
        return getGroupTable().executeSelectByMember(userID);
    }

    public RemoteGroup[] getGroupsByCriteria(String namePattern,
        String descPattern, String typePattern)
        throws UserDBException {
        GroupTable gt = getGroupTable();
        return gt.executeSelectByCriteria(namePattern, descPattern,
            typePattern);
    }

    public RemoteUser[] getGroupMembers(GroupID groupID)
        throws UserDBException {
        UserTable ut = getUserTable();
        return ut.executeSelectByMembership(groupID);
    }

    public boolean isGroupMember(GroupID groupID, UserID userID)
        throws UserDBException {
        GroupGraphTable ggt = getGroupGraphTable();
        // Membership comes from a row count in the group graph table rather than the direct member
        // table; any count above zero means true.
        return  (ggt.executeSelectGroupMemberCount(groupID,userID) > 0);
    }

    public RemotePermission[] getGrantedPermissions(GroupID groupID)
        throws UserDBException {
        PermissionTable pt = getPermissionTable();
        // Selects through the group's ancestors, whereas getPermissions selects by the group
        // alone, limited by the folder permission class name.
        return pt.executeSelectByGroupAncestors(groupID);
    }

    public boolean isGrantedPermission(GroupID groupID,
        PermissionID permissionID) throws UserDBException {
        GrantedPermissionTable gpt = getGrantedPermissionTable();
        return (gpt.executeSelectGrantedPermissionCount(groupID, permissionID)
                > 0);
    }

    public RemoteGroup[] getDescendantGroups(GroupID groupID)
        throws UserDBException {
        return (getGroupTable().executeSelectDescendants(groupID));
    }

    public RemoteGroup[] getAncestorGroups(GroupID groupID)
        throws UserDBException {
        return (getGroupTable().executeSelectAncestors(groupID));
    }

    public boolean isGroupDescendant(GroupID parentGroupID,
        GroupID childGroupID)
        throws UserDBException {
        // A non-zero descendant count from the graph table means childGroupID lies below
        // parentGroupID.
        int count = getGroupGraphTable().
            getDescendantCount(parentGroupID, childGroupID);
        return (count > 0);
    }

    public GroupData getGroupData(GroupID groupID)
        throws UserDBException {
        try {
            // Loads the stored record for the ID and converts it to a plain GroupData; the manager
            // turns persistence failures into UserDBException.
            PersistentGroupData result = new PersistentGroupData(groupID);
            result.retrieve();
            return result.toGroupData();
        } catch (PersistenceManagerException e) {
            throw AdminServicesManager.toUserDBException(e);
        }
    }

    // ============================================================
    // GroupService operations
    // ============================================================

    public RemoteUser[] getUsers(GroupID groupID) throws UserDBException {
        UserTable ut = getUserTable();
        return ut.executeSelectByGroup(groupID);
    }

    public RemotePermission[] getPermissions(GroupID groupID)
        throws UserDBException {
        PermissionTable pt = getPermissionTable();
        return pt.executeSelectByGroup(groupID, FolderPermission.class.getName());
    }

    public RemoteGroup[] getChildGroups(GroupID parentGroupID)
        throws UserDBException {
        GroupTable gt = getGroupTable();
        return gt.executeSelectByParent(parentGroupID);
    }

    public RemoteGroup[] getParentGroups(GroupID childGroupID)
        throws UserDBException {
        GroupTable gt = getGroupTable();
        return gt.executeSelectByChild(childGroupID);
    }

    public GroupID save(final GroupID groupID, final GroupData groupData,
        final UserID[] users, PermissionID[] permissions,
        final GroupID[] parentGroups, final GroupID[] childGroups)
        throws UserDBException {

        // Validation runs for every new group, but for an existing group only when new data is
        // supplied. A null groupID with null groupData reaches validate and fails with the
        // invalid-name message. An existing ID with null data skips validation and keeps the
        // stored data.
        if (groupID == null || groupData != null) {
            validate(groupData);
        }
        // System groups must keep their name and type. Any array that is supplied must still hold
        // the entries these groups depend on.
        if (RemoteGroupManager.isSystemGroup(groupID)) {
            validateSystemGroup(groupID, groupData);
            if (RemoteGroupManager.ADMIN_GROUPID.equals(groupID)) {
                // A null users array leaves the members untouched, so only a supplied list has to
                // contain the admin user.
                if (users != null) {
                    verifyContainsAdminUser(users);
                }
            } else if (RemoteGroupManager.REGISTERED_GROUPID.equals(groupID)) {
                if (parentGroups != null) {
                    verifyContainsGroup(
                        parentGroups,
                        RemoteGroupManager.UNIVERSAL_GROUPID,
                        MSG_UNIVERSAL_GROUP_REMOVE);
                }
            } else if (RemoteGroupManager.UNIVERSAL_GROUPID.equals(groupID)) {
                if (childGroups != null) {
                    verifyContainsGroup(
                        childGroups,
                        RemoteGroupManager.REGISTERED_GROUPID,
                        MSG_REGISTERED_GROUP_REMOVE);
                }
            }
            // Invisible default permissions are added first, so the following check can only fail
            // on a missing visible default.
            if (permissions != null) {
                permissions =
                    addInvisiblePermissions(permissions, groupID);
                verifyContainsDefaultPermissions(groupID, permissions);
            }
        }
        // Copied into a final local because the parameter was reassigned above and the anonymous
        // Transaction can only capture final variables.
        final PermissionID[] finalPerms =
            permissions;
        // The whole write runs in one transaction; its result, the generated ID for a new group,
        // is what save returns.
        return (GroupID) transact(
                    new Transaction() {
                        public Object execute() throws
                            SQLException, PersistenceManagerException {
                            return transactSave(groupID,
                                                groupData,
                                                users,
                                                finalPerms,
                                                parentGroups,
                                                childGroups);
                        }
                    }
        );
    }

    private GroupID transactSave(
                        GroupID groupID,
                        GroupData groupData,
                        UserID[] users,
                        PermissionID[] permissions,
                        GroupID[] parentGroups,
                        GroupID[] childGroups)
                        throws
                        PersistenceManagerException {
        // The flag is read before groupID is replaced by the generated ID; later steps use it to
        // skip deleting rows a new group cannot have yet.
        boolean isNew = (groupID == null);

        // Step 1: If new create the group, else lock it.
        if (isNew) {
            PersistentGroupData pData = new PersistentGroupData(groupID, groupData);
            // A new group's data is saved here, ahead of its relationships, because they need the
            // generated ID; an existing group's data waits until step 7.
            pData.save();
            groupID = pData.getGroupID();
        } else {
            lock(groupID);
        }

        //Step 2: If new create a graph entry for the group
        if (isNew) {
            insertGroupGraph(groupID);
        }

        // Step 3: replace the granted permissions; folder permissions
        // are kept.
        if (permissions != null) {
            // For an existing group the old rows are removed first, so the array replaces rather
            // than extends them. For example, a length-0 array deletes the old rows and inserts
            // nothing.
            if (!isNew) {
                // first delete the entries that are referenced
                // by this group
                deleteGrantedPermissions(groupID, FolderPermission.class.getName());
            }
            if (permissions.length > 0) {
                insertGrantedPermissions(groupID, permissions);
            }
        }        

        // Step 4: replace the group members.
        if (users != null) {
            // Same rule for members: null keeps them, while an empty array on an existing group
            // removes every member and inserts none.
            if (!isNew) {
                // first remove the members
                deleteGroupMembers(groupID);
            }
            if (users.length > 0) {
                insertGroupMembers(groupID, users);
            }
        }
        // Step 5: relationships for parents
        if (parentGroups != null) {
            // Graph links where this group is the child are dropped before its direct parent rows
            // are deleted, and re-added after the new rows are inserted, all in the same
            // transaction.
            if (!isNew) {
                //All instances where the modified group is the child of
                //related groups.  Update the groups cache count.
                removeParentChildLinksByChild(groupID);
                deleteParentGroups(groupID);
            }
            if (parentGroups.length > 0) {
                insertParentGroups(groupID, parentGroups);
                // update the group table for parentGroups.
                updateGroupGraph(parentGroups, groupID);
            }
        }
        // Step 6: Relationships children
        if (childGroups != null) {
            // Mirrors step 5 with this group as the parent: its links and rows to children are
            // replaced by childGroups.
            if (!isNew) {
                //All instances where the modified group is the parent of
                //related groups.  Update the groups cache count.
                removeParentChildLinksByParent(groupID);
                deleteChildGroups(groupID);
            }
            if (childGroups.length > 0) {
                insertChildGroups(groupID, childGroups);
                // update the group table for childGroups.
                updateGroupGraph(groupID, childGroups);
            }
        }
        // Step 7: save an existing group's data and send notifications
        if (isNew) {
            // A new group raises an added event. An existing one raises a modified event even when
            // groupData was null and only relationships changed.
            notifyGroupAdded(groupID);
        } else {
            if (groupData != null) {
                // Written last, after the lock from step 1 and the relationship changes; with null
                // groupData the stored name, description and type stay as they were.
                PersistentGroupData pData = new PersistentGroupData(groupID, groupData);
                pData.save();
            }
            notifyGroupModified(groupID);
        }
        return groupID;
    }

    /**
     * A missing record and an invalid name both fail with the invalid-name message. A description
     * is checked only when present, so a null description passes.
     */
    private void validate(GroupData groupData) throws UserDBException {
        if (groupData == null) {
            throw new UserDBException(MSG_INVALID_NAME, null);
        }
        String name = groupData.getName();
        if (! isValidGroupName(name)) {
            throw new UserDBException(MSG_INVALID_NAME, groupData.getName());
        }
        String description = groupData.getDescription();
        if (description != null && ! Validate.isValidObjectDescription(description)) {
            throw new UserDBException(MSG_INVALID_DESCRIPTION);
        }
    }

    private void validateSystemGroup(GroupID groupID, GroupData groupData)
        throws UserDBException {

        if (groupData == null) {
            return;
        }
        // Compares against the stored copy, read outside the save transaction. The name is checked
        // first, so when both name and type differ only the name error is reported.
        GroupData savedGroup = getGroupData(groupID);

        if (!savedGroup.getName().equals(groupData.getName())) {
            throw new UserDBException(MSG_SYSTEM_NAME_CHANGED, groupID);
        } else if (!savedGroup.getType().equals(groupData.getType())) {
            throw new UserDBException(MSG_SYSTEM_TYPE_CHANGED, groupID);
        }
    }

    private boolean isValidGroupName(String name) {
        return getManager().isValidName(name, 0);
    }

    private void verifyContainsAdminUser(UserID[] users)
        throws UserDBException {

        // The array is wrapped as a list so containment uses the IDs' equals.
        if (!Arrays.asList(users).contains(RemoteUserManager.ADMIN_USERID)) {
            throw new UserDBException(MSG_ADMIN_USER_REMOVE);
        }
    }

    /**
     * Every permission registered for the group except the two folder-wide ones must appear in
     * perms. With registered {P1, P2, ALL_FOLDERS_ACTIONS} and perms {P1} it throws because P2 is
     * missing, while perms {P1, P2} passes.
     */
    private void verifyContainsDefaultPermissions(GroupID group,
        PermissionID[] perms)
        throws UserDBException {
        Set defaultPerms = new HashSet(
            RemoteGroupManager.getRegisteredPermissions(group));
        defaultPerms.remove(
            RemotePermissionManager.ALL_FOLDERS_ACTIONS_PERMISSIONID);
        defaultPerms.remove(
            RemotePermissionManager.AUTOGEN_FOLDER_EXECUTE_ALL_PERMISSIONID);
        if (!Arrays.asList(perms).containsAll(defaultPerms)) {
            throw new UserDBException(MSG_DEFAULT_PERM_REMOVE);
        }
    }

    private void verifyContainsGroup(GroupID[] groups, GroupID group,
        String messageKey)
        throws UserDBException {

        if (!Arrays.asList(groups).contains(group)) {
            throw new UserDBException(messageKey);
        }
    }

    private PermissionID[] addInvisiblePermissions(PermissionID[] permIDs,
        GroupID groupID) {

        // The result is built from a HashSet, so duplicate IDs are dropped and the caller's order
        // is lost. Only registered permissions that are not visible are added; visible ones the
        // caller left out stay out.
        Set permList = new HashSet(Arrays.asList(permIDs));
        Set defaultPerms = new HashSet(
            RemoteGroupManager.getRegisteredPermissions(groupID));
        for (Iterator i = defaultPerms.iterator(); i.hasNext(); ) {
            PermissionID id = (PermissionID) i.next();
            if (!RemotePermissionManager.isVisiblePermission(id)) {
                if (!permList.contains(id)) {
                    permList.add(id);
                }
            }
        }
        return (PermissionID[]) permList.toArray(new PermissionID[0]);
    }

    private void lock(GroupID groupID) throws PersistenceManagerException {
        PersistentGroupData pData = new PersistentGroupData(groupID);
        pData.lockForUpdate();
    }


    private void insertGroupGraph(GroupID group)
        throws PersistenceManagerException {
        getGroupGraphTable().insertGroup(group);
    }

    private void insertGrantedPermissions(GroupID group,
        PermissionID[] perms) throws PersistenceManagerException {
        // Each insert helper first updates the rows being linked to, then inserts the link rows;
        // the delete helpers further down likewise update before deleting.
        getPermissionTable().updatePermissionsByID(perms);
        getGrantedPermissionTable().insert(group, perms);
    }

    private void insertGroupMembers(GroupID group, UserID[] users)
        throws PersistenceManagerException {
        getUserTable().updateUsersByID(users);
        getGroupMemberTable().insert(group, users);
    }

    private void insertParentGroups(GroupID child, GroupID[] parents)
        throws PersistenceManagerException {
        getGroupTable().updateGroupsByID(parents);
        getParentChildGroupTable().insert(parents, child);
    }

    private void insertChildGroups(GroupID parent, GroupID[] children)
        throws PersistenceManagerException {
        getGroupTable().updateGroupsByID(children);
        getParentChildGroupTable().insert(parent, children);
    }

    private void removeParentChildLinksByChild(GroupID child)
        throws PersistenceManagerException {
        getGroupGraphTable().removeParentChildLinksByChild(child);
    }

    private void removeParentChildLinksByParent(GroupID parent)
        throws PersistenceManagerException {
        getGroupGraphTable().removeParentChildLinksByParent(parent);
    }

    private void updateGroupGraph(GroupID[] parents, GroupID child)
        throws PersistenceManagerException {
        getGroupGraphTable().addParentChildLinks(parents, child);
    }

    private void updateGroupGraph(GroupID parent, GroupID[] children)
        throws PersistenceManagerException {
        getGroupGraphTable().addParentChildLinks(parent, children);
    }


    // ============================================================
    // Group deletion
    // ============================================================

    void delete(final GroupID groupID) throws UserDBException {
        // get all folder permissions granted to the group.
        RemotePermission[] grantedPerms = PermissionTable.DEFAULT.executeSelectGranted(
            groupID, null, FolderPermission.class.getName(), null
        );
        // Folder permissions granted to the group are read before the transaction and reduced to
        // the set of folder IDs they name, so the transaction can bump those folders' update
        // counts.
        final FolderIDSet grantedFolders =
            FolderPermissionNameElements.extractFolderIDs(
                grantedPerms
            );

        transact(
            new Transaction() {
                public Object execute() throws PersistenceManagerException {
                    transactDelete(groupID, grantedFolders);
                    return null;
                }
            }
        );
    }

    private void transactDelete(GroupID groupID,
        FolderIDSet grantedFolders) throws PersistenceManagerException {

        // Graph links go first, then direct parent-child rows and the group's graph entry, then
        // folder counts, permissions and members, and last the group record. The removal event is
        // sent at the end, still inside the transaction.
        removeParentChildLinks(groupID);
        deleteParentChildGroups(groupID);
        deleteGroupGraph(groupID);
        incrementUpdateCounts(grantedFolders);
        deleteGrantedPermissions(groupID, null);
        deleteGroupMembers(groupID);
        new PersistentGroupData(groupID).delete();
        notifyGroupRemoved(groupID);
    }

    private void incrementUpdateCounts(FolderIDSet idSet)
        throws PersistenceManagerException {

        // With no granted folders nothing is executed; otherwise the update count is incremented
        // for the folders whose IDs are in the set.
        if (!idSet.isEmpty()) {
            FolderImplTable table = FolderImplTable.DEFAULT;
            FolderImplTable.execute(
                table.incrUpdateCountWhere(
                    FolderImplTable.in(table.ID,
                        FolderImplTable.rList(idSet.toIDArray()))));
        }
    }

    private void deleteGroupGraph(GroupID groupID)
        throws PersistenceManagerException {
        getGroupGraphTable().deleteGroup(groupID);
    }

    private void deleteGrantedPermissions(GroupID groupID,
        String excludeClassNamePattern)
        throws PersistenceManagerException {
        // Permission rows are updated before the granted-permission rows are deleted, and both
        // calls get the same class name pattern.
        getPermissionTable().updatePermissionsByGroup(groupID,
            excludeClassNamePattern);
        getGrantedPermissionTable().deleteByGroup(groupID,
            excludeClassNamePattern);
    }

    private void deleteGroupMembers(GroupID groupID)
        throws PersistenceManagerException {
        getUserTable().updateUsersByGroup(groupID);
        getGroupMemberTable().deleteByGroup(groupID);
    }

    private void deleteParentChildGroups(GroupID groupID)
        throws PersistenceManagerException {
        // Covers links in both directions and is used only on delete; save uses the by-child and
        // by-parent variants so only the replaced side changes.
        getGroupTable().updateGroupsByParentOrChild(groupID);
        getParentChildGroupTable().deleteByParentOrChild(groupID);
    }

    private void deleteParentGroups(GroupID childGroupID)
        throws PersistenceManagerException {
        getGroupTable().updateGroupsByChild(childGroupID);
        getParentChildGroupTable().deleteByChild(childGroupID);
    }

    private void deleteChildGroups(GroupID parentGroupID)
        throws PersistenceManagerException {
        getGroupTable().updateGroupsByParent(parentGroupID);
        getParentChildGroupTable().deleteByParent(parentGroupID);
    }

    private void removeParentChildLinks(GroupID group)
        throws PersistenceManagerException {
        getGroupGraphTable().removeParentChildLinks(group);
    }
}
