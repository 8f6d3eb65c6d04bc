/*
 * Builds the data behind the component list page and the component pickers. Each generateList
 * variant starts from a query over all components and may narrow it. finishGenerateList then adds
 * the category filter, prepares the query with the current sort, and flattens the summary rows
 * into parallel per-row string arrays. It also records the permission flags for the folder named
 * by the file path filter. The protected hooks loadAdditionalFindFilters and loadAdditionalFilters
 * narrow a query by the find fields and by the search folder. loadComponentsForImportPopup instead
 * collapses rows that share a full name into one row with per-row version and ID lists, and
 * changeVersion later edits those rows by index.
 */
package com.ellebex.rolloutexpress.ui.web.compx;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.persist.Visibility;
import com.ellebex.rolloutexpress.persist.query.MultiObjectQuery;
import com.ellebex.rolloutexpress.persist.query.ObjectOrder;
import com.ellebex.rolloutexpress.persist.query.VersionRange;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryID;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryIDSet;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryUpdateContext;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentIDSet;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentOrder;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Modifier;
import com.ellebex.rolloutexpress.systemmodel.componentdb.MultiComponentQuery;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SummaryComponent;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FullPathFilter;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetIDSet;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserFolderPermissions;
import com.ellebex.rolloutexpress.ui.web.ApplicationResources;
import com.ellebex.rolloutexpress.ui.web.ChangePathBean;
import com.ellebex.rolloutexpress.ui.web.MultiCheckbox;
import com.ellebex.rolloutexpress.ui.web.PermissionChecker;
import com.ellebex.rolloutexpress.ui.web.ServletListBean;
import com.ellebex.rolloutexpress.ui.web.Util;
import com.ellebex.rolloutexpress.ui.web.compx.types.ComponentTypesListBean;
import com.ellebex.rolloutexpress.ui.web.folders.FoldersListBean;
import com.ellebex.util.regex.GlobPattern;

import java.util.Arrays;
import java.util.Vector;

/**
 * Model component for components list page.
 *
 * The component is denormalized for the display, so that properties
 * are wrappers directly around primitives.
 */
public class ComponentsBean extends ServletListBean {
    
    /**
     * Message key for the label shown in place of a host set list when a folder permission covers
     * all hosts.
     */
    private static final String MSG_LABEL_UNIVERSALSET =
        "label.universalhostset";
    
    /**
     * Returned by getDefaultSortOrder; it sorts rows by name, ascending.
     */
    private static final ComponentOrder DEFAULT_SORT_ORDER =
        ComponentOrder.BY_NAME_ASC;
    
    //parallel arrays, one entry per listed component
    private String[] mComponentIDs = new String[0];
    private String[] mParentFolderNames = new String[0];
    private String[] mComponentNames = new String[0];
    private String[] mComponentTypes = new String[0];
        
    /**
     * Filled at the same index as the arrays above by generateOutputArrays; the hidden flag is
     * true only when the row's visibility equals HIDDEN.
     */
    private String[] mComponentVersions = new String[0];
    private String[] mComponentLabels = new String[0];
    private String[] mComponentDescs = new String[0];
    private boolean[] mIsHidden = new boolean[0];
    
    /**
     * Starts empty and is rebuilt over mComponentIDs after every finishGenerateList, so its
     * checkbox values are the IDs of the listed rows in row order.
     */
    private MultiCheckbox mMultiCheckbox =
        new MultiCheckbox("bulk", new String[0]);

    /**
     * Used only while mIsNameFixed is true, where it becomes the search root in
     * loadAdditionalFilters; clearFindFilters resets it to null.
     */
    private String mFindFolderID = null;
    /**
     * An empty find string means that filter is skipped in loadAdditionalFindFilters.
     */
    private String mFindParentName = "";
    private String mFindComponentType = "";
    private String mFindVersion = "";
    private String mFindLabel = "";

    /**
     * Breadcrumb names and IDs for the current folder; only generateList fills them, so the picker
     * variants leave the previous or empty values.
     */
    private String[] mPathFolderNames = new String[0];
    private String[] mPathFolderIDs = new String[0];

    /**
     * Default to true and are replaced by PermissionChecker results at the end of
     * finishGenerateList.
     */
    private boolean mWriteOnPlugin = true;
    private boolean mWriteOnFolder = true;
    private boolean mCheckinCurrentOnFolder = true;

    private String mMode = "";
    /**
     * Chooses the type filter in loadAdditionalFindFilters: 0, 2 and 3 add a filter, while 1 (the
     * default) adds none and clears the find type.
     */
    private int mFamily = 1;
    private boolean mIsTypeFixed = false;
    private String mSlot = null;
    private String mComponentID = null;
    private boolean mIsNameFixed = false;

    /**
     * One inner array per displayed row, built only by loadComponentsForImportPopup; until then
     * they are null, and getAllIDs or getAllVersions throw NullPointerException.
     */
    private String[][] mAllCompVersions = (String[][]) null;
    private String[][] mAllCompIDs = (String[][]) null;
    private SummaryComponent[] mComponents = null;
    private ComponentTypesListBean mComponentTypesListBean = null;

    /**
     * Set from the user's folder permissions in generatePermissions; kept apart from
     * mWriteOnFolder and mCheckinCurrentOnFolder, which come from PermissionChecker.
     */
    private boolean mPermWriteOnFolder = false;
    private boolean mAutoRunOnFolder = false;
    private boolean mCheckInCurrentOnFolder = false;
    private String mExecuteHostSetsOnFolder = "";
    private String mDeleteHistoryHostSetsOnFolder = "";


    public String[] getComponentIDs() {
        return mComponentIDs;
    }

    public String[] getParentFolderNames() {
        return mParentFolderNames;
    }
    
    public String[] getComponentNames() {
        return mComponentNames;
    }

    public String[] getComponentTypes() {
        return mComponentTypes;
    }
    
    public String[] getVersions() {
        return mComponentVersions;
    }

    public String[] getLabels() {
        return mComponentLabels;
    }

    public String[] getDescriptions() {
        return mComponentDescs;
    }

    public boolean[] getIsHidden() {
        return mIsHidden;
    }

    /**
     * index is a row index into the import popup arrays; a value outside 0 to row count minus one
     * throws ArrayIndexOutOfBoundsException.
     */
    public String[] getAllIDs(int index) {
        return mAllCompIDs[index];
    }

    public String[] getAllVersions(int index) {
        return mAllCompVersions[index];
    }

    public String getFindParentName() {
        return mFindParentName;
    }

    public String getFindComponentType() {
        return mFindComponentType;
    }

    public String getFindLabel() {
        return mFindLabel;
    }

    public String getFindVersion() {
        return mFindVersion;
    }
    
    public String getMode() {
        return mMode;
    }

    public void setFindParentName(String parentName) {
        mFindParentName = parentName;
    }

    public void setFindComponentType(String findCompType) {
        mFindComponentType = findCompType;
    }

    public void setFindLabel(String findLabel) {
        mFindLabel = findLabel;
    }

    public void setFindVersion(String findVersion) {
        mFindVersion = findVersion;
    }

    public String[] getPathFolderNames() {
        return mPathFolderNames;
    }

    public String[] getPathFolderIDs() {
        return mPathFolderIDs;
    }

    public boolean getWriteOnPlugin() {
        return mWriteOnPlugin;
    }

    public boolean getWriteOnFolder() {
        return mWriteOnFolder;
    }

    public boolean getCheckinCurrentOnFolder() {
        return mCheckinCurrentOnFolder;
    }

    public int getFamily() {
        return mFamily;
    }

    public void setFamily(int inFamily) {
        mFamily = inFamily;
    }

    public boolean getIsTypeFixed() {
        return mIsTypeFixed;
    }

    public void setIsTypeFixed(boolean inIsFixed) {
        mIsTypeFixed = inIsFixed;
    }

    public String getSlot() {
        return mSlot;
    }

    public void setSlot(String inSlot) {
        mSlot = inSlot;
    }

    public String getComponentID() {
        return mComponentID;
    }

    public void setComponentID(String inContainerID) {
        mComponentID = inContainerID;
    }

    public String getFindFolderID() {
        return mFindFolderID;
    }

    public void setFindFolderID(String inFindFolderID) {
        mFindFolderID = inFindFolderID;
    }
    
    public boolean getIsNameFixed() {
        return mIsNameFixed;
    }
    
    public void setIsNameFixed(boolean inIsFixed) {
        mIsNameFixed = inIsFixed;
    }

    public void setMode(String mode) {
        mMode = mode;
    }

    public MultiCheckbox getMultiCheckbox() {
        return mMultiCheckbox;
    }

    public ComponentTypesListBean getComponentTypesListBean() {
        return mComponentTypesListBean;
    }
    
    public boolean getUserHasWriteOnFolder() {
        return mPermWriteOnFolder;
    }

    public boolean getAutoRunOnFolder() {
        return mAutoRunOnFolder;
    }

    public boolean getCheckInCurrentOnFolder() {
        return mCheckInCurrentOnFolder;
    }

    public String getExecuteHostSetsOnFolder() {
        return mExecuteHostSetsOnFolder;
    }

    public String getDeleteHistoryHostSetsOnFolder() {
        return mDeleteHistoryHostSetsOnFolder;
    }

    /**
     * The only variant that also loads the breadcrumb arrays.
     */
    public void generateList() throws EllebexException {
        MultiComponentQuery mcq = MultiComponentQuery.all();

        finishGenerateList(mcq);
        loadBreadCrumbArrays();
    }

    public void generateListForPicker() throws EllebexException {
        MultiComponentQuery mcq = MultiComponentQuery.all();
        // Drops components carrying the ABSTRACT modifier, so they cannot be picked.
        mcq.setNotModifierFilter(Modifier.ABSTRACT);

        finishGenerateList(mcq);
    }

    /**
     * Builds the same query as generateList but without breadcrumbs; any fixing by name comes from
     * mIsNameFixed in loadAdditionalFilters.
     */
    public void generateListForPickerByName() throws EllebexException {
        MultiComponentQuery mcq = MultiComponentQuery.all();

        finishGenerateList(mcq);
    }

    public void generateListForPickerForServices() throws EllebexException {
        MultiComponentQuery mcq = MultiComponentQuery.all();
        // Keeps only components that are instances of the system service component type.
        mcq.setInstanceOfTypeFilter(ComponentTypesListBean.SYSTEM_SERVICE_COMPONENT_TYPE);

        finishGenerateList(mcq);
    }

    /**
     * Order matters: generateOutputArrays must run before the MultiCheckbox is built, because the
     * checkbox reads the freshly filled mComponentIDs.
     */
    private void finishGenerateList(MultiComponentQuery mcq)
        throws EllebexException {
        mcq.setCategoryFilter(getCategoryFilter());
        prepQuery(mcq, getSortOrderByName(getSortName()));
        generateOutputArrays(mcq.selectSummaryView());
        generatePermissions();
        mMultiCheckbox = new MultiCheckbox("bulk", mComponentIDs);
        mComponentTypesListBean = new ComponentTypesListBean();
        mComponentTypesListBean.loadComponentTypesWithGroups();

        // Permissions are checked on the folder of the file path filter being listed, not on each
        // row's own folder.
        FolderID folderID = new FolderID(getFilePathFilter());
        mWriteOnPlugin = PermissionChecker.hasWriteOnPlugin(folderID.getByIDQuery().selectSummaryView());
        mWriteOnFolder = PermissionChecker.hasWriteOnFolder(folderID);
        mCheckinCurrentOnFolder = PermissionChecker.hasCheckinCurrentOnFolder(folderID);
    }

    /**
     * generate permissions for current path filter
     */
    private void generatePermissions() throws EllebexException {
        // get the permissions for the current folder
        FolderID id = new FolderID (getFilePathFilter());
        // Host set names are derived from the same permissions object, so both strings reflect
        // this one folder.
        UserFolderPermissions ufp = id.getUserPermissions();

        mPermWriteOnFolder = ufp.isWrite();
        mAutoRunOnFolder = ufp.isAutorun();
        mCheckInCurrentOnFolder = ufp.isCheckin();

        // When execute covers all hosts, the localized universal label replaces the host set list;
        // the delete-history branch below follows the same rule.
        if (ufp.isExecuteAllHosts())
        {
            mExecuteHostSetsOnFolder = ApplicationResources.getMessage(MSG_LABEL_UNIVERSALSET);
        }
        else
        {
            // get name for hostset
            HostSetIDSet hostsetIDs = ufp.getExecuteHostSets();
            mExecuteHostSetsOnFolder = Util.hostSets2String(hostsetIDs);
        }

        if (ufp.isDeleteHistoryAllHosts())
        {
            mDeleteHistoryHostSetsOnFolder = ApplicationResources.getMessage(MSG_LABEL_UNIVERSALSET);
        }
        else
        {
            // get names for hostsets
            HostSetIDSet hostsetIDs = ufp.getDeleteHistoryHostSets();
            mDeleteHistoryHostSetsOnFolder = Util.hostSets2String(hostsetIDs);
        }
    }

    private void loadBreadCrumbArrays() throws EllebexException {
        FolderID folderID = new FolderID(getFilePathFilter());

        mPathFolderNames = ChangePathBean.getFolderPathNames(folderID);
        mPathFolderIDs = ChangePathBean.getFolderPathIDs(folderID);
    }

    /**
     * Rows are grouped by comparing each full name only with the previous row's, so rows sharing a
     * name must arrive next to each other under the chosen sort; otherwise the name shows up as
     * two rows.
     */
    public void loadComponentsForImportPopup() throws EllebexException {
        MultiComponentQuery mcq = MultiComponentQuery.all();
        mcq.setCategoryFilter(getCategoryFilter());
        prepQuery(mcq, getSortOrderByName(getSortName()));

        // fetch the result set and separate it into arrays
        SummaryComponent[] all = mcq.selectSummaryView();

        String currentName = "";
        Vector mainPile = new Vector();
        Vector versionsPile = new Vector();

        // -1 means uninitialized
        int startIndex = -1;

        // The loop runs one step past the end so the last group is flushed; the short-circuit
        // check means all[i] is never read when i equals all.length. Names A, A, B: i=0 starts A
        // at 0, i=2 flushes rows 0 to 1 and starts B, and i=3 flushes row 2. With no rows,
        // startIndex stays -1 and nothing is added.
        for(int i = 0; i <= all.length; i++) {
            // check to see if we're at the end or if the name is different
            if( (i == all.length) || !all[i].getFullName().equals(currentName)) {
                // look back to the last time the name was the same, and grab them
                if(startIndex >= 0) {
                    // The group spans startIndex up to but not including i, so it holds at least
                    // one row.
                    SummaryComponent[] versions = new SummaryComponent[i - startIndex];
                    for(int j = startIndex; j < i; j++) {
                        versions[j - startIndex] = all[j];
                    }

                    // add this array of similar summary components
                    versionsPile.add(versions);
                }

                // start grabbing pieces again
                if(i < all.length) {
                    currentName = all[i].getFullName();
                    // mainPile takes the first row of each group, so mainPile and versionsPile
                    // grow in step and share indexes.
                    mainPile.add(all[i]);
                    startIndex = i;
                }
            }
        }

        // split the results over the two result arrays
        generateOutputArrays((SummaryComponent[]) mainPile.toArray(new SummaryComponent[0]));
        // Must run after generateOutputArrays, which sets mComponentNames and so the row count
        // used here.
        loadAllComponentVersions(versionsPile);
    }
    
    /**
     * Replaces every per-row array with new arrays sized to comps, so getters always return arrays
     * of equal length.
     */
    private void generateOutputArrays(SummaryComponent[] comps) throws EllebexException  {
        mComponents = comps;
        
        int numComponents = comps.length;

        mComponentIDs = new String[numComponents];
        mParentFolderNames = new String[numComponents];
        mComponentNames = new String[numComponents];
        mComponentTypes = new String[numComponents];
        
        mComponentVersions = new String[numComponents];
        mComponentLabels = new String[numComponents];
        mComponentDescs = new String[numComponents];
        mIsHidden = new boolean[numComponents];
        
        for(int i=0; i < numComponents; i++) {
            SummaryComponent sc = mComponents[i];
            ComponentID compID = sc.getID();

            mComponentIDs[i] = compID.toString();
            // Each row runs its own folder query to get the full path, which is then rendered
            // relative to the current file path filter.
            mParentFolderNames[i] =
				FoldersListBean.generateFlatViewPath(sc.getPath().getByIDQuery().selectSummaryView().getFullPathString(),
                                                     getFilePathFilter());
            mComponentNames[i] = sc.getName();
            mComponentTypes[i] = 
                ComponentTypesListBean.normalizeName(sc.getExtendsTypeName());
            mComponentVersions[i] = sc.getVersionNumber().getAsString();
            mComponentLabels[i] = sc.getLabel();
            mComponentDescs[i] = sc.getDescription();
            mIsHidden[i] =
                sc.getVisibility().equals(Visibility.HIDDEN);
        }
    }

    /**
     * Relies on versionsPile index i belonging to display row i; every group holds at least one
     * row, so reading element 0 is always within range.
     */
    private void loadAllComponentVersions(Vector versionsPile) {
        SummaryComponent[] oneVersionPile = (SummaryComponent[]) null;
        int numComponents = mComponentNames.length;

        mAllCompVersions = new String[numComponents][];
        mAllCompIDs = new String[numComponents][];

        for(int i = 0; i < numComponents; i++) {
            oneVersionPile = (SummaryComponent[]) versionsPile.get(i);
            mAllCompVersions[i] = new String[oneVersionPile.length];
            mAllCompIDs[i] = new String[oneVersionPile.length];
            for(int j = 0; j < oneVersionPile.length; j++) {
                mAllCompVersions[i][j] = oneVersionPile[j].getVersionNumber().getAsString();
                mAllCompIDs[i][j] = oneVersionPile[j].getID().toString();
            }
            //initialize roll item ID with the first component versionID
            //and with the version for this component
            mComponentIDs[i] = oneVersionPile[0].getID().toString();
            mComponentDescs[i] = oneVersionPile[0].getDescription();
            mComponentVersions[i] = oneVersionPile[0].getVersionNumber().getAsString();
        }
    }

    /**
     * Sets the row's ID, then loads every version of that component and copies the description of
     * the one whose ID string matches. If none matches, the old description stays; only the ID and
     * description at index change.
     */
    public void changeVersion(int index, String componentID) throws EllebexException {
        //change the component id and then perform a fetch get the
        //description for the component

        mComponentIDs[index] = componentID;

        ComponentID cid = new ComponentID(componentID);
        MultiComponentQuery mcq = cid.getAllVersionsQuery();
        SummaryComponent[] allComponents = mcq.selectSummaryView();

        for (int j = 0; j < allComponents.length; j++) {
            if( allComponents[j].getID().toString().equals(componentID) ){
                //set description
                mComponentDescs[index] = allComponents[j].getDescription();
            }
        }
    }

    /**
     * Converts the string IDs and applies one category update to all the components;
     * replaceExisting and allVersions travel in the update context.
     */
    public void updateCategories(String[] ids, String[] catIDs,
                                 boolean replaceExisting,
                                 boolean allVersions)
        throws EllebexException {

        int numComponents = ids.length;
        ComponentID[] componentIDs = new ComponentID[numComponents];
        for (int i = 0; i < numComponents; i++) {
          componentIDs[i] = new ComponentID(ids[i]);
        }

        int numCatIDS = catIDs.length;
        CategoryID [] categoryIDs = new CategoryID[numCatIDS];
        for(int i = 0; i < numCatIDS; i++) {
            categoryIDs[i] = new CategoryID(catIDs[i]);
        }
        CategoryIDSet catIDSet = new CategoryIDSet(Arrays.asList(categoryIDs));
        CategoryUpdateContext ctx = new CategoryUpdateContext(catIDSet);
        ctx.setReplaceExisting(replaceExisting);
        ctx.setAllVersions(allVersions);

        ComponentIDSet idSet = new ComponentIDSet(Arrays.asList(componentIDs));

        idSet.getByIDsQuery().updateCategories(ctx);
    }
    
    /**
     * Move components specified in <code>ids</code> to the specified
     * <code>movePath</code>
     */
    public void move(String[] ids, String movePath)
        throws EllebexException {
        
        // Each ID string becomes a ComponentID, and the whole set is moved in one call to the
        // folder built from movePath.
        ComponentID[] compIDs = new ComponentID[ids.length];
        for (int i=0; i < ids.length; i++) {
            compIDs[i] = new ComponentID(ids[i]);
        }
        
        ComponentIDSet idSet = new ComponentIDSet(Arrays.asList(compIDs));
        
        idSet.getByIDsQuery().move(new FolderID(movePath));
    }

    /**
     * Reuses any full path filter already on the query, so a search root set elsewhere is kept.
     * Parent name and label are wrapped in asterisks for a contains match: "lib" becomes the glob
     * "*lib*".
     */
    protected void loadAdditionalFindFilters(MultiObjectQuery query)
        throws EllebexException {
        MultiComponentQuery mcq = (MultiComponentQuery)query;

        if(!mFindParentName.equals("")) {
            FullPathFilter pathFilter = mcq.getFullPathFilter();
            if(pathFilter == null)
                pathFilter = new FullPathFilter();

            pathFilter.setPathFilter(GlobPattern.create(
                new StringBuffer().append("*").append(
                    mFindParentName).append("*").toString()));
            mcq.setFullPathFilter(pathFilter);
        }

        if(!mFindVersion.equals("")) {
            VersionRange range =
                ServletListBean.constructVersionRangeForFilter(mFindVersion);
            mcq.setVersionFilter(range);
        }

        if(!mFindLabel.equals("")) {
            mcq.setLabelFilter(
                GlobPattern.create(
                    new StringBuffer().append("*").append(
                        mFindLabel).append("*").toString()));
        }

        // Values other than 0 to 3 add no type filter and leave mFindComponentType as it is.
        switch(mFamily) {
          case 0:
            mcq.setExtendsTypeFilter("$root$");
            break;

          case 1:
            // No type filter applies in this family, so the find type is cleared.
            mFindComponentType = "";
            break;

          case 2:
            mcq.setInstanceOfTypeGroupFilter(mFindComponentType);
            break;

          case 3:
            mcq.setExtendsTypeFilter(mFindComponentType);
            break;

          default:
            break;
        }
    }
    
    /**
     * The search folder and recursion come from the file path filter and the flat view setting. In
     * name-fixed mode they are replaced by an exact name glob, a non-recursive search and the
     * folder in mFindFolderID.
     */
    protected void loadAdditionalFilters(MultiObjectQuery query)
        throws EllebexException {
        MultiComponentQuery mcq = (MultiComponentQuery)query;
        FolderID folderID = new FolderID(getFilePathFilter());
        boolean isRecursive = getFlatView();

        FullPathFilter pathFilter = mcq.getFullPathFilter();
        if (pathFilter == null) {
            pathFilter = new FullPathFilter();
        }

        if (getIsNameFixed()) {
            mcq.setNameFilter(GlobPattern.create(getFindName()));
            isRecursive = false;
            folderID = new FolderID(mFindFolderID);
        }

        pathFilter.setSearchRoot(folderID);
        pathFilter.setRecursiveMode(isRecursive);

        mcq.setFullPathFilter(pathFilter);
    }
    
    /**
     * @see ServletListBean#getDefaultSortOrder()
     */
    public ObjectOrder getDefaultSortOrder() {
        return DEFAULT_SORT_ORDER;
    }
    
    /**
     * @see ServletListBean#getSortOrderByName(String)
     */
    protected ObjectOrder getSortOrderByName(String sortName) {
        // Maps the sort name through the ComponentOrder factory.
        return getSortOrderByName(ComponentOrder.FACTORY, sortName);
    }

    /**
     * Every component in this list can be hidden.
     */
    public boolean getCanBeHidden() {
        return true;
    }

    /**
     * mMode, mFamily, mSlot and mComponentID are left unchanged.
     */
    public void clearFindFilters() {
        mFindFolderID = null;
        setFindName("");
        setFindDescription("");
        mFindParentName = "";
        mFindComponentType = "";
        mFindVersion = "";
        mFindLabel = "";
        mIsTypeFixed = false;
        mIsNameFixed = false;
    }
}
