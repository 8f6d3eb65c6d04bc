package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;

/**
 * Provides access to group information.
 */
public interface GroupManager {
    /**
     * Returns the groupID of the 'admin' identity
     * @return The groupID of the 'admin' identity
     */
    GroupID getAdminGroupID();

    /**
     * Returns the groupID of the 'registered' identity
     * @return The groupID of the 'registered' identity
     */
    GroupID getRegisteredGroupID();

    /**
     * Returns the groupID of the 'universal' identity
     * @return The groupID of the 'universal' identity
     */
    GroupID getUniversalGroupID();
    /**
     * Instantiates a new group that has not yet been saved in the db.
     *
     * @return An empty group.
     */
    Group newGroup();

    /**
     * Gets a group from the group manager, given the group's ID.
     *
     * @param    inID                a  GroupID
     *
     * @return   a Group
     *
     *
     * @exception    UserDBException
     */
    Group getGroup(GroupID inID) throws UserDBException, RPCException;

    /**
     * Gets a group from the group manager, given the group's name.
     *
     * @param    inName                a  String
     *
     * @return   a Group
     *
     * @exception UserDBException
     */
    Group getGroup(String inName) throws UserDBException, RPCException;

    /**
     * Gets all groups associated with a particular user.
     *
     * @param    inUserID            a  UserID for which to return a list of groups.
     *
     * @return   an array of Group objects
     *
     * @exception RPCException, UserDBException
     */
    Group[] getGroupsByUser(UserID inUserID) throws RPCException, UserDBException;

    /**
     * Gets all groups that match given criteria.
     *
     * @param    inNamePattern       a  String containing a pattern to match against groups names.
     * @param    inDescriptionPattern       a  String containing a pattern to match against groups descriptions.
     * @param    inTypePattern       a  String containing a pattern to match against groups types.
     *
     * @return   an array of Group objects
     *
     * @exception RPCException, UserDBException
     */
    Group[] getGroupsByCriteria(String inNamePattern, String inDescriptionPattern, String inTypePattern)
        throws RPCException, UserDBException;

    /**
     * Returns an array of the users that are group members.
     *
     * @param    inID                a  GroupID
     *
     * @return   an array of User objects
     *
     * @exception RPCException, UserDBException
     */
    User[] getGroupMembers( GroupID inID ) throws RPCException, UserDBException;

    /**
     * Returns a boolean to indicate whether the passed user is a member of the the passed group.
     *
     * @param    inGroupID           a  GroupID
     * @param    inUserID            a  UserID
     *
     * @return   a boolean - true if the user is a member of the group, false otherwise.
     *
     * @exception RPCException, UserDBException
     */
    boolean isGroupMember( GroupID inGroupID, UserID inUserID ) throws RPCException, UserDBException;

    /**
     * Returns an array of the granted permissions assigned to a particular group.
     *
     * @param    inID                a  GroupID
     *
     * @return   an array of Permission objects
     *
     * @exception RPCException, UserDBException
     */
    Permission[] getGrantedPermissions( GroupID inID ) throws RPCException, UserDBException;

    /**
     * Returns a boolean to indicate whether the passed group has been granted the passed permission.
     *
     * @param    inGroupID           a  GroupID
     * @param    inPermID            a  PermissionID
     *
     * @return   boolean
     *
     * @exception RPCException, UserDBException
     */
    boolean isGrantedPermission( GroupID inGroupID, PermissionID inPermID ) throws RPCException, UserDBException;

    /**
     * Returns an array of the descendants of a particular group
     *
     * @param    inID                a  GroupID
     *
     * @return   an array of all Group objects that are descendants of this group.
     *
     * @exception RPCException, UserDBException
     */
    Group[] getDescendantGroups( GroupID inID ) throws RPCException, UserDBException;

    /**
     * Returns an array of the ancestors of a particular group
     *
     * @param    inID                a  GroupID
     *
     * @return   an array of all Group objects that are ancestors of this group.
     *
     * @exception RPCException, UserDBException
     */
    Group[] getAncestorGroups( GroupID inID ) throws RPCException, UserDBException;
    
    /**
     * returns a boolean indicating whether the descendant passed is a descendant of the groupID passed.
     *
     * @param    inAncestorGroupID   a  GroupID
     * @param    inDescendantGroupID   a  GroupID
     *
     * @return   boolean
     *
     * @exception RPCException, UserDBException
     */
    boolean isGroupDescendant( GroupID inAncestorGroupID, GroupID inDescendantGroupID ) throws RPCException, UserDBException;

    /**
     * returns an array of default PermissionID objects to be automatically granted to this group when
     * a new object is created.
     *
     * @param    inGroupID   a  GroupID
     *
     * @return   an array of PermissionID objects to be granted by default to this group
     */
    PermissionID[] getDefaultPermissions(GroupID inGroupID);

}
