/*
 * Holds the state that the folder pages show and edit: the folder's details, the current user's
 * own rights on it, and a per-group permission table kept as parallel arrays where index i always
 * describes the same group. loadFolder fills it from a stored folder. createFolder fills it from
 * the parent folder before a new folder exists. loadUserGroups and loadHostSets fill the choice
 * lists. After the page setters have changed fields, saveFolder copies them onto a Folder (a new
 * one, or the stored one reloaded by ID) and saves it. The update count read at load is written
 * onto that Folder before the save.
 */
package com.ellebex.rolloutexpress.ui.web.folders;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.systemmodel.folderdb.Folder;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderDBException;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetIDSet;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SummaryHostSet;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginID;
import com.ellebex.rolloutexpress.systemmodel.userdb.FolderAccessData;
import com.ellebex.rolloutexpress.systemmodel.userdb.FolderPermissionItem;
import com.ellebex.rolloutexpress.systemmodel.userdb.Group;
import com.ellebex.rolloutexpress.systemmodel.userdb.GroupID;
import com.ellebex.rolloutexpress.systemmodel.userdb.GroupManager;
import com.ellebex.rolloutexpress.systemmodel.userdb.GroupOrder;
import com.ellebex.rolloutexpress.systemmodel.userdb.MultiGroupQuery;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserFolderPermissions;
import com.ellebex.rolloutexpress.ui.web.ApplicationResources;
import com.ellebex.rolloutexpress.ui.web.ChangePathBean;
import com.ellebex.rolloutexpress.ui.web.MultiCheckbox;
import com.ellebex.rolloutexpress.ui.web.PermissionChecker;
import com.ellebex.rolloutexpress.ui.web.ServletBean;
import com.ellebex.rolloutexpress.ui.web.UserGroupsBean;
import com.ellebex.rolloutexpress.ui.web.Util;
import com.ellebex.rolloutexpress.ui.web.hosts.HostSetsListBean;

/**
 * Bean for the Folders JSP files.
 *
 */
public class FoldersBean extends ServletBean {

    //============================================================================
    // Properties
    //============================================================================

    // folder details
    private String mID = "";
    /**
     * Plain folder name while creating (saveFolder passes it to the Folder constructor), but the
     * full path string once a folder has been loaded or saved.
     */
    private String mName = "";
    private String mDescription = "";
    private String mOwnerUserGroup = "";
    private String mOwnerGroupID = "";
    /**
     * String form of the parent FolderID; a loaded folder whose parent is null leaves the previous
     * value here.
     */
    private String mParentFolderID = "";
    /**
     * File path built from the parent folder's ID by ChangePathBean, not from this folder's own
     * ID.
     */
    private String mFolderPath = "";
    /**
     * These three flags and the two host set strings come from loadUserFolderPermissions and
     * describe the current user's rights for display; mWriteOnFolder below comes from
     * PermissionChecker instead.
     */
    private boolean mWriteOnFolderDisplay = false;
    private boolean mAutoRunOnFolderDisplay = false;
    private boolean mCheckInCurrentOnFolderDisplay = false;
    /**
     * Either the universal host set label or the text from Util.hostSets2String for the user's
     * execute host sets.
     */
    private String mExecuteHostSetsOnFolder = "";
    private String mDeleteHistoryHostSetsOnFolder = "";
    /**
     * True when the user owns the folder; it decides whether createFolder accepts a chosen owner
     * group and whether copyFolderSettings rewrites the ACL.
     */
    private boolean mOwnerPermission = false;
    private boolean mWriteOnFolder = false;
    private boolean mWriteOnParentFolder = false;
    private boolean mWriteOnPlugin = false;
    /**
     * Stays null unless the loaded folder has a plugin ID.
     */
    private String mPluginName = null;
    private String mPluginID = null;

    // user groups
    private String[] mAllOwnerGroupNames = new String[0];
    /**
     * Index i here matches index i of mAllOwnerGroupNames.
     */
    private String[] mAllOwnerGroupIDs = new String[0];
    /**
     * Same list as the owner groups with the admin group left out; filled by loadUserGroups.
     */
    private String[] mAllPermissionGroupNames = new String[0];
    private String[] mAllPermissionGroupIDs = new String[0];
    /**
     * Index 0 always holds UNIVERSAL_SET_ID and the universal label; the real host sets start at
     * index 1.
     */
    private String[] mAllHostSetIDs = new String[0];
    private String[] mAllHostSetNames = new String[0];

    //single set permissions
    private String mNewGroupID = null;
    /**
     * Together with mNewGroupID these fields hold one pending permission row; clearNewPermission
     * resets all six.
     */
    private boolean mNewWritePerm = false;
    private boolean mNewAutoRunPerm = false;
    private boolean mNewCheckInCurrentPerm = false;
    private String mNewHostSetID = null;
    private String mNewDeleteHistoryHostSetID = null;

    // multiple groups permissions details (for existing folders)
    private String[] mGroupNames = new String[0];
    /**
     * The nine arrays in this block are parallel. copyFolderSettings reads every one at each index
     * below mGroupIDs.length, so arrays set through the setters must be at least that long.
     */
    private String[] mGroupIDs = new String[0];
    private boolean[] mWritePermissions = new boolean[0];
    private boolean[] mAutoRunPermissions = new boolean[0];
    private boolean[] mCheckInCurrentPermissions = new boolean[0];
    /**
     * Each entry is null for no execute host set, UNIVERSAL_SET_ID for all hosts, or otherwise a
     * HostSetID string; the delete history arrays use the same rule.
     */
    private String[] mHostSetIDs = new String[0];
    private String[] mHostSetNames = new String[0];
    private String[] mDeleteHistoryHostSetIDs = new String[0];
    private String[] mDeleteHistoryHostSetNames = new String[0];
    
    /**
     * Rebuilt over mGroupIDs by loadGroupFolderPermissions, so its entries line up with the
     * permission rows.
     */
    private MultiCheckbox mMultiCheckbox
        = new MultiCheckbox("bulk", new String[0]);

    // working properties
    private String mMode = "";
    /**
     * Makes saveFolder build a new Folder instead of reloading one by mID.
     */
    private boolean mIsNew = false;
    /**
     * Taken from the folder at load time and written back onto the Folder by copyFolderSettings
     * before the save.
     */
    private int mUpdateCount = 0;
    private boolean mEditDisable = false;

    private static final String MSG_LABEL_UNIVERSALSET
        = "label.universalhostset"; //NOT I18N
    /**
     * Marker in the host set ID arrays for "all hosts"; copyFolderSettings turns it into an
     * all-hosts flag and never into a HostSetID.
     */
    private static final String UNIVERSAL_SET_ID = "universal_set_id";

    //special well known IDs
    public static final String ROOT_FOLDER_ID
        = FolderID.ROOT_FOLDER_ID.toString();

    //============================================================================
    // Accessor Methods
    //============================================================================

    // Getters
    public String getID() { return mID; }
    public String getName() { return mName; }
    public String getDescription() { return mDescription; }
    public String getOwnerUserGroup() { return mOwnerUserGroup; }
    public String getOwnerGroupID() { return mOwnerGroupID; }
    public String getParentFolderID() { return mParentFolderID; }
    public String getFolderPath() { return mFolderPath; }
    public boolean getWriteOnFolderDisplay() { return mWriteOnFolderDisplay; }
    public boolean getAutoRunOnFolderDisplay()
        { return mAutoRunOnFolderDisplay; }
    public boolean getCheckInCurrentOnFolderDisplay()
        { return mCheckInCurrentOnFolderDisplay; }
    public String getExecuteHostSetsOnFolder()
        { return mExecuteHostSetsOnFolder; }
    public String getDeleteHistoryHostSetsOnFolder()
        { return mDeleteHistoryHostSetsOnFolder; }
    public boolean getWriteOnFolder() { return mWriteOnFolder; }
    public boolean getOwnerPermission() { return mOwnerPermission; }
    public boolean getWriteOnParentFolder() { return mWriteOnParentFolder; }
    public boolean getWriteOnPlugin() { return mWriteOnPlugin; }
    public String getPluginName() { return mPluginName; }
    public String getPluginID() { return mPluginID; }
    public String[] getAllOwnerGroupNames() { return mAllOwnerGroupNames; }
    public String[] getAllOwnerGroupIDs() { return mAllOwnerGroupIDs; }
    public String[] getAllPermissionGroupNames()
        { return mAllPermissionGroupNames; }
    public String[] getAllPermissionGroupIDs()
        { return mAllPermissionGroupIDs; }
    public String[] getAllHostSetNames() { return mAllHostSetNames; }
    public String[] getAllHostSetIDs() { return mAllHostSetIDs; }
    public String getNewGroupID() { return mNewGroupID; }
    public boolean getNewWritePerm() { return mNewWritePerm; }
    public boolean getNewAutoRunPerm() { return mNewAutoRunPerm; }
    public boolean getNewCheckInCurrentPerm()
        { return mNewCheckInCurrentPerm; }
    public String getNewHostSetID() { return mNewHostSetID; }
    public String getNewDeleteHistoryHostSetID()
        { return mNewDeleteHistoryHostSetID; }
    public String[] getGroupNames() { return mGroupNames; }
    public String[] getGroupIDs() { return mGroupIDs; }
    public boolean[] getWritePermissions() { return mWritePermissions; }
    public boolean[] getAutoRunPermissions() { return mAutoRunPermissions; }
    public boolean[] getCheckInCurrentPermissions()
        { return mCheckInCurrentPermissions; }
    public String[] getHostSetIDs() { return mHostSetIDs; }
    public String[] getHostSetNames() { return mHostSetNames; }
    public String[] getDeleteHistoryHostSetIDs()
        { return mDeleteHistoryHostSetIDs; }
    public String[] getDeleteHistoryHostSetNames()
        { return mDeleteHistoryHostSetNames; }
    public MultiCheckbox getMultiCheckbox() { return mMultiCheckbox; }
    public String getMode() { return mMode; }
    public boolean getIsNew() { return mIsNew; }
    public int getUpdateCount() { return mUpdateCount; }
    public boolean getEditDisable() { return mEditDisable; }

    // Setters
    public void setID(String in) { mID = in; }
    public void setName(String in) { mName = in; }
    public void setDescription(String in) { mDescription = in; }
    public void setOwnerGroupID(String in) { mOwnerGroupID = in; }
    public void setNewGroupID(String in) { mNewGroupID = in; }
    public void setNewWritePerm(boolean in) { mNewWritePerm = in; }
    public void setNewAutoRunPerm(boolean in) { mNewAutoRunPerm = in; }
    public void setNewCheckInCurrentPerm(boolean in)
        { mNewCheckInCurrentPerm = in; }
    public void setNewHostSetID(String in) { mNewHostSetID = in; }
    public void setNewDeleteHistoryHostSetID(String in)
        { mNewDeleteHistoryHostSetID = in; }
    public void setGroupNames(String[] in) { mGroupNames = in; }
    public void setGroupIDs(String[] in) { mGroupIDs = in; }
    public void setWritePermissions(boolean[] in) { mWritePermissions = in; }
    public void setAutoRunPermissions(boolean[] in)
        { mAutoRunPermissions = in; }
    public void setCheckInCurrentPermissions(boolean[] in)
        { mCheckInCurrentPermissions = in; }
    public void setHostSetIDs(String[] in) { mHostSetIDs = in; }
    public void setDeleteHistoryHostSetIDs(String[] in)
        { mDeleteHistoryHostSetIDs = in; }
    public void setMultiCheckbox(MultiCheckbox in) { mMultiCheckbox = in; }
    public void setEditDisable(boolean in) { mEditDisable = in; }

    public void setParentFolderID(String folderID) { 
        mParentFolderID = folderID;
    }
    /**
     * Takes a folder ID, not a path, and stores the path that ChangePathBean derives from it.
     */
    public void setFolderPath(String folderID) throws EllebexException {
        mFolderPath = ChangePathBean.folderIDtoFilePath(folderID);
    }

    public void setWriteOnFolderDisplay(boolean in)
        { mWriteOnFolderDisplay = in; }
    public void setAutoRunOnFolderDisplay(boolean in)
        { mAutoRunOnFolderDisplay = in; }
    public void setCheckInCurrentOnFolderDisplay(boolean in)
        { mCheckInCurrentOnFolderDisplay = in; }
    public void setExecuteHostSetsOnFolder(String in)
        { mExecuteHostSetsOnFolder = in; }
    public void setDeleteHistoryHostSetsOnFolder(String in)
        { mDeleteHistoryHostSetsOnFolder = in; }
    public void setOwnerPermission(boolean in) { mOwnerPermission = in; }
    public void setWriteOnFolder(boolean in) { mWriteOnFolder = in; }
    public void setWriteOnParentFolder(boolean in)
        { mWriteOnParentFolder = in; }
    public void setWriteOnPlugin(boolean in) { mWriteOnPlugin = in; }
    public void setPluginName(String in) { mPluginName = in; }
    public void setPluginID(String in) { mPluginID = in; }

    public void setMode(String mode) { mMode = mode; }
    public void setIsNew(boolean isNew) { mIsNew = isNew; }
    public void setUpdateCount(int count) { mUpdateCount = count; }


    //============================================================================
    // Other Methods
    //============================================================================

    //-------------------------------------------------
    public void createFolder(String name, String description,
                             String parentID, String groupID)
        throws EllebexException
    {
        // A new folder has no ID yet. saveFolder sets mID from the saved Folder, and the update
        // count starts at 0.
        setID("");    
        setName(name);
        setParentFolderID(parentID);
        setFolderPath(parentID);
        setIsNew(true);
        setUpdateCount(0);

        // Both the user's rights and the group permission table are read from the parent, so a new
        // folder starts out showing the parent's ACL rows.
        loadUserFolderPermissions(parentID);

        FolderID id = new FolderID(parentID);
        Folder folder = id.getByIDQuery().select();
        loadGroupFolderPermissions(folder);

        // Write access is checked on the parent, since the new folder does not exist yet; plugin
        // write is simply set true for creation.
        mWriteOnFolder = PermissionChecker.hasWriteOnFolder(new FolderID(parentID));
        mWriteOnPlugin = true;
        
        if (getWriteOnFolder() == false) {
            // user does not have write permission on the parent folder, 
            // so the description field must be blank
            setDescription("");
        } else {
            setDescription(description);
        }
        // "---" means no group was chosen. For example, an owner who passes "---", or any
        // non-owner whatever they pass, gets the parent folder's owner group.
        if((getOwnerPermission()==true) && ("---".equals(groupID)==false)){
            setOwnerGroupID(groupID);
        } else {
            setOwnerGroupID(folder.getGroupID().toString());
        }
        // Refreshes the owner group display name for whichever ID was chosen above.
        updateOwnerGroupInfo();
    }


    //-------------------------------------------------
    public void loadFolder(String id) throws EllebexException {
        FolderID folderID = new FolderID(id);
        Folder folder = folderID.getByIDQuery().select();
        generateFolderDetails(folder);
        // Order matters: generateFolderDetails sets mID from the folder before it is used here.
        loadUserFolderPermissions(mID);
        loadGroupFolderPermissions(folder);
    }


    //-------------------------------------------------
    private void generateFolderDetails(Folder folder) throws EllebexException {
        //used to get folder details for display and editing
        mID = folder.getID().toString();
        mName = folder.getFullPathString();
        mDescription = folder.getDescription();

        FolderID parentID = folder.getParentFolderID();
        // Parent ID and path are set only when the folder has a parent.
        if (parentID != null) {
            setParentFolderID(parentID.toString()); 
            setFolderPath(parentID.toString());
        }

        PluginID pluginID = folder.getPluginID();
        if (pluginID != null) {
            mPluginID = pluginID.toString();
            // A further query reads the plugin summary just to get its name.
            mPluginName = pluginID.getByIDQuery().selectSummaryView().getName();
        }

        // Uses the mID assigned at the top of this method.
        mWriteOnFolder = PermissionChecker.hasWriteOnFolder(new FolderID(mID));

        // a folder without a parent leaves the parent write flag unchanged
        if (parentID != null) {
            mWriteOnParentFolder = PermissionChecker.hasWriteOnFolder(parentID);
        }
        mWriteOnPlugin = PermissionChecker.hasWriteOnPlugin(folder);
        
        mOwnerGroupID = folder.getGroupID().toString();
        // This count is the one saveFolder later writes back onto the Folder.
        mUpdateCount = folder.getUpdateCount();
        updateOwnerGroupInfo();
    }
    

    //-------------------------------------------------
    public void loadUserGroups(GroupManager groupManager)
        throws EllebexException
    {
        // Owner choices are every group that UserGroupsBean returns, with names and IDs at
        // matching indexes.
        mAllOwnerGroupNames = UserGroupsBean.getUserGroupNames();
        mAllOwnerGroupIDs =  UserGroupsBean.getUserGroupIDs();

        int arrLen = mAllOwnerGroupNames.length;
        String adminGroupID = groupManager.getAdminGroupID().toString();

        // Sized one less than the owner list, which fills exactly only when the admin group's ID
        // occurs once among the owner IDs.
        mAllPermissionGroupNames = new String[arrLen-1];
        mAllPermissionGroupIDs = new String[arrLen-1];

        int index = 0;
        // index counts the filled slots. For example, owner IDs [a, admin, b] give permission IDs
        // [a, b].
        for (int i=0; i<arrLen; i++) {
            // admin group is left out of the permission group list
            if (!adminGroupID.equals(mAllOwnerGroupIDs[i])) {
                mAllPermissionGroupNames[index] =  mAllOwnerGroupNames[i];
                mAllPermissionGroupIDs[index] =  mAllOwnerGroupIDs[i];
                index++;
            }
        }
    }

    //-------------------------------------------------
    public void loadHostSets() throws EllebexException
    {
        // load hostsets into bean
        HostSetsListBean hslb = new HostSetsListBean();
        // The host sets must be loaded before their names and IDs are read below.
        hslb.loadAllHostSets();

        int arrayLen = hslb.getNames().length;
        // One extra slot holds the universal entry. For example, two host sets give three entries,
        // with the real ones shifted to indexes 1 and 2.
        mAllHostSetNames = new String[arrayLen+1];
        mAllHostSetIDs = new String[arrayLen+1];

        mAllHostSetNames[0] 
            = ApplicationResources.getMessage(MSG_LABEL_UNIVERSALSET); 
        mAllHostSetIDs[0] =  UNIVERSAL_SET_ID;
        
        for (int i=0; i<arrayLen; i++) {
            // Names and IDs come from the same loaded bean, so index i of each refers to the same
            // host set.
            mAllHostSetNames[i+1] = hslb.getNames()[i];
            mAllHostSetIDs[i+1] =  hslb.getIDs()[i];
        }
    }


    //-------------------------------------------------
    // updateOwnerGroup
    public void updateOwnerGroupInfo() throws EllebexException {
        // Depends on mOwnerGroupID already holding the ID that should be shown.
        String groupName = UserGroupsBean.getGroupName(
                                               new GroupID(mOwnerGroupID));
        mOwnerUserGroup = groupName;
    }


    //-------------------------------------------------
    // clearNewPermission
    public void clearNewPermission() {
        //clears out new permission (called after it's been processed)
        mNewGroupID = null;
        mNewWritePerm = false;
        mNewAutoRunPerm = false;
        mNewCheckInCurrentPerm = false;
        mNewHostSetID = null;
        mNewDeleteHistoryHostSetID = null;

    }

    //-------------------------------------------------
    public void loadUserFolderPermissions(String folderID)
        throws EllebexException
    {
        // The user's permissions on the given folder ID; createFolder passes the parent's ID here.
        FolderID id = new FolderID(folderID);
        UserFolderPermissions ufp = id.getUserPermissions();
        mOwnerPermission = ufp.isOwner();
        mWriteOnFolderDisplay = ufp.isWrite();
        mAutoRunOnFolderDisplay = ufp.isAutorun();
        mCheckInCurrentOnFolderDisplay = ufp.isCheckin();

            // When the user may execute on all hosts, the specific host set list is not read and
            // the universal label is shown instead.
            if (ufp.isExecuteAllHosts() == true) {
                mExecuteHostSetsOnFolder  
                    = ApplicationResources.getMessage(MSG_LABEL_UNIVERSALSET);
                           
            } else {
                HostSetIDSet hostsetIDs = ufp.getExecuteHostSets();
                mExecuteHostSetsOnFolder 
                    = Util.hostSets2String(hostsetIDs);            
            }

        // Delete history follows the same rule: the all-hosts flag wins over the specific sets.
        if (ufp.isDeleteHistoryAllHosts() == true) {            
            mDeleteHistoryHostSetsOnFolder 
                = ApplicationResources.getMessage(MSG_LABEL_UNIVERSALSET);
        } else {
            HostSetIDSet hostsetIDs = ufp.getDeleteHistoryHostSets();
            mDeleteHistoryHostSetsOnFolder 
                = Util.hostSets2String(hostsetIDs);            
        }
    }

    //-------------------------------------------------
    public void loadGroupFolderPermissions(Folder folder)
        throws EllebexException
    {
        // Only the groups that have an ACL entry are loaded, sorted by name ascending, so row i of
        // every array follows that name order.
        FolderAccessData fad = folder.getFolderAccessData();
        MultiGroupQuery query = fad.getACLGroups().getByIDsQuery();
        query.setObjectOrder(GroupOrder.BY_NAME_ASC);
        Group[] groups = query.select();
        int len = groups.length;

        // set string arrays
        mGroupNames = new String[len];
        mGroupIDs = new String[len];
        mWritePermissions = new boolean[len];
        mAutoRunPermissions = new boolean[len];
        mCheckInCurrentPermissions = new boolean[len];

        mHostSetIDs = new String[len];
        mHostSetNames = new String[len];
        mDeleteHistoryHostSetIDs = new String[len];
        mDeleteHistoryHostSetNames = new String[len];

        for (int i = 0; i < len; i++) {
            mGroupIDs[i] = groups[i].getGroupID().toString();
            mGroupNames[i] = groups[i].getName();

            // Each group's ACL entry is looked up by its ID in the same access data.
            FolderPermissionItem fpi = fad.getACL(groups[i].getGroupID());
            mWritePermissions[i] = fpi.isWrite();
            mAutoRunPermissions[i] = fpi.isAutoRun();
            mCheckInCurrentPermissions[i] = fpi.isCheckin();
            
            // There are three cases: all hosts stores the marker and label, no execute set stores
            // null for both, and otherwise the ID and a name read with one extra query per row.
            if (fpi.isExecuteAllHosts() == true) {
                mHostSetIDs[i]     = UNIVERSAL_SET_ID;
                mHostSetNames[i]   
                    = ApplicationResources.getMessage(MSG_LABEL_UNIVERSALSET);
            } else if (fpi.getExecute() == null) {
                mHostSetIDs[i]     = null;
                mHostSetNames[i]   = null;
            } else {
                mHostSetIDs[i]     = fpi.getExecute().toString();
                SummaryHostSet hostSet = fpi.getExecute().
                    getByIDQuery().selectSummaryView();
                mHostSetNames[i] = hostSet.getName();
            }

            // Delete history uses the same three cases as execute above.
            if (fpi.isDeleteHistoryAllHosts() == true) {
                mDeleteHistoryHostSetIDs[i] = UNIVERSAL_SET_ID;
                mDeleteHistoryHostSetNames[i] 
                    = ApplicationResources.getMessage(MSG_LABEL_UNIVERSALSET);
            } else {
                if (fpi.getDeleteHistory() == null) {
                    mDeleteHistoryHostSetIDs[i] = null;
                    mDeleteHistoryHostSetNames[i]   = null;
                } else {
                    mDeleteHistoryHostSetIDs[i]
                        = fpi.getDeleteHistory().toString();
                    SummaryHostSet hostSet = fpi.getDeleteHistory().
                        getByIDQuery().selectSummaryView();
                    mDeleteHistoryHostSetNames[i] = hostSet.getName();
                }
            }
        }
        // create the selection lists:
        mMultiCheckbox = new MultiCheckbox("bulk", mGroupIDs);
    }


    //-------------------------------------------------
    // saveFolder
    //
    //   save new or existing folder.
    public void saveFolder() throws EllebexException {
        Folder folder;
        
        // A new folder is built from the plain name and parent ID. An existing one is reloaded by
        // ID, so the bean's settings are copied onto its stored state.
        if (mIsNew == true) {
            folder = new Folder(mName, 
                                new FolderID(mParentFolderID), null);
        } else {
            folder = new FolderID(mID).getByIDQuery().select();
        }

        // Settings, including the update count, must be on the Folder before save is called.
        copyFolderSettings(folder);
        try {
            folder.save();
        } catch(FolderDBException fdbe) {
            // keep the bean's update count in step with the existing folder
            // before passing the error on
            if (!mIsNew) {
                syncUpdateCount(folder);
            }
            // The same exception is passed on unchanged; for a new folder the bean's count is left
            // as it was.
            throw fdbe;
        }
        // Only after a successful save does a new folder's mID become non-empty and mName become
        // the full path.
        mID = folder.getID().toString();
        mName = folder.getFullPathString();
    }


    //-------------------------------------------------
    public void renameFolder(String newName) throws EllebexException {
        FolderID folderID = new FolderID(mID);
        // A null parent with a new name renames the folder in place; the bean's mName is not
        // updated here.
        folderID.move(null, newName);
    }


    //-------------------------------------------------
    public void moveFolder(String newParentID) throws EllebexException {
        FolderID folderID = new FolderID(mID);
        // A null name keeps the current name while changing the parent; bean fields such as the
        // path stay as they were until the folder is reloaded.
        folderID.move(new FolderID(newParentID), null);
    }


    //-------------------------------------------------
    private void copyFolderSettings(Folder folder) throws EllebexException {
        folder.setDescription(mDescription);

        FolderAccessData fad = folder.getFolderAccessData();
        // The owner group is set on every save, whether or not the user is the owner.
        fad.setOwnerID(new GroupID(mOwnerGroupID));
        // Only an owner rewrites the ACL; otherwise the access data already on the Folder is saved
        // with just its owner changed.
        if (getOwnerPermission() == true) {
            // The ACL is cleared and rebuilt from the arrays, so a group missing from mGroupIDs
            // loses its entry.
            fad.clearACLs();
            
            for (int i=0; i<mGroupIDs.length; i++) {
                FolderPermissionItem fpi = 
                    new FolderPermissionItem(new GroupID(mGroupIDs[i]));
                fpi.setWrite(mWritePermissions[i]);
                fpi.setCheckin(mCheckInCurrentPermissions[i]);
                fpi.setAutoRun(mAutoRunPermissions[i]);
                // A null ID sets neither the flag nor a host set, the marker sets all hosts, and
                // any other value becomes a HostSetID.
                if (mHostSetIDs[i] != null){
                    if (UNIVERSAL_SET_ID.equals(mHostSetIDs[i])) {
                        fpi.setExecuteAllHosts(true);
                    } else {
                        fpi.setExecute(new HostSetID(mHostSetIDs[i]));
                    }
                }
                if (mDeleteHistoryHostSetIDs[i] != null){
                    if (UNIVERSAL_SET_ID.equals(mDeleteHistoryHostSetIDs[i])) {
                        fpi.setDeleteHistoryAllHosts(true);
                    } else {
                        fpi.setDeleteHistory(
                                new HostSetID(mDeleteHistoryHostSetIDs[i]));
                    }
                }
                fad.addACL(fpi);
            }
        }
        folder.setFolderAccessData(fad);
        // Writes the count read at load time onto the Folder that is about to be saved.
        folder.setUpdateCount(mUpdateCount);
    }


    //-------------------------------------------------
    private void syncUpdateCount(Folder folder) {
        // Also resets mID from the Folder, so it matches the object whose count is taken.
        mID = folder.getID().toString();
        mUpdateCount = folder.getUpdateCount();
    }


    //-------------------------------------------------
    public static String resolveIDToPath(String folderID) throws EllebexException {
        // Static and reads no bean state; it returns the full path string from the folder's
        // summary view.
        FolderID fid = new FolderID(folderID);
        return fid.getByIDQuery().selectSummaryView().getFullPathString();
    }
}
