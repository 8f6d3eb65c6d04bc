/*
 * Backs the web pages for execution plans: it loads a stored plan into display strings, checks
 * edited XML definitions in as new versions, and prepares and starts plan runs. Editing flows
 * share mExecutionPlan. A load fills it, verifyPlanDefinition reads it to work out version numbers
 * and the predecessor, and checkinPlan writes the form fields back into it and saves it. Running
 * follows a fixed order: a loaded mPlanID feeds loadSingleHostSelectorPlan, which builds
 * mTaskDescriptor and mPrompts and sizes the per-subplan arrays. Next come loadPlanPromptInfo, the
 * choice setters and loadFinalHostIDs, and executePlan then reads all of that state to call
 * runPlan.
 */
package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.config.VariableSettingsHolder;
import com.ellebex.rolloutexpress.event.NotificationRPCInterface;
import com.ellebex.rolloutexpress.executor.PlanInterface;
import com.ellebex.rolloutexpress.executor.RunLevel;
import com.ellebex.rolloutexpress.executor.SubplanPrompt;
import com.ellebex.rolloutexpress.executor.TaskDescriptor;
import com.ellebex.rolloutexpress.executor.TaskID;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.VersionNumber;
import com.ellebex.rolloutexpress.persist.VersionedSaveContext;
import com.ellebex.rolloutexpress.persist.Visibility;
import com.ellebex.rolloutexpress.persist.query.NoResultsFoundException;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryID;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryIDSet;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryUpdateContext;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentRef;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentSelector;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentVariableSettings;
import com.ellebex.rolloutexpress.systemmodel.componentdb.NamedBlockType;
import com.ellebex.rolloutexpress.systemmodel.componentdb.VariableSettingsSelector;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSet;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SummaryHost;
import com.ellebex.rolloutexpress.systemmodel.plandb.DisplayMode;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlan;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanID;
import com.ellebex.rolloutexpress.systemmodel.plandb.PromptParam;
import com.ellebex.rolloutexpress.systemmodel.plandb.SingleExecutionPlanQuery;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginID;
import com.ellebex.rolloutexpress.systemmodel.userdb.SessionManager;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserID;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserManager;
import com.ellebex.rolloutexpress.ui.web.categories.CategoriesBean;
import com.ellebex.rolloutexpress.ui.web.hosts.HostSetsBean;
import com.ellebex.rolloutexpress.ui.web.hosts.HostSetsListBean;
import com.ellebex.rolloutexpress.ui.web.hosts.HostsBean;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.string.StringUtil;

import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Backs the UI for the Plans pages.
 */
public class PlansBean extends ServletBean implements PlansErrorConstants {

    //
    // Fields
    //

    private final PlanInterface             mPlanInterface;
    /**
     * Used only by executePlan, which records the current session's user on the task descriptor.
     */
    private final SessionManager            mSessionManager;
    private final NotificationRPCInterface  mNotificationMgr;
    /**
     * Resolves the check-in user's name for display and is handed to each new
     * PlanVersionHistoryBean.
     */
    private final UserManager               mUserDBInterface;
    /**
     * Stays null until loadPlanVersionHistory creates it.
     */
    private PlanVersionHistoryBean          mVersionBean = null;
    /**
     * The display strings start as empty strings, so their getters return "" rather than null
     * before any plan is loaded.
     */
    private String mName = "";
    private String mFullName = ""; 
    private String mFolderID = ""; 
    private String mFolderPath = "";
    private String mDescription = "";
    private String mVersion = "";
    private boolean mIsHidden = false;
    private String mCheckedInDate = "";
    private String mCheckedInUserName = "";
    /**
     * Assigned by generatePlanDetailOutputs, checkinPlan and directAction; getID prefers it, and
     * renamePlan, movePlan and loadSingleHostSelectorPlan build an ExecutionPlanID from it.
     */
    private String mPlanID = "";
    private String mCatNamesString = "";
    /**
     * Null until a plan is loaded or updateCategories runs.
     */
    private CategoryIDSet mCategoryIDSet = null;
    /**
     * The plugin name and ID are only assigned when the loaded plan has a plugin ID.
     */
    private String mPluginName = null;
    private String mPluginID = null;
    /**
     * These four permission flags start true and are recomputed by each generatePlanDetailOutputs
     * call.
     */
    private boolean mWriteOnPlugin = true;
    private boolean mExecuteOnFolder = true;
    private boolean mWriteOnFolder = true;
    private boolean mWriteOnAnyFolder = true;
    private String mDefinition = "";
    /**
     * When true, verifyPlanDefinition records no predecessor and checkinPlan discards
     * mLatestVersion.
     */
    private boolean mIsNew = false;
    /**
     * verifyPlanDefinition resets this to false and mIsHidingPrevious to true; the form can change
     * both before checkinPlan reads them.
     */
    private boolean mIsMajorVersion = false;
    private boolean mIsHidingPrevious = true;
    private String mNextMinorVersion = "";
    private String mNextMajorVersion = "";
    /**
     * Set by verifyPlanDefinition; null means no plan with mName exists in mFolderID, so the save
     * context gets no latest version.
     */
    private String mLatestVersion = "";
    /**
     * The value "checkinas" makes checkinPlan save from a fresh ExecutionPlan instead of the
     * loaded one.
     */
    private String mMode = "";
    private String mPreviousName = "";
    private String mPreviousVersion = "";
    /**
     * The predecessor's ID, which checkinPlan passes as the object to hide when mIsHidingPrevious
     * is true; null for new plans.
     */
    private ExecutionPlanID mPreviousID = null;
    private boolean mPreparePopupNeeded = false;
    /**
     * When true, loadFinalHostIDs applies the last subplan's target inputs to every subplan.
     */
    private boolean mUsingSameTargets = true;
    private boolean mIsSimplePlan = true;
    /**
     * The per-subplan arrays from here to mInstallPaths are indexed like mPrompts, one entry per
     * subplan, and are resized by loadSingleHostSelectorPlan.
     */
    private String[] mPlanNames = new String[0];
    /**
     * Holds "" where a subplan has no host-set limit or the limit's name could not be resolved.
     */
    private String[] mLimitHostSetIDs = new String[0];
    private String[] mHostSetIDs = new String[0];
    /**
     * Checkbox states are kept as strings, and only the exact value "true" counts as checked.
     */
    private String[] mHostChecked = new String[0];
    private String[] mHostSetChecked = new String[0];
    /**
     * Each entry is a list of host names separated by commas or spaces, parsed by addHostsToList.
     */
    private String[] mHostNames = new String[0];
    private String[] mInstallPaths = new String[0];
    private boolean mTargetsLocked = false;
    private boolean mVersionsLocked = false;
    /**
     * The three prompt arrays run in parallel, in the order of the plan parameters' getVarNames.
     */
    private String[] mPromptMessages = new String[0];
    private String[] mPromptValues = new String[0];
    private String[] mPromptModes = new String[0];
    /**
     * Both values come from loadPlanDefaults; the running limit stays a string until executePlan
     * parses it.
     */
    private boolean mPerformDetailedPreflight;
    private String mHostsRunningLimit;
    /**
     * Only "hours" is treated specially; executePlan reads any other unit, null included, as
     * minutes.
     */
    private String mOverallLimitUnits = "minutes";
    private String mNativeLimitUnits = "minutes";
    private String[] mAllHostSetNames = new String[0];
    private String[] mAllHostSetIDs = new String[0];
    /**
     * Limit values are in the units above, so the defaults mean 30 minutes each.
     */
    private String mOverallLimitValue = "30";
    private String mNativeLimitValue = "30";
    /**
     * Unit values and their labels for the limit drop-downs, in matching order.
     */
    private String[] mTimeUnits = { "hours", "minutes" };
    private String[] mTimeLabels = { "hours", "minutes" };
    private String mComponentName = "";
    private String mComponentVersion = "";
    /**
     * One HostID array per subplan, allocated by loadSingleHostSelectorPlan and filled by
     * loadFinalHostIDs; executePlan reads it through getHostIDObjectArray.
     */
    private HostID[][] mFinalHostIDs = null;
    /**
     * The ID returned by runPlan for the most recent execution.
     */
    private TaskID mTaskID = null;
    private TaskDescriptor mTaskDescriptor = null;
    /**
     * The subplan prompts of mTaskDescriptor, whose component selectors hold the current build and
     * variable-setting choices.
     */
    private SubplanPrompt[] mPrompts = null;
    private ExecutionPlan mExecutionPlan = null;
    /**
     * The reference saved by checkpointState for rollbackState.
     */
    private ExecutionPlan mOldExecutionPlan = null;

    //
    // Constructor
    //
        
    /**
     * Constructor.
     */
    public PlansBean (PlanInterface planInterface, SessionManager sessionManager, NotificationRPCInterface notificationMgr, UserManager userMgr)
    {
        // The constructor only stores the collaborators; every other field keeps its default until
        // a load method runs.
        mPlanInterface = planInterface;
        mSessionManager = sessionManager;
        mNotificationMgr = notificationMgr;
        mUserDBInterface = userMgr;
    }
        
    // 
    // Accessors
    //

    /**
     * @see com.ellebex.rolloutexpress.ui.web.ServletBean.getID()
     */    
    public String getID() 
    {
        // A non-empty plan ID is used as the bean ID; before a plan is loaded or saved, the
        // ServletBean ID is used.
        if (getPlanID() != null && !getPlanID().equals("")) {
            return getPlanID();
        }
        return super.getID();
    }
    public String getName() { return mName; } 
    public String getFullName() { return mFullName; }
    public String getFolderID() { return mFolderID; }
    public String getFolderPath() { return mFolderPath; }
    public String getDescription() { return mDescription; }
    public String getVersion() { return mVersion; }
    public boolean getIsHidden() { return mIsHidden; }
    public String getCheckedInDate() { return mCheckedInDate; }
    public String getCheckedInUserName() { return mCheckedInUserName; }
    public String getPlanID() { return mPlanID; }
    public String getCatNamesString() { return mCatNamesString; }
    public String getDefinition() { return mDefinition; }
    public boolean getIsNew() { return mIsNew; }
    public boolean getIsMajorVersion() { return mIsMajorVersion; }
    public boolean getIsHidingPrevious() { return mIsHidingPrevious; }
    public String getNextMinorVersion() { return mNextMinorVersion; }
    public String getNextMajorVersion() { return mNextMajorVersion; }
    public String getMode() { return mMode; }
    public String getPreviousName() { return mPreviousName; }
    public String getPreviousVersion() { return mPreviousVersion; }
    public boolean getPreparePopupNeeded() { return mPreparePopupNeeded; }  
    public boolean getUsingSameTargets() { return mUsingSameTargets; }
    public boolean isSimplePlan() { return mIsSimplePlan; }
    /**
     * Composite is defined only as not simple, so it follows mIsSimplePlan, which is true until a
     * plan is loaded.
     */
    public boolean isCompositePlan() { return !isSimplePlan(); }
    public String[] getPlanNames() { return mPlanNames; }
    public String[] getLimitHostSetIDs() { return mLimitHostSetIDs; }
    public String[] getHostSetIDs() { return mHostSetIDs; }
    public String[] getHostChecked() { return mHostChecked; }
    public String[] getHostSetChecked() { return mHostSetChecked; }
    public String[] getHostNames() { return mHostNames; }
    public String[] getInstallPaths() { return mInstallPaths; }
    public boolean getTargetsLocked() { return mTargetsLocked; }
    public boolean getVersionsLocked() { return mVersionsLocked; }
    public String[] getPromptMessages() { return mPromptMessages; }
    public String[] getPromptValues() { return mPromptValues; }
    public String[] getPromptModes() { return mPromptModes; }
    public boolean getPerformDetailedPreflight() { return mPerformDetailedPreflight; }
    public String getHostsRunningLimit() { return mHostsRunningLimit; }
    public String getOverallLimitUnits() { return mOverallLimitUnits; }
    public String getNativeLimitUnits() { return mNativeLimitUnits; }
    public String getOverallLimitValue() { return mOverallLimitValue; }
    public String getNativeLimitValue() { return mNativeLimitValue; }
    public String[] getTimeUnits() { return mTimeUnits; }
    public String[] getTimeLabels() { return mTimeLabels; }
    public String getComponentName() { return mComponentName; }
    public String getComponentVersion() { return mComponentVersion; }
    public String[] getAllHostSetNames() { return mAllHostSetNames; }
    public String[] getAllHostSetIDs() { return mAllHostSetIDs; }
    /**
     * Needs mFinalHostIDs allocated by loadSingleHostSelectorPlan; the row stays null until
     * loadFinalHostIDs fills it.
     */
    public HostID[] getHostIDObjectArray(int planNum) { return mFinalHostIDs[planNum]; }
    public TaskID getTaskID() { return mTaskID; }
    public CategoryIDSet getCategoryIDSet () { return mCategoryIDSet; }
    public String getPluginName() { return mPluginName; }
    public String getPluginID() { return mPluginID; }
    public boolean getWriteOnPlugin() { return mWriteOnPlugin; }
    public boolean getExecuteOnFolder() { return mExecuteOnFolder; }
    public boolean getWriteOnFolder() { return mWriteOnFolder; }
    public boolean getWriteOnAnyFolder() { return mWriteOnAnyFolder; }
    public PlanVersionHistoryBean getPlanVersionHistoryBean() { return mVersionBean; }

    //
    // Setters
    //

    public void setName(String name) { mName = name; }
    public void setDescription(String description) { mDescription = description; }
    public void setIsHidden(boolean val) { mIsHidden = val; }
    public void setWriteOnPlugin(boolean writeOnPlugin) { 
        mWriteOnPlugin = writeOnPlugin; 
    }
    public void setWriteOnFolder(boolean writeOnFolder) { mWriteOnFolder = writeOnFolder; }
    public void setDefinition (String definition) { mDefinition = definition; }
    public void setIsNew(boolean isNew) { mIsNew = isNew; }
    public void setIsMajorVersion(boolean imv) { mIsMajorVersion = imv; }
    public void setIsHidingPrevious(boolean ihp) { mIsHidingPrevious = ihp; }
    public void setMode(String mode) { mMode = mode; }
    public void setPreparePopupNeeded(boolean inValue) { mPreparePopupNeeded = inValue; }
    public void setUsingSameTargets(boolean inValue) { mUsingSameTargets = inValue; }
    public void setPlanNames(String[] inValue) { mPlanNames = inValue; }
    public void setHostSetIDs(String[] inValue) { mHostSetIDs = inValue; }
    public void setHostChecked(String[] inValue) { mHostChecked = inValue; }
    public void setHostSetChecked(String[] inValue) { mHostSetChecked = inValue; }
    public void setHostNames(String[] inValue) { mHostNames = inValue; }
    public void setInstallPaths(String[] inValue) { mInstallPaths = inValue; }
    public void setTargetsLocked(boolean inValue) { mTargetsLocked = inValue; }
    public void setVersionsLocked(boolean inValue) { mVersionsLocked = inValue; }
    public void setPromptValues(String[] inValue) { mPromptValues = inValue; }
    public void setPerformDetailedPreflight(boolean inValue) { mPerformDetailedPreflight = inValue; }
    public void setHostsRunningLimit(String inValue) { mHostsRunningLimit = inValue; }
    public void setOverallLimitUnits(String inValue) { mOverallLimitUnits = inValue; }
    public void setNativeLimitUnits(String inValue) { mNativeLimitUnits = inValue; }
    public void setOverallLimitValue(String inValue) { mOverallLimitValue = inValue; }
    public void setNativeLimitValue(String inValue) { mNativeLimitValue = inValue; }
    public void setComponentName(String inValue) { mComponentName = inValue; }
    public void setComponentVersion(String inValue) { mComponentVersion = inValue; }

    /**
     * The field is assigned before the path conversion, so it keeps the new ID even if the
     * conversion throws.
     */
    public void setFolderID (String folderID) throws EllebexException { 
        mFolderID = folderID;
        mFolderPath = ChangePathBean.folderIDtoFilePath(mFolderID);
    }

    /**
     * Gives the full name of the component behind each selector of subplan index, which needs
     * mPrompts to be loaded.
     */
    public String[] getComponentNames(int index)
    {
        String[] names = new String[mPrompts[index].getNumComponentSelectors()];
        
        for (int i = 0; i < mPrompts[index].getNumComponentSelectors(); i++) {
            ComponentSelector compSelector = mPrompts[index].getComponentSelector(i);
            names[i] = compSelector.getComponentRef().getComponentFullName();
        }
        
        return names;
    }
    
    /**
     * An entry is true where the selector's default build is also its latest, for example default
     * index 2 and latest index 2.
     */
    public boolean[] getDefaultIsLatest(int index)
    {
        boolean[] latest = new boolean[mPrompts[index].getNumComponentSelectors()];
        
        for (int i = 0; i < mPrompts[index].getNumComponentSelectors(); i++) {
            ComponentSelector compSelector = mPrompts[index].getComponentSelector(i);
            latest[i] = (compSelector.getIndexOfDefault() == compSelector.getIndexOfLatest());
        }
        
        return latest;
    }

    /**
     * Gives the component ID of each selector's current build, or "" where no current index is set
     * (-1).
     */
    public String[] getSelectedComponentIDs(int index)
    {
        String[] selectedIDs = new String[mPrompts[index].getNumComponentSelectors()];
        
        for (int i = 0; i < mPrompts[index].getNumComponentSelectors(); i++) {
            ComponentSelector compSelector = mPrompts[index].getComponentSelector(i);
            if (compSelector.getIndexOfCurrent() == -1) {
                selectedIDs[i] = "";
            }
            else {
                selectedIDs[i] = compSelector.getAll()[compSelector.getIndexOfCurrent()].getComponent().getID().toString();
            }
        }
        
        return selectedIDs;
    }

    /**
     * Each build is labelled as version followed by its label in parentheses, so version 1.2 with
     * label stable gives "1.2 (stable)", and the recommended build gets an HTML marker appended.
     */
    public String[] getComponentLabels(int planIndex, int componentIndex)
    {
        ComponentSelector compSelector = mPrompts[planIndex].getComponentSelector(componentIndex);
        
        VariableSettingsSelector[] allChoices = compSelector.getAll();

        String[] labels = new String[allChoices.length];
        for (int i = 0; i < allChoices.length; i++) {
            String label = allChoices[i].getComponent().getLabel();
            String buildNum = allChoices[i].getComponent().getVersionNumber().getAsString();
            labels[i] = buildNum + " (" + label + ")";
            if (i == compSelector.getIndexOfRecommended()) {
               labels[i] = labels[i] + " &laquo;&raquo;";
            }
        }
        
        // A selector with no builds yields a single localized error label, so the list is never
        // empty.
        if (allChoices.length == 0) {
            labels = new String[] { ApplicationResources.getMessage("error.plans.noComponent") };
        }
        
        return labels;
    }

    public String[] getSelectedComponentLabels(int index)
    {
        String[] selectedLabels = new String[mPrompts[index].getNumComponentSelectors()];
        
        for (int i = 0; i < mPrompts[index].getNumComponentSelectors(); i++) {
            ComponentSelector compSelector = mPrompts[index].getComponentSelector(i);
            if (compSelector.getIndexOfCurrent() == -1) {
                selectedLabels[i] = "";
            }
            else {
                selectedLabels[i] = compSelector.getAll()[compSelector.getIndexOfCurrent()].getComponent().getVersionNumber().getAsString();
            }
        }
        
        return selectedLabels;
    }

    /**
     * The IDs follow the order of getComponentLabels; the one-element "" fallback matches that
     * method's one-element error label.
     */
    public String[] getComponentIDs(int planIndex, int componentIndex)
    {
        ComponentSelector compSelector = mPrompts[planIndex].getComponentSelector(componentIndex);
        
        VariableSettingsSelector[] allChoices = compSelector.getAll();

        String[] ids = new String[allChoices.length];
        for (int i = 0; i < allChoices.length; i++) {
            ids[i] = allChoices[i].getComponent().getID().toString();
        }
        
        if (allChoices.length == 0) {
            ids = new String[] { "" };
        }
        
        return ids;
    }

    /**
     * Lists the variable settings of the build at buildIndex, with "default" in front, so two
     * settings A and B give ["default", "A", "B"].
     */
    public String[] getVarSettingLabels(int planIndex, int componentIndex, int buildIndex)
    {
        ComponentSelector compSelector = mPrompts[planIndex].getComponentSelector(componentIndex);
        
        // With no builds there is nothing to index, so a single empty label is returned.
        if (compSelector.getAll().length == 0) {
            return new String[] { "" };
        }
        
        VariableSettingsSelector settingSelector = compSelector.getAll()[buildIndex];
        
        ComponentVariableSettings[] allChoices = settingSelector.getAll();

        String[] labels = new String[allChoices.length + 1];
        labels[0] = "default";
        for (int i = 0; i < allChoices.length; i++) {
            labels[i+1] = allChoices[i].getName();
        }
        
        return labels;
    }

    /**
     * The IDs follow getVarSettingLabels position by position, and the leading "" stands for the
     * "default" label.
     */
    public String[] getVarSettingIDs(int planIndex, int componentIndex, int buildIndex)
    {
        ComponentSelector compSelector = mPrompts[planIndex].getComponentSelector(componentIndex);
        
        if (compSelector.getAll().length == 0) {
            return new String[] { "" };
        }
        
        VariableSettingsSelector settingSelector = compSelector.getAll()[buildIndex];
        
        ComponentVariableSettings[] allChoices = settingSelector.getAll();

        String[] ids = new String[allChoices.length + 1];
        ids[0] = "";
        for (int i = 0; i < allChoices.length; i++) {
            ids[i+1] = allChoices[i].getID().toString();
        }
        
        return ids;
    }

    /**
     * Gives the ID of the current variable setting of each selector's current build, or "" when
     * there are no builds or no current setting.
     */
    public String[] getSelectedVarSettingIDs(int index)
    {
        String[] selectedIDs = new String[mPrompts[index].getNumComponentSelectors()];
        
        for (int i = 0; i < mPrompts[index].getNumComponentSelectors(); i++) {
            ComponentSelector compSelector = mPrompts[index].getComponentSelector(i);
            if (compSelector.getAll().length == 0) {
                selectedIDs[i] = "";
            }
            else {
                VariableSettingsSelector varSelector = compSelector.getAll()[compSelector.getIndexOfCurrent()];
                if (varSelector.getCurrent() == null) {
                    selectedIDs[i] = "";
                }
                else {
                    selectedIDs[i] = varSelector.getCurrent().getID().toString();
                }
            }
        }
        
        return selectedIDs;
    }
    
    /**
     * Replaces mExecutionPlan with a new plan built from the form's name, description and folder,
     * and stores its XML as the definition to edit.
     */
    public void generateBlankDefinition()
        throws EllebexException
    {
        mExecutionPlan = new ExecutionPlan();
        mExecutionPlan.setName(mName);
        mExecutionPlan.setDescription(mDescription);
        mExecutionPlan.setPath(new FolderID(mFolderID));
		mDefinition = mExecutionPlan.writeToXML();
    }

    /**
     * Loads the plan for the given ID and recomputes all display fields from it.
     */
    public void loadPlanDefinitionByID(String id)
        throws EllebexException
    {
        mExecutionPlan = new ExecutionPlanID(id).getByIDQuery().select();
        
        generatePlanDetailOutputs();
    }

    public void loadPlanVersionHistory() 
        throws EllebexException
    {
        loadPlanVersionHistory(null);
    }
    
    /**
     * A new history bean is made on every call; the no-argument overload passes a null sort name,
     * and mExecutionPlan must already be loaded.
     */
    public void loadPlanVersionHistory(String sortName) 
        throws EllebexException
    {
        mVersionBean = 
            new PlanVersionHistoryBean(mUserDBInterface);

        mVersionBean.setSortName(sortName);
        
        mVersionBean.loadPlanVersionHistory(mExecutionPlan.getID());
    }
    
    /**
     * Copies the state of mExecutionPlan into the display fields and recomputes the permission
     * flags, so it must run after any change to mExecutionPlan that the pages should show.
     */
    private void generatePlanDetailOutputs()
        throws EllebexException
    {
        mPlanID = mExecutionPlan.getID().toString();

        mName = mExecutionPlan.getName();
			
        mFullName = mExecutionPlan.getFullName();
			
        mFolderID = mExecutionPlan.getPath().toString();

        // The display path is derived from the plan's full name, while setFolderID derives it from
        // the folder ID.
        mFolderPath = Util.fullNameToPath(mFullName);

        mDescription = mExecutionPlan.getDescription();
        
        mVersion = mExecutionPlan.getVersionNumber().getAsString();
        
        mIsSimplePlan = mExecutionPlan.isSimplePlan();
        
        mDefinition = mExecutionPlan.writeToXML();
        
        mCheckedInDate = Util.formatDate(mExecutionPlan.getTimeStamp());
        
        // Resolves the user ID stored with the plan into a user name through the user manager.
        mCheckedInUserName = mUserDBInterface.getUser(mExecutionPlan.getUserID()).getUsername();
        
        // Any visibility other than HIDDEN counts as visible.
        mIsHidden = mExecutionPlan.getVisibility().equals(Visibility.HIDDEN);
        
		mCategoryIDSet = mExecutionPlan.getCategories();
		mCatNamesString = CategoriesBean.
			getCategoryNamesString (mCategoryIDSet);
        
        // The plugin fields are only touched when the plan has a plugin ID.
        PluginID pluginID = mExecutionPlan.getPluginID();
        if (pluginID != null) {
            mPluginID = pluginID.toString();
            mPluginName = pluginID.getByIDQuery().selectSummaryView().getName();
        }

        //check permissions for edit buttons
        mWriteOnPlugin = PermissionChecker.hasWriteOnPlugin (mExecutionPlan);
        // Execute permission is checked on the plan's own folder.
        mExecuteOnFolder = PermissionChecker.hasExecuteOnFolder (mExecutionPlan.getPath());
        FolderID targetFolder = mExecutionPlan.getPath();
        
        if (mExecutionPlan.isAutogenPlan()) {
            mWriteOnPlugin = true;
            mTaskDescriptor = mPlanInterface.generateTaskDescriptorForPlan(new ExecutionPlanID(mPlanID));
            SubplanPrompt[] prompts = mTaskDescriptor.getSubplanPrompts();
            // The component folder is used only when there is a first prompt with at least one
            // selector; otherwise the plan's folder is checked.
            if (prompts != null && prompts.length > 0 && prompts[0].getNumComponentSelectors() > 0) {
                ComponentSelector compSelector = prompts[0].getComponentSelector(0);
                ComponentRef compRef = compSelector.getComponentRef();
                targetFolder = compRef.getPath();
            }
        }
        
        mWriteOnFolder = PermissionChecker.hasWriteOnFolder (targetFolder);
        mWriteOnAnyFolder = PermissionChecker.hasWriteOnAnyFolder();
    }
    
    /**
     * A null folder passed to move keeps the plan in its folder and changes only its name; display
     * fields are not reloaded here.
     */
    public void renamePlan(String newName)
        throws EllebexException
    {
        ExecutionPlanID planID = new ExecutionPlanID(mPlanID);
        planID.move(newName, null);
    }
    
    /**
     * A null name passed to move keeps the name and changes only the folder.
     */
    public void movePlan(String newPathID)
        throws EllebexException
    {
        ExecutionPlanID planID = new ExecutionPlanID(mPlanID);
        planID.move(null, new FolderID(newPathID));
    }
    
    /**
     * Any plan can be changed by ID, but mIsHidden only follows along when the ID is that of the
     * plan held by this bean.
     */
    public void updateVisibility(String id, boolean isHiddenVal)
        throws EllebexException
    {
        Visibility hidden = isHiddenVal ? Visibility.HIDDEN : Visibility.VISIBLE;
        new ExecutionPlanID (id).updateVisibility (hidden);

        if (mPlanID != null && mPlanID.equals(id)) {
            mIsHidden = isHiddenVal;
        }
    }
    /**
     * Add or replace existing categories for this plan.
     *
     * @param   id  The plan id.
     * @param   catIDs  The list of category ids.
     * @param   replaceExisting  Whether to replace existing categories (or just add
     *          given ones).
     * @param   allVersions  Whether to update all versions (or just latest).
	 */
    public void updateCategories (String id, String[] catIDs, 
                                  boolean replaceExisting, boolean allVersions)
        throws EllebexException
	{
        // Each string is wrapped in a CategoryID, so catIDs must be non-null.
        int numCatIDs = catIDs.length; // get the number of category ids
        CategoryID[] categoryIDs = new CategoryID[numCatIDs];		
        
        for (int i=0; i < numCatIDs; i++) {
            categoryIDs[i] = new CategoryID (catIDs[i]);
        }
        
        // now create a category id set.
        CategoryIDSet catIDSet = new CategoryIDSet (Arrays.asList(categoryIDs));
        
        // create a ctx (indicating which versions to affect) 
        CategoryUpdateContext ctx = new CategoryUpdateContext(catIDSet);
        // The context carries both choices: whether to replace or add, and whether to change all
        // versions or only the latest.
        ctx.setReplaceExisting(replaceExisting);
        ctx.setAllVersions(allVersions);
     
        // finally, update the plan.
        ExecutionPlanID planID = new ExecutionPlanID(id);
        planID.updateCategories(ctx);

        // Holds only the IDs passed in, also when they were added to existing categories;
        // mCatNamesString is not recomputed.
        mCategoryIDSet = catIDSet;
	}

    /**
     * Returns a name for the plan from the given XML
     * definition, validating along the way.
     * Sets the following output variables:
     * <ul>     
     * <li>description
     * <li>nextMinorVersion
     * <li>nextMajorVersion
     * <li>isMajorVersion
     * <li>previousName
     * <li>previousVersion
     * <li>mLatestVersion
     * </ul>
     * @return plan name
     * @see ServletBean
     */
    public String verifyPlanDefinition ()
        throws Exception
    {
        // Parsing into a throwaway plan checks the XML; a parse failure propagates to the caller.
        ExecutionPlan plan = new ExecutionPlan();
        plan.readFromXML(mDefinition);
        
        // The returned name comes from the XML, while the lookup below uses the form's mName.
        String name = plan.getName();
        mDescription = plan.getDescription();
        
        ExecutionPlan latestPlan;
        try {
            // Finds the current plan stored under mName in mFolderID to learn its version.
            latestPlan = SingleExecutionPlanQuery.byName(new FolderID(mFolderID), mName, null).select();
            mLatestVersion = latestPlan.getVersionNumber().getAsString();
        } catch (NoResultsFoundException nsoEx) {
            latestPlan = mExecutionPlan;
            mLatestVersion = null;
        }

        mNextMinorVersion = latestPlan.getVersionNumber().nextMinorVersionNumber().getAsString();
        mNextMajorVersion = latestPlan.getVersionNumber().nextMajorVersionNumber().getAsString();

        // Every verification resets the form choices to a minor version that hides its
        // predecessor.
        mIsMajorVersion = false;
        mIsHidingPrevious = true;

        // A new plan has no predecessor to show or hide.
        if (mIsNew) {
            mPreviousName = "";
            mPreviousVersion = "";
            mPreviousID = null;
        }
        else {
            // Otherwise the loaded plan is the predecessor, and its ID is what checkinPlan hides.
            mPreviousName = mExecutionPlan.getFullName();
            mPreviousVersion = mExecutionPlan.getVersionNumber().getAsString();
            mPreviousID = mExecutionPlan.getID();
        }
        
        return name;
    }

    /**
     * Assuming you've called verifyPlanDefinition() with no exceptions,
     * now you can actually check in the plan.
     * Note that this method uses the following variables:
     * <ul>
     * <li>mIsNew
     * <li>definition
     * <li>mLatestVersion
     * <li>isMajorVersion
     * <li>isHidingPrevious
     * </ul>
     * @see verifyPlanDefinition
     * @see ServletBean
     */
    public void checkinPlan() 
        throws EllebexException
    {      
        //Only used when mMode is 'checkinas'...
        if (mMode.equals("checkinas")) { 

            // Check-in-as starts from an empty plan instead of the loaded one and drops the latest
            // version, so the save context carries none.
            mExecutionPlan = new ExecutionPlan();
            mLatestVersion = null;
        }

        // New plans are saved without a latest version, whatever verifyPlanDefinition found.
        if (mIsNew) {
            mLatestVersion = null;
        }

        // The XML is read first, so the form's name, folder and visibility set next override
        // whatever the XML held.
        mExecutionPlan.readFromXML (mDefinition);
        mExecutionPlan.setName(mName);
        mExecutionPlan.setPath (new FolderID(mFolderID));
        mExecutionPlan.setVisibility ((mIsHidden) ?
                                      Visibility.HIDDEN :
                                      Visibility.VISIBLE);
        
        // A version is only passed when verifyPlanDefinition found an existing plan under that
        // name.
        VersionNumber version = null;
        if (mLatestVersion != null) {
            version = new VersionNumber(mLatestVersion);
        } 

        VersionedSaveContext ctx = new VersionedSaveContext();
        ctx.setLatestVersion(version);
        ctx.setSaveAsNewMajor(mIsMajorVersion);
        // mPreviousID may be null here, as it is for new plans.
        if (mIsHidingPrevious){
            ctx.setHideObjectID(mPreviousID);
        }
                
        mExecutionPlan.save(ctx);
        // After saving, the bean's plan ID follows the saved plan.
        mPlanID = mExecutionPlan.getID().toString();
    }
    
    /**
     * Swaps in the clone returned by getDataClone, so later edits go to the clone and not to the
     * object that checkpointState may still hold.
     */
    public void recyclePlanObject()
    {
        ExecutionPlan newone = mExecutionPlan.getDataClone();
        mExecutionPlan = newone;
    }
    
    public void checkpointState()
    {
        // Keeps a reference, not a copy, so rollback only brings back a different plan if
        // mExecutionPlan is later replaced rather than changed in place.
        mOldExecutionPlan = mExecutionPlan;
    }
    
    /**
     * Needs an earlier checkpointState call; it restores that plan, rebuilds the display fields,
     * then drops the checkpoint.
     */
    public void rollbackState()
        throws EllebexException
    {
        mExecutionPlan = mOldExecutionPlan;
        generatePlanDetailOutputs();
        mOldExecutionPlan = null;
    }

    /**
     * Reads the server defaults for detailed preflight and the plan throttle, falling back to
     * false and "10" when the calls fail.
     */
    public void loadPlanDefaults()
    {
        try {
            mPerformDetailedPreflight = mPlanInterface.getDefaultDetailedPreflight();
        }
        catch (RPCException ex) {
            mPerformDetailedPreflight = false;
        }
        
        try {
            mHostsRunningLimit = Integer.toString(mPlanInterface.getConfigDefaultPlanThrottle());
        }
        catch (EllebexException ex) {
            mHostsRunningLimit = "10";
        }
    }

    /**
     * Fills the parallel ID and name arrays with every supported host set for the target selection
     * lists.
     */
    public void loadHostInformation()
        throws EllebexException
    {
       HostSetsListBean hslb=new HostSetsListBean();
       hslb.loadAllSupportedHostSets();
       
        mAllHostSetIDs = hslb.getIDs();
        mAllHostSetNames = hslb.getNames();
    }

    /**
     * Needs mPlanID; builds a fresh task descriptor and resets every per-subplan array to
     * unchecked and empty, one entry per subplan prompt.
     */
    public void loadSingleHostSelectorPlan()
        throws EllebexException
    {
        mTaskDescriptor = mPlanInterface.generateTaskDescriptorForPlan(new ExecutionPlanID(mPlanID));

        mPrompts = mTaskDescriptor.getSubplanPrompts();
                
        int numPlans = mPrompts.length;
                
        mPlanNames = new String[numPlans];
        mHostChecked = new String[numPlans];
        mHostSetChecked = new String[numPlans];
        mHostNames = new String[numPlans];
        mHostSetIDs = new String[numPlans];
        mLimitHostSetIDs = new String[numPlans];
                
        mUsingSameTargets = true;

       // Descriptor timeouts in seconds become whole minutes by integer division, so 5430 seconds
       // show as 90.
       mOverallLimitValue = (new Integer(mTaskDescriptor.getPlanTimeoutSecs() / 60)).toString();
       mNativeLimitValue =  (new Integer(mTaskDescriptor.getNativeCallTimeoutSecs() / 60)).toString();

       // Only the outer array is allocated here; the rows are filled by loadFinalHostIDs.
       mFinalHostIDs = new HostID[numPlans][];

        for (int p=0; p<numPlans; p++) {
            SubplanPrompt spp = mPrompts[p];
                    
            mPlanNames[p] = spp.getSubplanName();
            mHostChecked[p] = "false";
            mHostNames[p] = "";
            mHostSetChecked[p] = "false";
            mHostSetIDs[p] = "";
            mLimitHostSetIDs[p] = "";
                    
            // A subplan limited to a host set has that set resolved by name and preselected as its
            // host set.
            if (spp.getLimitToHostSet() != null) {
                try {
                    // If the lookup throws, the entry is never assigned, so both the limit and the
                    // host-set ID stay "".
                    mLimitHostSetIDs[p] = HostSetsBean.getSummaryHostSetByName (spp.getLimitToHostSet()).getID().toString();
                    mHostSetIDs[p] = mLimitHostSetIDs[p];
                }
                catch (EllebexException ex) {
                    mLimitHostSetIDs[p] = "";
                }
            }
        }

    }

    /**
     * Needs mTaskDescriptor from loadSingleHostSelectorPlan; the order of getVarNames fixes the
     * index that executePlan later uses for mPromptValues.
     */
    public void loadPlanPromptInfo()
        throws EllebexException
    {
            
        int numPrompts = mTaskDescriptor.getPlanParameters().getVarNames().length;

        mPromptMessages = new String[numPrompts];
        mPromptValues = new String[numPrompts];
        mPromptModes = new String[numPrompts];
                    
        for (int i=0; i < numPrompts; i++) {
            String varName = mTaskDescriptor.getPlanParameters().getVarNames()[i];
            PromptParam prompt = mTaskDescriptor.getPlanParameters().getParam(varName);
            mPromptMessages[i] = prompt.getResolvedPrompt();
            // A missing default shows as an empty field.
            if (prompt.getDefaultValue() == null) {
                mPromptValues[i] = "";
            }
            else {
                mPromptValues[i] = prompt.getDefaultValue();
            }
            // PASSWORD maps to "password" and CLEAR to "cleartext"; any other mode is a checkbox
            // whose value becomes "true" only for a case-insensitive match, so "TRUE" gives "true"
            // and "yes" gives "false".
            DisplayMode dm = prompt.getDisplayMode();
            if (dm.equals(DisplayMode.PASSWORD)) {
                mPromptModes[i] = "password";
            }
            else if (dm.equals(DisplayMode.CLEAR)) {
                mPromptModes[i] = "cleartext";
            }
            else {
                mPromptModes[i] = "checkbox";
                if (mPromptValues[i].equalsIgnoreCase("true")) {
                    mPromptValues[i] = "true";
                }
                else {
                    mPromptValues[i] = "false";
                }
            }
        }
    }

    /**
     * Turns the form's target inputs into HostID arrays for each subplan; a subplan that resolves
     * to no hosts throws UIActionException.
     */
    public void loadFinalHostIDs()
        throws EllebexException
    {
        int numPlans = mFinalHostIDs.length;

        // With same targets, one array built from the last subplan's inputs is shared by every
        // row.
        if (mUsingSameTargets) {
            //use last plan's target info, since of course, it would be the
            //most up-to-date if the user selected "use same targets for all subplans"
            HostID[] sameTargets = loadFinalHostIDsForSubplan(numPlans - 1);
        
            //set final affected targets to be the same
            for (int p = 0; p < numPlans; p++) {
                mFinalHostIDs[p] = sameTargets;
            }
        }
        else {
            for (int p = 0; p < numPlans; p++) {
                mFinalHostIDs[p] = loadFinalHostIDsForSubplan(p);
            }
        }
    }

    /**
     * Gathers hosts from subplan p's host names and host set into one list without duplicates, and
     * rejects an empty result.
     */
    private HostID[] loadFinalHostIDsForSubplan(int p)
        throws EllebexException
    {
        Vector hostIDs = new Vector();
                    
        String[] hostChecked = getHostChecked();
        String[] hostSetChecked = getHostSetChecked();
        String[] hostNames = getHostNames();
        String[] hostSetIDs = getHostSetIDs();
                        
        addHostsToList(hostChecked[p], hostNames[p], hostIDs); 
        addHostSetToList(hostSetChecked[p], hostSetIDs[p], hostIDs);
                        
        if (hostIDs.size() == 0) {
            throw new UIActionException("error.plans.missinghosts");
        }

        return (HostID[])hostIDs.toArray(new HostID[0]);
    }
        
    /**
     * Only when the box is exactly "true"; names are split on commas and spaces, so "a, b" gives a
     * and b.
     */
    public void addHostsToList(String hostChecked, String hostNames, Vector hostIDs)
        throws EllebexException
    {
        if (hostNames != null) {
            if (hostChecked != null) {
                if (hostChecked.equals("true")) {
                    StringTokenizer st = new StringTokenizer(hostNames, ", ");

                    HostID thisHostID = null;
                    SummaryHost singleHostObj = null;
                    String singleHostName = null;
                    while (st.hasMoreTokens()) {    
                        singleHostName = st.nextToken();
                        singleHostObj = HostsBean.getSummaryHostByName(singleHostName);
                        // Names that resolve to no host are skipped, and contains keeps each ID at
                        // most once.
                        if (singleHostObj!=null) {
                            thisHostID = singleHostObj.getID();
                            if (!hostIDs.contains(thisHostID)) {
                                hostIDs.add(thisHostID);
                            }
                        }
                    }
                } 
            } 
        } 
    } 

    /**
     * Same work as addHostSetsToList, with failures wrapped under the invalid host set message
     * key.
     */
    public void addHostSetToList(String hostSetChecked, String hostSetID, Vector hostIDs)
        throws EllebexException
    {
        try {
            addHostSetsToList (hostSetChecked, hostSetID, hostIDs);
        } catch (EllebexException ex) {
            throw new EllebexException("error.plans.invalidHostSet", ex);
        }
    }

    /**
     * Same work as addHostSetsToList, with failures wrapped under the invalid host search message
     * key.
     */
    public void addHostSearchToList(String hostSetChecked, String hostSetID, Vector hostIDs)
        throws EllebexException
    {
        try {
            addHostSetsToList (hostSetChecked, hostSetID, hostIDs);
        } catch (EllebexException ex) {
            throw new EllebexException("error.plans.invalidHostSearch", ex);
        }
    }

    /**
     * Acts only when the box is exactly "true" and an ID is given; it loads the set and adds each
     * member's ID not already in the list.
     */
    public void addHostSetsToList(String hostSetChecked, String hostSetID, Vector hostIDs)
        throws EllebexException
    {
        if (hostSetChecked != null && hostSetChecked.equals("true")
            && hostSetID != null) {
                    
            HostSetID hsID = new HostSetID(hostSetID);
            HostSet hostSet = hsID.getByIDQuery().select();
            SummaryHost[] hosts = hostSet.getAllHostsQuery().selectSummaryView();
                        
            for (int i=0; i < hosts.length; i++) {
                if (!hostIDs.contains(hosts[i].getID())) {
                    hostIDs.add(hosts[i].getID());
                }
            }
        }
    }

    /**
     * Builds the run settings from the form and starts the run; preflight-only runs use
     * RunLevel.PREFLIGHT, all others ACTUAL.
     */
    public void executePlan(boolean isPreflightOnly)
        throws EllebexException
    {
        RunLevel runLevel = RunLevel.PREFLIGHT;
        // Starts from the configured throttle, which the parse below replaces.
        int hostsRunningLimit = mPlanInterface.getConfigDefaultPlanThrottle();
        int nativeTimeout = 0;
        int overallTimeout = 0;

        if (!isPreflightOnly) {
            runLevel = RunLevel.ACTUAL;
        }

        boolean detailedPreflight = getPerformDetailedPreflight();

        try {
           // A null or non-numeric limit throws NumberFormatException, which becomes the
           // parse-limits UIActionException.
           hostsRunningLimit = Integer.parseInt(getHostsRunningLimit());
                
           String nativeLimits = getNativeLimitValue();
           String nativeUnits = getNativeLimitUnits();

           // Converts to seconds, so 2 hours give 7200 and 30 minutes give 1800.
           if (nativeUnits != null && nativeUnits.equals("hours")) {
               nativeTimeout = (Integer.parseInt(nativeLimits)) * 60 * 60;  
           }
           else {
               nativeTimeout = (Integer.parseInt(nativeLimits)) * 60; 
           }

           String overallLimits = getOverallLimitValue();
           String overallUnits = getOverallLimitUnits();

           if (overallUnits != null && overallUnits.equals("hours")) {
               overallTimeout = (Integer.parseInt(overallLimits)) * 60 * 60; 
           }
           else {
               overallTimeout = (Integer.parseInt(overallLimits)) * 60; 
           }
           if (Logger.isDebugEnabled(this)) {
               Logger.debug("Successfully parsed limits.  They are: "+hostsRunningLimit+"/"+ nativeTimeout +"/"+overallTimeout, this);
           }
        }
        catch (NumberFormatException nfe) {
           throw new UIActionException("error.plans.parselimits", new Object[] { nfe.getMessage() } );
        }

       // Plan parameters are filled by position from mPromptValues, which must hold at least one
       // value per variable name.
       VariableSettingsHolder holder = new VariableSettingsHolder();
            
        int numPrompts = mTaskDescriptor.getPlanParameters().getVarNames().length;
                    
        for (int i=0; i < numPrompts; i++) {
            String varName = mTaskDescriptor.getPlanParameters().getVarNames()[i];
            holder.setVarValue(varName, mPromptValues[i]);
        }
                    
        UserID me = mSessionManager.getCurrentUserID();
        new ExecutionPlanID (getPlanID());
        int p;
                
        // Each subplan gets its row of mFinalHostIDs as initial targets, so loadFinalHostIDs must
        // have run.
        int numPlans = mPrompts.length;
       for (p = 0; p < numPlans; p++) {
           mPrompts[p].setInitialTargets(getHostIDObjectArray(p));
       }
       mTaskDescriptor.setRunLevel(runLevel);
       mTaskDescriptor.setRoxUser(me); 
       mTaskDescriptor.setDetailedPreflight(detailedPreflight);
       mTaskDescriptor.setPlanThrottle(hostsRunningLimit);
       mTaskDescriptor.setPlanTimeoutSecs(overallTimeout);
       mTaskDescriptor.setNativeCallTimeoutSecs(nativeTimeout);
       mTaskDescriptor.setPlanParameterValues(holder);

       // The returned task ID is kept, and the prompt values are then cleared, so getPromptValues
       // returns an empty array after a run.
       mTaskID = mPlanInterface.runPlan(mTaskDescriptor);
            
        mPromptValues = new String[0];
    }

    /**
     * choices[i][j] is the component ID chosen for selector j of subplan i; an unknown ID falls
     * back to the selector's default build.
     */
    public void setComponentChoices(String[][] choices)
    {
        int numPlans = mPrompts.length;

        for (int i = 0; i < numPlans; i++) {
            int numComponents = mPrompts[i].getNumComponentSelectors();
            for (int j = 0; j < numComponents; j++) {
                int newIndex = getIndexFromComponentID(choices[i][j], mPrompts[i].getComponentSelector(j));
                if (newIndex == -1) {
                    newIndex = mPrompts[i].getComponentSelector(j).getIndexOfDefault(); 
                }
                // When the default index is also -1, the current build is left as it was.
                if (newIndex != -1) {
                    mPrompts[i].getComponentSelector(j).setIndexOfCurrent(newIndex);
                }
            }
        }
    }

    /**
     * Matches each chosen ID among the settings of the current build's selector; an ID with no
     * match passes -1 as the current index.
     */
    public void setVarSettingChoices(String[][] choices)
    {
        int numPlans = mPrompts.length;

        for (int i = 0; i < numPlans; i++) {
            int numComponents = mPrompts[i].getNumComponentSelectors();
            for (int j = 0; j < numComponents; j++) {
                VariableSettingsSelector varSelector = mPrompts[i].getComponentSelector(j).getCurrent();
                if (varSelector!=null) {
                    int newIndex = getIndexFromVarSettingID(choices[i][j], varSelector);
                    if (newIndex == -1) {
                        newIndex = -1; 
                    }                    
                    varSelector.setIndexOfCurrent(newIndex);
                }                    
            }
        }
    }    
    
    /**
     * Lets the plan interface refresh the descriptor after choices change, then re-reads the
     * prompts so the accessors see the refreshed ones.
     */
    public void refreshVarSettingChoices() throws EllebexException
    {
        mPlanInterface.refreshTaskDescriptor(mTaskDescriptor);
        mPrompts = mTaskDescriptor.getSubplanPrompts();
    }
    

    /**
     * Linear search on the ID strings; -1 when no build matches.
     */
    private int getIndexFromComponentID(String id, ComponentSelector compSelector)
    {
        VariableSettingsSelector[] allChoices = compSelector.getAll();
        
        for (int i = 0; i < allChoices.length; i++) {
            if (allChoices[i].getComponent().getID().toString().equals(id)) {
                return i;
            }
        }
        
        return -1;
    }

    /**
     * Linear search on the setting ID strings; -1 when no setting matches.
     */
    private int getIndexFromVarSettingID(String id, VariableSettingsSelector varSelector)
    {
        ComponentVariableSettings[] allChoices = varSelector.getAll();
        
        for (int i = 0; i < allChoices.length; i++) {
            if (allChoices[i].getID().toString().equals(id)) {
                return i;
            }
        }
        
        return -1;
    }    
    
    
    /**
     * Builds a plan for one install, uninstall or control procedure of a component and keeps the
     * resulting plan ID.
     */
    public void directAction (String inComponentID, String procedureType, String procedureName,
                             String paths)
        throws EllebexException
    {
        ComponentID componentID = new ComponentID (inComponentID);     
        ExecutionPlanID planID = null;

        if (procedureType.equals (NamedBlockType.INSTALL.toString())) {
            planID = mPlanInterface.installComponent (componentID, procedureName);
        } else if (procedureType.equals (NamedBlockType.UNINSTALL.toString())) {
            // Uninstall and control take targets as a comma-separated string, which is split into
            // an array.
            String[] targets = StringUtil.split (paths, ",", "");  
            planID = mPlanInterface.uninstallComponent(componentID, procedureName, targets);
        } else if (procedureType.equals (NamedBlockType.CONTROL.toString())) {
            String[] targets = StringUtil.split (paths, ",", "");
            planID = mPlanInterface.callComponent (componentID, procedureName, targets);
        } else {
            // Any other procedure type is rejected before a plan ID is read.
            throw new IllegalArgumentException ("Unknown procedure type (" + procedureType + ")");
        }
        
        mPlanID = planID.toString();
    }
    
    /**
     * Generates a definition for the named procedures of a component; procedureNames and
     * procedureTypes run in parallel.
     */
    public void generatePlan(String inComponentID, String[] procedureTypes,
                             String[] procedureNames) 
        throws EllebexException
    {
        mExecutionPlan = new ExecutionPlan();
        mExecutionPlan.setName(mName);
        mExecutionPlan.setPath(new FolderID(mFolderID));
        

        NamedBlockType[] typesArray = new NamedBlockType[procedureTypes.length];
        for (int i = 0; i < procedureTypes.length; i++) {
            // Unlike directAction, any type that is neither install nor uninstall maps to CONTROL
            // instead of failing.
            if (procedureTypes[i].equals(NamedBlockType.INSTALL.toString())) {
                typesArray[i] = NamedBlockType.INSTALL;
            } else if (procedureTypes[i].equals(NamedBlockType.UNINSTALL.toString())) {
                typesArray[i] = NamedBlockType.UNINSTALL;
            } else {
                typesArray[i] = NamedBlockType.CONTROL;
            }
        }
        
        // The text goes only to mDefinition; mExecutionPlan keeps just the name and folder set
        // above.
        mDefinition = mPlanInterface.generatePlanText(new ComponentID(inComponentID), procedureNames, typesArray);
    }

}
