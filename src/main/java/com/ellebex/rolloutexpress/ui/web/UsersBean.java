package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.difference.DifferencePermission;
import com.ellebex.rolloutexpress.persist.Visibility;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetID;
import com.ellebex.rolloutexpress.systemmodel.userdb.Group;
import com.ellebex.rolloutexpress.systemmodel.userdb.GroupID;
import com.ellebex.rolloutexpress.systemmodel.userdb.GroupManager;
import com.ellebex.rolloutexpress.systemmodel.userdb.MultiGroupQuery;
import com.ellebex.rolloutexpress.systemmodel.userdb.MultiUserQuery;
import com.ellebex.rolloutexpress.systemmodel.userdb.Permission;
import com.ellebex.rolloutexpress.systemmodel.userdb.PermissionID;
import com.ellebex.rolloutexpress.systemmodel.userdb.PermissionManager;
import com.ellebex.rolloutexpress.systemmodel.userdb.SessionManager;
import com.ellebex.rolloutexpress.systemmodel.userdb.User;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserID;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserManager;
import com.ellebex.rolloutexpress.ui.web.hosts.HostSetsBean;
import com.ellebex.rolloutexpress.ui.web.users.LoginConfigurationBean;
import com.ellebex.util.ArrayEdit;
import com.ellebex.util.logger.Logger;

import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The UsersBean conforms to the JavaBean specification and is used to
 * communicate data between thin client (JSPs) and fat client
 * (managers, etc).
 */
public class UsersBean extends ServletBean {

	/**
	 * Reference to the <code>UserManager</code>
	 */

	private UserManager        mUserMgr            = null;


	/**
	 * Reference to the <code>GroupManager</code>
	 */
	private GroupManager       mGroupMgr           = null;
	
	/**
	 * Reference to the <code>PermissionManager</code>
	 */
	private PermissionManager	mPermMgr            = null;
	
	/**
	 * Reference to the <code>SessionManager</code>
	 */
	private SessionManager		mSessionMgr			= null;
	

	/**
	 * Error code indicating no error.
	 */
	public static final int     NO_ERROR = 0;

	/**
	 * Error code indicating a password has not been specified (but
	 * it is required).
	 */
	public static final int     ERROR_PASSWORD_NOT_SET = 1;

	/**
	 * Error code indicating password and confirm password do not match.
	 */
	public static final int     ERROR_PASSWORD_MISMATCH = 2;
	

    /**
     * The prefix to indicate internal login plug-ins
     */
    public static final String  INTERNAL_LOGIN_PREFIX = "* ";


	/**
	 * Constructs a <code>UsersBean</code>.
	 */
	public UsersBean( UserManager     userMgr,
					GroupManager         groupMgr,
 					PermissionManager    permMgr,
 					SessionManager		 sessionMgr ){
		mUserMgr = userMgr;
		mGroupMgr = groupMgr;
		mPermMgr = permMgr;
		mSessionMgr = sessionMgr;
		// Field initializers run before this constructor body, so the value read here replaces the
		// default true of mUserHasAdminWrite. It is read once and kept for the life of the bean.
		loadPermissionLookaheads();
	}


	/**
	 * Loads list of Users.
	 */
	public void loadUsersArray() throws EllebexException {
		MultiUserQuery muq = MultiUserQuery.all();
		// Hidden users are filtered out unless mShowHidden is set, in which case no filter is
		// passed.
		muq.setVisibilityFilter(mShowHidden?null:Visibility.VISIBLE);
		User[] inUsers = muq.select();

        // Configuration lists are refreshed on every list load.
        loadLoginConfigurations();

        String adminID = mUserMgr.getAdminUserID().toString();
                                                                                                                             
		// Parallel arrays indexed by the same position, all the length of the query result.
		mUserNames = new String[inUsers.length];
		mUserIDs   = new String[inUsers.length];
		mIsHiddens = new boolean[inUsers.length];
        mIsActives = new boolean[inUsers.length];
        mIsErrors  = new boolean[inUsers.length];

		for (int i = 0; i < inUsers.length; i++) {
			mUserIDs[i]   = inUsers[i].getUserID().toString();
			mUserNames[i] = inUsers[i].getUsername();
			mIsHiddens[i] =
                inUsers[i].getVisibility().equals(Visibility.HIDDEN);
            mIsActives[i] = inUsers[i].getActive();
            // The admin user is never flagged, whatever its login configuration holds.
            mIsErrors[i]  = mUserIDs[i].equals(adminID) ? false :
            !LoginConfigurationBean.isLoginConfigurationValid(inUsers[i].getLoginConfiguration());
		}
		// Checkbox values are user ID strings, rebuilt with each load.
		mMultiCheckbox = new MultiCheckbox("bulk", mUserIDs);
	}

	/**
	 * Creates a new User.
	 */
	public void createUser(String name)
	    throws EllebexException{
		mUser = mUserMgr.newUser(name);
        mTmpName = name;
        UserID uid = UserID.generateUserID();
        mTmpID = uid.toString();
        mTmpPasswordSet = false;

        // no members by default
        mMemGroupNames = new String[]{};
        mMemGroupIDs = new String[]{};

		loadBasicPermissionNamesAndIDs();
		loadRunPermissionNamesAndIDs();

        // Permission values are looked up for a freshly generated ID, not one read from mUser.
        // mTmpID carries that same generated ID.
        loadPermissionAccessValues(uid);
        loadPermissionsString();
        updateOtherGroups(mMemGroupNames, mMemGroupIDs);
        // The first configuration becomes the default. Its internal flag is copied too, so
        // password links match it. Names, values and internals are parallel arrays of equal
        // length, so checking names guards the other two. Empty lists leave mUser unchanged.
        if (getConfigurationNames().length > 0) {
            mUser.setLoginConfiguration(getConfigurationValues()[0]);
            // we also need the internal value of the first login config on the
            // list (so that the set-password links display appropriately)
            mConfigurationIsInternal = getConfigurationIsInternals()[0];
        }
	}
    
	/**
	 * Loads a User.
	 */
	public void loadSingleUser(String inUserID)
	    throws EllebexException {
		mUser = mUserMgr.getUser(new UserID(inUserID));
        
        // A loaded user counts as existing, which makes an empty password in setPassword not an
        // error.
        setIsNew(false);
        mTmpName   = mUser.getUsername();
        mTmpID     = mUser.getUserID().toString();
        mIsHidden = mUser.getVisibility().equals(Visibility.HIDDEN);
        mIsActive = mUser.getActive();
        mConfiguration = mUser.getLoginConfiguration();
        // An invalid configuration is appended to the option lists so the user's current value can
        // still be shown, and mIsError records it.
        if (LoginConfigurationBean.isLoginConfigurationValid(mConfiguration)) {
            mIsError = false;
        } else {
            mIsError = true;
            if (!ArrayEdit.contains(mConfigurationValues, mConfiguration)) {
                updateLoginConfigurations(mConfiguration);
            }
        }
        mConfigurationIsInternal =
                LoginConfigurationBean.
                isLoginConfigurationInternal(mConfiguration);
        if (mConfigurationIsInternal) {
            String localPass = mUser.getPassword().toString();
            if (localPass != null) {
                mTmpPasswordSet = true;
            } else {
                mTmpPasswordSet = false;
            }
        } else {
            // no need to set a password for non-local login plugins
            mTmpPassword = null;
            mTmpPasswordSet = true;
        }
 
		Vector setGrpNameVector = new Vector();
		Vector setGrpIDVector = new Vector();
		Vector setPermissionVector = new Vector();

		Group[] tmpGrps = mUser.getGroups();
		for (int i = 0; i < tmpGrps.length; i++) {
			setGrpNameVector.add(tmpGrps[i].getName());
			setGrpIDVector.add(tmpGrps[i].getGroupID().toString());
		}

		// Order matters: names and IDs first, then access values sized from them, then the
		// permission string built from both.
		loadBasicPermissionNamesAndIDs();
		loadRunPermissionNamesAndIDs();
		loadPermissionAccessValues(mUser.getUserID());        

		// The member arrays must be set before updateOtherGroups, which excludes exactly these
		// IDs.
		mMemGroupNames = (String[]) setGrpNameVector.toArray(new String[0]);
		mMemGroupIDs = (String[]) setGrpIDVector.toArray(new String[0]);
		mPermissions = (String[]) setPermissionVector.toArray(new String[0]);
        
		loadPermissionsString();
		updateOtherGroups(mMemGroupNames, mMemGroupIDs);
	}


    /**
     * Keeps the three configuration arrays the same length by adding one entry to each. The value
     * and display name are identical, without the "* " prefix, and the entry is marked not
     * internal. Entries are appended unconditionally; only loadLoginConfigurations resets the
     * lists.
     */
    public void updateLoginConfigurations(String s) {
        mConfigurationValues = (String[])ArrayEdit.add(mConfigurationValues,
                                                       new String(s));

        mConfigurationNames =
            (String[])ArrayEdit.add(mConfigurationNames,
                                    new String(s));
        boolean[] localInternals =
            new boolean[mConfigurationIsInternals.length + 1];

        System.arraycopy(mConfigurationIsInternals, 0,
                         localInternals, 0,
                         mConfigurationIsInternals.length);
        localInternals[mConfigurationIsInternals.length] = false;
        
        mConfigurationIsInternals = localInternals;
    }

    /**
     * Get all permissions for the given Groups and the registered group.
     */
    public void loadGroupPermissions(String[] inGroupIDs)
	    throws EllebexException {

        // Permissions of the registered group are always merged in, in addition to the given
        // groups.
        GroupID registeredGroupID = mGroupMgr.getRegisteredGroupID();
        inGroupIDs = (String[])ArrayEdit.add(inGroupIDs,
                                  registeredGroupID.toString());

        // gather a unique list of permission IDs.                          
        Hashtable hPerms = new Hashtable();
        for (int i = 0; i < inGroupIDs.length; i++){
            Permission[] tmpPerm = mGroupMgr.getGrantedPermissions(
                                   new GroupID(inGroupIDs[i]));
            for (int j = 0; j < tmpPerm.length; j++){
                if (!hPerms.contains(tmpPerm[j].getPermissionID())) {
                    // Keys are permission IDs, so a permission granted through several groups is
                    // kept once.
                    hPerms.put(tmpPerm[j].getPermissionID(), tmpPerm[j]);
                }
            }
        }
        Collection cPerms = hPerms.values();
        // Hashtable order is unspecified, so host set names in the run column may come out in any
        // order. The flags do not depend on it because they use set lookups.
        Permission[] aPerms = (Permission[])cPerms.toArray(new Permission[0]);

        // Permission IDs -> read/write booleans
        loadPermissionAccessValues(aPerms);
        loadPermissionsString();
    }


    /**
     * Reverts this usersbean's user object back to the old one.
     */
    public void reloadOldUser() {
        // This only has an effect after persistCopy. mOldUser is never cleared, so repeated calls
        // restore the same user.
        if (mOldUser != null) {
            mUser = mOldUser;
        }
    }


	/**
	 * persist the user if it is new, otherwise save it.
	 *
	 * @param name name required for new users (null for existing users)
     * @param saveOverride boolean
	 */
    public void persist(String name, boolean saveOverride)
        throws EllebexException {

		// A non-null name replaces the loaded user with a new one. Null saves the loaded user.
		if (name != null) {
			mUser = mUserMgr.newUser(name);
        }

        copySettingsIntoUser();

        // save
        mUser.save(saveOverride);
	}

	/**
	 * Persists a copy of an existing user.
	 */
    public void persistCopy(String inUser, boolean saveOverride)
        throws EllebexException {
        // The previous user is kept so reloadOldUser can switch back. The copy gets every pending
        // setting through copySettingsIntoUser.
        mOldUser = mUser;

		mUser = mUserMgr.newUser(inUser);

        copySettingsIntoUser();
        
        // save
        mUser.save(saveOverride);
	}
           



    /*
     * nonpublic methods.
     */


    /**
     * Prepares a user for saving, placing appropriate values into
     * the mUser object.
     */
	private void copySettingsIntoUser()
	    throws EllebexException {

		// With no user loaded, nothing is copied.
		if (mUser != null) {
            // The password is written only when flagged as set, including a null one. When not
            // set, the user's existing password is left as is.
            if (mTmpPasswordSet) {
                mUser.setPassword(mTmpPassword);
            }
            mUser.setActive(mIsActive);
			mUser.setVisibility(mIsHidden?Visibility.HIDDEN:Visibility.VISIBLE);

			// Group membership is replaced wholesale by the ID list; member names are not used
			// here.
			Group[] setGroups = new Group[mMemGroupIDs.length];
			for (int i = 0; i < mMemGroupIDs.length; i++) {
				GroupID tgrpID = new GroupID(mMemGroupIDs[i]);
				setGroups[i] = mGroupMgr.getGroup(tgrpID);
			}

			mUser.setGroups(setGroups);
            mUser.setLoginConfiguration(mConfiguration);
		}
	}

	/**
	 * Loads the groups that are not among the given member groups.
	 */
	public void updateOtherGroups(String[] mMemGroupNames, String[] mMemGroupIDs)
	    throws EllebexException {
	    
	    //get full list of groups
	    MultiGroupQuery mgq = MultiGroupQuery.all();
		Group[] allGroups = mgq.select();
		

		// put current group info in a hash for easy comparison
		Hashtable currentGroupHash = new Hashtable();
		// The parameters shadow the fields of the same name. Names are indexed by ID position, so
		// the names array must be at least as long as the IDs array.
		for (int i = 0; i < mMemGroupIDs.length; i++){
		    currentGroupHash.put(mMemGroupIDs[i], mMemGroupNames[i]);
	        if (Logger.isDebugEnabled(this)) {
                Logger.debug("put current group in hash:" + mMemGroupNames[i], this); 
	        }
		}

		// compare them
		Vector vOtherGroupNames = new Vector();
		Vector vOtherGroupIDs = new Vector();

		for (int i = 0; i < allGroups.length; i++) {
		    String sGroupID = allGroups[i].getGroupID().toString();
		    // Groups are matched by ID string. The result keeps the query's order, and ID and name
		    // arrays stay aligned.
		    if (!currentGroupHash.containsKey(sGroupID)) {
		        vOtherGroupIDs.addElement(sGroupID);
		        String name = allGroups[i].getName();
		        vOtherGroupNames.addElement(name);
		        Logger.debug("updateOtherGroups, name:" + name, this);
		    }
		}

		mOtherMemGrpIDs = (String[]) vOtherGroupIDs.toArray(new String[0]);
		mOtherMemGrpNames = (String[]) vOtherGroupNames.toArray(new String[0]);
	}
	
	/**
	 * Builds a fixed-width text table. Run rows are name(25) write(6) run(7) plus host set names;
	 * basic rows are name(25) write(6). For example, "write" becomes "write " and "run on" becomes
	 * "run on ". Longer names are cut to 25 characters.
	 */
	private void loadPermissionsString() {
	    //The columns which appear in the permission status display
	    
	    final int LEN_NAME = 25; //length of 'Name' column
	    final int LEN_WRITE = 6;  //'write' or '   -'
	    final int LEN_RUN   = 7; //'run on' or '   -'
	    
	    StringBuffer permissionsBuffer = new StringBuffer();
	    
	    // RUN PERMISSIONS
	    for (int i = 0; i < mRunPermissionNames.length; i++) {
	        padToBuffer(permissionsBuffer, mRunPermissionNames[i], LEN_NAME);
	        if (mRunPermissionWrites[i]) {
	            padToBuffer(permissionsBuffer, "write", LEN_WRITE);
	        } else {
	            padToBuffer(permissionsBuffer, "  -  ", LEN_WRITE);
	        }
	        
	        if (mRunPermissionRuns[i]) {
	            padToBuffer(permissionsBuffer, "run on", LEN_RUN);
	        } else {
	            padToBuffer(permissionsBuffer, "  -  ", LEN_RUN);
	        }
	        // Host set names are appended unpadded, so they may run to any length.
	        permissionsBuffer.append(mRunPermissionsRunValues[i]);
	        permissionsBuffer.append("\n");
	    }
	    
	    // BASIC PERMISSIONS
	    for (int i = 0; i < mBasicPermissionNames.length; i++) {
	        padToBuffer(permissionsBuffer, mBasicPermissionNames[i], LEN_NAME);
	        
	        if (mBasicPermissionWrites[i]) {
	            padToBuffer(permissionsBuffer, "write", LEN_WRITE);
	        } else {
	            padToBuffer(permissionsBuffer, "  -  ", LEN_WRITE);
	        }
	        permissionsBuffer.append("\n");
	    }
	    
	    mPermissionsString = permissionsBuffer.toString();
	}
	
	/**
	 * Null pads to all spaces, and a longer string is cut to exactly inPadLength. For example, ("
	 * -  ", 7) gives the five characters plus two spaces.
	 */
	private void padToBuffer(StringBuffer inBuffer, String inString, int inPadLength) {
	    if (inString == null) {
            inString = "";
        }
	    if (inString.length() > inPadLength) {
	        inBuffer.append(inString.substring(0, inPadLength));
	    } else {
	        inBuffer.append(inString);
	        for (int i = 0; i < inPadLength - inString.length(); i++) {
	            inBuffer.append(" ");
	        }
	    }
	}

	/**
	 * Fixed row order is hosts, rules, user database. Index i pairs a name with its read ID and
	 * write ID.
	 */
	public void loadBasicPermissionNamesAndIDs()
		throws EllebexException{

		Vector basicReadPermissions = new Vector();
	    Vector basicWritePermissions = new Vector();
	    Vector basicPermissionNames = new Vector();

		basicReadPermissions.addElement(mPermMgr.getHostReadPermissionID());
	    basicWritePermissions.addElement(mPermMgr.getHostWritePermissionID());
	    basicPermissionNames.addElement(ApplicationResources.
            getMessage("label.usergroups.permissions.hosts"));
	        
	    basicReadPermissions.addElement(mPermMgr.getRuleReadPermissionID());
	    basicWritePermissions.addElement(mPermMgr.getRuleWritePermissionID());
	    basicPermissionNames.addElement(ApplicationResources.
            getMessage("label.usergroups.permissions.rules"));
	        
	    basicReadPermissions.addElement(mPermMgr.getUserDBReadPermissionID());
	    basicWritePermissions.addElement(mPermMgr.getUserDBWritePermissionID());
	    basicPermissionNames.addElement(ApplicationResources.
            getMessage("label.usergroups.permissions.userdb"));
	        
	    mBasicPermissionNames = (String[])basicPermissionNames.toArray(
	        new String[0]);
	    mBasicPermissionReadIDs = 
	    	(PermissionID[])basicReadPermissions.toArray(new PermissionID[0]);
	    mBasicPermissionWriteIDs = 
	    	(PermissionID[])basicWritePermissions.toArray(new PermissionID[0]);
	}	
		
	/**
	 * Also caches the all-hosts comparison permission ID used by isUniversalDiffPermission.
	 */
	public void loadRunPermissionNamesAndIDs()
	     throws EllebexException{
    	
    	Vector runReadPermissions = new Vector();
	    Vector runWritePermissions = new Vector();
	    Vector runPermissionNames = new Vector();
	    
	    runReadPermissions.addElement(mPermMgr.getDiffReadPermissionID());
	    runWritePermissions.addElement(mPermMgr.getDiffWritePermissionID());
	    runPermissionNames.addElement(ApplicationResources.
            getMessage("label.usergroups.permissions.comparisons"));
	        
	    mRunPermissionNames = (String[])runPermissionNames.toArray(
	        new String[0]);    
	    mRunPermissionReadIDs = (PermissionID[])runReadPermissions.toArray(new PermissionID[0]);
	    mRunPermissionWriteIDs = (PermissionID[])runWritePermissions.toArray(new PermissionID[0]);
	    mAllHostsRunDiffPermissionID = mPermMgr.getAllHostsRunDiffPermissionID();
    	
    }

	/**
	 * Loads the access values from the permissions of the given user.
	 */
    public void loadPermissionAccessValues(UserID inUserID)
        throws EllebexException {
            
    	Permission[] tGroupPermissions = mPermMgr.getPermissionsByUser(inUserID);
    	loadPermissionAccessValues(tGroupPermissions);
    }
    
    /**
     * Populate the read/write booleans for each of the permission categories.
     */
    private void loadPermissionAccessValues(Permission[] inPermissions)
        throws EllebexException {
        
        // Array sizes come from the name arrays, so loadBasicPermissionNamesAndIDs and
        // loadRunPermissionNamesAndIDs must run first. Otherwise the loops below see stale or
        // empty ID arrays.
        int basicPermsLength = mBasicPermissionNames.length;
        
        mBasicPermissionReads = new boolean[basicPermsLength];
        mBasicPermissionWrites = new boolean[basicPermsLength];
        
        int runPermsLength = mRunPermissionNames.length;
    	
    	mRunPermissionReads = new boolean[runPermsLength];
    	mRunPermissionWrites = new boolean[runPermsLength];
    	
    	mRunPermissionsRunValues = new String[runPermsLength];
    	mRunPermissionRuns = new boolean[runPermsLength];
        
        HashSet hashset = new HashSet();
        
        String diffPermissionClassName = DifferencePermission.class.getName();
        
        Vector diffPermissions = new Vector();
        
        for(int i = 0; i < inPermissions.length; i++) {
            hashset.add(inPermissions[i].getPermissionID());
            
            // Every DifferencePermission, matched by class name, goes to the single comparisons
            // row at index 0.
            if (inPermissions[i].getClassName().equals(diffPermissionClassName)) {
                diffPermissions.addElement(inPermissions[i]);
            }
        }
        
        // populate booleans
        for (int i = 0; i < mBasicPermissionReadIDs.length; i++) {
            mBasicPermissionReads[i] = hashset.contains(mBasicPermissionReadIDs[i]);
            mBasicPermissionWrites[i] = hashset.contains(mBasicPermissionWriteIDs[i]);
        }
        
        for (int i = 0; i < mRunPermissionReadIDs.length; i++) {
            mRunPermissionReads[i] = hashset.contains(mRunPermissionReadIDs[i]);
            mRunPermissionWrites[i] = hashset.contains(mRunPermissionWriteIDs[i]);
        }
        
        Permission[] arrDiffPermissions = (Permission[])diffPermissions.toArray(new Permission[0]);
        // Index 0 is always written, so at least one run permission must be loaded;
        // loadRunPermissionNamesAndIDs loads exactly one, the comparisons row. With no run rows
        // this throws ArrayIndexOutOfBoundsException.
        mRunPermissionsRunValues[0] = getHostSetNamesFromPermissions(arrDiffPermissions);
        // The run flag is true if any comparison permission was found.
        mRunPermissionRuns[0] = (arrDiffPermissions.length != 0);
    }
    
    
    
    /**
     * Resets the event flags for this bean.
     */
    void resetEventFlags() {
        // Clearing the set flag means a password must be entered again before it is saved.
        mUpdateGroups = false;
		mTmpPasswordError = NO_ERROR;
        mTmpPasswordSet = false;
    }
    
    
    /**
     * Returns the comma-delimited names of the hostsets specified in the 
     * input difference permissions.
     * 
     * @param inPermissions comparisons permissions that grant access to 
     * 				hostsets.
     * @return a comma-delimited list of names of the host sets.
     */
    
    private String getHostSetNamesFromPermissions(Permission[] inPermissions)
	    throws EllebexException{
   
        // The "-" placeholder fills the run column when nothing is granted.
        if (inPermissions.length == 0) {
            return "-";
        }
    	
        StringBuffer sBuffer = new StringBuffer("");
        
        for (int i = 0; i < inPermissions.length; i++) {
        	
        	// The all-hosts permission wins outright: names collected so far are dropped and
        	// "universal set" is returned, even if other host set permissions are also granted.
        	if (isUniversalDiffPermission(inPermissions[i].getPermissionID())){
        		return "universal set";
        	}
        	

            String permName = inPermissions[i].getName();
            // Only the length of the "hostset:" prefix is skipped; the prefix itself is not
            // checked. For example "hostset:ABC" gives host set ID "ABC". A name shorter than the
            // prefix throws StringIndexOutOfBoundsException.
            String hostSetID = permName.substring("hostset:".length());
            
            HostSetID id = new HostSetID(hostSetID);
            String hostSetName = HostSetsBean.getSummaryHostSetByID(id).getName();
            
            // Names are separated by ", ", for example "A, B".
            if (i != 0) {
                sBuffer.append(", ");
            }
            
            sBuffer.append(hostSetName);
        }
        
        return sBuffer.toString();
    }
	
    /**
     * mAllHostsRunDiffPermissionID is null until loadRunPermissionNamesAndIDs has run, so calling
     * this first throws NullPointerException.
     */
    private boolean isUniversalDiffPermission(PermissionID permID){
    	return mAllHostsRunDiffPermissionID.equals(permID);
    }


    /**
     * Get the Group names from Group IDs for each user.
     */
    void loadGroupNames(String[] groupIDs)
        throws EllebexException{

        // Only names are rebuilt. mMemGroupIDs is unchanged, so callers must keep the two aligned.
        mMemGroupNames = new String[groupIDs.length];
        
        for (int i = 0; i < groupIDs.length; i++) {
            Group tmpGroup = mGroupMgr.getGroup(new GroupID(groupIDs[i]));

            mMemGroupNames[i] = tmpGroup.getName();
		}
    }

	/**
	 * Load the names and groupIDs.
	 */
	public void loadGroupNamesAndIDs(String[] inGroupNames, String[] inGroupIDs){
		// Stores the caller's arrays as given; later changes to them show up here.
		mMemGroupIDs = inGroupIDs;
		mMemGroupNames = inGroupNames;
	}

    /**
     * Loads the login configuration values, their display names and
     * whether each one is internal.
     */
    public void loadLoginConfigurations()
        throws EllebexException {
        // getLoginConfigurations is called again for each element, so it must return the same list
        // every time.
        int hSize = LoginConfigurationBean.getLoginConfigurations().length;
                
        mConfigurationNames = new String[hSize];
        mConfigurationValues = new String[hSize];
        mConfigurationIsInternals = new boolean[hSize];
        
        for (int k = 0; k < hSize; k++) {
            mConfigurationValues[k] = LoginConfigurationBean.getLoginConfigurations()[k];
            mConfigurationIsInternals[k] = 
                LoginConfigurationBean.isLoginConfigurationInternal(mConfigurationValues[k]);
            // Internal configurations show with the "* " prefix (INTERNAL_LOGIN_PREFIX). The value
            // stays unprefixed, for example "X" becomes "* X".
            mConfigurationNames[k] = mConfigurationIsInternals[k] ?
                        "* " + mConfigurationValues[k] :
                        mConfigurationValues[k];
        }
    }
    
	/**
	 * Each user is loaded and saved on its own. An exception stops the loop and leaves earlier
	 * users saved.
	 */
	public void activateUsers(String[] ids) throws EllebexException{
		for (int i = 0; i < ids.length; i++){
			User user = mUserMgr.getUser(new UserID(ids[i]));
			user.setActive(true);
			user.save(false);
		}
	}

	/**
	 * Same per-user save as activateUsers; a failure leaves earlier users saved.
	 */
	public void deactivateUsers(String[] ids) throws EllebexException{
		for (int i = 0; i < ids.length; i++){
			User user = mUserMgr.getUser(new UserID(ids[i]));
			user.setActive(false);
			user.save(false);
		}
	}

	/**
	 * Reads various permission permission lookaheads
	 */
	private void loadPermissionLookaheads() {
		mUserHasAdminWrite = PermissionChecker.hasWriteOnUsers();
	}


    /**
     * Sets the user name in a temporary buffer. Changes will be
     * written only upon a save.
	 */
	public void setName(String inName) {
		mTmpName = inName;
	}

	/**
     * Sets the user name.
     * @see setName(String)
	 */
	public void setUsername(String inName) {
		setName( inName );
	}

	/**
	 * Sets the user ID.
	 */
	public void setUserID(String inID){
		mTmpID = inID;
	}

    /**
     * Determines whether hidden users should be listed also. By default
     * they are not.
     */
	public void setShowHidden(boolean showHidden) {
		mShowHidden = showHidden;
	}

    /**
     * Sets the visibility status in a temporary buffer. Changes will be
     * written only upon a save.
     */
	public void setIsHidden(boolean isHidden) {
		mIsHidden = isHidden;
	}

    /**
     * Sets the active status in a temporary buffer. Changes will be
     * written only upon a save.
     */
    public void setIsActive(boolean isActive) {
        mIsActive = isActive;
    }
    
    /**
     * Sets the error status.
     */
    public void setIsError(boolean isError) {
        mIsError = isError;
    }    

    /**
     * Sets the currently selected login configuration in a temporary
     * buffer. Changes will be written only upon a save.
     */
    public void setConfiguration(String configuration) {
        mConfiguration = configuration;
    }

    /**
     * Sets the save override flag (to allow/disallow override).
     */    
    public void setSaveOverride(boolean saveOverride) {
        mSaveOverride = saveOverride;
    }

    /**
     * Sets the admin flag.
     */
    public void setIsAdmin(boolean isAdmin) {
        mIsAdmin = isAdmin;
    }
    /**
     * Sets whether this configuration is internal or not.
     */
    public void setConfigurationIsInternal(boolean configurationIsInternal) {
        mConfigurationIsInternal = configurationIsInternal;
    }
    
	/**
	 * Sets the password (with validation)'
	 * @param passwd1 the first (original) possible password
     * @param passwd2 the second (confirmation) password
	 * @return an error code. Can be one of
	 *   UsersBean.NO_ERROR
	 *   UsersBean.ERROR_PASSWORD_NOT_SET
	 *   UsersBean.ERROR_PASSWORD_MISMATCH
	 */

	public int setPassword(String passwd1, String passwd2){
		// reset password error
        mTmpPasswordError = NO_ERROR;
		// Four outcomes. Non-empty and matching: accepted. Different: mismatch. Both empty: not
		// set, but it is an error only for a new user, so an existing user keeps NO_ERROR.
		// copySettingsIntoUser then leaves the stored password untouched. A null passwd1 throws
		// NullPointerException.
		if (!passwd1.equals("") && passwd1.equals(passwd2)) {
			mTmpPassword = passwd1;
            mTmpPasswordSet = true;
            mTmpPasswordError = NO_ERROR;
		} else if ( ! passwd1.equals(passwd2)) {
            mTmpPasswordSet = false;
			mTmpPasswordError = ERROR_PASSWORD_MISMATCH;
		} else if (passwd1.equals("")) {
            mTmpPasswordSet = false;
			if (getIsNew()) {
				mTmpPasswordError = ERROR_PASSWORD_NOT_SET;
            }
		}
        return mTmpPasswordError;
	}
    
    /**
     * Sets the mTmpPassword value to null if no password is to
     * be set for the specified user. This will also set the mTmpPasswordSet
     * value to true.
     */
    public void setNoPassword() {
        // Treating null as set makes copySettingsIntoUser write a null password instead of
        // skipping the password.
        mTmpPasswordSet = true;     // the null password is treated as set
		mTmpPassword = null;
        mTmpPasswordError = NO_ERROR;
    }

    /**
     * Sets the edit mode of this form. Must be set before form submission.
     */
    public void setMode(String inMode) {
        mMode = inMode;
    }

    /**
     * Sets the isNew variable for this bean
     */
    public void setIsNew(boolean isNew) {
        mIsNew = isNew;
    }

	/**
	 * Only IDs change here; member names are left as they were.
	 */
	public void setGroupIDs(String[] inGroups)          { mMemGroupIDs = inGroups; }
		
	public UserManager getUserManager(){ return mUserMgr; }

	public GroupManager        getGroupManager() {
		return mGroupMgr;
	}

	public PermissionManager
			getPermissionsManager() {
		return mPermMgr;
	}
    
    public boolean getPasswordSet() {
        return (mTmpPasswordSet);
    }
    
	/** Gets whether or not there was a password error. */
	public int getPasswordError() { return mTmpPasswordError; }

	/** Specifies whether or not to update the group lists */
	public boolean getUpdateGroups() { return mUpdateGroups; }
	public void setUpdateGroups(boolean inUpdateGroups) { mUpdateGroups = inUpdateGroups; }

	public String[] getUserIDs() { return mUserIDs; }
	public String getUserName() { return mTmpName; }
	public String getName() { return mTmpName; }
	public String getUserID() { return mTmpID; }
	public String[] getUserNames() { return mUserNames; }
	public MultiCheckbox getMultiCheckbox() { return mMultiCheckbox; }
	public String[] getNothing() { return (new String[0]); }

	public String[] getGroupIDs() { return mMemGroupIDs; }
	public String[] getGroupNames() { return mMemGroupNames; }
	public String[] getOtherGroupNames(){ return mOtherMemGrpNames; }
	public String[] getOtherGroupIDs(){ return mOtherMemGrpIDs; }

	
	public String[] getPermissions() { return mPermissions; }
	
	public String getPermissionsAsString() {
	    return mPermissionsString;
	}
	
	/** Gets whether or not this is a new user or an existing one. */
	public boolean getIsNew() { return mIsNew; }
    public boolean getShowHidden() { return mShowHidden; }
	
	/** Gets the edit mode. */
	public String getMode() { return mMode; }
	
	public String[] getBasicPermissionNames() {
	    return mBasicPermissionNames;
	}    
	
	public boolean[] getBasicPermissionReads(){
	    return mBasicPermissionReads;
	}
	
	public boolean[] getBasicPermissionWrites() {
	    return mBasicPermissionWrites;
	}
	
	public boolean getUserHasAdminWrite() {
	    return mUserHasAdminWrite;
	}					
	
	
	public String[] getRunPermissionNames() {
	    return mRunPermissionNames;
	}    
	public boolean[] getRunPermissionReads(){
	    return mRunPermissionReads;
	}
	public boolean[] getRunPermissionWrites() {
	    return mRunPermissionWrites;
	}
	
	public boolean[] getRunPermissionRuns(){
	    return mRunPermissionRuns;
	}
	public String[] getRunPermissionsRunValues(){
	    return mRunPermissionsRunValues;
	}
  
    public String[] getConfigurationNames() { return mConfigurationNames; }
    public boolean[] getConfigurationIsInternals() {
        return mConfigurationIsInternals;
    }
    
    public String getConfiguration() { return mConfiguration; }
    
    public boolean getSaveOverride() { return mSaveOverride; }
    
    public String[] getConfigurationValues() { return mConfigurationValues; }
    
    public boolean getIsAdmin() { return mIsAdmin; }
    public boolean getConfigurationIsInternal() {
        return mConfigurationIsInternal;
    }
    public boolean getIsHidden() { return mIsHidden; }
    public boolean[] getIsHiddens() { return mIsHiddens; }
    public boolean getIsActive() { return mIsActive; }
    public boolean[] getIsActives() { return mIsActives; }
    public boolean getIsError() { return mIsError; }
    public boolean[] getIsErrors() { return mIsErrors; }

	private User                mUser = null;
	private User                mOldUser = null;
	/**
	 * Empty defaults keep getters from returning null before anything is loaded.
	 */
	private String[]            mUserNames = new String[0]; // empty array
	private String[]            mUserIDs = new String[0];  // empty array
	private boolean[]           mIsHiddens = new boolean[0]; // empty array
    private boolean[]           mIsActives = new boolean[0]; // empty array
    private boolean[]           mIsErrors = new boolean[0]; // empty array
	private MultiCheckbox       mMultiCheckbox = new MultiCheckbox("bulk", new String[0]);  // empty
    private boolean             mShowHidden = false;
    private String[]            mConfigurationNames = new String[0];
    private String[]            mConfigurationValues = new String[0];
    private boolean[]           mConfigurationIsInternals = new boolean[0];
    private String              mConfiguration = "";
    private boolean             mIsAdmin = false;
    private boolean             mConfigurationIsInternal = true;
    private boolean             mSaveOverride = false;

	private String[]            mMemGroupNames = new String[0];
	private String[]            mMemGroupIDs = new String[0];
	private String[]            mOtherMemGrpNames = new String[0];
	private String[]            mOtherMemGrpIDs = new String[0];
	private String[]            mPermissions = new String[0];
	private String              mPermissionsString = "";
	private String              mMode = "";
    private boolean             mIsNew = false;

	private String              mTmpName = "";
	private String              mTmpID = "";
	private String              mTmpPassword = "";
    private boolean             mTmpPasswordSet = false;
    private boolean             mIsHidden = false;
    private boolean             mIsActive = true;
    private boolean             mIsError = false;
	private int                 mTmpPasswordError = NO_ERROR;
	private boolean             mUpdateGroups = false;

	/**
	 * Reference to the model's boolean indicating the whether the user has
	 * admin write permssions.
	 */
	private boolean                 mUserHasAdminWrite = true;

	/**
	 * The names of the permissions displayed in the basic permissions table.
	 */
	private String[]                mBasicPermissionNames = new String[0];
	
	/**
	 * The IDs of the read permissions displayed on the form for basic permissions.
	 */
	private PermissionID[]		    mBasicPermissionReadIDs = new PermissionID[0];
	
	/**
	 * The IDs of the write permissions displayed on the form for basic permissions.
	 */
	private PermissionID[]		    mBasicPermissionWriteIDs = new PermissionID[0];
		
	/**
	 * Booleans that indicate which read permissions are granted on the basic permissions.
	 */
	private boolean[]               mBasicPermissionReads = new boolean[0];
	
	/**
	 * Booleans that indicate which write permissions are granted on the basic permissions.
	 */
	private boolean[]               mBasicPermissionWrites = new boolean[0];
	
	
	/**
	 * The names of the permissions displayed in the run permissions table.
	 */
	private String[]                mRunPermissionNames = new String[0];
	
	/**
	 * The IDs of the read permissions displayed on the form for run permissions.
	 */
	private PermissionID[]		    mRunPermissionReadIDs = new PermissionID[0];
	
	/**
	 * The IDs of the write permissions displayed on the form for run permissions.
	 */
	private PermissionID[]		    mRunPermissionWriteIDs = new PermissionID[0];
	
	/**
	 * Booleans that indicate which read permissions are granted on the run permissions.
	 */
	private boolean[]               mRunPermissionReads = new boolean[0];
	
	/**
	 * Booleans that indicate which write permissions are granted on the run permissions.
	 */
	private boolean[]               mRunPermissionWrites = new boolean[0];

	/**
	 * Booleans that indicate which run permissions are granted on the run permissions.
	 */
	private boolean[]               mRunPermissionRuns = new boolean[0];

	/** 
	 * Strings containing comma-delimited names of hostsets to which run permissions 
	 * are granted on the run permissions.
	 */
	private String[]                mRunPermissionsRunValues = new String[0];
	
	
	private PermissionID            mAllHostsRunDiffPermissionID = null;
}
