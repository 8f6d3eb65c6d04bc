/*
 * Backs the web pages that list, edit, save and run difference jobs. It keeps one
 * DifferenceSettings record as string and boolean form fields and translates them to and from the
 * record's integer style, level, scope and timeout codes. Editing runs from loadDiffSettings,
 * which fetches a record and fills the fields, to copyToDifferenceSettingsObject, which writes
 * them back; persistToDB, runDiff and checkpointState/rollbackState build on that pair.
 * generateList separately fills parallel name, description, ID and running-flag arrays for the
 * list page by joining the stored settings with the running diffs reported by mNotInf. The
 * installed-component choices are cached in mComponents, which the source host and host set
 * setters clear to force a reload, and loadGlobalIgnoreSettings has to run before the host or
 * component ignore loaders because both read mGlobalIgnoreSpecs.
 */
package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.difference.DifferenceInterface;
import com.ellebex.rolloutexpress.difference.DifferenceJobID;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceDBInterface;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettings;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettingsID;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettingsIDSet;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettingsOrder;
import com.ellebex.rolloutexpress.difference.differencedb.MultiDifferenceSettingsQuery;
import com.ellebex.rolloutexpress.event.NotificationRPCInterface;
import com.ellebex.rolloutexpress.event.query.bean.InstalledComponentBean;
import com.ellebex.rolloutexpress.event.query.bean.RunningDiffBean;
import com.ellebex.rolloutexpress.executor.target.TargetType;
import com.ellebex.rolloutexpress.persist.query.ObjectOrder;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryID;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryIDSet;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryUpdateContext;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SummaryComponent;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SummaryHost;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstallDBManager;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponent;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponentID;
import com.ellebex.rolloutexpress.systemmodel.installdb.MultiInstalledComponentQuery;
import com.ellebex.rolloutexpress.ui.web.categories.CategoriesBean;
import com.ellebex.rolloutexpress.ui.web.hosts.HostSetsListBean;
import com.ellebex.rolloutexpress.ui.web.hosts.HostsBean;
import com.ellebex.util.ArrayEdit;
import com.ellebex.util.logger.Logger;

import java.util.Arrays;
import java.util.Vector;

/**
 * Sorting and category filtering come from ServletListBean through getSortName, getCategoryFilter
 * and prepQuery; this class only supplies the default order and maps sort names to
 * DifferenceSettingsOrder values.
 */
public class DiffsBean extends ServletListBean
	implements com.ellebex.rolloutexpress.ui.web.ParameterConstants
{
	
    //Placeholder installed component ID used when no valid component is selected
	protected static final String DUMMY_ID = "0";
	
	/** must be nonnull for list utils */
	private static final DifferenceSettingsOrder DEFAULT_SORT_ORDER =
	  DifferenceSettingsOrder.BY_NAME_ASC;
	/**
	 * use cases: detail, list, history
	 */
	protected String mMode = "";
	protected String mIncomingMode = "";
	
	/**
	 * ID of the diff job
	 */
	protected DifferenceJobID mDiffJob = null;
	
	/**
	 * Interface to the difference settings database.
	 */
	protected DifferenceDBInterface mDiffDB = null;
	
	/**
	 * Interface for running diffs.
	 */
	protected DifferenceInterface mDiffInf = null;
	
	/**
	 * Interface for querying running diffs.
	 */
	protected NotificationRPCInterface mNotInf = null;
	
	/**
	 * Used for fetching installed component info for selection
	 */
	protected InstallDBManager mInstallDB = null;
	
	/**
	 * Arrays to hold job names, IDs and the associated boolean telling 
	 * whether they are currently running.
	 */
	protected String[] mJobNames = new String[0];
	/**
	 * generateList replaces mJobNames and these three arrays together, with one slot per loaded
	 * settings record, so index i in each array describes the same job.
	 */
	protected String[] mJobDescriptions = new String[0];
	protected String[] mJobIDs = new String[0];
	/**
	 * Holds the strings "true" or "false" rather than booleans, as produced by Boolean.toString in
	 * generateList.
	 */
	protected String[] mIsRunning = new String[0];
	
	/**
	 * Multi checkbox for bulk updating
	 */
	private MultiCheckbox mMultiCheckbox = new MultiCheckbox("bulk",new String[0]);
	
	/**
	 * The DifferenceSettings object that this web bean is backed by.
	 */
	protected DifferenceSettings mDifferenceSetting       = null;
	
	/**
	 * Old transitory version of the DiffSettings Object.  Used for
	 * rollbacks.
	 */
	protected DifferenceSettings mOldDifferenceSetting    = null;
	
	/**
	 * All of the difference settings loaded for the list.
	 */
	protected DifferenceSettings[] mDifferenceSettingsArray = null;
	
	/**  data formats:   
	 *  mHostSetIDs and mHostSetNames must be Arrays of strings. 
	 *  mInstalledComponentIDs and mComponentNames must be Arrays of strings. 
	 */
	protected String mName           = "";
	protected String mDescription    = "";
	/**
	 * Filled from mCategoryIDSet only by loadDiffSettings; copyToDifferenceSettingsObject does not
	 * write categories back, so category changes go through updateCategories instead.
	 */
	protected String mCatNamesString = "";
	protected CategoryIDSet mCategoryIDSet = null;
	/**
	 * Expected values are "repo2repo", "repo2inst" and "inst2inst"; copyToDifferenceSettingsObject
	 * compares against these exact strings and leaves style, level and scope on the record
	 * untouched for any other value.
	 */
	protected String mStyle          = "repo2repo";
	/**
	 * Level-of-detail fields take "dircontent" or "filecontent"; when copying, anything other than
	 * "filecontent" becomes directory contents.
	 */
	protected String mRepo2InstLOD   = "dircontent";
	protected String mInst2InstLOD   = "dircontent";
	/**
	 * One of "host", "hostset" or "component"; it picks the record's scope code only for the
	 * repo2inst style, but for every style it decides whether host IDs or a host set ID are
	 * written.
	 */
	protected String mScope          = "host";
	/**
	 * Index-aligned pair filled by loadHostSetList from a HostSetsListBean.
	 */
	protected String[] mHostSetIDs   = new String[0];
	protected String[] mHostSetNames = new String[0];
	/**
	 * An empty string means no host set is chosen; the record stores this value as its destination
	 * host set ID.
	 */
	protected String mSrcHostSetID   = "";
	/**
	 * Null until loadComponentList runs, then index-aligned with each other;
	 * setCorrectInstalledComponentID may prepend a dummy entry to both, making them one longer
	 * than mComponents.
	 */
	protected String[] mInstalledComponentIDs    = null;
	protected String[] mComponentNames           = null;
	/**
	 * An empty string means nothing is selected and DUMMY_ID means the dummy entry; otherwise it
	 * holds the string form of an installed component ID.
	 */
	protected String mSrcInstalledComponentID    = "";
	/**
	 * Hosts are kept as names, not IDs; loadDiffSettings and copyToDifferenceSettingsObject
	 * convert between the two through HostsBean lookups.
	 */
	protected String mSrcHostName     = "";
	protected String mDestHostName    = "";
	protected String mSrcDir          = "";
	protected String mDestDir         = "";
	protected boolean mIsNew          = false;
	protected boolean mIsJobRunning   = false;
	/**
	 * Text of the ignore spec being typed; handleAddIgnore moves it into mIgnoreSpecs and empties
	 * it.
	 */
	protected String mNewIgnoreSpec   = "";
    protected boolean mInst2InstRecurse = true;
    /**
     * Untyped Vector holding String ignore paths in entry order; removeIgnore addresses entries by
     * this order.
     */
    protected Vector mIgnoreSpecs        = new Vector();
    protected boolean mFollowSymbolicLinks  = true;
    
    //Fields related to pre/post script steps
    protected boolean mUseSteps             = false;
    /**
     * When true, copyToDifferenceSettingsObject also sends the source prepare steps for the
     * destination and ignores mDstPrepareSteps; the cleanup flag below works the same way.
     */
    protected boolean mUseSamePrepareSteps  = true;
    protected String  mSrcPrepareSteps      = "";
    protected String  mDstPrepareSteps      = "";
    protected boolean mUseSameCleanupSteps  = true;
    protected String  mSrcCleanupSteps      = "";
    protected String  mDstCleanupSteps      = "";
    
	/**
	 * Doubles as the cache marker for loadComponentList: a non-null value means the list is loaded
	 * and is not fetched again, so the setters that change the source reset it to null.
	 */
	protected SummaryComponent[] mComponents  = null;
	/**
	 * Filled in the same loop as mComponents, so entry i of both describes the same installed
	 * component; loadComponentIgnoreSettings relies on that pairing.
	 */
	protected InstalledComponent[] mInstalledComponents = null;
	
	/**
	 * Parallel arrays shown as read-only ignore specs; entry i of the sources is either "global"
	 * or "component: " followed by a component name.
	 */
	protected String[] mStaticIgnoreSources = new String[0];
	protected String[] mStaticIgnoreSpecs   = new String[0];
	
	/**
	 * A whole-number string that Integer.parseInt reads when copying; the default of 4 hours
	 * becomes 14400 seconds.
	 */
	protected String   mTimeLimitValue = "4";
	protected String   mTimeLimitUnits = "hours";
	
	/**
	 * Only "hours" is matched when converting; any other unit is treated as minutes.
	 */
	protected String[] mTimeUnits  = {"hours","minutes"};
	protected String[] mTimeLabels = {"hours","minutes"};
	
	/**
	 * Holds global ignore spec info. Used to populate
	 * static ignore spec list for component and host diffs
	 */
	protected String[] mGlobalIgnoreSpecs = null; 
	
	/**
	 * Role based permission booleans for jsp lookaheads.
	 * These are initialized to true.
	 */
	protected boolean mHasDiffRun = true;
	/**
	 * Both flags stay true until loadPermissionLookaheads replaces them.
	 */
	protected boolean mHasWriteOnDiffs = true;
	
	
	public DiffsBean(DifferenceDBInterface diffDB, DifferenceInterface diffInf, NotificationRPCInterface notInf,InstallDBManager installDB)
	{
		// The services are kept for the bean's lifetime: mDiffDB loads and saves settings,
		// mDiffInf runs diffs and supplies global ignores, and mNotInf reports running diffs.
		mDiffDB           = diffDB;
		mDiffInf          = diffInf;
		mNotInf     	  = notInf;
		// A fresh record without an ID is needed here because getID and
		// copyToDifferenceSettingsObject dereference mDifferenceSetting before anything is loaded.
		mDifferenceSetting   = new DifferenceSettings();
        mInstallDB        = installDB;
	}
	
	public String getMode() { return mMode;}
	public String getIncomingMode() { return mIncomingMode;}
	
	public String[] getJobNames() {return mJobNames;}
	public String[] getJobDescriptions() {return mJobDescriptions;}
	public String[] getJobIDs() {return mJobIDs;}
	public String[] getIsRunning() {return mIsRunning;}
	
	public MultiCheckbox getMultiCheckbox(){return mMultiCheckbox;}
	
	public DifferenceDBInterface getDiffDB() { return mDiffDB;}
	
	public String getName(){ return mName;}
	public String getDescription() { return mDescription;}
	public String getCatNamesString(){ return mCatNamesString;}
	public CategoryIDSet getCategoryIDSet(){ return mCategoryIDSet;}
	public String getID()
	{
		// A record that has not been saved has no object ID, so the ID from ServletListBean is
		// returned instead; after persistToDB or loadDiffSettings the record's own ID is used.
		if (mDifferenceSetting.getObjectID() == null)
			return super.getID();
		else
			return mDifferenceSetting.getObjectID().toString();
	}
	public String getStyle() { return mStyle;}
	public String getRepo2InstLevelOfDetail() { return mRepo2InstLOD;}
	public String getInst2InstLevelOfDetail() { return mInst2InstLOD;}
	public String getScope() { return mScope;}
	public String[] getHostSetIDs() { return mHostSetIDs;}
	public String[] getHostSetNames() { return mHostSetNames;}
	public String getSrcHostSetID() { return mSrcHostSetID;}
	public String[] getInstalledComponentIDs() { return mInstalledComponentIDs;}
	public String[] getComponentNames() { return mComponentNames;}
	public String getSrcInstalledComponentID() { return mSrcInstalledComponentID;}
	public String getSrcHostName() { return mSrcHostName;}
	public String getDestHostName() { return mDestHostName;}
	public String getSrcDir() { return mSrcDir;}
	public String getDestDir() { return mDestDir;}
	/**
	 * Builds a new array on each call, so edits to the returned array do not change the stored
	 * list.
	 */
	public String[] getIgnoreSpecs() { return (String[])mIgnoreSpecs.toArray(new String[0]);}
	public boolean getIsNew() { return mIsNew;}
	public boolean getIsJobRunning() { return mIsJobRunning;}
	public String getNewIgnoreSpec() { return mNewIgnoreSpec;}
	public boolean getInst2InstRecurse() { return mInst2InstRecurse;}
	public boolean getFollowSymbolicLinks() { return mFollowSymbolicLinks;}
	public DifferenceJobID getDiffJobID() { return mDiffJob;}
	public SummaryComponent[] getComponents() { return mComponents;}
	public String[] getTimeUnits() {return mTimeUnits;}
	public String[] getTimeLabels() {return mTimeLabels;}
	public String[] getStaticIgnoreSources() {return mStaticIgnoreSources;}
	public String[] getStaticIgnoreSpecs() {return mStaticIgnoreSpecs;}
	public String getTimeLimitValue() {return mTimeLimitValue;}
	public String getTimeLimitUnits() {return mTimeLimitUnits;}
	public boolean getHasDiffRun() {return mHasDiffRun;}
	public boolean getHasWriteOnDiffs() {return mHasWriteOnDiffs;}
	
	public void setComponents(SummaryComponent[] inValue) {mComponents = inValue;}
	
	public void setTimeUnits(String[] inValue) {mTimeUnits = inValue;}
	
	public void setTimeLabels(String[] inValue) {mTimeLabels = inValue;}
	
	public void setStaticIgnoreSources(String[] inValue) {mStaticIgnoreSources = inValue;}
	
	public void setStaticIgnoreSpecs(String[] inValue) {mStaticIgnoreSpecs = inValue;}
	
	public void setTimeLimitValue(String inValue) {mTimeLimitValue = inValue;}
	
	public void setTimeLimitUnits(String inValue) {mTimeLimitUnits = inValue;}
	
	
	public void setDiffJobID(DifferenceJobID inDiffJob) { mDiffJob = inDiffJob; }
	
	public void setDiffDB(DifferenceDBInterface inDiffDB)
	{
		mDiffDB = inDiffDB;
	}
	
	public void setInst2InstRecurse(boolean in) { mInst2InstRecurse = in; }
	
	public void setFollowSymbolicLinks(boolean inValue) {mFollowSymbolicLinks = inValue;}
	
	
	public void setStyle(String inStyle)
	{
		mStyle = inStyle;
	}
	
	/**
	 * Reset related parts of the bean when the src host changes.
	 */
	public void setSrcHostName(String inName)
	{
		//We're using && to save ourselves repetitive null pointer exceptions
		if(!inName.equals(mSrcHostName) || 
		   (mComponents!=null && mComponents.length==0))
		{
			// Reached when the name changes, or when the same host's cached list is loaded but
			// empty, so a host that had no components is queried again on the next
			// loadComponentList. inName must not be null, since equals is called on it. The ID and
			// name arrays are cleared along with the cache so entries from the previous host
			// cannot stay selectable.
			mSrcHostName = inName;
			mComponents = null;
			mInstalledComponentIDs = null;
			mComponentNames = null;
		}
	}
	
	public void setDestHostName(String inName) { mDestHostName = inName;}
	
	public void setRepo2InstLOD(String in) { mRepo2InstLOD = in; }
	public void setInst2InstLOD(String in) { mInst2InstLOD = in; }

	public void setScope(String in) { mScope = in; }
	
	/**
	 * Reset related parts of the bean when the src host set changes.
	 */
	public void setSrcHostSetID(String in) 
	{
		if(!in.equals(mSrcHostSetID))
		{
			mSrcHostSetID = in; 
			// Only the component cache is cleared here; the ID and name arrays keep their old
			// entries until loadComponentList refills them. The argument must not be null.
			mComponents = null;
		}
	}
	
	public void setSrcInstalledComponentID(String in) { mSrcInstalledComponentID = in; }
	public void setSrcDir(String in) { mSrcDir = in;}
	public void setDestDir(String in ) { mDestDir = in; }
	public void setNewIgnoreSpec(String in) { mNewIgnoreSpec = in; }
	
	//SETTERS
	public void setMode(String in) { mMode = in; }
	public void setIncomingMode(String in) { mIncomingMode= in; }
	
	public void setName(String inName) { mName = inName;}
	
	public void setDescription(String inDesc) { mDescription = inDesc;}
	
	public void setIsNew(boolean isNew) {mIsNew = isNew;}
	
	public void setIsJobRunning(boolean isJobRunning) {mIsJobRunning = isJobRunning;}
	
	
	//Getters and setters for pre/post script fields
	public boolean getUseSteps(){ return mUseSteps;}
	public void setUseSteps(boolean inUseSteps){mUseSteps = inUseSteps;}
	
	public boolean getUseSamePrepareSteps(){return mUseSamePrepareSteps;}
	public void setUseSamePrepareSteps(boolean inUseSamePrepareSteps){mUseSamePrepareSteps = inUseSamePrepareSteps;}
	
	public String  getSrcPrepareSteps(){ return mSrcPrepareSteps;}
	public void setSrcPrepareSteps(String inSrcPrepareSteps){mSrcPrepareSteps = inSrcPrepareSteps;}
	
	public String getDstPrepareSteps(){ return mDstPrepareSteps;}
	public void setDstPrepareSteps(String inDstPrepareSteps){mDstPrepareSteps = inDstPrepareSteps;}
	
	public boolean getUseSameCleanupSteps(){return mUseSameCleanupSteps;}
	public void setUseSameCleanupSteps(boolean inUseSameCleanupSteps){mUseSameCleanupSteps = inUseSameCleanupSteps;}
	
	public String getSrcCleanupSteps(){ return mSrcCleanupSteps;}
	public void setSrcCleanupSteps(String inSrcCleanupSteps){mSrcCleanupSteps = inSrcCleanupSteps;}
	
	public String getDstCleanupSteps(){ return mDstCleanupSteps;}
	public void setDstCleanupSteps(String inDstCleanupSteps){mDstCleanupSteps = inDstCleanupSteps;}

	//BEGIN FUNCTIONAL METHODS
	
	/**
	 * Loads the host set list, including the selected host set if there is one.
	 */
	public void loadHostSetList()
		throws EllebexException
	{		
		HostSetsListBean hslb = new HostSetsListBean();
		// With no host set selected the plain list is loaded; otherwise the selected ID is passed
		// to loadAllHostSetsPlusExtras as an extra so the list can include it.
		if(getSrcHostSetID().equals(""))
		{
			hslb.loadAllHostSets();
		}
		else
		{
			hslb.loadAllHostSetsPlusExtras(new String[] {getSrcHostSetID()});
		}
		mHostSetIDs = hslb.getIDs(); 
		mHostSetNames = hslb.getNames();
	}
	
	public void generateList()
		throws EllebexException
	{
		//Query all difference settings
		MultiDifferenceSettingsQuery query = 
			MultiDifferenceSettingsQuery.all();
		// The base class supplies the category filter and the sort; the sort name is mapped to a
		// DifferenceSettingsOrder through getSortOrderByName.
		query.setCategoryFilter(getCategoryFilter());
		prepQuery(query,getSortOrderByName(getSortName()));
		
		mDifferenceSettingsArray = query.select();
		
		int arrLen = mDifferenceSettingsArray.length;
		mJobNames = new String[arrLen];
		mJobDescriptions = new String[arrLen];
		mJobIDs = new String[arrLen];
		mIsRunning = new String[arrLen];

		Vector runningDiffs = null;

		// Integer.MAX_VALUE is passed as the limit so that every running diff is returned; a null
		// reply is treated as none running.
		runningDiffs = mNotInf.queryRunningDiffs(Integer.MAX_VALUE);
		
		// protect from getting null data back from server.
		if (runningDiffs==null)	{
			runningDiffs = new Vector();
		}

		// The typed toArray requires every element to be a RunningDiffBean, otherwise it throws
		// ArrayStoreException.
		RunningDiffBean[] diffBeans = (RunningDiffBean[])runningDiffs.toArray(new RunningDiffBean[0]);
		
		// IDs are compared as strings so they can be matched against mJobIDs with equals;
		// Vector.contains scans linearly, so the work grows with the number of jobs times the
		// number of running diffs.
		Vector runningDiffIDs = new Vector();
		
		for(int i=0;i<diffBeans.length;i++){
			runningDiffIDs.add(diffBeans[i].getDifferenceSettingsID().toString());
		}
		
		for(int i=0;i<arrLen;i++)
		{
			mJobNames[i] = mDifferenceSettingsArray[i].getName();
			mJobDescriptions[i] = mDifferenceSettingsArray[i].getDescription();
			mJobIDs[i] = mDifferenceSettingsArray[i].getObjectID().toString();
			
			// Example: if settings ID "12" appears among the running diffs, mIsRunning[i] becomes
			// "true"; every other job gets "false".
			if(runningDiffIDs.contains(mJobIDs[i]))
			{
				mIsRunning[i] = new Boolean(true).toString();
			}
			else
			{
				mIsRunning[i] = new Boolean(false).toString();
			}
		}
		//Now that we've generated the job ID array
		//we can create the multi checkbox object
		mMultiCheckbox = new MultiCheckbox("bulk",mJobIDs);
		
	}
	
	/**
	 * Loads this DiffsBean with the appropriate data given the 
	 * DifferenceSettings ID that is passed in.
	 * @param id
	 * @throws EllebexException
	 */
	public void loadDiffSettings(String id)
		throws EllebexException
	{
		// The string ID is wrapped in a DifferenceSettingsID; the fetched record then fills every
		// form field and becomes the backing object.
		DifferenceSettings ds = mDiffDB.getDifferenceSettings(new DifferenceSettingsID(id));
		loadDiffSettings(ds);
	}
	
	/**
	 * Populate the bean fields from an instance of an DifferenceSettings object.
	 */
	private void loadDiffSettings(DifferenceSettings inSettings)
		throws EllebexException
	{
		setName(inSettings.getName());
		setDescription(inSettings.getDescription());
		
		//Scope Information
		int scopeInt = inSettings.getDiffScope();
		// Component and host set levels map to their own names; every other scope code, including
		// unknown ones, shows as "host".
		if(scopeInt == inSettings.DIFF_SCOPE_COMPONENT_LEVEL)
		{
			setScope("component");
		}
		else if(scopeInt == inSettings.DIFF_SCOPE_HOSTSET_LEVEL)
		{
			setScope("hostset");
		}
		else
		{
			setScope("host");
		}
		
		//Style/LOD Information
		int diffLevel = inSettings.getDiffLevel();
		int style = inSettings.getDiffStyle();
		// A style code not listed below leaves mStyle at its previous value, and the repo2repo
		// case leaves both level-of-detail fields unchanged.
		switch(style)
		{
			case(DifferenceSettings.DIFF_STYLE_REPO2REPO):
			{
				setStyle("repo2repo");
				break;
			}
			case(DifferenceSettings.DIFF_STYLE_REPO2INST):
			{
				setStyle("repo2inst");
				// Only the directory-contents level maps to "dircontent"; any other level shows as
				// "filecontent".
				if (diffLevel==DifferenceSettings.DIFF_LOD_DIR_CONTENTS)
				{
					setRepo2InstLOD("dircontent");
				}
				else
				{
					setRepo2InstLOD("filecontent");
				}
				break;
			}
			case(DifferenceSettings.DIFF_STYLE_INST2INST):
			{
				setStyle("inst2inst");
				if (diffLevel==DifferenceSettings.DIFF_LOD_DIR_CONTENTS)
				{
					setInst2InstLOD("dircontent");
				}
				else //either lod is right or we don't support it so we show file
				{
					setInst2InstLOD("filecontent");
				}
				break;
			}
		} //end switch
		
		
		//Host and HostSet Information.  Requires us to fetch
		//specific Hosts.
		
		//SrcHost
		String srcHostID = inSettings.getSrcHostID();
		// The record holds host IDs while the form shows names, so each ID is resolved to its
		// summary host. When the ID is null, the previous name stays in the bean. Going through
		// setSrcHostName also clears the component cache if the name differs.
		if(srcHostID != null)
		{
			SummaryHost tempHost = 
				HostsBean.getSummaryHostByID(srcHostID);
			String hostName = tempHost.getName();
			setSrcHostName(hostName);
		}
		
		//DestHost
		String destHostID = inSettings.getDstHostID();
		if(destHostID != null)
		{
			SummaryHost tempHost = 
				HostsBean.getSummaryHostByID(destHostID);
			String hostName = tempHost.getName();
			setDestHostName(hostName);
		}
		
		//If we have a "repo2inst" difference, we need to swap the
		//src and dest
		//NOTE: If we get into a loadDifference for half-baked
		//jobs, this will break because the src and dest will be null.
		//If we get there, we'll have to make a null check.
		if(inSettings.getDiffStyle() == inSettings.DIFF_STYLE_REPO2INST)
		{
			// Example: a record with source host A and destination host B shows source B and
			// destination A. For this style copyToDifferenceSettingsObject sets the destination
			// name to the source name, so records saved by this bean carry one host on both sides.
			String temp = getDestHostName();
			setDestHostName(getSrcHostName());
			setSrcHostName(temp);
		}
		
		// The record's destination host set becomes the form's selected host set; a null value
		// keeps the previous selection.
		String hostSetID = inSettings.getDstHostSetID();
		if(hostSetID != null)
		{
			setSrcHostSetID(hostSetID);
		}
		
		//Source and Destination Dir Information
		String srcDir = inSettings.getSrcDir();
		// Null directories keep the previous field values rather than clearing them.
		if(srcDir != null)
		{
			setSrcDir(srcDir);
		}
		String dstDir = inSettings.getDstDir();
		if(dstDir != null)
		{
			setDestDir(dstDir);
		}
		
		setInst2InstRecurse(inSettings.getIncludeSubdirectories());
		setFollowSymbolicLinks(inSettings.getFollowSymlinks());
		
		//Fill-in fields related to pre/post script steps
		setUseSteps(inSettings.getUseMiniPlans());
		setUseSamePrepareSteps(inSettings.getDstUseSrcP());
		setSrcPrepareSteps(inSettings.getSrcPrepare());
		setDstPrepareSteps(inSettings.getDstPrepare());
		setUseSameCleanupSteps(inSettings.getDstUseSrcC());
		setSrcCleanupSteps(inSettings.getSrcCleanup());
		setDstCleanupSteps(inSettings.getDstCleanup());
		
		// The record's ignore specs replace the bean's list rather than being merged into it.
		clearIgnores();
		String[] ignoreSpecs = inSettings.getIgnorePaths();
		for(int i=0;i<ignoreSpecs.length;i++)
		{
			addIgnore(ignoreSpecs[i]);
		}
		
		// A null installed component ID becomes the empty string, meaning no selection.
		mSrcInstalledComponentID = (inSettings.getInstalledComponentID() == null)? 
			"" : inSettings.getInstalledComponentID().toString();
		
		int timeLimit = inSettings.getTimeoutSecs();
		
		//Time in minutes.  Granularity is limited to minutes,
		//so the stored seconds are truncated to whole minutes.
		setTimeLimitUnits("minutes");
		// Example: 5400 seconds shows as "90" minutes, and 59 seconds shows as "0". Units are
		// always reported as minutes, even for limits that were entered in hours.
		setTimeLimitValue(""+(timeLimit/60));
		
		int diffScope = inSettings.getDiffScope();
		if(diffScope == inSettings.DIFF_SCOPE_COMPONENT_LEVEL)
		{
			setScope("component");
		}
		else if(diffScope==inSettings.DIFF_SCOPE_HOSTSET_LEVEL)
		{
			setScope("hostset");
		}
		else
		{
			setScope("host");
		}
		
		// Categories
		mCategoryIDSet  = inSettings.getCategories();
		mCatNamesString = CategoriesBean.getCategoryNamesString(mCategoryIDSet);	
		
		// The record is stored last, so getID switches to its object ID only after all fields are
		// filled.
		mDifferenceSetting = inSettings;
		if (Logger.isDebugEnabled(this))
		{
			Logger.debug("The ID after rehydrating the object is: " + 
						 mDifferenceSetting.getObjectID(),this);
			Logger.debug("The ID's class after rehydrating the object is: " + 
						 mDifferenceSetting.getObjectID().getClass(),this);
		}
	}
	
	/**
	 * Create a list of names and ID's for installed components.
	 */
	public void loadComponentList()
		throws EllebexException
	{		
		// An already loaded list returns at once, even an empty one; only setSrcHostName and
		// setSrcHostSetID reset mComponents so that a new query runs.
		if(getComponents() != null)
		{
			if (Logger.isDebugEnabled(this))
			{
				Logger.debug("Installed components already loaded.",this);
				Logger.debug("# of installed components: " + getComponents().length,this);
			}
			return;
		}

        String srcHost = getSrcHostName();
        
        // With no source host the arrays stay null and nothing is queried.
        if( (srcHost == null) || (srcHost.trim().equals("")) )
        {
            if (Logger.isDebugEnabled(this))
            {
                Logger.debug("Host not yet set.",this);
            }
            return;
        }
        // The host name is resolved to its ID, and then the installed components of that host for
        // TargetType.CURRENT are fetched under the same category filter as the list page.
        SummaryHost host = HostsBean.getSummaryHostByName(srcHost);
        HostID hostID = host.getID();
        
        MultiInstalledComponentQuery installedComponentsQuery = MultiInstalledComponentQuery.byHost(hostID,TargetType.CURRENT);
		installedComponentsQuery.setCategoryFilter(getCategoryFilter());
        InstalledComponentBean[] icbArray = installedComponentsQuery.select();
        
		if (Logger.isDebugEnabled(this))
		{
			Logger.debug("# of installed components: " + icbArray.length,this);
		}
        
        // All four arrays get one slot per result, so index i refers to the same installed
        // component in each. Each name is the component's full name followed by its install path
        // in parentheses, for example "name (/opt/app)".
        mInstalledComponentIDs = new String[icbArray.length];
        mComponentNames = new String[icbArray.length];
        mInstalledComponents = new InstalledComponent[icbArray.length];
        SummaryComponent[] theComps = new SummaryComponent[icbArray.length];
        
        for(int i=0;i<icbArray.length;i++)
        {
			mInstalledComponents[i] = icbArray[i].getInstalledComponent();
            mInstalledComponentIDs[i] = mInstalledComponents[i].getID().toString();
			theComps[i] = icbArray[i].getComponent();
            mComponentNames[i] = theComps[i].getFullName() + " (" + 
				mInstalledComponents[i].getInstallPath() + ")";
        }
		// The selection is checked only after the arrays are filled, because it is validated
		// against them and may prepend a dummy entry to the ID and name arrays.
		setComponents(theComps);
		setCorrectInstalledComponentID();
	}
    
	public void setCorrectInstalledComponentID()
	{
		// The rules apply in this order: a non-component scope clears the selection; an empty
		// selection picks the first listed entry; DUMMY_ID keeps the dummy entry; an ID present in
		// the list is kept; otherwise the stored component is matched by name and path, and if
		// that fails the dummy entry is used.
		String srcInstalledComponentID = getSrcInstalledComponentID();
		
		if (Logger.isDebugEnabled(this)) {
			Logger.debug("sicID: " + srcInstalledComponentID,this);
		}
		if(!getScope().equals("component"))
		{
			// Cleared so that copyToDifferenceSettingsObject later builds the installed component
			// ID from the empty string.
			mSrcInstalledComponentID = "";
			return;
		}
		if(srcInstalledComponentID == null || srcInstalledComponentID.equals(""))
		{
			//Handle null case where we select the top installed component
			//in the list, if there is one.
			if((getInstalledComponentIDs() != null) && (getInstalledComponentIDs().length > 0))
			{
				// Example: with IDs ["31","32"] the selection becomes "31". With no list or an
				// empty list the selection stays empty.
				mSrcInstalledComponentID = getInstalledComponentIDs()[0];
			}
			return;
		}
		
		String[] installedComponentIDs = getInstalledComponentIDs();
		String[] installedComponentNames = getComponentNames();
		
		if(srcInstalledComponentID.equals(DUMMY_ID))
		{
			if (Logger.isDebugEnabled(this))
			{
				Logger.debug("sicID and name set to dummy value.",this);
			}
			// The dummy entry is prepended again because a freshly loaded list does not contain
			// it.
			mSrcInstalledComponentID = DUMMY_ID;
			mInstalledComponentIDs = (String[])ArrayEdit.prepend(mInstalledComponentIDs,DUMMY_ID,false);
			mComponentNames = (String[])ArrayEdit.prepend(mComponentNames,"select a component (path)",false);
			return;
		}
			
		// The ID array must be non-null here, which holds when this is called from
		// loadComponentList after the arrays are filled.
		for(int i=0;i<installedComponentIDs.length;i++)
		{
			if(srcInstalledComponentID.equals(installedComponentIDs[i]))
			{
				if (Logger.isDebugEnabled(this))
				{
					Logger.debug("sicID exists in list.",this);
				}
				return;
			}
		}
		try
		{
			// Example: stored ID "40" is no longer listed; its component name "web" and install
			// path "/opt/web" give "web (/opt/web)", and if the name at index 2 equals that text,
			// the ID at index 2 is selected.
			InstalledComponentID icID = new InstalledComponentID(srcInstalledComponentID);
			InstalledComponent ic = icID.getByIDQuery().select( );
			
			ComponentID cID = ic.getComponentID();
			Component c = cID.getByIDQuery().select();
			
			String icNameAndPath = c.getName() + " (" + ic.getInstallPath() + ")";
			
			for(int i=0;i<installedComponentIDs.length; i++)
			{
				if(icNameAndPath.equals(installedComponentNames[i]))
				{
					if (Logger.isDebugEnabled(this))
					{
						Logger.debug("newer ic version exists.",this);
					}
					mSrcInstalledComponentID = installedComponentIDs[i];
					return;
				}
			}
		}
		catch(EllebexException e)
		{
			// A failed lookup is only logged at debug level and falls through to the dummy entry
			// below.
			if (Logger.isDebugEnabled(this))
			{
				Logger.debug("Exception in setCorrectInstalledComponentID(): " + e.toString(),this);
			}
		}
		if (Logger.isDebugEnabled(this))
		{
			Logger.debug("sicID and name set to dummy value.",this);
		}
		
		// These must always be set together; you shouldn't be able to set
		// one w/o setting the other.
		mSrcInstalledComponentID = DUMMY_ID;
		// Example: IDs ["31","32"] become ["0","31","32"] and the names gain "select a component
		// (path)" at index 0, so the dummy entry is shown first.
		mInstalledComponentIDs = (String[])ArrayEdit.prepend(mInstalledComponentIDs,DUMMY_ID,false);
			
		String previousIC = "select a component (path)";
		
		mComponentNames = (String[])ArrayEdit.prepend(mComponentNames, previousIC, false);
	}
	
	/**
	 * Returns true if the passed in diff already has a job running
	 * @param id
	 * @return true if a running diff matches the given ID
	 */
	public boolean checkIsJobRunning(String id) throws EllebexException
	{
				// Uses the same running-diff query as generateList and compares by the string form
				// of each settings ID; id must not be null. A null reply from the server counts as
				// not running.
				Vector runningDiffs = null;

		runningDiffs = mNotInf.queryRunningDiffs(Integer.MAX_VALUE);
		
		// protect from getting null data back from server.
		if (runningDiffs==null)	{
			return false;
		}

		RunningDiffBean[] diffBeans = (RunningDiffBean[])runningDiffs.toArray(new RunningDiffBean[0]);
		
		
		for(int i=0;i<diffBeans.length;i++)
		{
			if(id.equals(diffBeans[i].getDifferenceSettingsID().toString()))
			{
				return true;
			}
		}
		
		return false;
	}
	
	public void clearIgnores()
	{
		mIgnoreSpecs.clear();
	}
	
	public void addIgnore(String spec)
	{
		mIgnoreSpecs.add(spec);
	}
	
	public void handleAddIgnore()
	{
        // The current entry is appended as typed, even if it is empty or already present, and the
        // input field is then cleared.
        mIgnoreSpecs.add(getNewIgnoreSpec());
		setNewIgnoreSpec("");
	}
	
	public void removeIgnore(int ignoreIndex)
	{
        // Vector.remove shifts later entries down one index and throws
        // ArrayIndexOutOfBoundsException for an index outside the list.
        mIgnoreSpecs.remove(ignoreIndex);
	}

	public void persistToDB() throws EllebexException
	{
		// The fields are copied first so the save sees the current form; the returned ID is stored
		// on the record so that getID and later saves refer to it.
		copyToDifferenceSettingsObject();
		
		DifferenceSettingsID id = mDiffDB.saveDifferenceSettings(mDifferenceSetting);
			
			
		mDifferenceSetting.setObjectID(id);
	}
	
	public void persistCopyToDB() throws EllebexException
	{
		// A fresh record without the old ID replaces the backing object before the fields are
		// copied onto it and saved; the bean no longer holds the previous object.
		mDifferenceSetting = new DifferenceSettings();
		persistToDB();
	}
	
	public void checkpointState() throws EllebexException
	{
		// The checkpoint is the same object reference as mDifferenceSetting, not a separate copy,
		// so any later copy into the backing object before rollbackState also lands in the
		// checkpoint.
		copyToDifferenceSettingsObject();			
		mOldDifferenceSetting = mDifferenceSetting;
	}
	
	public void rollbackState() throws EllebexException
	{
		// checkpointState must run first, since loadDiffSettings needs a non-null record.
		// Reloading repeats the host lookups and resets every form field from the checkpoint.
		mDifferenceSetting = mOldDifferenceSetting;
		mOldDifferenceSetting = null;
		loadDiffSettings(mDifferenceSetting);
	}
	
	public DifferenceJobID runDiff() throws EllebexException
	{
		// Saving first means the job is submitted with a stored record that has an ID; the
		// returned job ID is not kept in mDiffJob here.
		persistToDB();
		if(Logger.isDebugEnabled(this))
		{
			Logger.debug("About to run a diff",this);
			Logger.debug("DifferenceSettings Scope: " + mDifferenceSetting.getDiffScope(),this);
		}
		DifferenceJobID dti = mDiffInf.diff(mDifferenceSetting);
		if(Logger.isDebugEnabled(this))
		{
			Logger.debug("Difference Job ID Recieved: " + dti.toString(),this);
		}
		return dti;
	}
		
	/**
	 * Copies the bean fields into the backing DifferenceSettings object.
	 */
	public void copyToDifferenceSettingsObject() throws EllebexException
	{
		//Get Name and Description
		mDifferenceSetting.setName(getName());
		// Fields that are written only inside one style branch below, such as follow-symlinks and
		// the step fields, keep whatever values the record already had when another style is
		// chosen.
		mDifferenceSetting.setDescription(getDescription());
		
		//Get Style and Level Details
		if(getStyle().equals("repo2repo"))
		{
			if (Logger.isDebugEnabled(this))
			{
				Logger.debug("Setting style to repo2repo",this);
			}
			// repo2repo forces the host level and host scope, ignoring the form's level of detail
			// and scope.
			mDifferenceSetting.setDiffStyle(DifferenceSettings.DIFF_STYLE_REPO2REPO);
			mDifferenceSetting.setDiffLevel(DifferenceSettings.DIFF_LEVEL_HOST);
			mDifferenceSetting.setDiffScope(DifferenceSettings.DIFF_SCOPE_HOST_LEVEL);
		}
		else if (getStyle().equals("repo2inst"))
		{
			if (Logger.isDebugEnabled(this))
			{
				Logger.debug("Setting style to repo2inst",this);
			}
			mDifferenceSetting.setDiffStyle(DifferenceSettings.DIFF_STYLE_REPO2INST);
			if (getRepo2InstLevelOfDetail().equals("filecontent"))
			{
				mDifferenceSetting.setDiffLevel(DifferenceSettings.DIFF_LOD_FILE_CONTENTS);
			}
			else
			{
				mDifferenceSetting.setDiffLevel(DifferenceSettings.DIFF_LOD_DIR_CONTENTS);
			}
			
			// Only this style takes its scope code from mScope.
			if (getScope().equals("component"))
			{
				mDifferenceSetting.setDiffScope(DifferenceSettings.DIFF_SCOPE_COMPONENT_LEVEL);
			}
			else if(getScope().equals("hostset"))
			{
				mDifferenceSetting.setDiffScope(DifferenceSettings.DIFF_SCOPE_HOSTSET_LEVEL);
			}
			else
			{
				mDifferenceSetting.setDiffScope(DifferenceSettings.DIFF_SCOPE_HOST_LEVEL);
			}
			// The destination name is overwritten with the source name so the host lookups below
			// store the same host ID on both sides; for example, source "alpha" makes the
			// destination "alpha".
			setDestHostName(getSrcHostName());
		}
		else if (getStyle().equals("inst2inst"))
		{
			mDifferenceSetting.setDiffStyle(DifferenceSettings.DIFF_STYLE_INST2INST);
			if (getInst2InstLevelOfDetail().equals("filecontent"))
			{
				mDifferenceSetting.setDiffLevel(DifferenceSettings.DIFF_LOD_FILE_CONTENTS);
			}
			else
			{
				mDifferenceSetting.setDiffLevel(DifferenceSettings.DIFF_LOD_DIR_CONTENTS);
			}
			// inst2inst always uses host scope, whatever mScope says.
			mDifferenceSetting.setDiffScope(DifferenceSettings.DIFF_SCOPE_HOST_LEVEL);
			
			mDifferenceSetting.setFollowSymlinks(getFollowSymbolicLinks());
			
			//Set the mini-plan fields
			mDifferenceSetting.setUseMiniPlans(getUseSteps());

			mDifferenceSetting.setDstUseSrcP(getUseSamePrepareSteps());
			mDifferenceSetting.setSrcPrepare(getSrcPrepareSteps());
			// With shared prepare steps the destination receives the source text; the typed
			// destination text stays in the bean but is not saved. Cleanup steps follow the same
			// rule below.
			if(getUseSamePrepareSteps())
			{
				mDifferenceSetting.setDstPrepare(getSrcPrepareSteps());
			}
			else
			{
				mDifferenceSetting.setDstPrepare(getDstPrepareSteps());
			}
			
			mDifferenceSetting.setDstUseSrcC(getUseSameCleanupSteps());
			mDifferenceSetting.setSrcCleanup(getSrcCleanupSteps());
			if(getUseSameCleanupSteps())
			{
				mDifferenceSetting.setDstCleanup(getSrcCleanupSteps());
			}
			else
			{
				mDifferenceSetting.setDstCleanup(getDstCleanupSteps());
			}
		}
		//Get Src and Destination Host Details
		if(!getScope().equals("hostset"))
		{
			// Every scope except "hostset" resolves both host names through HostsBean, so both
			// must name existing hosts, and any stored host set ID is cleared.
			String hostName = getSrcHostName();
			SummaryHost tmpHost = HostsBean.getSummaryHostByName(hostName);
			mDifferenceSetting.setSrcHostID(tmpHost.getID().toString());
			
			hostName = getDestHostName();
			if(Logger.isDebugEnabled(this))
			{
				Logger.debug("Destination Host Name: " + hostName,this);
			}			
			tmpHost = HostsBean.getSummaryHostByName(hostName);
			mDifferenceSetting.setDstHostID(tmpHost.getID().toString());
			mDifferenceSetting.setDstHostSetID(null);
		}
		else if(getScope().equals("hostset"))
		{
			// An empty host set selection leaves the record's previous host set ID in place; both
			// host IDs are cleared.
			if(!getSrcHostSetID().equals(""))
			{
				mDifferenceSetting.setDstHostSetID(getSrcHostSetID());
			}
			mDifferenceSetting.setSrcHostID(null);
			mDifferenceSetting.setDstHostID(null);
		}
		
		//Get Src and Destination Dir Details
		mDifferenceSetting.setSrcDir(getSrcDir());
		mDifferenceSetting.setDstDir(getDestDir());
		
		//Set misc information
        mDifferenceSetting.setIncludeSubdirectories(getInst2InstRecurse());
		mDifferenceSetting.setIgnorePaths(getIgnoreSpecs());
		
		// Always set, so scopes other than "component" store an ID built from the empty string.
		mDifferenceSetting.setInstalledComponentID(new InstalledComponentID(mSrcInstalledComponentID));
		
		//Set up the time limit, converting it to seconds.
		int timeLimit = Integer.parseInt(getTimeLimitValue());
		if(getTimeLimitUnits().equals("hours"))
		{
			timeLimit = timeLimit*60*60;
		}
		else
		{
			timeLimit = timeLimit*60; 
		}
		mDifferenceSetting.setTimeoutSecs(timeLimit);
	}
	
	public void loadGlobalIgnoreSettings()
		throws EllebexException
	{
		// The global specs are fetched once per bean and reused on later calls; a null reply is
		// stored as an empty array.
		if(mGlobalIgnoreSpecs == null)
		{
			mGlobalIgnoreSpecs = mDiffInf.getGlobalIgnorePaths();
			if(mGlobalIgnoreSpecs == null)
			{
				mGlobalIgnoreSpecs = new String[0]; //Set to blank instead of null if none found
			}
		}
		//Now, create the Static array that lists all of the sources and the ignore specs.
		String[] staticIgnoreSpecs = new String[mGlobalIgnoreSpecs.length];
		String[] staticIgnoreSources = new String[mGlobalIgnoreSpecs.length];
		
		for(int i=0;i<mGlobalIgnoreSpecs.length;i++)
		{
			staticIgnoreSpecs[i]=mGlobalIgnoreSpecs[i];
			// Every global entry is labeled with the source "global".
			staticIgnoreSources[i]="global";
		}
		setStaticIgnoreSpecs(staticIgnoreSpecs);
		setStaticIgnoreSources(staticIgnoreSources);
	}
	
	public void loadHostIgnoreSettings()
		throws EllebexException
	{
		// The specs of every component on the source host come first, followed by the global
		// specs; loadGlobalIgnoreSettings must have run, since mGlobalIgnoreSpecs is read for the
		// sizes.
		String srcHost = getSrcHostName();
		String[] componentIgnoreSpecs = new String[0];
		String[] componentIgnoreSources = new String[0];
		if((srcHost == null) || (srcHost.trim().equals("")) )
        {
			if (Logger.isDebugEnabled(this))
			{
				Logger.debug("Host is not set, so not loading ignore settings.",this);
			}
        }
		else
		{
			// Uses the cached component list when one is present, so a host change only takes
			// effect after setSrcHostName has cleared it.
			loadComponentList();
			//Lookup and get the components for this host to fill in the
			//component-level ignore specs.
			Vector componentIgnoreSpecsVector = new Vector();
			Vector componentIgnoreSourcesVector = new Vector();
			SummaryComponent[] comps = getComponents();
			for(int i=0;i<comps.length;i++)
			{
				//We have to do a full fetch here because we need
				//the ignore specs.
				Component theComp = comps[i].getID().getByIDQuery().select();
				String[] ignorePaths = theComp.getIgnorePaths(null);
				for(int j=0; j<ignorePaths.length;j++)
				{
					componentIgnoreSpecsVector.add(ignorePaths[j]);
					componentIgnoreSourcesVector.add("component: " + comps[i].getName()); 
				}
			}
			// toArray with the zero-length array returns a new array sized to the vector.
			componentIgnoreSpecs = 
				(String[])componentIgnoreSpecsVector.toArray(componentIgnoreSpecs);
			componentIgnoreSources = 
				(String[])componentIgnoreSourcesVector.toArray(componentIgnoreSources);
		}
		//Now, create the Static array that lists all of the sources and the ignore specs.
		String[] staticIgnoreSpecs = 
			new String[componentIgnoreSpecs.length+mGlobalIgnoreSpecs.length];
		String[] staticIgnoreSources = 
			new String[componentIgnoreSources.length+mGlobalIgnoreSpecs.length];
		for(int i=0;i<componentIgnoreSpecs.length;i++)
		{
			staticIgnoreSpecs[i]=componentIgnoreSpecs[i];
			staticIgnoreSources[i]=componentIgnoreSources[i];
		}
		
		//Here, we put the global ignore settings in the list because they should apply 
		//to all diffs
		for(int i=0;i<mGlobalIgnoreSpecs.length;i++)
		{
			staticIgnoreSpecs[componentIgnoreSpecs.length+i]=mGlobalIgnoreSpecs[i];
			staticIgnoreSources[componentIgnoreSpecs.length+i]="global";
		}
		setStaticIgnoreSources(staticIgnoreSources);
		setStaticIgnoreSpecs(staticIgnoreSpecs);
	}
	
	public void loadComponentIgnoreSettings()
		throws EllebexException
	{
		// Only the component whose installed component ID string equals the selection contributes
		// specs; when none matches, the lists hold only the global specs. mGlobalIgnoreSpecs must
		// already be loaded.
		String srcInstalledComponentID = getSrcInstalledComponentID();
		String[] componentIgnoreSpecs = new String[0];
		String[] componentIgnoreSources = new String[0];
		SummaryComponent[] comps = getComponents();
		if((srcInstalledComponentID == null) || (srcInstalledComponentID.trim().equals("")) || (comps == null))
        {
			if (Logger.isDebugEnabled(this))
			{
				Logger.debug("Component is not set, so not loading ignore settings.",this);
			}
        }
		else
		{
			Vector componentIgnoreSpecsVector = new Vector();
			Vector componentIgnoreSourcesVector = new Vector();
			for(int i=0;i<comps.length;i++)
			{
				// mInstalledComponents is indexed with the same i as comps, which relies on
				// loadComponentList filling both in one loop.
				if(srcInstalledComponentID.equals(mInstalledComponents[i].getID().toString()))
				{
					//We have to do a full fetch here because we need the
					//ignore paths from the component.
					Component theComp = comps[i].getID().getByIDQuery().select();
					String[] ignorePaths = theComp.getIgnorePaths(null);
					for(int j=0; j<ignorePaths.length;j++)
					{
						componentIgnoreSpecsVector.add(ignorePaths[j]);
						componentIgnoreSourcesVector.add("component: " + comps[i].getName()); 
					}				
					componentIgnoreSpecs = 
						(String[])componentIgnoreSpecsVector.toArray(componentIgnoreSpecs);
					componentIgnoreSources = 
						(String[])componentIgnoreSourcesVector.toArray(componentIgnoreSources);
				}
			}
		}
		
		//Now, create the Static array that lists all of the sources and the ignore specs.
		String[] staticIgnoreSpecs = 
			new String[componentIgnoreSpecs.length+mGlobalIgnoreSpecs.length];
		String[] staticIgnoreSources = 
			new String[componentIgnoreSources.length+mGlobalIgnoreSpecs.length];
		for(int i=0;i<componentIgnoreSpecs.length;i++)
		{
			staticIgnoreSpecs[i]=componentIgnoreSpecs[i];
			staticIgnoreSources[i]=componentIgnoreSources[i];
		}
		
		//Here, we put the global ignore settings in the list because they should apply 
		//to all diffs
		for(int i=0;i<mGlobalIgnoreSpecs.length;i++)
		{
			staticIgnoreSpecs[componentIgnoreSpecs.length+i]=mGlobalIgnoreSpecs[i];
			staticIgnoreSources[componentIgnoreSpecs.length+i]="global";
		}
		setStaticIgnoreSources(staticIgnoreSources);
		setStaticIgnoreSpecs(staticIgnoreSpecs);
	}
	
	/**
	 * Lookahead for role based permissions
	 */
	public void loadPermissionLookaheads()
	{
		// Replaces the default true values with the checker's answers.
		mHasDiffRun = PermissionChecker.hasDiffRun();
		mHasWriteOnDiffs = PermissionChecker.hasWriteOnDiffs();
	}
	
	public void updateCategories(String[] ids, String[] catIDs, boolean replaceExisting, boolean allVersions)
	    throws EllebexException
	{
		// Each string becomes a typed ID; replaceExisting and allVersions travel on the update
		// context, and all listed settings are updated in one call on the ID set's query.
		int numSettings = ids.length;
		DifferenceSettingsID[] settingIDs = new DifferenceSettingsID[numSettings];
		for(int i = 0; i < numSettings; i++)
		{
			settingIDs[i] = new DifferenceSettingsID(ids[i]);
		}
		
		int numCatIDS = catIDs.length;
		CategoryID[] categoryIDs = new CategoryID[numCatIDS];
		for(int i = 0; i < numCatIDS; i++)
		{
			categoryIDs[i] = new CategoryID(catIDs[i]);
		}
		
		CategoryIDSet catIDSet = new CategoryIDSet(Arrays.asList(categoryIDs));
		CategoryUpdateContext ctx = new CategoryUpdateContext(catIDSet);
		ctx.setReplaceExisting(replaceExisting);
		ctx.setAllVersions(allVersions);

		DifferenceSettingsIDSet idSet = new DifferenceSettingsIDSet(Arrays.asList(settingIDs));
		idSet.getByIDsQuery().updateCategories(ctx);
	}
	
	public void debugObject(String inStage)
	{
		// Every exception in the dump is caught and logged at debug level, so a failing getter
		// cannot break the caller.
		try{
			if (Logger.isDebugEnabled(this))
			{
				Logger.debug("Starting SystemDiffBean dump for stage: " + inStage,this);
			}
		
			String[] tmpArray = getJobNames();
			String[] tmpArrayB = getJobDescriptions();
			String[] tmpArrayC = getJobIDs();
			debugArray(tmpArray,"getJobNames");
			debugArray(tmpArrayB,"getJobDescriptions");
			debugArray(tmpArrayC,"getJobIDs");
			debugArray(getIsRunning(),"getIsRunning");
			debugArray(getHostSetIDs(),"getHostSetIDs");
			debugArray(getHostSetNames(),"getHostSetNames");
			debugArray(getInstalledComponentIDs(),"getInstalledComponentIDs");
			debugArray(getComponentNames(),"getComponentNames");
			debugArray(getIgnoreSpecs(),"getIgnoreSpecs");
			
			
			debugValue(getName(),"getName");
			debugValue(getDescription(),"getDescription");
			debugValue(getID(),"getID");
			debugValue(getStyle(),"getStyle");
			debugValue(getRepo2InstLevelOfDetail(),"getRepo2InstLevelOfDetail");
			debugValue(getInst2InstLevelOfDetail(),"getInst2InstLevelOfDetail");
			
			debugValue(getScope(),"getScope");
			
			debugValue(getSrcHostSetID(),"getSrcHostSetID");
			
			debugValue(getSrcInstalledComponentID(),"getSrcInstalledComponentID");
			
			debugValue(getSrcHostName(),"getSrcHost");
			debugValue(getDestHostName(),"getDestHost");
			
			debugValue(getSrcDir(),"getSrcDir");
			debugValue(getDestDir(),"getDestDir");
			
			debugValue(getNewIgnoreSpec(),"getNewIgnoreSpec");
			
			debugValue("BOOLEAN "+getIsNew(),"getIsNew");
			debugValue("BOOLEAN "+getAcceptInput(),"getAcceptInput");
			debugValue("BOOLEAN "+getInst2InstRecurse(),"getInst2InstRecurse");
			debugValue("BOOLEAN "+getFollowSymbolicLinks(),"getFollowSymbolicLinks");
		
			if (Logger.isDebugEnabled(this))
			{
				Logger.debug("Ending SystemDiffBean dump for stage: " + inStage,this);
			}
		}
		catch(Exception e)
		{
			if (Logger.isDebugEnabled(this))
			{
				Logger.debug("Exception in debugObject(): " + e.toString(),this);
			}
		}
	}
	
	public void debugValue(String value, String label)
	{
		// A null value is logged as such instead of being concatenated.
		if(value!=null)
		{
			if (Logger.isDebugEnabled(this))
			{
				Logger.debug(label+ ": "+value,this);
			}
		}
		else
		{
			if (Logger.isDebugEnabled(this))
			{
				Logger.debug(label+" has null value",this);
			}
		}
	}
	
	public void debugArray(String[] inArray,String inLabel)
	{
		if (Logger.isDebugEnabled(this))
		{
			Logger.debug("Printing Array: "+inLabel,this);
		}
		// A null array logs a notice and returns instead of throwing.
		if(inArray == null)
		{
			if (Logger.isDebugEnabled(this))
			{
				Logger.debug("inLabel is a null array",this);
			}
			return;
		}
		for(int i=0; i<inArray.length;i++)
		{
			if (Logger.isDebugEnabled(this))
			{
				Logger.debug(inLabel+"["+i+"]"+inArray[i],this);
			}
		}
	}
	
	/**
	 * @see ServletListBean#getDefaultSortOrder()
	 */
	public ObjectOrder getDefaultSortOrder()
	{
		// Name ascending; the field's comment requires it to be non-null.
		return DEFAULT_SORT_ORDER;
	}
	
	/**
	 * Returns a sort order by the name that's mapped to.
	 * 
	 * @param sortName The sort name.
	 * @return the sort order for the name specified.
	 */
	protected ObjectOrder getSortOrderByName(String sortName) 
	{
		// Resolves the sort name with ServletListBean's lookup over the DifferenceSettingsOrder
		// factory.
		return getSortOrderByName(DifferenceSettingsOrder.FACTORY,sortName);
	}
}
