package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.persist.PersistenceManager;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.util.logger.Logger;

import java.security.Permission;

/**
 * Permission named OWNER_PREFIX plus an owner's user ID.
 */
public class TaskPermission extends ROXBasicPermissionBase
                         implements ROXPermission {

    /**
     * Indicates that the action is to create a task irrespective of the user.
     */
    public static final String USER_ALL = "*";
    
    /**
     * The character or the string that comes before the userid. 
     */
    public static final String OWNER_PREFIX = "owner.";

    public TaskPermission(String name) {
        super(name);
    }
    
    
    public TaskPermission(String name, String action) {
        // The action argument is ignored.
        super(name);
    }


    public TaskPermission(UserID inUserID) {
        this(getPermissionName(inUserID));
    }
    
    /**
     * Given the owning user's ID, return the name of the permission 
     * object to be created 
     */
    static String getPermissionName(UserID inUserID) { 
        // The result is the prefix followed by the user ID's string form.
        return OWNER_PREFIX +  inUserID;
    }
    
    public boolean implies(Permission permission) {
        return super.implies(permission);
    }

    protected ROXMessage getMessageMS() {
        // the message of the permission .. go back to UserMgr to get the
        // user name
        String user = getName();
        // A name no longer than the prefix has no user part, so it is shown as it is.
        if (user == null || user.length() <= OWNER_PREFIX.length()) {
            // bad, bad data
            return new ROXMessage("userdb.TASK_PERM", user);
        } else {
            user = user.substring(OWNER_PREFIX.length());
            // check if user is a number
            if (!Character.isDigit(user.charAt(0))) {
                // yep, its a user name, return
                return new ROXMessage("userdb.TASK_PERM", user);
            }
            boolean userResolved = false;
            // resolve the user in MS mode
            try {
                // Resolution is tried through the management server first, then through the CLI
                // context. Failures are only debug-logged.
                PersistenceManager pm = PersistenceManager.getInstance();
                if (pm != null) {
                    user = pm.getApplication().getUserDBSubsystem().
                        getLocalUserDBAdmin().getUserManager().getUser(
                            new UserID(user)).getUsername();
                    userResolved = true;
                }
            } catch (Exception ex) {
                    // what to do.. log for now
                    if (Logger.isDebugEnabled(this)) {
                        Logger.debug("Unable to resolve the user name through MS" +
                                        " for ID:" + user, ex, this);
                    }
            }
            
            if (!userResolved) {
                try {
                    // resolve the user in CLI mode
                    user = Context.
                        getUserDBAdmin().getUserManager().getUser(
                            new UserID(user)).getUsername();
                } catch (Exception ex) {
                        // what to do.. log for now
                        if (Logger.isDebugEnabled(this)) {
                            Logger.debug("Unable to resolve the user name through CLI" +
                                        " for ID:" + user, ex, this);
                        }
                }
            }
            
            // If neither lookup succeeded, the raw ID text is shown.
            return new ROXMessage("userdb.TASK_PERM", user);
        }
    }

}
