/*
 * Declares the remote calls that read a group's users, permissions and parent and child groups,
 * and that save a group with its relationships in one call. A null ID creates a group, and a null
 * array keeps that relationship as it is.
 */
package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCInterface;

interface GroupService extends RPCInterface {
    public RemoteUser[] getUsers(GroupID groupID) throws RPCException, UserDBException;
    public RemotePermission[] getPermissions(GroupID groupID) throws RPCException, UserDBException;
    public RemoteGroup[] getChildGroups(GroupID parentGroupID) throws RPCException, UserDBException;
    public RemoteGroup[] getParentGroups(GroupID childGroupID) throws RPCException, UserDBException;
    public GroupID save(GroupID groupID, GroupData groupData, UserID[] users, PermissionID[] permissions, GroupID[] parentGroups, GroupID[] childGroups) throws RPCException, UserDBException;
}
