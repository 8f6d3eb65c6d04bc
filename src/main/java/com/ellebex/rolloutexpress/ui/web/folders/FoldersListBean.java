package com.ellebex.rolloutexpress.ui.web.folders;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.persist.query.MultiObjectQuery;
import com.ellebex.rolloutexpress.persist.query.ObjectOrder;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderIDSet;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderOrder;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FullPathFilter;
import com.ellebex.rolloutexpress.systemmodel.folderdb.MultiFolderQuery;
import com.ellebex.rolloutexpress.systemmodel.folderdb.SummaryFolder;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetIDSet;
import com.ellebex.rolloutexpress.systemmodel.userdb.GroupID;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserFolderPermissions;
import com.ellebex.rolloutexpress.ui.web.ApplicationResources;
import com.ellebex.rolloutexpress.ui.web.ChangePathBean;
import com.ellebex.rolloutexpress.ui.web.MultiCheckbox;
import com.ellebex.rolloutexpress.ui.web.PermissionChecker;
import com.ellebex.rolloutexpress.ui.web.ServletListBean;
import com.ellebex.rolloutexpress.ui.web.UserGroupsBean;
import com.ellebex.rolloutexpress.ui.web.Util;
import com.ellebex.util.regex.GlobPattern;

import java.util.Arrays;

/**
 * Java model for folders list.
 */

public class FoldersListBean extends ServletListBean {

    /**
     * Message key shown in place of a host-set list when a permission covers all hosts. Both the
     * execute and the delete-history labels use it.
     */
    private static final String MSG_LABEL_UNIVERSALSET = "label.universalhostset";
    
    // the default sort order
    private static final FolderOrder DEFAULT_SORT_ORDER = FolderOrder.BY_NAME_ASC;

    /*** fields displayed in the folder table */
    private String[] mFolderIDs;
    private String[] mParentFolderNames;
    private String[] mFolderNames;
    private String[] mFolderDescriptions;
    private String[] mOwnerUserGroups;

    /**
     * Rebuilt from mFolderIDs on every list generation, so checkbox i always belongs to table row
     * i.
     */
    private MultiCheckbox mMultiCheckbox;

    /*** user groups to show in combo boxes. */    
    private String[] mGroupIDs;
    private String[] mGroupNames;

    /*** members for security properties */
    private boolean mWriteOnFolderDisplay;
    private boolean mAutoRunOnFolderDisplay;
    private boolean mCheckInCurrentOnFolderDisplay;
    private String  mExecuteHostSetsOnFolder;
    private String  mDeleteHistoryHostSetsOnFolder;

    /*** find properties */
    private String mFindParentName;
    private String mFindOwnerUserGroup;
    private String mMode;

    /*** security boolean for table. */    
    private boolean mWriteOnFolder;
    
    /*** members for bread crumb path */
    private String[] mPathFolderNames;
    private String[] mPathFolderIDs;

    /*** does the user have write privs on the plugin */
    private boolean mWriteOnPlugin;

    /**
     * Constructor.
     */
    public FoldersListBean() {
        super();

        // Every array starts empty rather than null, so the JSP can iterate before generateList
        // has run.
        mFolderIDs = new String[0];
        mParentFolderNames = new String[0];
        mFolderNames = new String[0];
        mFolderDescriptions = new String[0];
        mOwnerUserGroups = new String[0];

        mMultiCheckbox = new MultiCheckbox("bulk", new String[0]);

        mGroupIDs = new String[0];
        mGroupNames = new String[0];

        mWriteOnFolderDisplay = false;
        mAutoRunOnFolderDisplay = false;
        mCheckInCurrentOnFolderDisplay = false;
        mExecuteHostSetsOnFolder = "";
        mDeleteHistoryHostSetsOnFolder = "";

        mFindParentName = "";
        mFindOwnerUserGroup = "";
        mMode = "";

        mWriteOnFolder = false;

        mPathFolderNames = new String[0];
        mPathFolderIDs = new String[0];

        // Starts true and is replaced only in generateOutputArrays, which runs after the folder
        // query succeeds.
        mWriteOnPlugin = true;
    }

    ////////////////////////
    // fields for the jsp //
    ////////////////////////

    /**
     * Returns the string array of folderIDs on the page.
     */    
    public String[] getFolderIDs() {
        return mFolderIDs;
    }

    /**
     * Returns the string array of parentFolderNames on the page.
     */    
    public String[] getParentFolderNames() {
        return mParentFolderNames;
    }

    /**
     * Returns the string array of folderNames on the page.
     */    
    public String[] getFolderNames() {
        return mFolderNames;
    }

    /**
     * Returns the string array of folder descriptions on the page.
     */    
    public String[] getFolderDescriptions() {
        return mFolderDescriptions;
    }

    /**
     * Returns the string array of folder ownerUserGroups on the page.
     */    
    public String[] getOwnerUserGroups() {
        return mOwnerUserGroups;
    }

    /**
     * Returns the mMultiCheckbox on the page.
     */    
    public MultiCheckbox getMultiCheckbox() {
        return mMultiCheckbox;
    }

    /**
     * Returns the list of mGroupIDs.
     */    
    public String[] getGroupIDs() {
        return mGroupIDs;
    }

    /**
     * Returns the list of mGroupNames.
     */    
    public String[] getGroupNames() {
        return mGroupNames;
    }

    /**
     * Returns write on folder boolean.
     */    
    public boolean getWriteOnFolder() {
        return mWriteOnFolder;
    }

    /**
     * Returns mWriteOnFolderDisplay.
     */    
    public boolean getWriteOnFolderDisplay() {
        return mWriteOnFolderDisplay;
    }

    /**
     * Returns mAutoRunOnFolderDisplay.
     */    
    public boolean getAutoRunOnFolderDisplay() {
        return mAutoRunOnFolderDisplay;
    }

    /**
     * Returns mCheckInCurrentOnFolderDisplay.
     */    
    public boolean getCheckInCurrentOnFolderDisplay() {
        return mCheckInCurrentOnFolderDisplay;
    }

    /**
     * Returns mExecuteHostSetsOnFolder.
     */    
    public String getExecuteHostSetsOnFolder() {
        return mExecuteHostSetsOnFolder;
    }

    /**
     * Returns mDeleteHistoryHostSetsOnFolder.
     */    
    public String getDeleteHistoryHostSetsOnFolder() {
        return mDeleteHistoryHostSetsOnFolder;
    }

    /**
     * Returns mFindParentName
     */
    public String getFindParentName() {
        return mFindParentName;
    }

    /**
     * Returns mFindOwnerUserGroup
     */
    public String getFindOwnerUserGroup() {
        return mFindOwnerUserGroup;
    }

    /**
     * Sets the find parent name
     */
    public void setFindParentName(String parentName) {
        mFindParentName = parentName;
    }

    /**
     * Sets the find owner user group
     */
    public void setFindOwnerUserGroup(String userGroup) {
        mFindOwnerUserGroup = userGroup;
    }

    /**
     * Returns mMode
     */    
    public String getMode() {
        return mMode;
    }

    /**
     * Sets the mode
     */
    public void setMode(String mode) {
        mMode = mode;
    }

    /**
     * Returns mPathFolderNames
     */    
    public String[] getPathFolderNames() {
        return mPathFolderNames;
    }

    /**
     * Returns mPathFolderIDs
     */    
    public String[] getPathFolderIDs() {
        return mPathFolderIDs;
    }

    /**
     * Returns mWriteOnPlugin
     */    
    public boolean getWriteOnPlugin() {
        return mWriteOnPlugin;
    }
    

    ///////////////////
    // Public Method //
    ///////////////////

    /**
     * Called by the Action, this will query the database and generate
     * the list of folders to be displayed on the page.
     * @throws EllebexException if errors occur talking to the database
     */
    public void generateList() throws EllebexException {
        // The query starts unfiltered. prepQuery is handed the sort order that the request's sort
        // name maps to through FolderOrder.FACTORY.
        MultiFolderQuery query = MultiFolderQuery.all();
        // The permissions and breadcrumb below are computed for the folder being browsed, not for
        // the folders in the result.
        prepQuery(query, getSortOrderByName(getSortName()));
        generatePermissions();
        generateOutputArrays(query.selectSummaryView());
        loadBreadCrumbArrays();
    }

    /** 
     * Generate output arrays after we have the database rows.
     */
    private void generateOutputArrays(SummaryFolder[] folders) throws EllebexException {
        // All five arrays share this length and index, so position i in each of them describes
        // folders[i]. Zero folders gives empty arrays.
        int numFolders = folders.length;
        mFolderIDs = new String[numFolders];
        mParentFolderNames = new String[numFolders];
        mFolderNames = new String[numFolders];
        mFolderDescriptions = new String[numFolders];
        mOwnerUserGroups = new String[numFolders];
        
        /*** loop through folders setting display arrays */
        for (int i = 0; i < numFolders; i++) {
            /*** the parent folder is looked up once per folder */
            SummaryFolder folder = folders[i];
            // One extra lookup per listed folder. For 50 folders that is 50 parent queries, plus
            // one more for the plugin check below.
            SummaryFolder parent = folder.getParentFolderID().getByIDQuery().
                selectSummaryView();
            mFolderIDs[i] = folder.getID().toString();
            // Shows the parent's path relative to the folder being browsed rather than its full
            // path.
            mParentFolderNames[i] = generateFlatViewPath(parent.
                                    getFullPathString(), getFilePathFilter());
            mFolderNames[i] = folder.getName();
            mFolderDescriptions[i] = folder.getDescription();
            // The group ID is turned into a display name here, so the table never shows raw IDs.
            mOwnerUserGroups[i] = UserGroupsBean.getGroupName(
                folder.getGroupID());
        }

        /*** generate the arrays used to select these folders */
        mMultiCheckbox = new MultiCheckbox("bulk", mFolderIDs);

        /*** determine if they have write on plugin */
        mWriteOnPlugin = PermissionChecker.hasWriteOnPlugin(new FolderID(
            getFilePathFilter()).getByIDQuery().selectSummaryView());
    }

    /** 
     * Strips the path of the current folder from the beginning of the
     * parent path, so that the path relative to the current folder is shown.
     * @param parentPath full path of the parent folder
     * @param currentPathID id of the folder currently shown
     */
    public static String generateFlatViewPath(String parentPath, 
        String currentPathID) throws EllebexException {
        // Example: with the current folder at "/a/b" and a parent path of "/a/b/c", the result is
        // "/c". A parent path of "/x/y" is returned unchanged.
        String currentFolderPath = FoldersBean.resolveIDToPath(currentPathID);
        // indexOf returning 0 means the parent path begins with the current folder's path.
        if (parentPath.indexOf(currentFolderPath) == 0) {
            return parentPath.substring(currentFolderPath.length());
        }
        return parentPath;
    }

    /**
     * Generate all the security properties for this RA.
     */
    private void generatePermissions() throws EllebexException {
        // These flags describe the user's rights on the folder being browsed, not on each listed
        // folder.
        FolderID id = new FolderID(getFilePathFilter());
        UserFolderPermissions ufp = id.getUserPermissions();
        mWriteOnFolderDisplay = ufp.isWrite();
        mAutoRunOnFolderDisplay = ufp.isAutorun();
        mCheckInCurrentOnFolderDisplay = ufp.isCheckin();

        mWriteOnFolder = PermissionChecker.hasWriteOnFolder(id);

        // When execute covers all hosts, the localized label replaces the listing of individual
        // host sets.
        if (ufp.isExecuteAllHosts()) {
            mExecuteHostSetsOnFolder = ApplicationResources.getMessage(
                MSG_LABEL_UNIVERSALSET);
        } else {
            HostSetIDSet hostsetIDs = ufp.getExecuteHostSets();
            mExecuteHostSetsOnFolder = Util.hostSets2String(hostsetIDs);
        }

        // Same rule as above, applied to the delete-history permission.
        if (ufp.isDeleteHistoryAllHosts()) {
            mDeleteHistoryHostSetsOnFolder = ApplicationResources.
                getMessage(MSG_LABEL_UNIVERSALSET);
        } else {
            HostSetIDSet hostsetIDs = ufp.getDeleteHistoryHostSets();
            mDeleteHistoryHostSetsOnFolder = Util.hostSets2String(hostsetIDs);
        }
    }

    
    /////////////////////////////////
    // for the securities combobox //
    /////////////////////////////////

    /**
     * Load the mGroupIDs and the mGroupNames of all the groups.
     */
    public void loadUserGroupArrays() throws EllebexException {
        // The combo box pairs these two arrays by index, so both must come from the same group
        // listing.
        mGroupIDs = UserGroupsBean.getUserGroupIDs();
        mGroupNames = UserGroupsBean.getUserGroupNames();
    }

    ///////////////////////////////////////
    // for the bread crumb display arrays//
    ///////////////////////////////////////
    
    /**
     * Load the the arrays for the bread crumb path.
     */
    private void loadBreadCrumbArrays() throws EllebexException {
        // Uses the same current-folder ID as the permission and plugin checks.
        FolderID folderID = new FolderID(getFilePathFilter());
        mPathFolderNames = ChangePathBean.getFolderPathNames(folderID);
        mPathFolderIDs = ChangePathBean.getFolderPathIDs(folderID);
    }

    //////////////////////////////////////
    // for the move folders front panel //
    //////////////////////////////////////

    /**
     * move selected folders to a new parent
     *
     * @param ids - String array of folderIDs
     * @param newParentID - parent we are moving to
     */
    public void move(String[] ids, String newParentID) 
        throws EllebexException {
        // Each string must parse as a FolderID. An empty array gives an empty set, and a null
        // array throws.
        FolderID[] folderIDs = new FolderID[ids.length];
        for (int i = 0; i < ids.length; i++) {
            folderIDs[i] = new FolderID(ids[i]);
        }
        // All selected folders are moved to the new parent in a single query on the ID set.
        FolderIDSet idSet = new FolderIDSet(Arrays.asList(folderIDs));
        idSet.getByIDsQuery().move(new FolderID(newParentID), null);
    }


    //////////////////////////////
    // inherited query methods //
    //////////////////////////////

    /**
     * Applies user selections
     * for find operation.
     */
    protected void loadAdditionalFindFilters(MultiObjectQuery query)
        throws EllebexException {

        // The query must be a MultiFolderQuery, as built in generateList; any other type throws
        // ClassCastException.
        MultiFolderQuery mfq = (MultiFolderQuery) query;

        /*** filter by parent folder name? */
        if (!mFindParentName.equals("")) {
            /*** plug folder filter into path filter. */
            FullPathFilter pathFilter = mfq.getPathFilter();
            // An existing path filter is reused, so settings already on it, such as a search root,
            // are kept.
            if (pathFilter == null) {
                pathFilter = new FullPathFilter();
            }
            // The name is wrapped as "*name*", so it matches anywhere in the path. Example: "web"
            // matches "/apps/webservers".
            pathFilter.setPathFilter(GlobPattern.create("*" +
                mFindParentName + "*"));
            mfq.setPathFilter(pathFilter);
        }

        /*** filter by which group owns the folders? */
        if (!mFindOwnerUserGroup.equals("---")) {
            mfq.setGroupIDFilter(new GroupID(mFindOwnerUserGroup));
        }

    }

    /**
     * Applies user selections
     * for browse operation.
     */
    protected void loadAdditionalFilters(MultiObjectQuery query)
        throws EllebexException {

        // Same cast requirement as in loadAdditionalFindFilters.
        MultiFolderQuery mfq = (MultiFolderQuery) query;

        /*** root filter */
        FolderID folderID = new FolderID(getFilePathFilter());

        /*** flat view? true search recoursively, otherwise only at top path */
        boolean isRecursive = getFlatView();
        // An existing path filter is reused, so a find pattern already set on it is not lost.
        FullPathFilter pathFilter = mfq.getPathFilter();
        if (pathFilter == null) {
            pathFilter = new FullPathFilter();
        }
        // In flat view the whole subtree under the current folder is searched; otherwise only its
        // immediate children are.
        pathFilter.setSearchRoot(folderID);
        pathFilter.setRecursiveMode(isRecursive);
        mfq.setPathFilter(pathFilter);
    }

    /** 
     * Sort order for the given sort name.
     */
    protected ObjectOrder getSortOrderByName(String sortName) {
        // An unknown sort name is resolved by the inherited lookup using FolderOrder.FACTORY.
        return getSortOrderByName(FolderOrder.FACTORY, sortName);
    }

    /**
     * Default sort order by name asc.
     */
    public ObjectOrder getDefaultSortOrder() {
        return DEFAULT_SORT_ORDER;
    }

    /**
     * Folders cannot be hidden.
     */
    public boolean getCanBeHidden() {
        // Always false, so the list offers no hide option for folders.
        return false;
    }

}
