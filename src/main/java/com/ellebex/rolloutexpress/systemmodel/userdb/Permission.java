package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;

/**
 * Represents a permission. A permission identifies assets by an
 * asset type (class name) and asset name, together with the set of
 * actions that can be performed on them.
 * <P>
 * Use {@link PermissionManager#getAllPermissions} to obtain all permissions.
 */
public interface Permission {

    ////////////////////////    
    // Basic properties  
    ////////////////////////

    /**
     * Get the unique ID of the permission.
     */
    PermissionID getPermissionID();

    /**
     * Used by the system to represent the version of the permission data.
     */
    int getUpdateCount();
    /**
     * A version count of the permission data, kept by the system rather than by callers.
     */
    void setUpdateCount(int updateCount);

    /**
     * The class ID indicating the type of object being 
     * referenced by this permission
     */
    String getClassName();
    /**
     * The asset type this permission applies to, given as a class name.
     */
    void setClassName(String className);

    /**
     * The name of the object referenced by this permission.
     */
    String getName();
    void setName(String name);

    /**
     * Get the actions associated with this permission.
     */
    String getActions();
    /**
     * The actions allowed on the named asset, held as one string.
     */
    void setActions(String actions);

    /**
     * Get the set of groups that are associated with this permission
     * 
     * @throws RPCException for network problems.
     */
    Group[] getGroups() throws RPCException, UserDBException;
    void setGroups(Group[] groups);

    /**
     * Save the permission.
     * 
     * @throws RPCException for network problems.
     */
    void save() throws RPCException, UserDBException;

    /**
     * Redeclared so implementations define equality for permissions.
     */
    public boolean equals(Object o);
    
    /**
     * Must agree with equals, as Object's contract requires, so permissions behave in hash-based
     * collections.
     */
    public int hashCode();
}
