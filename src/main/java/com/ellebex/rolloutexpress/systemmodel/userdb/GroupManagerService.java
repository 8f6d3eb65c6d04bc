/*
 * Declares the group lookups a client can call over RPC, returning remote group, user and
 * permission types. Each call may fail with RPCException in transport or UserDBException from the
 * user database.
 */
package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCInterface;

/**
 * RPC interface for reading group information.
 */
interface GroupManagerService extends RPCInterface {

    /**
     * Lookup by ID returns the raw GroupData, while lookup by name returns a RemoteGroup.
     */
    public GroupData getGroupData(GroupID group) throws RPCException, UserDBException;

    public RemoteGroup getGroup(String name) throws RPCException, UserDBException;

    public RemoteGroup[] getGroupsByUser(UserID inUserID) throws RPCException, UserDBException;

    /**
     * The third pattern matches the group type, as in GroupManager.getGroupsByCriteria.
     */
    public RemoteGroup[] getGroupsByCriteria(String inPattern, String inDescriptionPattern, String inTypePattern) throws RPCException, UserDBException;

    public RemoteUser[] getGroupMembers(GroupID group) throws RPCException, UserDBException;

    public boolean isGroupMember(GroupID group, UserID user) throws RPCException, UserDBException;

    public RemotePermission[] getGrantedPermissions(GroupID group) throws RPCException, UserDBException;

    public boolean isGrantedPermission(GroupID group, PermissionID permID) throws RPCException, UserDBException;

    public RemoteGroup[] getDescendantGroups(GroupID group) throws RPCException, UserDBException;

    public RemoteGroup[] getAncestorGroups(GroupID group) throws RPCException, UserDBException;

    /**
     * Takes the ancestor first and the descendant second.
     */
    public boolean isGroupDescendant(GroupID ancestorGroupID, GroupID descendantGroupID) throws RPCException, UserDBException;
}
