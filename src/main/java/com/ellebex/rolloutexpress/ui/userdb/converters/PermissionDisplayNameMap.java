/*
 * Translates between permissions and readable names in both directions. A fixed set of built-in
 * permissions is registered at construction from the permission manager's well-known IDs, in two
 * HashMaps kept in step. Any other permission is named by parsing its stored name according to its
 * class (difference, task or folder permission) and resolving the embedded host set, user or
 * folder ID to a name. Reverse lookups rebuild the stored name from those parts and query the
 * permission manager. Permission2DisplayName calls getName on the instance from getInstance and
 * turns a null result into an empty string.
 */
package com.ellebex.rolloutexpress.ui.userdb.converters;

import com.ellebex.rolloutexpress.difference.DifferencePermission;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.userdb.FolderPermission;
import com.ellebex.rolloutexpress.systemmodel.userdb.Permission;
import com.ellebex.rolloutexpress.systemmodel.userdb.PermissionID;
import com.ellebex.rolloutexpress.systemmodel.userdb.PermissionManager;
import com.ellebex.rolloutexpress.systemmodel.userdb.TaskPermission;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserDBException;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.converters.Prefixes;
import com.ellebex.rolloutexpress.ui.folderdb.converters.String2Folder;
import com.ellebex.rolloutexpress.ui.folderdb.converters.String2FolderID;
import com.ellebex.rolloutexpress.ui.hostdbx.converters.String2HostSet;
import com.ellebex.rolloutexpress.ui.hostdbx.converters.String2HostSetID;
import com.ellebex.util.DelayedCreator;
import com.ellebex.util.string.StringUtil;

import java.util.HashMap;

class PermissionDisplayNameMap implements Prefixes {

    /**
     * The private constructor is called only from InstanceCreator.create, so code outside the
     * class obtains the map only through getInstance.
     */
    private static InstanceCreator sInstance = new InstanceCreator();

    /**
     * Joins the parts of every derived name, e.g. "diff.run:" and "folder:", and splits them apart
     * again on the way back.
     */
    private static final String PERM_SEPARATOR = ":";
    
    private static final String DIFF_RUN_PREFIX = "diff.run" + PERM_SEPARATOR;
    private static final String ALL_USERS = "allusers";
    
    private static final String OWNER_PREFIX = "owner.";

    private static final String FOLDER_PREFIX = "folder" + PERM_SEPARATOR;
    /**
     * Marks where the host set ID starts inside a stored folder permission name, e.g.
     * "folder:7:hostset:3". The leading colon lets indexOf find it right after the folder ID.
     */
    private static final String FP_HOSTSET_PREFIX = PERM_SEPARATOR + "hostset" + PERM_SEPARATOR;
    private static final String HP_HOSTSET_PREFIX = "hostset" + PERM_SEPARATOR;
    
    /**
     * These class names are compared with Permission.getClassName to choose how a stored name is
     * parsed.
     */
    private static final String DIFF_PERM_CLASS_NAME =
        DifferencePermission.class.getName();

    private static final String TASK_PERM_CLASS_NAME =
        TaskPermission.class.getName();

    private static final String FOLDER_PERM_CLASS_NAME =
        FolderPermission.class.getName();

    public static PermissionDisplayNameMap getInstance() {
        return (PermissionDisplayNameMap)sInstance.getValue();
    }
    
    /**
     * Every built-in ID is fetched from the permission manager here, so building the map needs
     * Context's user DB admin to be reachable.
     */
    private PermissionDisplayNameMap() {
        mName2PermIDMap = new HashMap();
        mPermID2NameMap = new HashMap();
        
        PermissionManager permMan = Context.getUserDBAdmin().getPermissionManager();
        
        // user db (read)
        addPermName("userdb.read", permMan.getUserDBReadPermissionID());
        addPermName("userdb.read", permMan.getUserDBReadPermissionID());

        // user db (write)
        addPermName("userdb.write", permMan.getUserDBWritePermissionID());

        // host (read)
        addPermName("host.read", permMan.getHostReadPermissionID());

        // host (write)
        addPermName("host.write", permMan.getHostWritePermissionID());

        // hosttype (read)
        addPermName("hostType.read", permMan.getHostTypeReadPermissionID());

        // hosttype (write)
        addPermName("hostType.write", permMan.getHostTypeWritePermissionID());

        // rule (read)
        addPermName("rule.read", permMan.getRuleReadPermissionID());

        // rule (write)
        addPermName("rule.write", permMan.getRuleWritePermissionID());

        // diff (read)
        addPermName("diff.read", permMan.getDiffReadPermissionID());

        // diff (write)
        addPermName("diff.write", permMan.getDiffWritePermissionID());

        // diff (run) (all hosts)
        addPermName(DIFF_RUN_PREFIX + "allhosts", permMan.getAllHostsRunDiffPermissionID());

        // plugin (read)
        addPermName("plugin.read", permMan.getPluginReadPermissionID());

        // plugin (write)
        addPermName("plugin.write", permMan.getPluginWritePermissionID());
    }

    /**
     * Writes both directions. If one ID were registered under two names, the name map would keep
     * both entries, while the ID map would keep only the last name.
     */
    private void addPermName(String name, PermissionID perm) {
        mName2PermIDMap.put(name, perm);
        mPermID2NameMap.put(perm, name);
    }
    
    /**
     * A built-in name wins. Otherwise the name is derived from the permission's class and stored
     * name, and null comes back when neither path applies.
     */
    public String getName(Permission perm) 
        throws UserDBException, 
               PersistenceManagerException, 
               RPCException {
                            
        String name = (String)mPermID2NameMap.get(perm.getPermissionID()); 
            
        return (name != null) ? name : getNonDefaultName(perm); 
    }
    
    /**
     * Same result as the Permission overload, but a Permission object is fetched only when the ID
     * is not built in.
     */
    public String getName(PermissionID permID) 
        throws UserDBException, 
               PersistenceManagerException, 
               RPCException {
                
        String name = (String)mPermID2NameMap.get(permID);

        if (name != null) {
            return name;
        }

        Permission perm = PermissionID2Permission.convert(permID);
            
        return getNonDefaultName(perm);
    }
    
    /**
     * Any class other than the three listed gets no name, so callers must handle null.
     */
    private String getNonDefaultName(Permission perm) 
        throws PersistenceManagerException, 
               RPCException, 
               UserDBException {
            
        String className = perm.getClassName(); 

        if (className.equals(DIFF_PERM_CLASS_NAME)) {
            return getDiffRunPermissionName(perm);
        } else if (className.equals(TASK_PERM_CLASS_NAME)) {
            return getTaskPermissionName(perm);
        } else if (className.equals(FOLDER_PERM_CLASS_NAME)) {
            return getFolderPermissionName(perm);
        }

        return null;
    }
   
    /**
     * Example: the stored name "hostset:42" loses its 8-character prefix, leaving "42", which
     * String2HostSet resolves. The result is "diff.run:" plus that host set's name. A name without
     * the prefix yields null.
     */
    private String getDiffRunPermissionName(Permission perm) 
        throws PersistenceManagerException, RPCException {
            
        String permName = perm.getName();
        
        if (!permName.startsWith(HP_HOSTSET_PREFIX)) {
            return null;
        }
        
        // get host set id
        String hostSetID = permName.substring(HP_HOSTSET_PREFIX.length());

        // return name
        return DIFF_RUN_PREFIX + String2HostSet.convert(hostSetID).getName();
    }
    
    /**
     * Example: "owner.17" gives user ID "17", which String2User resolves to a username, so the
     * result is "owner." plus that username. "owner.*" becomes "owner.allusers".
     */
    private String getTaskPermissionName(Permission perm) 
        throws PersistenceManagerException, RPCException, UserDBException {

        String permName = perm.getName();

        if (!permName.startsWith(OWNER_PREFIX)) {
            return null;
        }
        
        // get user id
        String userID = permName.substring(OWNER_PREFIX.length());

        // return name
        String userName = null;
        if (userID.equals("*")) {
            userName = ALL_USERS;
        } else {
            userName = String2User.convert(userID).getUsername();
        }
        
        return OWNER_PREFIX + userName;
    }
    
    /**
     * "*" passes through unchanged as the wildcard. Any other value is treated as a folder ID and
     * resolved to its name.
     */
    private String getFolderDisplayName(String folderID) 
        throws PersistenceManagerException, RPCException {
        
        if (folderID.equals("*")) {
            return "*";
        } else {
            return String2Folder.convert(folderID).getName();
        }
    }
    
    private String getFolderPermissionName(Permission perm) 
        throws PersistenceManagerException, RPCException {
            
        String permName = perm.getName();
        
        if (!permName.startsWith(FOLDER_PREFIX)) {
            return null;
        }
        
        // Finding ":hostset:" decides between the plain form "folder:<id>" and the host-set form
        // "folder:<id>:hostset:<id>".
        int sepNdx = permName.indexOf(FP_HOSTSET_PREFIX);

        if (sepNdx < 0) {
            String folderID = permName.substring(FOLDER_PREFIX.length());
            
            return FOLDER_PREFIX + 
                   getFolderDisplayName(folderID) + 
                   PERM_SEPARATOR + 
                   perm.getActions();
        } else {
            // Example: for "folder:7:hostset:3", sepNdx is 8, so the first substring gives
            // "folder:7" and stripping the 7-character prefix leaves "7". The host set ID starts
            // at 8 + 9 = 17 and is "3".
            String folderID = 
                permName.substring(0, sepNdx).substring(FOLDER_PREFIX.length());

            String hostSetID = 
                permName.substring(sepNdx + FP_HOSTSET_PREFIX.length());
            
            String hostSetName;

            // The wildcard host set is shown as "allhosts", the same word getFolderPermission
            // turns back into "*".
            if (hostSetID.equals("*")) {
                hostSetName = "allhosts";
            } else {
                hostSetName = String2HostSet.convert(hostSetID).getName();
            }
            
            // The actions sit between the folder and host set names, so getFolderPermission can
            // split them back apart at the colons.
            return FOLDER_PREFIX + 
                   getFolderDisplayName(folderID) + 
                   PERM_SEPARATOR + 
                   perm.getActions() + 
                   PERM_SEPARATOR + 
                   hostSetName;
        }
    }
    
    /**
     * Built-in names resolve from memory. Other names go through the permission manager, and null
     * means the name could not be parsed or did not match exactly one permission.
     */
    public PermissionID getPermissionID(String permName) 
        throws UserDBException, 
               PersistenceManagerException, 
               RPCException {
    
        PermissionID permID = (PermissionID)mName2PermIDMap.get(permName); 
        
        if (permID != null) {
            return permID;
        }
        
        Permission perm = getNonDefaultPermission(permName);
        
        return (perm != null) ? perm.getPermissionID() : null;        
    }
    
    /**
     * Unlike getPermissionID, a built-in name here still needs a conversion to load the Permission
     * object.
     */
    public Permission getPermission(String permName) 
        throws UserDBException, 
               PersistenceManagerException, 
               RPCException {
        
        PermissionID permID = (PermissionID)mName2PermIDMap.get(permName); 
        
        if (permID != null) {
            return PermissionID2Permission.convert(permID);
        }
        
        return getNonDefaultPermission(permName);
    }
    
    private Permission getNonDefaultPermission(String permName) 
        throws UserDBException, 
               PersistenceManagerException, 
               RPCException {

        // Dispatches on the leading word of the display name, mirroring getNonDefaultName's
        // dispatch by class.
        if (permName.startsWith(DIFF_RUN_PREFIX)) {
            return getDiffRunPermission(permName);
        } else if (permName.startsWith(OWNER_PREFIX)) {
            return getTaskPermission(permName);
        } else if (permName.startsWith(FOLDER_PREFIX)) {
            return getFolderPermission(permName);
        }

        return null;
    }
    
    private Permission getDiffRunPermission(String permName) 
        throws UserDBException, 
               PersistenceManagerException, 
               RPCException {
        
        String hostSetName = permName.substring(DIFF_RUN_PREFIX.length());
        
        // "diff.run:" on its own names no host set, so it is rejected before any lookup.
        if (StringUtil.isEmpty(hostSetName)) {
            return null;
        }
        
        // Rebuilds the stored name: e.g. "diff.run:web" becomes "hostset:" followed by the ID text
        // that String2HostSetID returns for "NM:web".
        String name = 
            HP_HOSTSET_PREFIX + 
            String2HostSetID.convert("NM:" + hostSetName);

        PermissionManager permMan = Context.getUserDBAdmin().getPermissionManager();

        Permission[] perms = permMan.getPermissionsByCriteria(name, DIFF_PERM_CLASS_NAME, null);
        
        // Zero matches and several matches are both treated as not found.
        return (perms.length != 1) ? null : perms[0]; 
    }
    
    private Permission getTaskPermission(String permName) 
        throws UserDBException, 
               PersistenceManagerException, 
               RPCException {

        String userName = permName.substring(OWNER_PREFIX.length());
        
        if (StringUtil.isEmpty(userName)) {
            return null;
        }
        
        String name = OWNER_PREFIX;

        // "allusers" is the display word for the "*" owner wildcard, reversing
        // getTaskPermissionName.
        if (userName.equals(ALL_USERS)) {
            name += "*";
        } else {
            name += String2UserID.convert("NM:" + userName);
        }

        PermissionManager permMan = Context.getUserDBAdmin().getPermissionManager();

        Permission[] perms = permMan.getPermissionsByCriteria(name, TASK_PERM_CLASS_NAME, null);

        return (perms.length != 1) ? null : perms[0]; 
    }
    
    private Permission getFolderPermission(String permName) 
        throws UserDBException, 
               PersistenceManagerException, 
               RPCException {
    
        // The parameter is reassigned here, so from this point permName no longer has the
        // "folder:" prefix.
        permName = permName.substring(FOLDER_PREFIX.length());
        
        if (StringUtil.isEmpty(permName)) {
            return null;
        }
        
        // Text before the first colon is the folder name. The rest is the action, optionally
        // followed by ":" and a host set name.
        int actionSeparator = permName.indexOf(PERM_SEPARATOR);

        if (actionSeparator < 0) {
            return null;
        }
        
        String folderName = permName.substring(0, actionSeparator);
        
        if (StringUtil.isEmpty(folderName)) {
            return null;
        }
        
        // Example: "folder:docs:read:allhosts" leaves "docs:read:allhosts" after the prefix, so
        // folderName is "docs" and action is "read:allhosts" until the split below.
        String action = permName.substring(actionSeparator + 1);
        
        if (StringUtil.isEmpty(action)) {
            return null;
        }
        
        String name = 
            FOLDER_PREFIX + 
            String2FolderID.convert("NM:" + folderName);
            
        int hsSeparator = action.indexOf(PERM_SEPARATOR);
            
        // With a host set part, the action is cut back to "read" and the stored name gains
        // ":hostset:*" for "allhosts", or ":hostset:" plus the converted host set ID for any other
        // name. Without one, the name stays "folder:" plus the folder ID, matching the plain form.
        if (hsSeparator > -1) {
            String hsName = action.substring(hsSeparator + 1);

            action = action.substring(0, hsSeparator);
            
            if (hsName.equals("allhosts")) {
                name += FP_HOSTSET_PREFIX + "*";
            } else {
                name += 
                    FP_HOSTSET_PREFIX + String2HostSetID.convert("NM:" + hsName);
            }
        }
    
        PermissionManager permMan = Context.getUserDBAdmin().getPermissionManager();

        // The action goes in as the third criterion, where the difference and task lookups pass
        // null.
        Permission[] perms = permMan.getPermissionsByCriteria(name, FOLDER_PERM_CLASS_NAME, action);

        return (perms.length != 1) ? null : perms[0]; 
    }

    /**
     * Map of String to PermissionID objects for permissions
     * that are embedded in the code.
     */
    private HashMap mName2PermIDMap;
    
    /**
     * Map of permission IDs to String names, for permissions
     * that are embedded in the code.
     */
    private HashMap mPermID2NameMap;

    /**
     * Supplies the instance to sInstance through create. The constructor's permission-manager
     * calls therefore run when DelayedCreator invokes create, not when this class is loaded.
     */
    private static class InstanceCreator extends DelayedCreator {
        protected Object create() {
            return new PermissionDisplayNameMap();
        }
    }
}
