package com.ellebex.util;

import com.ellebex.util.logger.Logger;
import com.ellebex.util.platform.posix.Group;
import com.ellebex.util.platform.posix.Passwd;

/**
 * Security is a class with utility functions for use when determining whether
 * the current user and group already have rights for a specified user.
 *
 */
public class Security
{
    /** standard name for the 'root' user, it's user id is '0'
     *  on a posix system */
    public static final String ROOT_USER = "root";

    /** 
     * Returns TRUE if inUser refers to a valid user.  inUser can be
     * either a user id or a user name.
     *
     * @param inUser a valid userid or user name on this system
     * @return TRUE if inUser refers to a valid user, FALSE if not
     */
    public static boolean isUserValid(String inUser)
    {
        // A null or unknown user gives false; a full Passwd entry is built just to test existence.
        return (createPasswd(inUser) != null);
    }

    /**
     * Returns TRUE if inGroup refers to a valid group.  inGroup can 
     * be either a group id or a group name.
     *
     * @param inGroup a valid groupid or group name on this system
     * @return TRUE if inGroup refers to a valid group, FALSE if not
     */
    public static boolean isGroupValid(String inGroup)
    {
        // A null or unknown group gives false.
        return (createGroup(inGroup) != null);
    }

    /**
     * Returns TRUE if the running process is Root or has setuid privileges,
     * false otherwise.
     * @return TRUE if the running process is Root or has setuid privileges,
     *              false otherwise.
     */
    public static boolean isRootOrHasSetuidPrivileges()
    {
        try {
            long euid = com.ellebex.util.platform.posix.Process.getEffectiveUID();

            // Root's uid is looked up by the name "root" instead of being assumed to be 0; only an
            // effective uid equal to it gives true.
            Passwd rootPwd = new Passwd(ROOT_USER);
            long rootUID = rootPwd.getUID();
            return (euid == rootUID);
        }
        catch (IllegalArgumentException ex) {
            if (Logger.isDebugEnabled(Security.class)) {
                Logger.debug("error finding whether or not we are " +
                             "runnig as root/have setuid", ex, Security.class);
            }
            // A failed lookup reports false instead of throwing; exception types other than
            // IllegalArgumentException still propagate.
            return false;
        }
    }

   /**
    * Returns a Passwd object for inUser.  If inUser is a userid or a user name
    * and the user is a valid user on this machine, a Passwd object will be created
    * and returned.  Otherwise, null will be returned.
    *
    * @param inUser a uid or username
    * @return the relevant Passwd object or null if invalid
    */
   public static Passwd createPasswd(String inUser)
   {
        // A numeric string is tried as a uid first, so a user whose name is all digits is found by
        // name only when no uid with that number exists. Long.valueOf rejects surrounding
        // whitespace, so " 12" is tried only as a name.
        if (inUser == null)
            return null;

        Passwd tester;

        // check to see whether a uid was passed in
        try {
            tester = new Passwd(Long.valueOf(inUser).longValue());
            if (Logger.isDebugEnabled(Security.class))
                Logger.debug(inUser + " is a valid userid", Security.class);
            return tester;
        }
        catch (NumberFormatException nfe) {
            if (Logger.isDebugEnabled(Security.class))
                Logger.debug(inUser +
                             " is not a valid number - continuing", Security.class);
        }
        catch (IllegalArgumentException iae) {
            // A number that is not a uid still gets a name lookup with the same string rather than
            // failing at once.
            if (Logger.isDebugEnabled(Security.class))
                Logger.debug(inUser + " is a valid number, but is not a valid userid " +
                             "- continuing", Security.class);
        }

        // check to see whether a username was passed in
        try {
            tester = new Passwd(inUser);
            if (Logger.isDebugEnabled(Security.class))
                Logger.debug(inUser + " is a valid username", Security.class);
            return tester;
        }
        catch (IllegalArgumentException iae) {
            if (Logger.isDebugEnabled(Security.class))
                Logger.debug(inUser + " is not a valid username", Security.class);
            // Null is the only failure signal; isUserValid and isProcessOwnerSameAsUser turn it
            // into false.
            return null;
        }
   }

   /**
    * Returns a Group object for inGroup.  If inGroup is a groupid or a group name
    * and the group is a valid group on this machine, a Group object will be created
    * and returned.  Otherwise, null will be returned.
    *
    * @param inGroup a gid or groupname
    * @return the relevant Group object or null if invalid
    */
   public static Group createGroup(String inGroup)
   {
        // Same order as createPasswd: gid first, then group name, with null for null input or no
        // match.
        if (inGroup == null)
            return null;

        Group tester;

        // check to see whether a gid was passed in
        try {
            tester = new Group(Long.valueOf(inGroup).longValue());
            if (Logger.isDebugEnabled(Security.class))
                Logger.debug(inGroup + " is a valid groupid", Security.class);
            return tester;
        }
        catch (NumberFormatException nfe) {
            if (Logger.isDebugEnabled(Security.class))
                Logger.debug(inGroup +
                             " is not a valid number - continuing", Security.class);
        }
        catch (IllegalArgumentException iae) {
            if (Logger.isDebugEnabled(Security.class))
                Logger.debug(inGroup + " is a valid number, but is not a valid groupid " +
                             "- continuing", Security.class);
        }

        // check to see whether a groupname was passed in
        try {
            tester = new Group(inGroup);
            if (Logger.isDebugEnabled(Security.class))
                Logger.debug(inGroup + " is a valid groupname", Security.class);
            return tester;
        }
        catch (IllegalArgumentException iae) {
            if (Logger.isDebugEnabled(Security.class))
                Logger.debug(inGroup + " is not a valid groupname", Security.class);
            return null;
        }
   }

   /** 
    * Returns true if we are the same as the user passed in - this
    * function is used to determine whether setuid failed or not.  Note
    * that we use effectiveUserID to do the comparison as opposed to the real
    * userid to determine if this is true. 
    * 
    * @param inUser is either a userid or a user name
    * @return true if we are the same as the user passed in,
    *         false if not
    */
   public static boolean isProcessOwnerSameAsUser(String inUser)
   {
       // An unknown user gives false without reading the process ids.
       Passwd inUserPwd = Security.createPasswd(inUser);
       if (inUserPwd == null)
           return false;

       // The effective uid, not the real one, so after a successful setuid this reflects the new
       // identity.
       long euid = com.ellebex.util.platform.posix.Process.getEffectiveUID();
       return (euid == inUserPwd.getUID());
   }

   /** 
    * Returns true if we are the same as the group passed in - this
    * function is used to determine whether setgid failed or not.  Note
    * that we use the effective group id to do the comparison as opposed to
    * the real group id to determine if this is true. 
    * 
    * @param inGroup is either a groupid or a group name
    * @return true if we are the same as the group passed in,
    *         false if not
    */
   public static boolean isProcessGroupSameAsGroup(String inGroup)
   {
       // An unknown group gives false without reading the process ids.
       Group inUserGrp = Security.createGroup(inGroup);
       if (inUserGrp == null)
           return false;

       // The effective gid, not the real one, so after a successful setgid this reflects the new
       // group.
       long egid = com.ellebex.util.platform.posix.Process.getEffectiveGID();
       return (egid == inUserGrp.getGID());
   }

}
