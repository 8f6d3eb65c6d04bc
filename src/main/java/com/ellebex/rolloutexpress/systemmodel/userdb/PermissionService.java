package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCInterface;

/**
 * Interface of per-permission services available on the system.
 */
interface PermissionService extends RPCInterface
{
   
    /**
     * Returns the list of groups this permission is associated with
     *
     * @throws RPCException thrown if an RPC error occurs.
     */
    RemoteGroup[] getGroups(PermissionID permissionID)
            throws RPCException, UserDBException;


    ///////////////////////////////
    // Permission manipulation methods.

    /**
     * Save a permission to the database.
     */
    PermissionID save(PermissionID permissionID, PermissionData permissionData, 
		GroupID[] groupIDs)
        throws RPCException, UserDBException;
}
