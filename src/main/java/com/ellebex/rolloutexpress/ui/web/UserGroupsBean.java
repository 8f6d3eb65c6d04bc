package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.difference.DifferencePermission;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.query.ObjectOrder;
import com.ellebex.rolloutexpress.systemmodel.userdb.Group;
import com.ellebex.rolloutexpress.systemmodel.userdb.GroupID;
import com.ellebex.rolloutexpress.systemmodel.userdb.GroupIDSet;
import com.ellebex.rolloutexpress.systemmodel.userdb.GroupManager;
import com.ellebex.rolloutexpress.systemmodel.userdb.GroupOrder;
import com.ellebex.rolloutexpress.systemmodel.userdb.MultiGroupQuery;
import com.ellebex.rolloutexpress.systemmodel.userdb.Permission;
import com.ellebex.rolloutexpress.systemmodel.userdb.PermissionID;
import com.ellebex.rolloutexpress.systemmodel.userdb.PermissionManager;
import com.ellebex.rolloutexpress.systemmodel.userdb.User;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserDBException;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserID;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserManager;
import com.ellebex.rolloutexpress.ui.web.hosts.HostSetsBean;
import com.ellebex.rolloutexpress.ui.web.hosts.HostSetsListBean;
import com.ellebex.util.collections.CollectionUtil;
import com.ellebex.util.logger.Logger;

import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.struts.util.MessageResources;

public class UserGroupsBean extends ServletListBean
{
    /**
     * Default sort order.
     */
    private static final GroupOrder DEFAULT_SORT_ORDER = GroupOrder.BY_NAME_ASC;


    public final static String TYPE_GROUP = "User Group";
    public final static String TYPE_USER = "User";

    public final static String UNIVERSAL_SET = "universal_set";

    /**
     * Type value of system groups.
     */
    private static final String SYSTEM_GROUP = "system";


    private Group mGroup = null;

    private String[] mGroupIDs = {};

    private String[] mGroupNames = {};

    private String[] mGroupDescriptions = {};

    private boolean[] mIsSystemGroups = {};

    private MultiCheckbox mMultiCheckbox = new MultiCheckbox("bulk", new String[0]);


    /**
     * MemberTypes will be either User or UserGroup.
     */
    private Vector mMemberTypes = new Vector();

    /**
     * MemberValues represent the displayed values of each Member...ie
     * the actual username or the groupname.
     */
    private Vector mMemberValues = new Vector();

    /**
     * MemberIDs represent the actual UserID or GroupID for each member.
     */
    private Vector mMemberIDs = new Vector();

    /**
     * Values of the member currently being added.
     */
    private String mNewMemberType = TYPE_USER;
    private String mNewMemberUserName = "";
    private String mNewMemberUserGroupID = "";

    /**
     * The index to be edited.
     * This value also helps the JSP know which entry is being edited
     * so it can choose which entry to expand.
     */
    private int mEditIndex = -1;

    /**
     * ChangedMemberType stores local copy of changed type for subsequent
     * reference in multi-level down-select methods.
     */
    private String mChangeMemberType = TYPE_USER;


    /**
     * ChangedMemberVal stores local copy of changed value for subsequent
     * reference in multi-level down-select methods.
     */
    private String mChangeMemberUserID = "";
    private String mChangeMemberUserGroupID = "";


    /**
     * The user names of the current members of this usergroup, including
     * the users reached through member groups.
     */
    private String[] mCurrentUserNames = {};


    /**
     * The currently highlighted users...this a translation of the selected
     * UserGroup into its member user names.
     */
    private String[] mCurrentlyHighlightedUsers = {};

    private HashSet mCurrentUsersSet  = new HashSet();

    /**
     * Padded, line-separated text of the granted permissions for display in the jsp.
     */
    private String mPermissionsString = "";


    /**
     * Array of total granted permissions for a given userGroup,
     * built when persisting the permissions.
     */
    private Permission[] mPermissions = {};


    /**
     * A list of all names for the basic permissions
     * Can assume that this array matches all other basic permission related arrays including:
     * mBasicPermissionReads, mBasicPermissionWrites, mBasicPermissionReadIDs, mBasicPermissionWriteIDs
     * because it is loaded by a single method.
     */
    private String[] mBasicPermissionNames = {};


    /**
     * An array of all of the read permissions as boolean values to match up
     * with the names of the basicPermissions.
     */
    private boolean[] mBasicPermissionReads = {};

    private boolean[] mBasicPermissionWrites = {};

    /**
     * An array of all of the permissionID's for the read boolean values.
     * We store these here to avoid looking up the permissionIDs again when persisting
     * the permission values.
     */
    private PermissionID[] mBasicPermissionReadIDs = {};

    private PermissionID[] mBasicPermissionWriteIDs = {};

    /**
     * Whether the current user has write access on users.
     */
    private boolean mUserHasAdminWrite = true;


    /**
     * Set when the basic permission arrays get loaded.
     * If the host write (or read) permission is granted, persistPermissions()
     * also adds the host type write (or read) permission.
     */

    private PermissionID mHostReadPermissionID = null;
    private PermissionID mHostWritePermissionID = null;








    /**
     * This can assume that all of these RunPermission arrays
     * have the same length...but none of them
     * are necessarily the equivalent to the basic permission arrays.
     */
    private String[] mRunnablePermissionNames = {};

    private boolean[] mRunnablePermissionReads= {};

    private boolean[] mRunnablePermissionWrites = {};

    private boolean[] mRunnablePermissionRuns = {};

    private PermissionID[] mRunnablePermissionReadIDs = {};

    private PermissionID[] mRunnablePermissionWriteIDs = {};


    /**
     * The selected hostSetID per run permission.
     * It corresponds to a valid hostSetID or the universal set.
     */
    private String[] mRunSelectedHostSets = {};

    private String[] mRunPermissionClassNames = {};

    private PermissionID[] mUniversalPermissionIDs = {};


    /**
     * An array of all the HostSetNames...which is a more pretty representation of the actual HostSetIDs.
     */
    private String[] mAllHostSetNames = {};


    /**
     * We need a list of the hostSetIDS to make the permission
     * lookups easier...this array should match the mAllHostSetNames array, index-for-index
     */
    private String[] mAllHostSetIDs = {};


    /**
     * The actual stored hostSetIDs of the permissions...translate into the names using the
     * combination of the AllHostSetIDs and HostSetNames.
     */
    private String[] mRunnablePermissionHostSetIDs = {};

    private String[] mRunnablePermissionHostSetNames = {};



    /**
     * The current mode of the page.
     */
    private String mMode= "";

    /**
     * Is user in the process of creating a new user group.
     */
    private boolean mIsNew= false;

    /**
     * Has user changed group name from a previously defined name (Used for Saves)
     */
    private boolean mIsNewGroupName = false;




    private String[] mUserNames = {};


    private String[] mUserIDs = {};



    private User[] mChildUsers = {};


    private Group[] mChildGroups = {};


    /**
     * Should saving proceed when there are permission checking errors.
     */
    private boolean mSaveOverride = false;

    private String mTmpName = "";

    private String mTmpDesc = "";

    private GroupID mTmpID = null;

    private String mTmpType = "";


    private UserManager mUserMgr = null;

    private GroupManager mGroupMgr = null;

    private PermissionManager mPermMgr = null;

    private MessageResources mMessages = null;

    private static String ERRORKEY_PERMISSION_NOT_FOUND = "htmlui.users.permission.notfound";




    /**
     * Constructs a bean bound to the given managers.
     *
     */

    public UserGroupsBean(UserManager userMgr,
                          GroupManager groupMgr,
                          PermissionManager permMgr)
    {
        mUserMgr = userMgr;
        mGroupMgr = groupMgr;
        mPermMgr = permMgr;
        mMessages = ApplicationResources.getMessageResources();
        // The admin-write flag is evaluated once at construction and never refreshed.
        loadPermissionLookaheads();
    }



    //getter methods...used to populate the list JSP

    /**
     * Get all the UserGroup IDs.
     */
     public String[] getIDs() {return mGroupIDs;}
     public String[] getGroupIDs() {return getIDs();}


    /**
     * Get all the UserGroup names.
     */
     public String[] getNames() {return mGroupNames;}
     public String[] getGroupNames() {return getNames();}

    /**
     * Get all the UserGroup Descriptions.
     */
     public String[] getGroupDescriptions() {return mGroupDescriptions;}

     public boolean[] getIsSystemGroups() {return mIsSystemGroups;}

     public MultiCheckbox getMultiCheckbox() {return mMultiCheckbox;}



     /**
      * Set whether the user has changed the group name from the original name.
      */
      public void setNewNameFlag(String oldName, String newName)
      {
        // oldName must not be null. A null newName counts as a changed name.
        if (oldName.equals(newName))
            setIsNewGroupName(false);
        else
            setIsNewGroupName(true);
      }


    /**
     * @param in whether the group name was changed
     */

    public void setIsNewGroupName(boolean in)
    {
        mIsNewGroupName = in;
    }





    /**
     * Sets the index of the member being edited,
     * retrieved later with getChangeIndex.
     */
    public void setEditIndex(String editIndex)
    {
        // A non-numeric value throws NumberFormatException. The initial -1 means no member is
        // being edited.
        mEditIndex = Integer.parseInt(editIndex);
    }



    public void setName(String inName)
    {
        mTmpName = inName;
    }


    public void setDescription(String inDescription)
    {
        mTmpDesc = inDescription;
    }


    public void setID()
    {
        // Each call generates a different group ID.
        mTmpID = GroupID.generateGroupID();
    }


    public void setID(String inID)
    {
        mTmpID = new GroupID(inID);
    }

    public void setNewMemberType(String inNewMemberType)
    {
        mNewMemberType = inNewMemberType;
    }

    public void setMode(String inMode)
    {
        mMode = inMode;
    }

    public void setIsNew(boolean isNew)
    {
        mIsNew = isNew;
    }

    public void setSaveOverride(boolean saveOverride)
    {
        mSaveOverride = saveOverride;
    }

    public void setType(String inType)
    {
        mTmpType = inType;
    }

    public boolean getIsNewGroupName()
    {
        return mIsNewGroupName;
    }

    public boolean getUserHasAdminWrite()
    {
        return mUserHasAdminWrite;
    }

    public UserManager getUserManager()
    {
        return mUserMgr;
    }

    public GroupManager getGroupManager()
    {
        return mGroupMgr;
    }

    public String[] getUserNames()
    {
        return mUserNames;
    }

    public String[] getUserIDs()
    {
        return mUserIDs;
    }

    public PermissionManager getPermissionsManager()
    {
        return mPermMgr;
    }

    public int getNumberUserDefinedGroups()
    {
        int groupCount = 0;
        int numGroups = mGroupIDs.length;
        for (int i = 0; i < numGroups; i++)
        {
            // Relies on mIsSystemGroups being index-aligned with mGroupIDs, as
            // generateOutputArrays leaves them.
            if (!(mIsSystemGroups[i]))
                groupCount++;
        }
        return groupCount;
    }



    public String[] getBasicPermissionNames()
    {
        return mBasicPermissionNames;
    }

    public boolean[] getBasicPermissionReads()
    {
        return mBasicPermissionReads;
    }

    public boolean[] getBasicPermissionWrites()
    {
        return mBasicPermissionWrites;
    }


    public String[] getRunnablePermissionNames()
    {
        return mRunnablePermissionNames;
    }

    public boolean[] getRunnablePermissionReads()
    {
        return mRunnablePermissionReads;
    }

    public boolean[] getRunnablePermissionWrites()
    {
        return mRunnablePermissionWrites;
    }

    public boolean[] getRunnablePermissionRuns()
    {
        return mRunnablePermissionRuns;
    }

    public String[] getRunnablePermissionHostSetIDs()
    {
        return mRunnablePermissionHostSetIDs;
    }

    public String[] getRunnablePermissionHostSetNames()
    {
        return mRunnablePermissionHostSetNames;
    }

    public String getPermissionsAsString() {return mPermissionsString;}


    public String[] getAllHostSetNames() {return mAllHostSetNames;}

    public String[] getAllHostSetIDs() {return mAllHostSetIDs;}


    public String getName() {return mTmpName;}

    public boolean getIsSystemGroup()
    {
        return SYSTEM_GROUP.equals(mTmpType);
    }

    public String getDescription() {return mTmpDesc;}

    /**
     * getID.  Overidden from our list access bean interface to provide
     * a way for our display bean to access our member variable...
     * ...use native variable if available otherwise get it from superclass
     */
    public String getID()
    {
        // Until setID or loadSingleUserGroup sets an ID, the superclass value is used.
        if (mTmpID == null)
            return super.getID();
        else
            return mTmpID.toString();
    }

    /**
     * Returns the member types (User or User Group).
     */
    public String[] getMemberTypes()
    {
        // Returns a new array on each call, so changes made by callers do not reach the vector.
        return (String[])mMemberTypes.toArray(new String[0]);
    }

    /**
     * Returns member Values as String to populate the UI accessbean list
     */
    public String[] getMemberValues()
    {
        return (String[])mMemberValues.toArray(new String[0]);
    }

    public String[] getMemberIDs()
    {
        return (String[])mMemberIDs.toArray(new String[0]);
    }

    public String[] getCurrentUserNames()
    {
        return mCurrentUserNames;
    }

    public String[] getCurrentlyHighlightedUsers()
    {
        return mCurrentlyHighlightedUsers;
    }



    public boolean getIsNew()
    {
        return mIsNew;
    }

    /**
     * Should saving proceed when there are permission checking errors.
     */
    public boolean getSaveOverride()
    {
        return mSaveOverride;
    }

    public String getMode()
    {
        return mMode;
    }


    public String getChangeIndex() {return Integer.toString(mEditIndex);}

    public String getChangeMemberType() {return mChangeMemberType;}


    public String getChangeUserValue() {return mChangeMemberUserID;}


    public String getChangeGroupValue() {return mChangeMemberUserGroupID;}


    public String getNewMemberType() {return mNewMemberType;}


    public String getNewUserValue() {return mNewMemberUserName;}


    public String getNewGroupValue() {return mNewMemberUserGroupID;}


    /**
     * Add the user names of the given users to the current members set.
     */
    public void addUserToCurrentMembers(User[] newUserArray)
    throws UserDBException, RPCException
    {
        int newUserArrayLen = newUserArray.length;
        for (int i = 0; i < newUserArrayLen; i++)
        {
            // The set holds user names, so a name added through several members is kept only once.
            mCurrentUsersSet.add(newUserArray[i].getUsername());
        }
    }

    /**
     * Populate the current user names array.
     * This method needs to be called after addUserToCurrentMembers
     * to re-generate the list of users to be listed in the JSTL access bean.
     */
    public void generateCurrentMembers()
    {
        // Load each hashset element into the list.
        mCurrentUserNames = (String[])mCurrentUsersSet.toArray(new String[0]);
    }

    /**
     * Get the actual list of groups to list to the view, a simple Group list.
     *
     */
    public void generateList()
    throws EllebexException
    {
        // Create a query.
        MultiGroupQuery mgq = MultiGroupQuery.all();
        // Set the order in the query.
        prepQuery(mgq, getSortOrderByName(getSortName()));
        // Ordered by the sort column the superclass holds, resolved through getSortOrderByName.
        Group[] groups = mgq.select();

        // Load the query results into local variables
        generateOutputArrays(groups);
    }

    /**
     * Load the results of the generateList query into
     * the output arrays.
     */
    private void generateOutputArrays(Group[] groups) {
        int numGroup = groups.length;
        mGroupNames = new String[numGroup];
        mGroupIDs = new String[numGroup];
        mGroupDescriptions = new String[numGroup];
        mIsSystemGroups = new boolean[numGroup];


        for (int i = 0;i < numGroup; i++)
        {
            Group g = groups[i];
            mGroupIDs[i] = g.getGroupID().toString();
            mGroupNames[i] = g.getName();
            String groupDescription = g.getDescription();
            // A null description is shown as an empty string.
            mGroupDescriptions[i] = (groupDescription == null) ? "" : groupDescription;
            // A null or unknown type counts as a user-defined group.
            mIsSystemGroups[i] = SYSTEM_GROUP.equals(g.getType());

        }

        // Generate the multicheckbox
        mMultiCheckbox = new MultiCheckbox("bulk", mGroupIDs);
    }

    /**
     * Load list arrays with info regarding group information
     */
    public void loadUserGroupsArray(Group[] inGroup)
    throws UserDBException, RPCException
    {
        // Only IDs and names are replaced here; descriptions, system flags and the checkbox keep
        // their earlier contents.
        int arrayLen = inGroup.length;

        mGroupNames= new String[arrayLen];
        mGroupIDs= new String[arrayLen];

        for (int i = 0;i < arrayLen; i++)
        {
            mGroupIDs[i] = inGroup[i].getGroupID().toString();
            mGroupNames[i] = inGroup[i].getName();
        }

        // Also populate the user arrays.
        User[] allUsers = mUserMgr.getAllUsers();
        arrayLen = allUsers.length;
        mUserNames = new String[arrayLen];
        mUserIDs = new String[arrayLen];
        for (int j = 0; j < arrayLen; j++)
        {
            mUserIDs[j] = allUsers[j].getUserID().toString();
            mUserNames[j] = allUsers[j].getUsername();
        }

        setAcceptInput(true);
    }

    /**
     * loadRunPermissionsName.
     * This refreshes the array of names of permissions and in the order
     * defined in the menu and UI.
     * This also refreshes that array of permissionIDs that correspond
     * to the same permissions.
     * These arrays match up with the boolean values of the permission
     * calls
     */
    public void loadRunPermissionNamesAndIDs()
    throws UserDBException, RPCException
    {
        Vector runnableReadPermissions = new Vector();
        Vector runnableWritePermissions = new Vector();
        Vector runPermissionNames = new Vector();
        Vector runPermissionReads = new Vector();
        Vector runPermissionRuns = new Vector();
        Vector runPermissionWrites = new Vector();
        Vector runPermissionHostSetIDs = new Vector();
        Vector runPermissionClassNames = new Vector();
        Vector universalPermissionIDs = new Vector();

        // Populate the first Run Permission
        runnableReadPermissions.addElement(mPermMgr.getDiffReadPermissionID());
        // Each runnable row adds one entry to every vector at the same index. The difference
        // permission is the only row, so every runnable array has length one.
        runnableWritePermissions.addElement(mPermMgr.getDiffWritePermissionID());
        runPermissionNames.addElement(mMessages.getMessage("label.usergroups.permissions.comparisons"));
        runPermissionReads.addElement(Boolean.FALSE);
        runPermissionRuns.addElement(Boolean.FALSE);
        runPermissionWrites.addElement(Boolean.FALSE);
        // The stored host set ID starts empty; loadPermissionAccessValues replaces it with the
        // group's value.
        runPermissionHostSetIDs.addElement("");


        // The class name narrows the host set permission lookup in persistPermissions.
        runPermissionClassNames.addElement(
                (DifferencePermission.class).getName());

        // This ID is used directly, with no lookup, when the universal set is selected for this
        // row.
        universalPermissionIDs.addElement(mPermMgr.getAllHostsRunDiffPermissionID());



        mRunnablePermissionReadIDs = (PermissionID[])runnableReadPermissions.toArray(new PermissionID[]{});
        mRunnablePermissionWriteIDs = (PermissionID[])runnableWritePermissions.toArray(new PermissionID[]{});
        mRunnablePermissionNames = (String[])runPermissionNames.toArray(new String[]{});
        // Boolean objects are converted into primitive arrays that line up with the ID and name
        // arrays.
        mRunnablePermissionReads = (boolean[])CollectionUtil.mapClass(runPermissionReads,boolean[].class);
        mRunnablePermissionRuns = (boolean[])CollectionUtil.mapClass(runPermissionRuns,boolean[].class);
        mRunnablePermissionWrites = (boolean[])CollectionUtil.mapClass(runPermissionWrites,boolean[].class);

        mRunnablePermissionHostSetIDs = (String[])runPermissionHostSetIDs.toArray(new String[]{});
        mRunPermissionClassNames = (String[])runPermissionClassNames.toArray(new String[]{});
        mUniversalPermissionIDs = (PermissionID[])universalPermissionIDs.toArray(new PermissionID[]{});
    }


    /**
     * loadHostSets Array.
     * This creates the array of available HostSets upon which permission runs can be defined and selected.
     * This new HostSets array will incorporate the universal set as its first value.
     * The name of the first element will be "universal set" and it will correspond to the id: universal_set
     * The other array values are offset from this first element.
     */
    public void loadHostSetsArray()
    throws EllebexException
    {
        // We need a list of the non-universal set host IDs
        Vector v = new Vector();
        // Entries equal to the universal set are left out. Every stored ID must be non-null,
        // because a null entry throws here.
        for (int i = 0; i < mRunnablePermissionHostSetIDs.length; i++)
            if (!mRunnablePermissionHostSetIDs[i].equals("universal_set"))
                v.add(mRunnablePermissionHostSetIDs[i]);


        HostSetsListBean hslb = new HostSetsListBean();
        hslb.loadAllHostSetsPlusExtras((String[])v.toArray(new String[] {}));

        int arrayLen = hslb.getNames().length;
        // We want to allocate one more element than that returned...for the universal set.
        mAllHostSetNames = new String[arrayLen+1];
        mAllHostSetIDs = new String[arrayLen+1];

        // The universal set always takes index 0, so host set i from the list lands at i+1. With 3
        // host sets, both arrays get 4 entries.
        mAllHostSetNames[0] = "universal set";
        mAllHostSetIDs[0] = "universal_set";


        // Populate the rest of the array...but offset by one.
        for (int i = 0;i < arrayLen; i++)
        {
            mAllHostSetNames[i+1] = hslb.getNames()[i];
            mAllHostSetIDs[i+1] = hslb.getIDs()[i];
        }

        setAcceptInput(true);
    }


    /**
     * loadBasicPermissionNames.
     * This refreshes the array of names of permissions and in the order
     * defined in the menu and UI.
     * This also refreshes that array of permissionIDs that correspond
     * to the same permissions.
     * These arrays match up with the boolean values of the permission
     * calls
     */
    public void loadBasicPermissionNamesAndIDs()
    throws UserDBException, RPCException
    {
        Vector basicReadPermissionIDs = new Vector();
        Vector basicWritePermissionIDs = new Vector();
        Vector basicPermissionNames = new Vector();
        Vector basicPermissionReads = new Vector();
        Vector basicPermissionWrites = new Vector();

        // Populate the first Basic Permission
        mHostReadPermissionID = mPermMgr.getHostReadPermissionID();
        mHostWritePermissionID = mPermMgr.getHostWritePermissionID();

        // Rows are hosts, rules and user DB, in that order. The name, read, write and both ID
        // vectors gain one entry per row, so all five arrays share indices.
        basicReadPermissionIDs.addElement(mHostReadPermissionID);
        basicWritePermissionIDs.addElement(mHostWritePermissionID);

        basicPermissionNames.addElement(mMessages.getMessage("label.usergroups.permissions.hosts"));
        basicPermissionReads.addElement(Boolean.FALSE);
        basicPermissionWrites.addElement(Boolean.FALSE);

        // Populate the rest of Basic Permissions
        basicReadPermissionIDs.addElement(mPermMgr.getRuleReadPermissionID());
        basicWritePermissionIDs.addElement(mPermMgr.getRuleWritePermissionID());

        basicPermissionNames.addElement(mMessages.getMessage("label.usergroups.permissions.rules"));
        basicPermissionReads.addElement(Boolean.FALSE);
        basicPermissionWrites.addElement(Boolean.FALSE);

        basicReadPermissionIDs.addElement(mPermMgr.getUserDBReadPermissionID());
        basicWritePermissionIDs.addElement(mPermMgr.getUserDBWritePermissionID());

        basicPermissionNames.addElement(mMessages.getMessage("label.usergroups.permissions.userdb"));
        basicPermissionReads.addElement(Boolean.FALSE);
        basicPermissionWrites.addElement(Boolean.FALSE);


        mBasicPermissionNames = (String[])basicPermissionNames.toArray(new String[]{});

        mBasicPermissionReads = (boolean[])CollectionUtil.mapClass(basicPermissionReads,boolean[].class);

        mBasicPermissionReadIDs = (PermissionID[])basicReadPermissionIDs.toArray(new PermissionID[]{});


        mBasicPermissionWrites = (boolean[])CollectionUtil.mapClass(basicPermissionWrites,boolean[].class);

        mBasicPermissionWriteIDs = (PermissionID[])basicWritePermissionIDs.toArray(new PermissionID[]{});
    }


    /**
     * loadPermissionAccessValues.
     * Loads the granted permissions of the given group into the boolean permission arrays.
     * Assumes that the Name String Arrays have been loaded prior to calling this method.
     */
    public void loadPermissionAccessValues(GroupID inUserGroupID)
    throws EllebexException
    {
        // Setup the read and write sizes...just to be safe.
        int basicPermsLength = mBasicPermissionNames.length;
        // The arrays are reallocated to the name array lengths so that arrays replaced through the
        // setters cannot leave a length mismatch with the ID arrays used below.
        mBasicPermissionReads = new boolean[basicPermsLength];
        mBasicPermissionWrites = new boolean[basicPermsLength];
        int runnablePermsLength = mRunnablePermissionNames.length;
        mRunnablePermissionReads = new boolean[runnablePermsLength];
        mRunnablePermissionWrites = new boolean[runnablePermsLength];

        Permission[] tGroupPermissions = mGroupMgr.getGrantedPermissions(inUserGroupID);

        if (Logger.isDebugEnabled(this)) {
          Logger.debug(
            "loadBasicPermissionAccessValues:loaded " + tGroupPermissions.length + " permissions",
            this);
        }


        String diffPermissionClassName = (DifferencePermission.class).getName();
        // Granted IDs go into a set so each row needs only a single membership test.
        HashSet hashset = new HashSet();
        Permission diffPermission = null;

        for (int i = 0; i< tGroupPermissions.length; i++)
        {
            hashset.add(tGroupPermissions[i].getPermissionID());

            // If several granted permissions have the difference class, the last one in the list
            // wins, and only that one decides the run host set.
            if (tGroupPermissions[i].getClassName().equals(diffPermissionClassName))
                 diffPermission = tGroupPermissions[i];

        }


        //Now populate the run permissions info from the single difference
        mRunnablePermissionRuns = new boolean[runnablePermsLength];

        mRunnablePermissionHostSetIDs = new String[runnablePermsLength];
        mRunnablePermissionHostSetNames = new String[runnablePermsLength];

        // Only index 0 is filled here, so loadRunPermissionNamesAndIDs must have loaded at least
        // one runnable permission first; with an empty runnable list this index throws. Other
        // entries stay null, which getHostSetRunStringFromID shows as "-".
        mRunnablePermissionHostSetIDs[0] = getHostSetIDFromPermission(diffPermission);

        mRunnablePermissionHostSetNames[0] = getHostSetRunStringFromID(mRunnablePermissionHostSetIDs[0]);

        // The selected host sets now share one array with mRunnablePermissionHostSetIDs, so a
        // write through either field is seen through the other until a setter replaces one of
        // them.
        setRunPermissionRuns(mRunnablePermissionHostSetIDs);
        // Must run after the stored host set IDs above are set, because it reads them to build the
        // host set list.
        loadHostSetsArray();


        // Run counts as granted whenever the group holds any difference permission, whether it is
        // universal or bound to a host set.
        mRunnablePermissionRuns[0] = (diffPermission != null);
        // A row is granted only when its exact permission ID is among the group's granted IDs.
        populatePermissionGrantedArray(hashset, mBasicPermissionReadIDs, mBasicPermissionReads);
        populatePermissionGrantedArray(hashset, mBasicPermissionWriteIDs,  mBasicPermissionWrites);
        populatePermissionGrantedArray(hashset, mRunnablePermissionReadIDs, mRunnablePermissionReads);
        populatePermissionGrantedArray(hashset, mRunnablePermissionWriteIDs, mRunnablePermissionWrites);
    }



    private void populatePermissionGrantedArray(HashSet inGrantedPermissionsSet,
                                                PermissionID[] inPermissionIDs,
                                                boolean[] inPermissionsGranted)
    {
      // inPermissionsGranted must be at least as long as inPermissionIDs. Entries beyond the ID
      // count are left unchanged.
      for (int i = 0; i < inPermissionIDs.length; i++)
      {
          inPermissionsGranted[i] = inGrantedPermissionsSet.contains(inPermissionIDs[i]);
      }
    }



    private String getHostSetIDFromPermission(Permission perm)
    {
        // Forget about all the "red tape" if permission is null.
        if (perm == null)
        {
            if (Logger.isDebugEnabled(this)) {
              Logger.debug("getHostSetIDFromPermission: permission is null", this);
            }
            return UNIVERSAL_SET;
        }

        // Forget about all the "red tape" if permission is a universal permission
        if (isUniversalDiffPermission(perm.getPermissionID()))
        {
            if (Logger.isDebugEnabled(this)) {
              Logger.debug("getHostSetIDFromPermission: permission is universal permission", this);
            }
            return UNIVERSAL_SET;
        }

        // The permission name is the host set ID prefixed with "hostset:".
        String permName = perm.getName();
        // The name is taken to start with "hostset:", and its first eight characters are dropped
        // without checking, so "hostset:abc" yields "abc". persistPermissions builds names the
        // same way in reverse.
        String hostSetID = permName.substring("hostset:".length());
        if (Logger.isDebugEnabled(this)) {
          Logger.debug("getHostSetIDFromPermission:perm:" +
                            permName +
                            ", hostSetID:" +
                            hostSetID, this);
        }
        return hostSetID;
    }



    /**
     * @return true if permID is one of the permissions that represents running on all host sets.
     */
    private boolean isUniversalDiffPermission(PermissionID permID)
    {
        return mPermMgr.getAllHostsRunDiffPermissionID().equals(permID);
    }


    /**
     * Create a new group and populate owned arrays to achieve consistency between JSTL accessBeans.
     *
     */
    public void createUserGroup(String name, String description)
    throws EllebexException
    {
          // Name, description and the freshly generated ID live only in the temporary fields until
          // persist; that ID is used to size and fill the permission arrays.
          mGroup = mGroupMgr.newGroup();
          setName(name);
          setDescription(description);
          setID();
          // Since the group is new, populate the permission arrays for the new ID.
          loadPermissionAccessValues(mTmpID);
    }


    /**
     * Can be called whenever the member set needs to be re-initiated.
     */
    public void initializeCurrentMemberSet()
    {
        mCurrentUsersSet  = new HashSet();
    }


    /**
     * Load an existing user group and populate owned arrays to achieve consistency between JSTL accessBeans.
     *
     */
    public void loadSingleUserGroup(String inUserGroupID)
    throws  EllebexException
    {
        //Retrieve and set the Group object.
        GroupID inGroupID = new GroupID(inUserGroupID);
        mGroup = mGroupMgr.getGroup(inGroupID);
        // Loading an existing group clears both the new-group flag and the name-change flag.
        setIsNew(false);
        setAcceptInput(true);
        setIsNewGroupName(false);

        Group[] subUserGroups= mGroup.getChildGroups();

        User[] subUsers= mGroup.getUsers();

        //Populate the member list elements using the retrieved children

        mMemberTypes= new Vector();
        mMemberValues= new Vector();
        mMemberIDs= new Vector();
        // Groups are listed before users. The three member vectors stay index-aligned, with one
        // entry per member.
        for (int i = 0; i < subUserGroups.length; i++)
        {
            mMemberTypes.add(TYPE_GROUP);
            mMemberIDs.add (subUserGroups[i].getGroupID().toString());
            mMemberValues.add(subUserGroups[i].getName());
        }

        // Then the member users
        for (int j = 0; j < subUsers.length; j++)
        {
            mMemberTypes.add(TYPE_USER);
            mMemberValues.add(subUsers[j].getUsername());
            mMemberIDs.add (subUsers[j].getUserID().toString());
        }

        setName(mGroup.getName());
        setDescription(mGroup.getDescription());
        setID(mGroup.getGroupID().toString());

        // Populate the user group type
        setType(mGroup.getType());

        //Retrieve the first set of member users from the selected group.
        User[] memberUsers= mGroupMgr.getGroupMembers(inGroupID);
        // mCurrentUsersSet is not cleared here, so names already in the set stay there unless
        // initializeCurrentMemberSet was called.
        loadFirstMemberUsers(memberUsers);

        //Populate variables to be permission arrays with booleans from UserGroup permissions
        loadPermissionAccessValues(inGroupID);
    }



    /**
     * loadFirstMemberUsers adds the names of the given users to the current members set
     * and sets them as the current user names.
     */
    public void loadFirstMemberUsers(User[] inUsers)
    throws UserDBException, RPCException

    {
        // mCurrentUserNames is replaced by exactly these names, while mCurrentUsersSet only grows.
        // A user repeated in inUsers appears twice in the array but only once in the set.
        mCurrentUserNames = new String[inUsers.length];
        String uname = "";
        for (int k = 0; k < inUsers.length; k++)
        {
            uname = inUsers[k].getUsername();
            mCurrentUsersSet.add(uname);
            mCurrentUserNames[k] = uname;
        }

        // Also, since these are the first ones added, highlighted should be empty.
        mCurrentlyHighlightedUsers = new String[] {};
    }



    /**
     * Similar to loadFirstMemberUsers but loops through the entire member list.
     * We cannot simply call LoadFirstMemberUsers for each one because we want to account for non-unique users
     * who may belong to more than one group and may be tagged as additional users in addition to
     * being members of the group individually.
     * This can assume that the state of mMemberTypes, mMemberValues, and mMemberIDs are properly loaded
     * at the time this method is called.
     */
     private void loadMemberUsers()
     throws UserDBException, RPCException
     {
        // Lets maintain a hashtable of all the users addressed thru the membership of the group
        Hashtable hMemberUsers = new Hashtable();
        // Users are keyed by UserID, so a user reached through several groups, or both directly
        // and through a group, is kept only once.
        int tmpMemberLen = mMemberIDs.size();

        for (int i = 0; i < tmpMemberLen; i++)
        {
            String id = (String)mMemberIDs.elementAt(i);
            String type = (String)mMemberTypes.elementAt(i);
            if (type.equals(TYPE_GROUP))
            {
                //Get the members of that group.
                GroupID tGroupID = new GroupID(id);
                User[] tmpUsers = mGroupMgr.getGroupMembers(tGroupID);
                for (int j = 0; j < tmpUsers.length; j++)
                    hMemberUsers.put(tmpUsers[j].getUserID(), tmpUsers[j]);
            }

            else
            {
                // we have a User
                UserID tUserID = new UserID(id);
                // Group members overwrite an existing entry. A direct user is fetched only when it
                // is not already present, which saves a lookup.
                if (!hMemberUsers.containsKey(tUserID))
                {
                    // User is not there yet...so lets pull it and add it to the hashtable.
                    User tUser = mUserMgr.getUser(tUserID);
                    hMemberUsers.put(tUserID, tUser);
                }
            }
        }

        // Lets now disect the hashtable
        Collection cUsers = hMemberUsers.values();
        // Hashtable value order is unspecified, so the resulting user names come out in no fixed
        // order.
        User[] tmpUsers = (User[])cUsers.toArray(new User[]{});

        // Reset the current user set, then seed it with the collected users.
        initializeCurrentMemberSet();
        // The set is cleared first so that users of removed or changed members do not linger;
        // loadFirstMemberUsers only ever adds to it.
        loadFirstMemberUsers(tmpUsers);
    }



    /**
     * Save newly added member to the member vectors.
     *
     */
    public void saveAddedMember(String newMemberType, String newMemberValue)
    throws  EllebexException
    {
        // Duplicates are detected by ID string alone, across users and groups. An ID already
        // listed is ignored, but the new-member fields below are still reset.
        if (!mMemberIDs.contains(newMemberValue))
        {
            mMemberTypes.add(newMemberType);
            mMemberIDs.add(newMemberValue);

            //Populate the user name and group mMemberValues
            if (newMemberType.equals(TYPE_USER))
            {
                // We have the value from the system UserList
                User tmpUser = mUserMgr.getUser(new UserID(newMemberValue));
                mMemberValues.add(tmpUser.getUsername());

                //here we need to add the user to the current list or it doesn't
                // populate the reset screen properly if the target is a user.
                User[] tmpUserArray = new User[1];
                tmpUserArray[0] = tmpUser;
                addUserToCurrentMembers(tmpUserArray);
            }

            else if (newMemberType.equals(TYPE_GROUP))
            {
                // We have the ID from the system GroupList
                GroupID grpID = new GroupID(newMemberValue);
                mMemberValues.add(mGroupMgr.getGroup(grpID).getName());

                // Add the group's members to the current members.
                User[] tmpUserArray = mGroupMgr.getGroupMembers(grpID);
                addUserToCurrentMembers(tmpUserArray);
            }

            // Regenerated only when a member was actually added.
            generateCurrentMembers();
        }

        // Reset the new member values for the next addition.
        mNewMemberType = TYPE_USER;
        mNewMemberUserName = "";
        mNewMemberUserGroupID = "";
    }



    /**
     * Save changed member to the member vectors.
     *
     */
    public void saveChangedMember(String newMemberType, String newMemberValue)
    throws RPCException, UserDBException
    {
        // Copy new values into proper arrays
        // Update mMemberValues with Usernames of each one
        mMemberTypes.add(newMemberType);
        // Appended at the end with no check for an ID already present. The current user set is
        // then rebuilt from the whole member list.
        mMemberIDs.add(newMemberValue);

        if (newMemberType.equals(TYPE_USER))
            mMemberValues.add(mUserMgr.getUser(new UserID(newMemberValue)).getUsername());
        else if (newMemberType.equals(TYPE_GROUP))
            mMemberValues.add(mGroupMgr.getGroup(new GroupID(newMemberValue)).getName());

        // Reset the changed member values.
        mChangeMemberType = TYPE_USER;
        mChangeMemberUserID = "";
        mChangeMemberUserGroupID = "";

        // Finally... we need to load all of the new users for the reset screen
        loadMemberUsers();
     }


     /**
      * Copy the temp variables, members and permissions into the current group and save it.
      */
      public void persist()
      throws RPCException, UserDBException, EllebexException
      {
              // Name and description come from the temporary fields filled by setName and
              // setDescription, not from mGroup.
              mGroup.setName(mTmpName);
              mGroup.setDescription(mTmpDesc);

              //now populate the child user and group arrays
              persistUsersAndGroups();

              // Add the permission array
              persistPermissions();
              // Both helpers above must run first, because they rebuild mChildUsers, mChildGroups
              // and mPermissions from the member vectors and permission arrays. If either throws,
              // only the in-memory name and description have changed and nothing is saved.
              mGroup.setUsers(mChildUsers);
              mGroup.setChildGroups(mChildGroups);
              mGroup.setPermissions(mPermissions);
              mGroup.save();
      }



    /**
     * Create and save a new group with the same name, description, members
     * and permissions, and make it the current group.
     */
    public void persistCopy()
    throws RPCException, UserDBException, EllebexException
    {
        // The copy gets the same name, description, members and permissions as the current fields,
        // and the group in mGroup is left unmodified.
        Group tmpUserGroup = mGroupMgr.newGroup();
        tmpUserGroup.setName(mTmpName);
        tmpUserGroup.setDescription(getDescription());

        // Populate the user group information
        persistUsersAndGroups();
        tmpUserGroup.setUsers(mChildUsers);
        tmpUserGroup.setChildGroups(mChildGroups);
        persistUsersAndGroups();
        persistPermissions();
        tmpUserGroup.setPermissions(mPermissions);

        // After the save the copy replaces mGroup, so a later persist() writes to the copy.
        tmpUserGroup.save();

        //Mark the tmpUserGroup as the current UserGroup.
        mGroup = tmpUserGroup;
    }



    public void persistUsersAndGroups()
    throws UserDBException, RPCException
    {
        // Reinitialize the array of child users and child groups
        mChildUsers = new User[]{};
        mChildGroups = new Group[]{};

        // Load up the vectors to be converted to arrays.
        Vector childUsers = new Vector();
        Vector childGroups = new Vector();

        // First find out if this is a user or group list and add it to the appropriate array
        // We can use mMemberTypes since that should currently be loaded with the proper values
        int numMemberElements = mMemberTypes.size();
        String memType = "";
        String memID = "";
        for (int i = 0; i < numMemberElements; i++)
        {
            // Populate local variables for comparison...from pre-loaded vectors.
            memType = (String)mMemberTypes.get(i);
            memID = (String)mMemberIDs.get(i);
            if (memType.equals(TYPE_USER))
            {
                // We have a user to process

                childUsers.add(mUserMgr.getUser(new UserID(memID)));
            }

            else if (memType.equals(TYPE_GROUP))
            {
                //We have a group to process

                childGroups.add(mGroupMgr.getGroup(new GroupID(memID)));
            } else {
                // Members of any other type are skipped and not saved.
                Logger.debug("Type other than Group or User found in mMemberType Vector", this);
            }
        }

        // Reload into the local arrays since these are what are called upon in other steps
        mChildUsers = (User[])childUsers.toArray(new User[]{});

        mChildGroups = (Group[])childGroups.toArray(new Group[]{});
    }



    public void persistPermissions()
    throws UserDBException, RPCException, EllebexException
    {
        Vector vPermissions= new Vector();
        //Add the basic read permissions.
        addPermissionsToVector(vPermissions, mBasicPermissionReads, mBasicPermissionReadIDs);

        // Add the basic write permissions
        addPermissionsToVector(vPermissions, mBasicPermissionWrites, mBasicPermissionWriteIDs);


        // Add the runnable read permissions.
        addPermissionsToVector(vPermissions, mRunnablePermissionReads, mRunnablePermissionReadIDs);

        // Add the runnable write permissions
        addPermissionsToVector(vPermissions, mRunnablePermissionWrites, mRunnablePermissionWriteIDs);


        // Host write also grants host type write
        if (vPermissions.contains(mHostWritePermissionID))
        {
            vPermissions.add(mPermMgr.getHostTypeWritePermissionID());
            if (Logger.isDebugEnabled(this)) {
             Logger.debug("persistPermissions: added HostTypeWritePermission", this);
            }
        }

        else if (Logger.isDebugEnabled(this)) {
           Logger.debug("persistPermissions: didn't add HostTypeWritePermission", this);
        }



        // Host read also grants host type read
        if (vPermissions.contains(mHostReadPermissionID))
        {
            vPermissions.add(mPermMgr.getHostTypeReadPermissionID());
            if (Logger.isDebugEnabled(this)) {
               Logger.debug("persistPermissions: added HostTypeReadPermission", this);
            }
        }
         else if (Logger.isDebugEnabled(this)) {
            Logger.debug("persistPermissions: didn't add HostTypeReadPermission", this);
        }



        /**
         * Add the permissions of the runSelectedHostSet values.
         * These represent the hostSetIDs of the selected hostSets for each possible runnable.
         *
         * For a host set other than the universal set, look up the permission with the
         * host set's permission name and the run permission's class; it is an error
         * if none is found. The first match's permission ID is added.
         */

        for (int i = 0; i < mRunSelectedHostSets.length; i++)
        {
            String tSelectedHostSet = mRunSelectedHostSets[i];
            if (tSelectedHostSet != null)
            {
                // If the selected hostSetID is from the universal set, just add the universal permission.
                if (tSelectedHostSet.equals(UNIVERSAL_SET))
                {
                    vPermissions.add(mUniversalPermissionIDs[i]);
                    if (Logger.isDebugEnabled(this)) {
                       Logger.debug("added universal permission privileges for run permission:"+i, this);
                    }
                } else {
                    //Let's pull up the permission with this hostSetID and its appropriate class.
                    String tPermName = "hostset:" + tSelectedHostSet;
                    if (Logger.isDebugEnabled(this)) {
                      Logger.debug("adding permission[" + i + "]:" + tPermName, this);
                    }

                    Permission[] tmpPerms = mPermMgr.getPermissionsByCriteria(tPermName,
                                                                            mRunPermissionClassNames[i],
                                                                            null);

                    // No match aborts the whole save. persist has not yet applied members or
                    // permissions to the group at this point, so nothing is saved.
                    if (tmpPerms.length == 0)
                        throw new EllebexException(ERRORKEY_PERMISSION_NOT_FOUND, new String[]{
                                                        tPermName, mRunPermissionClassNames[i]});

                    // So let's stuff this into the vector
                    vPermissions.add(tmpPerms[0].getPermissionID());
                }
            }
        }

        // Look up the permission objects for the collected IDs.
        mPermissions = new Permission[vPermissions.size()];
        // Each collected ID is resolved to its Permission in collection order, so mPermissions has
        // exactly one entry per collected ID.
        for (int i = 0; i < vPermissions.size(); i++)
        {
            PermissionID pID = (PermissionID)vPermissions.elementAt(i);
            mPermissions[i] = mPermMgr.getPermission(pID);
        }
        if (Logger.isDebugEnabled(this)) {
          Logger.debug("persistPermissions: number of permissions:" +
                                        mPermissions.length, this);
        }
    }


    /**
     * Helper method used to add appropriate permissions to the permission vector.
     * This method adds the permissionID of a permission if that permission was set to true.
     * This method assumes that the arrays are matched up index-for-index.
     */
    private void addPermissionsToVector(Vector permissionsVector, boolean[] permissionsGranted, PermissionID[] Ids)
    {
        for (int i = 0; i < permissionsGranted.length; i++)
        {
            // Ids must be at least as long as permissionsGranted. Rows set to true add their ID in
            // row order.
            if (permissionsGranted[i])
            {
                permissionsVector.addElement(Ids[i]);
                if (Logger.isDebugEnabled(this)) {
                  debugValue(Ids[i].toString(),
                                          "permission[" +
                                          i +
                                          "]:" +
                                          Ids[i]);
                }
            }
        }
    }

   /**
    * Load the value of the changed member type in the instance
    * variables of this object for subsequent
    * use in error checking and finally saving methods.
    */
    public void setChangedMembers(String cMemberType,
                                String cMUserVal,
                                String cMGroupVal)
    {
        mChangeMemberType = cMemberType;
        mChangeMemberUserID = cMUserVal;
        mChangeMemberUserGroupID = cMGroupVal;
    }


    public void setBasicPermissionReads(boolean[] inBasicPermissionReads)
    {
      mBasicPermissionReads = inBasicPermissionReads;
    }


    public void setBasicPermissionWrites(boolean[] inBasicPermissionWrites)
    {
      mBasicPermissionWrites = inBasicPermissionWrites;
    }


    public void setRunnablePermissionReads(boolean[] inRunnablePermissionReads)
    {
      mRunnablePermissionReads = inRunnablePermissionReads;
    }


    public void setRunnablePermissionWrites(boolean[] inRunnablePermissionWrites)
    {
      mRunnablePermissionWrites = inRunnablePermissionWrites;
    }


    /**
     * setRunnablePermissionRuns
     * Boolean array of permission runnable or not.
     */
    public void setRunnablePermissionRuns(boolean[] inRunnablePermissionRuns)
    {
      mRunnablePermissionRuns = inRunnablePermissionRuns;
    }

    /**
     * setRunPermissionRuns
     * Sets the selected hostSetIDs per run permission.
     * The corresponding permissionIds for those hostSetIDs are looked up upon save.
     */
    public void setRunPermissionRuns(String[] inRunHostSetIDs)
    {
        // Stores the given array itself, not a copy.
        mRunSelectedHostSets = inRunHostSetIDs;
    }

    /**
     * setRunnablePermissionHostSetIDS.
     * Simply maps to the equivalent member variable.
     */
    public void setRunnablePermissionHostSetIDs(String[] inRunnablePermissionHostSetIDs)
    {
        mRunnablePermissionHostSetIDs = inRunnablePermissionHostSetIDs;
    }

    /**
     * setRunnablePermissionHostSetNames.
     * sets An array of Strings of the the selected host set names for this menu
     * Simply maps to the equivalent member variable
     */
    public void setRunnablePermissionHostSetNames(String[] inRunnablePermissionHostSetNames)
    {
        mRunnablePermissionHostSetNames = inRunnablePermissionHostSetNames;
    }

    /**
     * Load the value of the new member type in the instance
     * variables of this object for subsequent
     * use in error checking and finally saving methods.
     */
     public void setNewMembers(String cMemberType,
                               String cMUserVal,
                               String cMGroupVal)
    {
         mNewMemberType = cMemberType;
         mNewMemberUserName = cMUserVal;
         mNewMemberUserGroupID = cMGroupVal;
    }

    /**
     * A remove member list method to remove a marked selected index member
     * from the local membercontainer vectors
     */
    public void removeMember(int removeIdx)
         throws EllebexException
    {
        // removeIdx must be valid for all three member vectors. An out-of-range index throws at
        // the first removal, which leaves the vectors unchanged.
        if (Logger.isDebugEnabled(this)) {
          Logger.debug("About to remove " +
                                        mMemberTypes.elementAt(removeIdx) +
                                        " with name: "+
                                        mMemberValues.elementAt(removeIdx), this);
        }


        //In order to preserve the order of the remaining fields after remove,
        //we must remove one field at a time from the vector
        mMemberIDs.removeElementAt(removeIdx);
        mMemberTypes.removeElementAt(removeIdx);
        mMemberValues.removeElementAt(removeIdx);

        // clear out the list of users and run through the list to reload it
        // based off the member list.  This also means that we want to clear the
        // list of all the current users, which is one of the private instance variables.
        initializeCurrentMemberSet();
        // Now loop thru the memberIDs
        for (int i = 0; i < mMemberIDs.size(); i++)
        {
             // The set is rebuilt from all remaining members rather than by subtracting the
             // removed member's users. A user may still be reached directly or through another
             // member group.
             if ((mMemberTypes.elementAt(i)).equals(TYPE_USER))
             {
                 // A user member is added directly
                 User[] tmpUserArray = new User[1];
                 tmpUserArray[0] = mUserMgr.getUser(new UserID((String)mMemberIDs.elementAt(i)));
                 addUserToCurrentMembers(tmpUserArray);
             }
             else if ((mMemberTypes.elementAt(i)).equals(TYPE_GROUP))
             {
                 //If we have a GROUP here, we need to grab ALL of its users.
                 User[] tmpUserArray = mGroupMgr.getGroupMembers(new GroupID((String)mMemberIDs.elementAt(i)));
                 addUserToCurrentMembers(tmpUserArray);
             }
        }

        // Now that we have populated the hashset current members, let's reload the current user names
        generateCurrentMembers();
    }



    /**
     * Load the permission string value into the object.
     * The permission data is the string of values displayed
     * for each run on a permission and write on a permission.
     */
    public void loadPermissionsString() throws EllebexException
    {
        //Grab all of the hostSetIDs for the associated Run permissions and map them to a string.
        String[] tmpRunPermissionsRunValues = new String[mRunnablePermissionHostSetIDs.length];
        // The loop is sized by mRunnablePermissionHostSetIDs but reads mRunSelectedHostSets, so
        // the latter must be at least as long.
        for (int i = 0; i < tmpRunPermissionsRunValues.length; i++)
            tmpRunPermissionsRunValues[i] = getHostSetRunStringFromID(mRunSelectedHostSets[i]);


        //Now generate the StringBuffer

        final int LEN_NAME = 25;
        final int LEN_WRITE = 6;

        // Each line is a 25-character name column and a 6-character write column; runnable rows
        // then add the run text. For example, a 10-character name gets 15 trailing spaces,
        // followed by "write " or "  -  " plus a space. Read grants are not listed.
        StringBuffer permissionsBuffer = new StringBuffer();

        for (int i = 0; i < mRunnablePermissionNames.length; i++)
        {
            padToBuffer(permissionsBuffer, mRunnablePermissionNames[i], LEN_NAME);


            if (mRunnablePermissionWrites[i])
                padToBuffer(permissionsBuffer, "write", LEN_WRITE);
            else
                padToBuffer(permissionsBuffer, "  -  ", LEN_WRITE);

            permissionsBuffer.append(tmpRunPermissionsRunValues[i]);

            permissionsBuffer.append("\n");
        }

        // Populate the rest of the basic permission
        for (int i = 0; i < mBasicPermissionNames.length; i++)
        {
            padToBuffer(permissionsBuffer, mBasicPermissionNames[i], LEN_NAME);

            if (mBasicPermissionWrites[i])
                padToBuffer(permissionsBuffer, "write", LEN_WRITE);
            else
                padToBuffer(permissionsBuffer, "  -  ", LEN_WRITE);

            permissionsBuffer.append("\n");
        }

        mPermissionsString = permissionsBuffer.toString();
    }

    private void padToBuffer(StringBuffer inBuffer,
                             String inString,
                             int inPadLength)
    {
        if (inString == null)
            inString = "";
        // Output is always exactly inPadLength characters: longer text is cut, shorter text is
        // filled with spaces, and null counts as empty. At length 6, "write" becomes "write ".
        if (inString.length() > inPadLength)
            inBuffer.append(inString.substring(0,inPadLength));

        else
        {
            inBuffer.append(inString);
            //Fill the rest of the length with spaces.
            for (int i = 0; i < (inPadLength-inString.length()); i++)
                inBuffer.append(" ");
        }
    }

    /**
     * getHostSetRunStringFromID
     * This method is used to translate a hostSetID for a runnable into a corresponding string
     * describing where it would run.
     */
    public String getHostSetRunStringFromID(String inHostSetID)
    throws EllebexException
    {
        // If the hostSetID is null, it has not been initialized yet
        if (inHostSetID == null)
            return "-";
        // The universal set needs no host set lookup. Any other ID is resolved through
        // HostSetsBean and must name an existing host set.
        if (inHostSetID.equals(UNIVERSAL_SET))
            return "run on universal set";
        String hostSetName = HostSetsBean.getSummaryHostSetByID(inHostSetID).getName();
        return "run on " + hostSetName;
    }

    /**
     * loadHighlightedMemberUsers
     * Given the index of a group member, load the user names of that group's
     * members as the mCurrentlyHighlightedUsers array.
     */
    public void loadHighlightedMemberUsers(int inGroupIndex)
        throws EllebexException
        {
            Vector tmpVector = new Vector();

            //Get the current UserGroup
            String sGroupID = (String)mMemberIDs.elementAt(inGroupIndex);
            // inGroupIndex must point at a member of type TYPE_GROUP, since the stored ID is read
            // as a GroupID.
            Group tmpGp = mGroupMgr.getGroup(new GroupID(sGroupID));
            if (tmpGp != null && Logger.isDebugEnabled(this)) {
              Logger.debug("retrieved group:" +
                                 tmpGp.getName(), this);
            }

            if (tmpGp != null)
            {
                User[] memberUsers = mGroupMgr.getGroupMembers(tmpGp.getGroupID());
                for (int k = 0; k < memberUsers.length; k++)
                    tmpVector.add(memberUsers[k].getUsername());
            }
            else
            {
                if (Logger.isDebugEnabled(this)) {
                  Logger.debug("Didn't get back a UserGroup", this);
                }
            }

            // Let's convert this Vector Array into a list of mCurrentlyHighlightedUsers
            mCurrentlyHighlightedUsers = (String[])tmpVector.toArray(new String[]{});

        }

       /**
        * Log on debug level a dump of the object's contents.
        */
      public void debugObject(String inStage)
      {
        // Any exception is caught and only logged, so a debug dump never fails the caller.
        try
        {
            if (Logger.isDebugEnabled(this)) {
              Logger.debug("Starting SystemUserGroupsBean dump for stage: " +
                           inStage, this);
            }

            debugValue(getMode(),"getMode");
            debugArray(getUserNames(),"getUserNames");
            debugArray(getGroupDescriptions(),"getDescriptions");
            debugArray(getIDs(),"getIDs");
            debugArray(getGroupNames(),"getGroupNames");
            debugArray(getGroupIDs(),"getGroupIDs");
            debugArray(getMemberTypes(),"getMemberTypes");
            debugValue(getName(),"getName");
            debugValue(getDescription(),"getDescription");
            debugValue(getID(),"getID");
            debugArray(getMemberTypes(),"getMemberTypes");
            debugArray(getMemberValues(),"getMemberValues");
            debugArray(getCurrentUserNames(),"getCurrentUserNames");
            debugArray(getCurrentlyHighlightedUsers(),"getCurrentlyHighLightedUsers");

            debugValue("BOOLEAN " + getIsNew(),"getIsNew");
            debugValue("BOOLEAN " + getAcceptInput(),"getAcceptInput");

            debugValue(getChangeUserValue(),"getChangeUserValue");
            debugValue(getChangeGroupValue(),"getChangeGroupValue");
            if (Logger.isDebugEnabled(this)) {
              Logger.debug("Ending SystemUserGroupBean dump for stage: " +
                                             inStage, this);
            }

        } catch (Exception e) {
            if (Logger.isDebugEnabled(this)) {
              Logger.debug("Exception in debugObject(): " +
                                             e.toString(), this);
            }
        }

    }


    public void debugValue(String value, String label)
    {
        if (value != null)
        {
            if (Logger.isDebugEnabled(this)) {
              Logger.debug(label + ": " + value, this);
            }
        }
        else
        {
            if (Logger.isDebugEnabled(this)) {
              Logger.debug(label + " has null value", this);
            }
        }
    }

    /**
     * Log on debug level a formatted dump of the given array
     */
    public void debugArray(String[] inArray, String inLabel)
    {
        if (Logger.isDebugEnabled(this)) {
          Logger.debug("Printing Array: " + inLabel, this);
        }
        if (inArray == null)
        {
            if (Logger.isDebugEnabled(this)) {
              Logger.debug("inLabel is a null array", this);
            }
                return;
        }

        for (int i = 0; i<inArray.length; i++)
        {if (Logger.isDebugEnabled(this)) {
           Logger.debug(inLabel + "[" + i + "]" + inArray[i], this);
         }
        }
    }

    void clearHighlighted()
    {
        mCurrentlyHighlightedUsers= new String[]{};
    }


    /**
     * Get sort order for the given column name.
     * @param sortName the column of which the ascending or descending
     * order is being requested
     */
    protected ObjectOrder getSortOrderByName(String sortName) {
       // Column names are resolved against GroupOrder.FACTORY.
       return (GroupOrder)super.getSortOrderByName(GroupOrder.FACTORY, sortName);
    }



    /**
     * Return the default sort order
     */
    public ObjectOrder getDefaultSortOrder() {
        return DEFAULT_SORT_ORDER;
    }



    /**
     * loadPermissionLookaheads.  This load method aggregates the permission look-aheads that
     * ease presentation of permission values at an independent level not yet bound to groups.
     */
    private void loadPermissionLookaheads()
    {
        mUserHasAdminWrite = PermissionChecker.hasWriteOnUsers();
    }


    /**
     * Returns the name of the group with the given GroupID.
     */
    public static String getGroupName(GroupID groupID)
    throws EllebexException
    {
        // Create a groupID set to search on.
        GroupIDSet idSet = new GroupIDSet();
        idSet.add(groupID);

        // The ID must exist; with no result, reading the first element throws.
        Group[] groups = idSet.getByIDsQuery().select();


        // The first result is the requested group.
        Group group = groups[0];
        return group.getName();
    }

    /**
     * Returns the IDs of all user groups.
     */
    public static String[] getUserGroupIDs()
    throws EllebexException
    {
        Group[] groups = MultiGroupQuery.all().select();
        String[] groupIDs = new String[groups.length];
        for (int i = 0; i < groups.length; i++)
        {
            groupIDs[i] = groups[i].getGroupID().toString();
        }
        return groupIDs;
    }

    /**
     * Returns the names of all user groups.
     */
    public static String[] getUserGroupNames()
    throws EllebexException
    {
        Group[] groups = MultiGroupQuery.all().select();
        String[] groupNames = new String[groups.length];
        for (int i = 0; i < groups.length; i++)
        {
            groupNames[i] = groups[i].getName();
        }
        return groupNames;
    }


}
