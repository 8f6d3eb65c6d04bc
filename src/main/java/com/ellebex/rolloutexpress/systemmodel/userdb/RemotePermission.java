package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;

/**
 * This provides the interface to an actual component of the system.
 */

class RemotePermission extends RemoteObject implements Permission {
    /**
     * super(remoteAdmin) calls the overriding setRemoteAdmin before this class's fields are
     * initialized, and it assigns this field then. The field has no initializer, so that value
     * survives; adding one would clear the service after construction.
     */
    private transient PermissionService m_permissionService;

    private RemotePermission() {
    }

    /**
     * Creates a new RemotePermission with the specified
     * remote UserDBAdmin.
     */
    RemotePermission(RemoteUserDBAdmin remoteAdmin) {
        super(remoteAdmin);
        // A new permission starts with empty data and no PermissionID until the first save.
        setPermissionData(new PermissionData());
    }

    RemotePermission(RemoteUserDBAdmin remoteAdmin, PermissionID permissionID, PermissionData data) {
        super(remoteAdmin);
        setPermissionID(permissionID);
        setPermissionData(data);
    }

    RemotePermission(PermissionID permissionID, PermissionData data) {
        // This leaves the remote admin and permission service unset, so setRemoteAdmin must be
        // called before getGroups or save.
        setPermissionID(permissionID);
        setPermissionData(data);
    }

    void setRemoteAdmin(RemoteUserDBAdmin remoteAdmin) {
        super.setRemoteAdmin(remoteAdmin);
        // The admin must be non-null, because its permission service is fetched right away.
        setPermissionService(remoteAdmin.getPermissionService());
    }

    private PermissionService getPermissionService() {
        return m_permissionService;
    }

    private void setPermissionService(PermissionService permissionService) {
        m_permissionService = permissionService;
    }

    private PermissionID m_permissionID;

    public PermissionID getPermissionID() {
        return m_permissionID;
    }

    private void setPermissionID(PermissionID permissionID) {
        m_permissionID = permissionID;
    }

    public int getUpdateCount() {
        return getPermissionData().getUpdateCount();
    }

    public void setUpdateCount(int newupdatecount) {
        getPermissionData().setUpdateCount(newupdatecount);
    }

    public String getName() {
        return getPermissionData().getName();
    }

    public void setName(String newname) {
        getPermissionData().setName(newname);
    }

    public String getClassName() {
        return getPermissionData().getClassName();
    }

    public void setClassName(String newclassname) {
        getPermissionData().setClassName(newclassname);
    }

    public String getActions() {
        return getPermissionData().getActions();
    }

    public void setActions(String newactions) {
        getPermissionData().setActions(newactions);
    }

    private transient RemoteGroup[] m_groups;

    public Group[] getGroups() throws RPCException, UserDBException {
        // The groups are fetched once per instance and then reused. An unsaved permission with
        // nothing set returns null.
        if (m_groups == null) {
            PermissionID permissionID = getPermissionID();
            if (permissionID == null) {
                // the remote permission isn't connected to anything
                // yet.  This is most likely a new permission who hasn't been saved yet.
                return m_groups;
            }
            RemoteGroup[] groups = getPermissionService().getGroups(permissionID);
            // The fetched groups are registered with this admin before they are cached.
            getRemoteAdmin().register(groups);
            m_groups = groups;
        }
        return m_groups;
    }

    public void setGroups(Group[] newval) {
        // A RemoteGroup[] is kept by reference. A null array throws NullPointerException at
        // length, and a non-RemoteGroup element makes arraycopy throw ArrayStoreException.
        if (newval instanceof RemoteGroup[]) {
            m_groups = (RemoteGroup[])newval;
        } else {
            RemoteGroup[] tmp = new RemoteGroup[newval.length];
            System.arraycopy(newval, 0, tmp, 0, newval.length);
            m_groups = tmp;
        }
        m_groupsIsDirty = true;
    }

    /**
     * Stores the dirty state of the groups for this object, used
     * when saving. Used to prevent sending large amounts of date
     * back on save.
     */
    private transient boolean m_groupsIsDirty;


    public void save() throws RPCException, UserDBException {
        // folder permissions may not be saved through this object
        if (FolderPermission.class.getName().equals(getClassName())) {
            // This runs on every save, dirty or not, and before any RPC. A null class name does
            // not match, so that permission is saved.
            throw new UserDBException("userdb.CANNOT_SAVE_FOLDER_PERM",
                                      toString());
        }

        // pull out the private fields to use for the operation
        PermissionID permissionID = getPermissionID();
        PermissionData data = getPermissionData();
        // The groups are sent only if setGroups was called since the last save; otherwise null is
        // sent.
        GroupID[] groupIDs = null;
        if (m_groupsIsDirty) {

            groupIDs = getRemoteAdmin().toIDs(m_groups);
        }

        // send the data off to the server, and get the updated permissionID value back
        permissionID = getPermissionService().save(permissionID, data, groupIDs);

        // reset the internal state and the updatecount
        setPermissionID(permissionID);
        // The returned ID replaces the old one, so a first save assigns it. The dirty flag is
        // cleared only after the server call succeeds.
        incrementUpdateCount();
        m_groupsIsDirty = false;
    }

    /**
     * Returns true if the specified object is identical to this
     * object. This is determined by calling getPermissionID() on each
     * object, and comparing the results. If this object has no
     * permission ID, false is returned unless both are the same instance.<P>
     * This is not testing for contentual-equality, because some
     * code using the object model in this package to exchange data
     * can return different object instances which contain different
     * attributes than the dirty objects that are cross-persistent
     * boundries. Two permissions with the same permission ID are the
     * SAME object.<P>
     */
    public boolean equals(Object o) {
        // test for identity, or null first.
        if (o == this) {
            return true;
        }
        if (o == null || !(o instanceof Permission)) {
            return false;
        }

            // Equality is by PermissionID against any Permission implementation. Two distinct
            // unsaved permissions are never equal.
            PermissionID tmp_objectID = getPermissionID();
            if (tmp_objectID != null) {
                // we check *their* id against this objects id.
                // Comparing the "other" objects to a known non-null
                // object is the only way to avoid a
                // NullPointerException directly in this method. If
                // their object ID is not the same class, then this
                // comparison will never be successful.
                return (tmp_objectID.equals(((Permission)o).getPermissionID()));
            }
        // we have no object id, so there is nothing we can compare
        // attributes on, so we must revert back to an identity
        // test.
        return false;
    }

    /**
     * Returns the hashCode for this object. Returns the hashCode
     * of the permission ID if it exists,
     * otherwise, it returns the default implementation.
     */
    public int hashCode() {
        // The hash changes when the first save assigns an ID. An unsaved permission in a hash
        // collection is lost there after saving.
        PermissionID tmp_id = getPermissionID();
        if (tmp_id != null) {
            return tmp_id.hashCode();
        }
        return super.hashCode();
        }

    /**
     * @return a String representation of this object.
     */
    public String toString() {
        PermissionID tmp_key = getPermissionID();
        // The result is "Permission:" plus the ID, or plus Object's default text when there is no
        // ID.
        return "Permission:" +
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
    private PermissionData m_permissionData;

    /**
     * Gets the {@link PermissionData} object that contains all the fields
     * that area normally here.
     */
    private PermissionData getPermissionData() {
        return (m_permissionData);
    }

    /**
     * Sets the PermissionData for this object.
     */
    private void setPermissionData(PermissionData data) {
        m_permissionData = data;
    }
}
