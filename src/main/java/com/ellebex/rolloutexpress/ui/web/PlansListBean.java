package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.event.NotificationRPCInterface;
import com.ellebex.rolloutexpress.event.query.bean.RunningPlanBean;
import com.ellebex.rolloutexpress.persist.Visibility;
import com.ellebex.rolloutexpress.persist.query.MultiObjectQuery;
import com.ellebex.rolloutexpress.persist.query.ObjectOrder;
import com.ellebex.rolloutexpress.persist.query.VersionRange;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryID;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryIDSet;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryUpdateContext;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FullPathFilter;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetIDSet;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanID;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanIDSet;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanOrder;
import com.ellebex.rolloutexpress.systemmodel.plandb.MultiExecutionPlanQuery;
import com.ellebex.rolloutexpress.systemmodel.plandb.SummaryExecutionPlan;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserFolderPermissions;
import com.ellebex.rolloutexpress.ui.web.folders.FoldersListBean;
import com.ellebex.util.regex.GlobPattern;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Vector;

//
// Classname:	PlansListBean
//
// Description: server / client side bean that services and backs the
//				/plans.jsp page
//

public class PlansListBean extends ServletListBean
{
	/**
	 * message key:  label.universalhostset
	 */
	private static final String MSG_LABEL_UNIVERSALSET = "label.universalhostset";


	//
	//  Define the default sort order
	//
	private static final ExecutionPlanOrder DEFAULT_SORT_ORDER = ExecutionPlanOrder.BY_ACTIVE_DESC;


	//
	//  reference to dispatcher
	//
	private final NotificationRPCInterface mNotificationMgr;

	//
	// Field declarations and access methods for the matrix of plans
	// The array of parent names has also been added.
	//
    private String[] mParentFolderNames = new String[0];
	private String[] mPlanNames = new String[0];
	private String[] mPlanDescriptions = new String[0];
	private String[] mPlanVersions = new String[0];
	private String[] mPlanIDs = new String[0];
    private boolean[] mPlanIsRunnings = new boolean[0];
	private boolean[] mIsHidden = new boolean[0];
	
	//
	// MultiCheckBox object for jsp pages
	//
	private MultiCheckbox mMultiCheckbox = new MultiCheckbox("bulk", new String[0]);			

	//
	// new fields for plans list page
	//
	private String mMode = "";

	//
	// new fields for search plans list page
	//	
	private String mFindParentName = "";
	private String mFindVersionNumber = "";	

	//
	// new fields for permissions matrix exposure to client
	//
	private boolean mPermWriteOnFolder	= false;
	private boolean mAutoRunOnFolder	= false;
	private boolean mCheckInCurrentOnFolder	= false;
	private String  mExecuteHostSetsOnFolder = "";
	private String  mDeleteHistoryHostSetsOnFolder = "";

	//Breadcrumb folder path attributes - used for move in hover menus
    private String[] mPathFolderNames = new String[0];
    private String[] mPathFolderIDs = new String[0];

	//
	//  used to prevent writes to secured folder
	//
	private boolean mWriteOnPlugin = true;
	private boolean mWriteOnFolder = true;

    /**
     * Creates a new empty plans list
     * @param notificationMgr reference to dispatcher to get
     * which plans are currently running
     */
	public PlansListBean(NotificationRPCInterface notificationMgr) {

		//
		//  set reference to dispatcher
		//
		mNotificationMgr = notificationMgr;
	}

	/**
	 * Gets an array of parent names of the Plans in the current list.
	 *
	 * @return List of parent names.
	 */  
    public String[] getParentFolderNames() {
		return mParentFolderNames;
	}

	/**
	 * Gets an array of names of the Plans in the current list.
	 *
	 * @return List of names of the available Plans
	 */  
	public String[] getPlanNames() {
		return mPlanNames;			
	}

	/**
	 * Gets an array of versions of the Plans in the current list.
	 *
	 * @return List of versionstheavailable Plans
	 */  
	public String[] getPlanVersions() {
		return mPlanVersions;			
	}
	
	
	/**
	 * Gets an array of descriptionsthe Plans in the current list.
	 *
	 * @return List of descriptions of the available Plans
	 */  
	public String[] getPlanDescriptions() {
		return mPlanDescriptions;			
	}
	
	/**
	 * Gets a matrix of available Plan.ids in the current list.
	 *
	 * @return a matrix of available Plan.ids in the current list.
	 */  
	public String[] getPlanIDs() {
		return mPlanIDs;			
	}	

	/**
	 * Returns an array of  booleans indicating wether the plans
	 * in the current list are running
	 * @return boolean array - true one or more running instances
	 * of a plan, false, no running instances
	 */
	public boolean[] getPlanIsRunnings(){
		return mPlanIsRunnings;
	}

    /**
	 * Returns an array of booleans indicating whether the plans
	 * in the current list are hidden from the Web Console
	 * user or not.
	 * @return boolean array - true if the plan is hidden,
	 * false otherwise
	 */
	public boolean[] getIsHidden() {
		return mIsHidden;
	}


	/**
	 * Gets a MultiCheckbox object for jsp pages.
	 *
	 * @return MultiCheckbox object
	 */ 	
	public MultiCheckbox getMultiCheckbox() {
		return mMultiCheckbox;			
	}

	/**
	 * Gets mode info for jsp pages.
	 *
	 * @return mode
	 */ 
	public String getMode() {
		return mMode;			
	}

	/**
	 * Sets mode info for jsp pages.
	 *
	 */ 
	public void setMode(String mode2Set) {
		mMode = mode2Set;			
	}


	/**
	 * Get the the name of the parents.
	 *
	 */ 
	public String getFindParentName() {
		return mFindParentName;			
	}

	/**
	 * Get the the name of the version number.
	 *
	 */ 
	public String getFindVersionNumber() {
		return mFindVersionNumber;			
	}

	/**
	 * Set the the name of the parents.
	 *
	 */ 
	public void setFindParentName(String toSetParentName) {
		mFindParentName = toSetParentName;			
	}

	/**
	 * Set the the name of the version number.
	 *
	 */ 
	public void setFindVersionNumber(String toSetVersionNumber) {
		mFindVersionNumber = toSetVersionNumber;			
	}

	//
	// new accessors for permission matrix exposure - jsp
	//
	public boolean getUserHasWriteOnFolder()	{
		return mPermWriteOnFolder;
	}	
	public boolean getAutoRunOnFolder()	{
		return mAutoRunOnFolder;
	}	
	public boolean getCheckInCurrentOnFolder()	{
		return mCheckInCurrentOnFolder;
	}			
	public String getExecuteHostSetsOnFolder()	{
		return mExecuteHostSetsOnFolder;
	}	
	public String getDeleteHistoryHostSetsOnFolder()	{
		return mDeleteHistoryHostSetsOnFolder;
	}

	//
	// new accessors for breadcrumb folder paths - used when finding 
	// existing paths to move to.
	//
	public String[] getPathFolderNames()	{
		return mPathFolderNames;
	}	
	public String[] getPathFolderIDs()	{
		return mPathFolderIDs;
	}

	//
	// new accessor for plugin write permission - used to prevent writes.
	//
	public boolean getWriteOnPlugin() {
		return mWriteOnPlugin;
	}

	public boolean getWriteOnFolder() {
		return mWriteOnFolder;
	}


    /**
     * Generates this list of plans.
     */
	public void generateList() throws EllebexException {

		//
		//  construct the query for plans
		//
		MultiExecutionPlanQuery query =
			MultiExecutionPlanQuery.all();
		
		query.setCategoryFilter( getCategoryFilter() );

		//
		//  prep from base class
		//
		prepQuery( query, getSortOrderByName( getSortName() ) );							


		//
		//  generate parallel arrays
		//
		generateOutputArrays( query.selectSummaryView() );

        // generate permissions.
		generatePermissions();

		//
		//  generate arrays for bread crumb path
		//
		loadBreadCrumbArrays();
    }
	
	/**
	 * Actually generates the arrays for the output variables.  all prep should be completed at this point
	 *
	 * @param selected the selected plans from the persistence layer
	 */
    private void generateOutputArrays(SummaryExecutionPlan[] selected)
		throws EllebexException {

		int numPlans = selected.length;
		mParentFolderNames = new String[numPlans];
		mPlanNames = new String[numPlans];
		mPlanDescriptions = new String[numPlans];
		mPlanVersions = new String[numPlans];
		mPlanIDs = new String[numPlans];
        mIsHidden = new boolean[numPlans];

		for (int i = 0; i < numPlans; i++) {

		    mPlanIDs[i] = selected[i].getObjectID().toString();

			mParentFolderNames[i] =
				FoldersListBean.generateFlatViewPath(
					selected[i].getPath().getByIDQuery().selectSummaryView().getFullPathString(),
					getFilePathFilter());

			mPlanNames[i] = selected[i].getName();

			//
			//  put the version number in their
			//
			mPlanVersions[i] = selected[i].getVersionNumber().getAsString();

			mPlanDescriptions[i] = selected[i].getDescription();

            mIsHidden[i] = selected[i].getVisibility().equals(Visibility.HIDDEN);
		}
		
		//
		//  determine which plans are running
		//
		Vector runningPlans =
			mNotificationMgr.queryRunningPlans( Integer.MAX_VALUE );

		//
		//  put the running plans into a set
		//
		HashSet hRunningPlans = new HashSet();
		for ( int i = 0; i < runningPlans.size(); i++ ){
			RunningPlanBean rpb = (RunningPlanBean)(runningPlans.get(i));
			hRunningPlans.add( rpb.getExecutionPlanID().toString() );
		}

		//
		//  determine which planIDs are running
		//
		mPlanIsRunnings = new boolean[numPlans];
		for ( int i = 0; i < numPlans; i++ ){

			if ( hRunningPlans.contains(mPlanIDs[i]) ){
				//
				//  the plan is running
				//
				mPlanIsRunnings[i] = true;

			} else {

				//
				//  the plan is not running
				//
				mPlanIsRunnings[i] = false;
			}//end if..else
		}//end for
		
		//
		//  create the Multicheckbox from the ids array
		//
		mMultiCheckbox =
			new MultiCheckbox(
				"bulk",
				mPlanIDs );
				
		//
		//  verify the folder is writable
		//
		FolderID folderID = new FolderID( getFilePathFilter() );
		mWriteOnFolder = PermissionChecker.hasWriteOnFolder( folderID );
		//
		//  verify the plugin is writable
		//
		mWriteOnPlugin = PermissionChecker.hasWriteOnPlugin( folderID.getByIDQuery().selectSummaryView() );
    }
	
	/**
	 * Loads the permissions that are exposed to the jsp pages for the
	 * current folder
	 */
	private void generatePermissions() throws EllebexException {
	
		// Get FolderID from getFilePathFilter() string
		//
		FolderID id = new FolderID( getFilePathFilter() );
		
		// Get permissions for the current folder
		//
		UserFolderPermissions ufp = id.getUserPermissions();

		//
		// Store the permission flags
		//
		mPermWriteOnFolder = ufp.isWrite(); 
		mAutoRunOnFolder = ufp.isAutorun();
		mCheckInCurrentOnFolder = ufp.isCheckin();

		// Generate strings for getExecuteHostSets, getDeleteHostSets
		// Begin with Execute Hosts
		//
		if ( ufp.isExecuteAllHosts() )
		{
			mExecuteHostSetsOnFolder = 
				ApplicationResources.getMessage( MSG_LABEL_UNIVERSALSET );
		}
		else
		{		
	        HostSetIDSet hostsetIDs = ufp.getExecuteHostSets();
            
            mExecuteHostSetsOnFolder = Util.hostSets2String( hostsetIDs );
            
		}

		// Generate strings for DeleteHostSets
		//
		if ( ufp.isDeleteHistoryAllHosts() )
		{
			mDeleteHistoryHostSetsOnFolder = 
				ApplicationResources.getMessage( MSG_LABEL_UNIVERSALSET );
		}
		else
		{		
	        HostSetIDSet hostsetIDs = ufp.getDeleteHistoryHostSets();
            
            mDeleteHistoryHostSetsOnFolder = Util.hostSets2String( hostsetIDs );
            
		}


	}


	/**
     * Loads the breadcrumb path arrays - used for move operations
     */

	private void loadBreadCrumbArrays() throws EllebexException {

		//
        //  build the folder id from the current path
        //
		FolderID folderID = new FolderID( getFilePathFilter() );

		// Generate JSP exposed arrays
		//
		mPathFolderNames = ChangePathBean.getFolderPathNames( folderID );
		mPathFolderIDs = ChangePathBean.getFolderPathIDs( folderID );

	}

    /**
	 * Sets the category ids of the specified plan IDs based.  Based on the current
	 * set of category IDs but can replace them for a whole plan.
	 *
	 * @param toUpdateIDs the plan IDs to update.
	 * @param toSetCatIDs the category IDs to set.
	 * @param replaceExisting flag that indicates whether to replace 
	 * existing CategoryIDs
	 * @param allVersions flag that indicates whether to update all versions
	 * @throws EllebexException when error occurs
	 */ 
	public void updateCategories(	final String[] toUpdateIDs,
									final String[] toSetCatIDs,
									final boolean replaceExisting,
									final boolean allVersions)
	throws EllebexException
	{
		//
		//  convert to plan ids
		//
		int numPlans = toUpdateIDs.length;
		ExecutionPlanID[] toUpdatePlanIDs = new ExecutionPlanID[numPlans];
		for ( int i = 0; i < numPlans; i++ ){
			
			toUpdatePlanIDs[i] = new ExecutionPlanID(toUpdateIDs[i]);							
		}

		//
		//  convert to cids
		//
		int numCatIDS = toSetCatIDs.length;
		CategoryID[] toSetCategoryIDs = new CategoryID[numCatIDS];
		for ( int i = 0; i < numCatIDS; i++ ){
			
			toSetCategoryIDs[i] = new CategoryID(toSetCatIDs[i]);							
		}
		CategoryIDSet catIDSet =
			new CategoryIDSet(Arrays.asList(toSetCategoryIDs));

		//
		//  create the context
		//
		CategoryUpdateContext ctx =
			new CategoryUpdateContext(catIDSet);
		ctx.setReplaceExisting(replaceExisting);
		ctx.setAllVersions(allVersions);

		//
		//  build the plan id sets
		//
		ExecutionPlanIDSet idSet =
			new ExecutionPlanIDSet(Arrays.asList(toUpdatePlanIDs));

		//
		//  make the call
		//
		idSet
			.getByIDsQuery()
			.updateCategories(ctx);
	}
	
	
	/**
     * Move each of the plans in this action to the folder
     *
     * @param toUpdateIDs the plan IDs to move
     * @param movePath the full path to the folder where the
     * plans are going to be moved to
     * @throws EllebexException if an error occurs
     */
	public void move(final String[] toUpdateIDs,
					 final String movePath)
    throws EllebexException
    {

		//
		//  convert all the ids to plan ids
		//
		ExecutionPlanID[] planIDs =
			new ExecutionPlanID[toUpdateIDs.length];		
		for ( int i = 0; i < toUpdateIDs.length; i++ ){
			
			planIDs[i] = new ExecutionPlanID(toUpdateIDs[i]);							
		}

		//
		//  build the plan id sets
		//
		ExecutionPlanIDSet idSet =
			new ExecutionPlanIDSet(Arrays.asList(planIDs));

		//
		//  make the call
		//
		idSet
			.getByIDsQuery()
			.move(new FolderID(movePath));

    }


	//
	//  protected abstract methods
	//
    protected ObjectOrder getSortOrderByName(String sortName)
    {
		return getSortOrderByName(
			ExecutionPlanOrder.FACTORY,
			sortName);
	}

	public ObjectOrder getDefaultSortOrder() {
		return DEFAULT_SORT_ORDER;
	}
	
	public boolean getCanBeHidden() {
		return true;
	}
	
	protected void loadAdditionalFindFilters(MultiObjectQuery query)
		throws EllebexException
	{
		MultiExecutionPlanQuery mpq = (MultiExecutionPlanQuery) query;
		
		if (! mFindParentName.equals("")){
			
			FullPathFilter pathFilter = mpq.getFullPathFilter();
			
			if (pathFilter == null) {
				pathFilter = new FullPathFilter();
			}
			
			//
			// wrap the name in wildcards
			//
			pathFilter.setPathFilter(GlobPattern.create("*" + mFindParentName + "*"));
			mpq.setFullPathFilter(pathFilter);
		}
		
		if (!(mFindVersionNumber.equals("")))
		{
			
			VersionRange range =
				constructVersionRangeForFilter(mFindVersionNumber);
			mpq.setVersionFilter(range);
		}
	}

	protected void loadAdditionalFilters(MultiObjectQuery query)
		throws EllebexException
	{
		MultiExecutionPlanQuery mpq = (MultiExecutionPlanQuery) query;
		
		//
		//  create the fullpathfilter for the path
		//
		FolderID folderID = new FolderID( getFilePathFilter() );
		
		boolean isRecursive = getFlatView();
		
		// Get existing pathFilter and modify it
		//
		FullPathFilter pathFilter = mpq.getFullPathFilter();
		if (pathFilter == null) pathFilter = new FullPathFilter();
		
		//
		// setSearchRoot to folderID
		//
		pathFilter.setSearchRoot( folderID );
		
		//
		// setRecursiveMode to current flatView
		//
		pathFilter.setRecursiveMode( isRecursive );
		
		//
		// apply the modified filter
		//
		mpq.setFullPathFilter( pathFilter );
	}

}
