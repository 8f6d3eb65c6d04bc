/*
 * Applies the options of a group create or modify command to a Group object. Subclasses collect
 * option values through the setters and then call setGroup. It copies the name and description,
 * rebuilds the group's permission set from its current permissions plus or minus the requested
 * write and diff-run permissions, and replaces users, parent groups and child groups. A null
 * option means leave that attribute as it is. The nested help class registers the name,
 * description, users and group-hierarchy arguments that the subclasses share.
 */
package com.ellebex.rolloutexpress.ui.userdb.commands;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.userdb.Group;
import com.ellebex.rolloutexpress.systemmodel.userdb.Permission;
import com.ellebex.rolloutexpress.systemmodel.userdb.PermissionID;
import com.ellebex.rolloutexpress.systemmodel.userdb.PermissionManager;
import com.ellebex.rolloutexpress.systemmodel.userdb.User;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserDBException;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;
import com.ellebex.rolloutexpress.ui.hostdbx.converters.String2HostSetID;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Vector;

/**
 * Common stuff for creating/modifying a group.
 *
 */
public abstract class GroupEditBase extends SessionBase {

    /**
     * Name and description are copied onto the group only when non-null, so an empty string still
     * overwrites the old value.
     */
    private String mName;
    private String mDescription;
    private User[] mUsers;
    /**
     * Each write permission flag is tri-state: null leaves the permission untouched, TRUE grants
     * it and FALSE revokes it in setGroup.
     */
    private Boolean mHostWritePermission;
    private Boolean mRuleWritePermission;
    private Boolean mAdminWritePermission;
    private Boolean mDiffWritePermission;
    /**
     * Diff-run option as text: null leaves it unchanged, "allhosts" grants the all-hosts run
     * permission, the empty string only removes the current one, and any other value is converted
     * as a host set ID.
     */
    private String mDiffRunPermission;
    /**
     * Parent and child lists replace the group's whole hierarchy on that side when non-null; null
     * keeps the existing one.
     */
    private Group[] mParentGroups;
    private Group[] mChildGroups;

    //---SETTERS AND GETTERS-----------------------------------------
    public void setName(String name) { mName = name; }
    public String getName() { return mName; }

    public void setDescription(String description) { mDescription = description; }
    public String getDescription() { return mDescription; }

    public void setParentGroups(Group[] groups) {  mParentGroups = groups; }
    public Group[] getParentGroups() {  return mParentGroups; }

    public void setChildGroups(Group[] groups) { mChildGroups = groups; }
    public Group[] getChildGroups() { return mChildGroups; }

    public void setUsers(User[] users) { mUsers = users; }
    public User[] getUsers() { return mUsers; }

    public void setHostWritePermission(Boolean permission){
        mHostWritePermission = permission;
    }
    public Boolean getHostWritePermission() {
        return mHostWritePermission;
    }

    public void setRuleWritePermission(Boolean permission) {
        mRuleWritePermission = permission;
    }
    public Boolean getRuleWritePermission() {
        return mRuleWritePermission;
    }

    public void setAdminWritePermission(Boolean permission) {
        mAdminWritePermission = permission;
    }
    public Boolean getAdminWritePermission() {
        return mAdminWritePermission;
    }

    public void setDiffWritePermission(Boolean permission) {
        mDiffWritePermission = permission;
    }
    public Boolean getDiffWritePermission() {
        return mDiffWritePermission;
    }
    
    public void setDiffRunPermission(String hostSetID){
    	mDiffRunPermission = hostSetID;
    }
    public String getDiffRunPermission() {
    	return mDiffRunPermission;
    }

    //----BUSINESS LOGIC---------------------------------------------
    /**
     * Sets a group's attributes according to what has been specified
     * before execute().
     */
    protected void setGroup(Group g)
        throws PersistenceManagerException, UserDBException, RPCException {

        //make modifications if they were suppplied on the command line
        if (getName() != null) {
            g.setName(getName());
        }
        if (getDescription() != null) {
            g.setDescription(getDescription());
        }

        //manage permissions
        LinkedHashSet permIDs = new LinkedHashSet();
        // Starts from the group's current permission IDs; the LinkedHashSet keeps their order and
        // drops duplicates, so granting an ID the group already has adds nothing.
        PermissionManager permManager = Context.getUserDBAdmin().getPermissionManager();
        Permission[] oldPerms = g.getPermissions();
        PermissionID oldDiffRunPermID = null;
        if(oldPerms != null){
        	for(int i=0; i < oldPerms.length; i++){
        		PermissionID permID = oldPerms[i].getPermissionID();
        		permIDs.add(permID);
        		//save the old Diff Run Permission if it exists in case it needs to be deleted
        		if(oldPerms[i].getClassName().equals(com.ellebex.rolloutexpress.difference.DifferencePermission.class.getName())){
        			// If several existing permissions have the DifferencePermission class, the
        			// last one found is the one later removed.
        			oldDiffRunPermID = permID;
        		}
        	}
        }
        
        if (getHostWritePermission() != null) {
            if (getHostWritePermission().booleanValue()){
                // Host write grants and revokes two IDs together, the host and host-type write
                // permissions.
                permIDs.add(permManager.getHostWritePermissionID());
                permIDs.add(permManager.getHostTypeWritePermissionID());
            } else {
                permIDs.remove(permManager.getHostWritePermissionID());
                permIDs.remove(permManager.getHostTypeWritePermissionID());
            }
        }
        if (getRuleWritePermission() != null) {
            if (getRuleWritePermission().booleanValue()){
                permIDs.add(permManager.getRuleWritePermissionID());
            } else {
                permIDs.remove(permManager.getRuleWritePermissionID());
            }
        }
        if (getAdminWritePermission() != null) {
            if (getAdminWritePermission().booleanValue()) {
                permIDs.add(permManager.getUserDBWritePermissionID());
            } else {
                permIDs.remove(permManager.getUserDBWritePermissionID());
            }
        }
        if (getDiffWritePermission() != null) {
            if (getDiffWritePermission().booleanValue()){
                permIDs.add(permManager.getDiffWritePermissionID());
            } else {
                permIDs.remove(permManager.getDiffWritePermissionID());
            }
        }
        if (getDiffRunPermission() != null){
        	// Any supplied diff-run value first drops the previously recorded DifferencePermission
        	// ID; if none was found the ID is null and the remove finds nothing.
        	permIDs.remove(oldDiffRunPermID);
        	if(getDiffRunPermission().equals("allhosts")){
        		permIDs.add(permManager.getAllHostsRunDiffPermissionID());
        	} else if(!getDiffRunPermission().equals("")){
            	//should be a hostsetID
            	String hostSetID = String2HostSetID.convert(getDiffRunPermission()).toString();
            	// The permission is looked up by the name "hostset:" plus the converted ID,
            	// together with the DifferencePermission class; a host set ID converting to 42,
            	// for example, is searched as "hostset:42".
            	String permName = "hostset:" + hostSetID;
            	Permission[] pa = permManager.getPermissionsByCriteria(permName, com.ellebex.rolloutexpress.difference.DifferencePermission.class.getName(), null);
            	// A missing permission is reported through PackageInfo; when several match, the
            	// first is granted.
            	if(pa.length == 0){
            		PackageInfo.throwDiffRunPermissionNotFound(getDiffRunPermission());
            	}
            	permIDs.add(pa[0].getPermissionID());
        	}
        }

        // Resolves each collected ID to its Permission in set order and replaces the group's
        // permissions; this runs even when no permission option was given, setting the same
        // permissions again.
        Permission[] perms = new Permission[permIDs.size()];
        Iterator ids = permIDs.iterator();
        int i = 0;
        while(ids.hasNext()) {
            perms[i] = permManager.getPermission((PermissionID)ids.next());
            i++;
        }
        g.setPermissions(perms);

        // Users are replaced wholesale only when supplied, like the parent and child groups below.
        if(getUsers() != null){
            g.setUsers(getUsers());
        }

        if(getParentGroups() != null){
            g.setParentGroups(getParentGroups());
        }

        if(getChildGroups() != null){
            g.setChildGroups(getChildGroups());
        }
    }

    //---HELP ASSOCIATED INNER CLASSES-------------------------------
    protected abstract static class GroupEditBaseHelp
        extends SessionBase.SessionBaseHelp {
        
        /**
         * The message keys for the shared arguments all use the ui.udb.g.edit. prefix.
         */
        private static final String
        /** command description prefix */
            COMMAND_PREFIX = "KEY:ui.udb.g.edit.",
            MSG_NAME_DESC = COMMAND_PREFIX + "NAME_DESC",
            MSG_DESCRIPTION_DESC = COMMAND_PREFIX + "DESCRIPTION_DESC",
            MSG_USERS_DESC = COMMAND_PREFIX + "USERS_DESC",
            MSG_PARENT_GROUPS_DESC = COMMAND_PREFIX + "PARENT_GROUPS_DESC",
            MSG_CHILD_GROUPS_DESC = COMMAND_PREFIX + "CHILD_GROUPS_DESC";

        /**
         * Appends the shared arguments to a subclass's map; nameOptional decides whether name is
         * required, which lets a modify command leave it out. Each entry also carries a short
         * form, such as n for name.
         */
        protected void addArguments(Vector map, boolean nameOptional) {
            if (nameOptional) {
                map.addElement(new CommandHelpBase.OptionalArgInfo("name", MSG_NAME_DESC, "n"));
            } else {
                map.addElement(new CommandHelpBase.RequiredArgInfo("name", MSG_NAME_DESC, "n"));
            }
            map.addElement(new CommandHelpBase.OptionalArgInfo("description",
                                               MSG_DESCRIPTION_DESC, "d"));
            map.addElement(new CommandHelpBase.OptionalArgInfo("users", MSG_USERS_DESC, "ua"));
            map.addElement(new CommandHelpBase.OptionalArgInfo("parentGroups",
                                               MSG_PARENT_GROUPS_DESC, "pga"));
            map.addElement(new CommandHelpBase.OptionalArgInfo("childGroups",
                                               MSG_CHILD_GROUPS_DESC, "cga"));
        }

        /**
         * Passes the concrete command class and its description key on to SessionBaseHelp.
         */
        GroupEditBaseHelp (Class cls,String cmdDesc) {
            super(cls, cmdDesc);
        }
    }
}
