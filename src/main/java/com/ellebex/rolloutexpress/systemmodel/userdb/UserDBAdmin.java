/*
 * Gives access to the group, user and permission managers of the user database.
 */
package com.ellebex.rolloutexpress.systemmodel.userdb;

public interface UserDBAdmin
{
    public GroupManager getGroupManager();
    public UserManager getUserManager();
    public PermissionManager getPermissionManager();
}
