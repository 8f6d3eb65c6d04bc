package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.HasObjectID;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.UsingObject;

/**
 * This provides the interface to an actual component of the system.
 */

class RemoteGroup extends RemoteObject implements Group, HasObjectID, UsingObject {
    /**
     * super(remoteAdmin) calls the overriding setRemoteAdmin before this class's fields are
     * initialized, and it assigns this field then. The field has no initializer, so that value
     * survives; adding one would clear the service after construction.
     */
    private transient GroupService m_groupService;

    /**
     * Creates a new RemoteGroup with the specified
     * remote UserDBAdmin.
     */
    RemoteGroup(RemoteUserDBAdmin remoteAdmin) {
        super(remoteAdmin);
        // A new group starts with empty data and no GroupID until the first save.
        setGroupData(new GroupData());
    }

    RemoteGroup(RemoteUserDBAdmin remoteAdmin, GroupID groupID, GroupData data) {
        this(remoteAdmin);
        setGroupID(groupID);
        // This replaces the empty GroupData that the delegated constructor created.
        setGroupData(data);
    }

    RemoteGroup(GroupID groupID, GroupData data) {
        // This leaves the remote admin and group service unset, so setRemoteAdmin must be called
        // before any lazy getter or save.
        setGroupID(groupID);
        setGroupData(data);
    }

    private RemoteGroup() {
    }

    void setRemoteAdmin(RemoteUserDBAdmin remoteAdmin) {
        // The admin must be non-null, because its group service is fetched right away.
        super.setRemoteAdmin(remoteAdmin);
        setGroupService(remoteAdmin.getGroupService());
    }

    private GroupService getGroupService() {
        return m_groupService;
    }

    private void setGroupService(GroupService groupService) {
        m_groupService = groupService;
    }

    public ObjectID getObjectID() {
        // This is null until the group has been saved.
        return  m_groupID;
    }

    private GroupID m_groupID;

    public GroupID getGroupID() {
        return m_groupID;
    }

    private void setGroupID(GroupID newgroupid) {
        m_groupID = newgroupid;
    }

    public int getUpdateCount() {
        return getGroupData().getUpdateCount();
    }

    public void setUpdateCount(int newupdatecount) {
        getGroupData().setUpdateCount(newupdatecount);
    }

    public String getName() {
        return getGroupData().getName();
    }

    public void setName(String newname) {
        getGroupData().setName(newname);
    }

    public String getDescription() {
        return getGroupData().getDescription();
    }

    public void setDescription(String newdescription) {
        getGroupData().setDescription(newdescription);
    }

    public String getType() {
        return getGroupData().getType();
    }

    public void setType(String newtype) {
        getGroupData().setType(newtype);
    }

    private RemoteUser[] m_users;

    public User[] getUsers() throws RPCException, UserDBException {
        // The list is fetched once per instance and then reused. Later server-side changes are not
        // seen.
        if (m_users == null) {
            GroupID groupID = getGroupID();
            // An unsaved group with no list set returns null, not an empty array.
            if (groupID == null) {
                // the remote group isn't connected to anything
                // yet.  This is most likely a new group that hasn't been saved yet.
                return m_users;
            }
            RemoteUser[] users = getGroupService().getUsers(groupID);
            // The fetched users are registered with this admin before they are cached.
            getRemoteAdmin().register(users);
            m_users = users;
        }
        return m_users;
    }

    public void setUsers(User[] newval) {
        // A RemoteUser[] is kept by reference, so later writes by the caller show through. A null
        // array throws NullPointerException at length. Any element that is not a RemoteUser makes
        // arraycopy throw ArrayStoreException.
        if (newval instanceof RemoteUser[]) {
            m_users = (RemoteUser[])newval;
        } else {
            RemoteUser[] tmp = new RemoteUser[newval.length];
            System.arraycopy(newval, 0, tmp, 0, newval.length);
            m_users = tmp;
        }
        // Marking the list dirty makes the next save send it.
        m_usersIsDirty = true;
    }

    /**
     * Stores the dirty state of the users for this object, used
     * when saving. Used to prevent sending large amounts of date
     * back on save.
     */
    private transient boolean m_usersIsDirty;


    private RemotePermission[] m_permissions;

    public Permission[] getPermissions() throws RPCException, UserDBException {
        if (m_permissions == null) {
            GroupID groupID = getGroupID();
            if (groupID == null) {
                // the remote group isn't connected to anything
                // yet.  This is most likely a new group that hasn't been saved yet.
                return m_permissions;
            }
            // The fetched permissions are registered with this admin before they are cached.
            RemotePermission[] permissions = getGroupService().getPermissions(groupID);
            getRemoteAdmin().register(permissions);
            m_permissions = permissions;
        }
        return m_permissions;
    }

    public void setPermissions(Permission[] newval) {
        // The same rules as setUsers apply: the array is kept by reference when it is already a
        // RemotePermission[], null throws, and a wrong element type throws ArrayStoreException.
        if (newval instanceof RemotePermission[]) {
            m_permissions = (RemotePermission[])newval;
        } else {
            RemotePermission[] tmp = new RemotePermission[newval.length];
            System.arraycopy(newval, 0, tmp, 0, newval.length);
            m_permissions = tmp;
        }
        m_permissionsIsDirty = true;
    }

    /**
     * Stores the dirty state of the permissions for this object, used
     * when saving. Used to prevent sending large amounts of date
     * back on save.
     */
    private transient boolean m_permissionsIsDirty;


    private transient RemoteGroup[] m_parentGroups;

    public Group[] getParentGroups() throws RPCException, UserDBException {
        if (m_parentGroups == null) {
            GroupID groupID = getGroupID();
            if (groupID == null) {
                // the remote group isn't connected to anything
                // yet.  This is most likely a new group that hasn't been saved yet.
                return m_parentGroups;
            }
            // The fetched parent groups are registered with this admin before they are cached.
            RemoteGroup[] parentGroups = getGroupService().getParentGroups(groupID);
            getRemoteAdmin().register(parentGroups);
            m_parentGroups = parentGroups;
        }
        return m_parentGroups;
    }

    public void setParentGroups(Group[] newval) {
        if (newval instanceof RemoteGroup[]) {
            m_parentGroups = (RemoteGroup[])newval;
        } else {
            RemoteGroup[] tmp = new RemoteGroup[newval.length];
            System.arraycopy(newval, 0, tmp, 0, newval.length);
            m_parentGroups = tmp;
        }
        m_parentGroupsIsDirty = true;
    }

    /**
     * Stores the dirty state of the parentGroups for this object, used
     * when saving. Used to prevent sending large amounts of date
     * back on save.
     */
    private transient boolean m_parentGroupsIsDirty;


    private transient RemoteGroup[] m_childGroups;

    public Group[] getChildGroups() throws RPCException, UserDBException {
        if (m_childGroups == null) {
            GroupID groupID = getGroupID();
            if (groupID == null) {
                // the remote group isn't connected to anything
                // yet.  This is most likely a new group that hasn't been saved yet.
                return m_childGroups;
            }
            // The fetched child groups are registered with this admin before they are cached.
            RemoteGroup[] childGroups = getGroupService().getChildGroups(groupID);
            getRemoteAdmin().register(childGroups);
            m_childGroups = childGroups;
        }
        return m_childGroups;
    }

    public void setChildGroups(Group[] newval) {
        if (newval instanceof RemoteGroup[]) {
            m_childGroups = (RemoteGroup[])newval;
        } else {
            RemoteGroup[] tmp = new RemoteGroup[newval.length];
            System.arraycopy(newval, 0, tmp, 0, newval.length);
            m_childGroups = tmp;
        }
        m_childGroupsIsDirty = true;
    }

    /**
     * Stores the dirty state of the childGroups for this object, used
     * when saving. Used to prevent sending large amounts of date
     * back on save.
     */
    private transient boolean m_childGroupsIsDirty;


    public void save() throws RPCException, UserDBException {
        // pull out the private fields to use for the operation
        GroupID groupID = getGroupID();
        GroupData data = getGroupData();
        // Each list is sent only if it was set since the last save. Otherwise null goes to the
        // server in its place.
        UserID[] userIDs = null;
        if (m_usersIsDirty) {

            userIDs = getRemoteAdmin().toIDs(m_users);
        }
        PermissionID[] permissionIDs = null;
        if (m_permissionsIsDirty) {
            // folder permissions may not be included in a group
            for (int i=0; i < m_permissions.length; i++) {
                // This check runs before any ID conversion or RPC, so a rejected group sends
                // nothing. A null element throws NullPointerException here.
                RemotePermission perm = m_permissions[i];
                if (FolderPermission.class.getName().equals(perm.getClassName())) {
                    throw new UserDBException("userdb.CANNOT_INCLUDE_FOLDER_PERM",
                                              perm.toString());
                }
            }
            permissionIDs = getRemoteAdmin().toIDs(m_permissions);
        }
        GroupID[] parentGroupIDs = null;
        if (m_parentGroupsIsDirty) {
            parentGroupIDs = getRemoteAdmin().toIDs(m_parentGroups);
        }
        GroupID[] childGroupIDs = null;
        if (m_childGroupsIsDirty) {
            childGroupIDs = getRemoteAdmin().toIDs(m_childGroups);
        }

        // send the data off to the server, and get the updated groupID value back
        groupID = getGroupService().save(groupID, data, userIDs, permissionIDs, parentGroupIDs, childGroupIDs);

        // reset the internal state and the updatecount
        setGroupID(groupID);
        // The returned ID replaces the old one, so a first save gives a new group its GroupID. The
        // count then advances by PersistentObject's rule.
        incrementUpdateCount();
        // Dirty flags are cleared only after the server save returns. If the save throws, the
        // flags stay set and a retry sends the same lists again.
        m_permissionsIsDirty = false;
        m_usersIsDirty = false;
        m_parentGroupsIsDirty = false;
        m_childGroupsIsDirty = false;
    }

    /**
     * Returns true if the specified object is identical to this
     * object. This is determined by calling getGroupID() on each
     * object, and comparing the results. If this object has no
     * group ID, false is returned unless both are the same instance.<P>
     * This is not testing for contentual-equality, because some
     * code using the object model in this package to exchange data
     * can return different object instances which contain different
     * attributes than the dirty objects that are cross-persistent
     * boundries. Two groups with the same group ID are the SAME object.<P>
     */
    public boolean equals(Object o) {
        // test for identity, or null first.
        if (o == this) {
            return true;
        }
        if (o == null || !(o instanceof Group)) {
            return false;
        }

            // Equality is by GroupID against any Group implementation. Two distinct unsaved groups
            // are never equal.
            GroupID tmp_objectID = getGroupID();
            if (tmp_objectID != null) {
                // we check *their* id against this objects id.
                // Comparing the "other" objects to a known non-null
                // object is the only way to avoid a
                // NullPointerException directly in this method. If
                // their object ID is not the same class, then this
                // comparison will never be successful.
                return (tmp_objectID.equals(((Group)o).getGroupID()));
            }
        // we have no object id, so there is nothing we can compare
        // attributes on, so we must revert back to an identity
        // test.
        return false;
    }

    /**
     * Returns the hashCode for this object. Returns the hashCode
     * of the group ID if it exists,
     * otherwise, it returns the default implementation.
     */
    public int hashCode() {
        // The hash changes when the first save assigns an ID. An unsaved group placed in a hash
        // collection cannot be found there after saving.
        GroupID tmp_id = getGroupID();
        if (tmp_id != null) {
            return tmp_id.hashCode();
        }
        return super.hashCode();
        }

    /**
     * @return a String representation of this object.
     */
    public String toString() {
        GroupID tmp_key = getGroupID();
        // The result is "Group:" plus the ID, or plus Object's default text when there is no ID.
        return "Group:" +
             ((tmp_key != null) ? tmp_key.toString() : super.toString());
    }

    /*
     * ------------------------------------------------------------------------
     * RETRIEVING AND SAVING THE FIELDS FOR THE STRUCTURE
     * ------------------------------------------------------------------------
     */

    /**
     * The class that contains all the normal data fields that would
     * normally be here..
     */
    private GroupData m_groupData;

    /**
     * Gets the {@link GroupData} object that contains all the fields
     * that area normally here.
     */
    private GroupData getGroupData() {
        return (m_groupData);
    }

    /**
     * Sets the GroupData for this object.
     */
    private void setGroupData(GroupData data) {
        m_groupData = data;
    }
}
