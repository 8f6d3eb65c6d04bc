package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCInterface;

/**
 * Interface of permission management services available on the system.
 */
interface PermissionManagerService extends RPCInterface
{

    /**
     * Obtain fully-populated data for the specified permission.
     */
    PermissionData  getPermissionData(PermissionID  permissionID)
            throws RPCException, UserDBException;

    
    ///////////////////////////////
    // Permission management methods.
    
    /**
     * deletes a permission based on objectID
     * 
     * @throws RPCException thrown if an RPC error occurs.
     */
    void delete(PermissionID permissionID)
            throws UserDBException, RPCException;
    
    /**
     * Returns all permissions.
     *
     * @throws RPCException thrown if an RPC error occurs.
     */
    RemotePermission[] getAllPermissions()
            throws UserDBException, RPCException;

    /**
     * Get all permissions that apply to a user through its groups.
     *
     * @throws RPCException thrown if an RPC error occurs.
     */
    RemotePermission[] getPermissionsByUser(UserID userID)
            throws UserDBException, RPCException;

    /**
     * Get all defined permissions that apply to this object type and
     * name.
     */
	public RemotePermission[] getPermissionsByCriteria(String className,
        String name, String actions)
		throws UserDBException, RPCException;

    /**
     * Checks to see if the requested permission can be given
     * to the specified user.
     *
     * @throws RPCException thrown if an RPC error occurs.
     */
    boolean checkPermission(UserID userID, String className,
        String name, String actions)
            throws UserDBException, RPCException;
}
