package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;

/**
 * Manages the permission model.
 */
public interface PermissionManager {


    ////////////////////////
    // Permission Management
    ////////////////////////
    Permission newPermission();

    /**
     * Looks up one existing permission by its ID, unlike newPermission, which declares no
     * exceptions. The lookup may fail for network reasons, reported as RPCException, or in the
     * user database, reported as UserDBException.
     */
    Permission getPermission(PermissionID permissionID) throws UserDBException, RPCException;

    /**
     * Delete the specified permission.
     */
    void deletePermission(PermissionID permissionID) throws RPCException, UserDBException;

    /**
     * Returns all permissions.
     *
     * @throws RPCException thrown if an RPC error occurs.
     */
    public Permission[] getAllPermissions() throws UserDBException, RPCException;

    /**
     * Returns the IDs of all system permissions.
     */
    public PermissionID[] getAllSystemPermissions() throws UserDBException, RPCException;
    
    /**
     * Get all permissions that apply to a user through its groups.
     *
     * @throws RPCException thrown if an RPC error occurs.
     */
    public Permission[] getPermissionsByUser(UserID userID)
            throws UserDBException, RPCException;

    /**
     * Get all defined permissions that apply to this object type and
     * name.
     */
 	public Permission[] getPermissionsByCriteria(String className,
         String name, String actions) throws UserDBException, RPCException;

    /**
     * Checks to see if the requested permission can be given
     * to the specified user.
     *
     * @throws RPCException thrown if an RPC error occurs.
     */
    public boolean checkPermission(UserID userID, Permission perm)
            throws UserDBException, RPCException;


    /**
     * Get read permission on user db.
     */
    PermissionID getUserDBReadPermissionID();

    /**
     * Get write permission on user db.
     */
    PermissionID getUserDBWritePermissionID();

    /**
     * Get read permission on host.
     */
    PermissionID getHostReadPermissionID();

    /**
     * Get write permission on host.
     */
    PermissionID getHostWritePermissionID();

    /**
     * Get read permission on host types.
     */
    PermissionID getHostTypeReadPermissionID();

    /**
     * Get write permission on host types.
     */
    PermissionID getHostTypeWritePermissionID();
    
    /**
     * Get read permission on rules.
     */
    PermissionID getRuleReadPermissionID();

    /**
     * Get write permission on rules.
     */
    PermissionID getRuleWritePermissionID();
    
    /**
     * Get read permission on system service refs.
     */
    PermissionID getSystemServiceRefReadPermissionID();

    /**
     * Get write permission on system service refs.
     */
    PermissionID getSystemServiceRefWritePermissionID();
	
    /**
     * Get read permission on component type refs.
     */
    PermissionID getComponentTypeRefReadPermissionID();

    /**
     * Get write permission on component type refs.
     */
    PermissionID getComponentTypeRefWritePermissionID();
    
    /**
     * Get read permission on plugins.
     */
    PermissionID getPluginReadPermissionID();

    /**
     * Get write permission on plugins.
     */
    PermissionID getPluginWritePermissionID();
    
	/**
     * Get read permission on diffs.
     */
    public PermissionID getDiffReadPermissionID();

    /**
     * Get write permission on diffs.
     */
    public PermissionID getDiffWritePermissionID();
    
    /**
     * Get permission to run diffs on all hosts.
     */
    public PermissionID getAllHostsRunDiffPermissionID();
    
    /**
     * Get permission to do any control of all existing tasks.
     */
    public PermissionID getAllTaskControlPermissionID();

    /**
     * Get permission to do any action on/in any folder.
     */
    public PermissionID getAllFolderAllActionsPermissionID();
    
    /**
     * Get permission to execute any autogen folder.
     */
    public PermissionID getAutogenFolderExecuteAllPermissionID();

    /**
     * Returns the group IDs the permission should be assigned to
     * by default.
     * @param permissionID The permission to be queried about default groups for
     */
    public GroupID[] getDefaultGroups(PermissionID permissionID);
}
