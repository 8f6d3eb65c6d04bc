/*
 * Holds the form state for web pages that create or edit a component, moving data between a
 * ComponentDescriptor and flat per-row arrays and MultiCheckbox groups that a page can render.
 * createNewComponent or loadEdit builds the descriptor, then loadHelperBeans, generateOutput and,
 * for non-simple components, loadUITrees fill the display fields. Edit actions such as
 * addResources, removeResources, moveResources, updateVersions, addVariable and moveVariables
 * change the descriptor's selector and variable lists, and keep mResourceTrees aligned with the
 * selectors by index. updateDescriptor writes posted form values back into the descriptor, and
 * getXML turns the descriptor into a validated component. The parallel arrays are indexed by
 * selector or variable position and are rebuilt on the next generateOutput.
 */
package com.ellebex.rolloutexpress.ui.web.compx;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.hierarchies.compexport.SourceInfo;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.VersionNumber;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.resource.ResourceSubsystem;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryIDSet;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentDescriptor;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentType;
import com.ellebex.rolloutexpress.systemmodel.componentdb.InstallMode;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ResourceSelector;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ResourceSelectorList;
import com.ellebex.rolloutexpress.systemmodel.componentdb.TargetRef;
import com.ellebex.rolloutexpress.systemmodel.componentdb.VarDescriptor;
import com.ellebex.rolloutexpress.systemmodel.componentdb.VarDescriptorList;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetID;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginID;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserManager;
import com.ellebex.rolloutexpress.ui.web.ChangePathBean;
import com.ellebex.rolloutexpress.ui.web.MultiCheckbox;
import com.ellebex.rolloutexpress.ui.web.PermissionChecker;
import com.ellebex.rolloutexpress.ui.web.ServletBean;
import com.ellebex.rolloutexpress.ui.web.UITree;
import com.ellebex.rolloutexpress.ui.web.UITreeList;
import com.ellebex.rolloutexpress.ui.web.Util;
import com.ellebex.rolloutexpress.ui.web.categories.CategoriesBean;
import com.ellebex.rolloutexpress.ui.web.compx.types.ComponentTypesListBean;
import com.ellebex.rolloutexpress.ui.web.hosts.HostSetsBean;
import com.ellebex.rolloutexpress.ui.web.hosts.HostSetsListBean;
import com.ellebex.rolloutexpress.ui.web.resources.ResourceDetailsBean;
import com.ellebex.util.collections.CollectionUtil;
import com.ellebex.util.collections.Mapper;
import com.ellebex.util.collections.TypedList;
import com.ellebex.util.string.StringUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

/**
 * This class is a JavaBean used as a helper in JSP Web Pages
 * for creating and editing components.
 */
public class ComponentEditBean extends ServletBean {

    /**
     * Set by the page through setComponentID before loadEdit; while it is null, getID falls back
     * to the inherited ID.
     */
    private String mComponentID = null;
    private String mComponentName = "";
    private String mComponentFullName = "";
    private String mComponentFolderID = "";
    private String mComponentFolderPath = "";
    /**
     * Read by createNewComponent to choose the type; generateOutput then overwrites it with the
     * normalized name of the descriptor's extends type.
     */
    private String mComponentType = null;
    private String mComponentLabel = "";
    private String mComponentDescription = "";
    /**
     * The version and check-in fields are set by generateOutput only when the descriptor has a
     * current component, so for a new component they stay null.
     */
    private String mComponentVersion = null;
    private String mComponentPlatform = "";
    private String mComponentSource = "";
    private String mComponentCheckInDate = null;
    private String mComponentCheckInBy = null;

    private String mCatNamesString = "";
    private String mPluginName = null;
    /**
     * Starts true and is replaced by the plugin write check only when a current component exists.
     */
    private boolean mWriteOnPlugin = true;

    private boolean mIsNewComponent = false;
    /**
     * Copied from the descriptor in generateOutput; when true, a single ResourceDetailsBean takes
     * the place of the resource arrays and no resource trees are built.
     */
    private boolean mIsSimpleComponent = false;

    private CategoryIDSet mCategoryIDSet = null;

    private String[] mComponentOptionsDescs = new String[0];
    private ResourceDetailsBean mResourceDetailsBean = null;
    private String mTargetableHostName = null;
    private String mTargetableHostTypeName = null;
    private boolean mTargetableHostVirtual = false;

    /**
     * Parallel arrays with one slot per resource selector in list order, all reallocated together
     * by loadResources; index i in each refers to rsl.getSelector(i) as of that load.
     */
    private String[] mResourceIDs = new String[0];
    private String[] mResourceFullNames = new String[0];
    private String[] mResourceVersions = new String[0];
    private String[] mResourceTypes = new String[0];
    /**
     * Holds 1 for selectors of the root type and 3 for selectors of any other type.
     */
    private int[] mResourceTypeFamilies = new int[0];
    private String[] mResourceSources = new String[0];
    private String[] mResourceLocalNames = new String[0];
    /**
     * Posted back through setResourceInstallModes and read by updateDescriptor as strings, which
     * are compared against InstallMode.TOPLEVEL.toString().
     */
    private String[] mResourceInstallModes = new String[0];
    /**
     * Per selector, every version string of that resource, with the last-used one marked;
     * mVersionArrays holds the same strings unmarked.
     */
    private String[][] mResourceVersionArrays = new String[0][0];
    private String[][] mVersionArrays = new String[0][0];
    private boolean[] mIsInheritedResources = new boolean[0];
    private boolean[] mIsReadOnlyResources = new boolean[0];    
    private boolean[] mIsAbstractResources = new boolean[0];
    private boolean[] mIsNewResources = new boolean[0];
    private boolean[] mIsMostRecentResources = new boolean[0];
    private boolean[] mHasCheckinNewVersionResources = new boolean[0];
    /**
     * Checkbox group named resourceID whose values are the resource ID strings; it is rebuilt at
     * the end of loadResources.
     */
    private MultiCheckbox mResourceMCB = null;
    /**
     * One tree per selector, kept in the same order as the selectors by the add, remove, move and
     * update helpers; it stays null for simple components.
     */
    private UITree[] mResourceTrees = null;
    private boolean mIsTreeShowing = false;
    /**
     * Set by addResources after it refreshes the selector list, and cleared by the next
     * loadResources, which skips its own refresh that one time.
     */
    private boolean mIsAlreadyRefreshed = false;
    private boolean mIsAddVariablesPopupCase = false;

            /*
             * This Vector holds those indices of the resources that have
             * changed as a result of several possible actions.
             */
    private Vector mIndicesOfChangedResources = new Vector();

            /*
             * The variable mIndicesOfChangedResources is used to generate
             * this MultiCheckbox. Note that in order for this MultiCheckbox
             * to be useful, the result must be a String.
             */
    private MultiCheckbox mNewVersionsMCB = null;


    /**
     * Detailed view flag set by the page; it gates both the building of per-resource override
     * arrays in loadResources and their reading back in updateDescriptor.
     */
    private boolean mShowDetails = false;
    private boolean mIsReadOnlyResourceList = false;
    private String mResourceType = null;
    /**
     * Per selector, only the non-read-only override variables; slots are filled only when detailed
     * view is on, otherwise they stay null.
     */
    private String[][] mResourceVarNames = new String[0][0];
    private String[][] mResourceVarDefVals = new String[0][0];
    private String[][] mResourceVarOvrVals = new String[0][0];

    /**
     * Checkbox groups per selector, named by the index followed by varOverrideName, for example
     * 0varOverrideName for the first; a slot is null when detailed view was off.
     */
    private MultiCheckbox[] mResourceVarsMCBs = null;
    /**
     * Parallel arrays over the component's whole variable list, read-only ones included, in list
     * order; updateDescriptor reads them back by the same positions.
     */
    private String[] mComponentVarName = new String[0];
    private String[] mComponentVarDefVal = new String[0];
    private String[] mComponentVarOvrVal = new String[0];
    private String[] mComponentPromptDefs = new String[0];
    private String[] mComponentPromptOvrs = new String[0];
    private boolean[] mIsComponentVarAbstract = new boolean[0];
    private boolean[] mIsComponentVarInherited = new boolean[0];
    private boolean[] mIsComponentVarReadOnly = new boolean[0];
    private MultiCheckbox mComponentVarsMCB = null;
    private MultiCheckbox mComponentVarsOvrValMCB = null;

            /*
             * Intermediate holder for the checked component
             * variable override boxes
             */
    private String[] mTmpComponentVarOvrValChecks = new String[0];
    /**
     * These helper beans are created fresh by loadHelperBeans on every load.
     */
    private HostSetsListBean mHostSetsListBean = null;
    private ComponentTypesListBean mComponentTypesListBean = null;
    private ComponentTypesListBean mResourceTypesListBean = null;
    private ComponentDescriptor mComponentDescriptor = null;
    /**
     * Used to look up the user name of whoever checked in the current version, and passed on to
     * ResourceDetailsBean.
     */
    private final UserManager mUserDBInterface;
    private final ResourceSubsystem mResourceSubsystem;
    /**
     * Prefix for the generated local names of added resources, followed by a number, as in ref3.
     */
    private static final String LOCAL_NAME_PREFIX = "ref";

    public ComponentEditBean(UserManager um, ResourceSubsystem rs) {
        mUserDBInterface = um;
        mResourceSubsystem = rs;
    }

    //********************
    // PROPERTIES
    //********************

    public String getComponentName() {
        return mComponentName;
    }

    public String getComponentFullName() {
        return mComponentFullName;
    }

    public String getComponentFolderID() {
        return mComponentFolderID;
    }

    public String getComponentFolderPath() {
        return mComponentFolderPath;
    }
    
    public String getComponentType() {
        return mComponentType;
    }

    public String getComponentLabel() {
        return mComponentLabel;
    }

    public String getComponentDescription() {
        return mComponentDescription;
    }
    
    public String getComponentVersion() {
        return mComponentVersion;
    }

    public String getComponentPlatform() {
        return mComponentPlatform;
    }
    
    public String getComponentSource() {
        return mComponentSource;
    }    

    public String getComponentCheckInDate() {
        return mComponentCheckInDate;
    }

    public String getComponentCheckInBy() {
        return mComponentCheckInBy;
    }

    public String getCatNamesString() {
        return mCatNamesString;
    }

    public String getPluginName() {
        return mPluginName;
    }

    public boolean getWriteOnPlugin() {
        return mWriteOnPlugin;
    }

    public boolean isNewComponent() {
        return mIsNewComponent;
    }

    public boolean isSimpleComponent() {
        return mIsSimpleComponent;
    }
    
    public void setComponentID(String inCID) {
        mComponentID = inCID;
    }
    
    public void setComponentName(String name) { 
        mComponentName = name; 
    }
    
    public void setComponentFullName(String name) { 
        mComponentFullName = name; 
    }

    public void setComponentType(String inComponentType) {
        mComponentType = inComponentType;
    }

    public void setComponentLabel(String label) {
        mComponentLabel = label;
    }

    public void setComponentDescription(String description) {
        mComponentDescription = description;
    }

    public void setIsNewComponent(boolean isNew) {
        mIsNewComponent = isNew;
    }
    
    public String[] getComponentOptionsDescs() {
        return mComponentOptionsDescs;
    }

    public ResourceDetailsBean getResourceDetailsBean() {
        return mResourceDetailsBean;
    }
    
    public String[] getResourceIDs() {
        return mResourceIDs;
    }

    public String[] getResourceFullNames() {
        return mResourceFullNames;
    }
    
    public String[] getResourceVersions() {
        return mResourceVersions;
    }

    public String[] getResourceTypes() {
        return mResourceTypes;
    }
    
    public int[] getResourceTypeFamilies() {
        return mResourceTypeFamilies;
    }

    public String[] getResourceSources() {
        return mResourceSources;
    }
    
    public String[] getResourceLocalNames() {
       return mResourceLocalNames;
    }

    public String[] getResourceInstallModes() {
       return mResourceInstallModes;
    }
    
    public String[] getResourceVersionArrays(int i) {
        // The index is a selector position from the last loadResources.
        return mResourceVersionArrays[i];
    }

    public String[] getVersionArrays(int i) {
        return mVersionArrays[i];
    }

    public boolean[] isInheritedResources() {
        return mIsInheritedResources;
    }
    
    public boolean[] isReadOnlyResources() {
        return mIsReadOnlyResources;
    }
    
    public boolean[] isAbstractResources() {
        return mIsAbstractResources;
    }
    
    public boolean[] isNewResources() {
        return mIsNewResources;
    }

    public boolean[] isMostRecentResources() {
        return mIsMostRecentResources;
    }

    public boolean[] getHasCheckinNewVersionResources() {
        return mHasCheckinNewVersionResources;
    }

    public MultiCheckbox getResourcesMCB() {
        return mResourceMCB;
    }
    
    public UITree[] getResourceTrees() {
        return mResourceTrees;
    }
    
    public boolean isTreeShowing() {
        return mIsTreeShowing;
    }
    
    public boolean getIsAddVariablesPopupCase() {
        return mIsAddVariablesPopupCase;
    }
    
    public MultiCheckbox getNewVersionsMCB() {
        return mNewVersionsMCB;        
    }
    
    /**
     * Set the resource local names for summary property sheet 
     * detailed view support
     *
     * @param  inResourceLocalNames new resource local names 
     */
    public void setResourceLocalNames(String[] inResourceLocalNames) {
       // Replaces the array that loadResources built; updateDescriptor reads it by selector index
       // and applies it to new selectors only.
       mResourceLocalNames = inResourceLocalNames;
    }

    /**
     * Set the resource install mode for summary property sheet
     * detailed view support
     *
     * @param  inResourceInstallModes new resource install modes
     */
    public void setResourceInstallModes(String[] inResourceInstallModes) {
       mResourceInstallModes = inResourceInstallModes;
    }

    /**
     * Sets the mIsTreeShowing variable, which contols if the tree is shown or not.
     *
     */
    public void setIsTreeShowing(boolean isTreeShowing) {
       mIsTreeShowing = isTreeShowing;
    }

    /**
     * Method that sets the flag related to whether the table on
     * the finish page includes a component variable name and value
     * to be added to the component's variables.
     *
     * @param inValue
     */
    public void setIsAddVariablesPopupCase(boolean inValue) {
       mIsAddVariablesPopupCase = inValue;
    }

    /**
     * Returns whether detailed view should be shown
     */
    public boolean isDetailedView() {
        return mShowDetails;
    }
    
    public boolean isReadOnlyResourceList() {
        return mIsReadOnlyResourceList;
    }

    public String getResourceType() {
        return mResourceType;
    }

    /**
     * Set detailed view
     *
     * @param  showInstalled  Flag for showing the detailed view
     */
    public void setIsDetailedView(boolean showInstalled) {
        mShowDetails = showInstalled;
    }
    
    public String[] getResourceVarNames(int i) {
        // Slot i is null unless detailed view was on during the last loadResources.
        return mResourceVarNames[i];
    }
    
    public String[] getResourceVarDefVals(int i) {
        return mResourceVarDefVals[i];
    }
    
    public String[] getResourceVarOvrVals(int i) {
        return mResourceVarOvrVals[i];
    }

    public MultiCheckbox[] getResourceVarsMCBs() {
        return mResourceVarsMCBs;
    }
    
    public void setResourceVarOvrVals(String[][] inResourceVarOvrVals) {
       // Replaces the shown override values per resource; updateDescriptor reads each inner array
       // by position among the shown, non-read-only variables.
       mResourceVarOvrVals = inResourceVarOvrVals;
    }

    public String getTargetableHostName() {
        return mTargetableHostName;
    }

    public String getTargetableHostTypeName() {
        return mTargetableHostTypeName;
    }
    
    public boolean getTargetableHostVirtual() {
        return mTargetableHostVirtual;
    }
    
    public String[] getComponentVarName() {
        return mComponentVarName;
    }

    public String[] getComponentVarDefVal() {
        return mComponentVarDefVal;
    }
    
    public String[] getComponentVarOvrVal() {
        return mComponentVarOvrVal;
    }

    public String[] getComponentPromptDefs() {
        return mComponentPromptDefs;
    }
    
    public String[] getComponentPromptOvrs() {
        return mComponentPromptOvrs;
    }

    public boolean[] isComponentVarAbstract() {
        return mIsComponentVarAbstract;
    }

    public boolean[] isComponentVarInherited() {
        return mIsComponentVarInherited;
    }
    
    public boolean[] isComponentVarReadOnly() {
        return mIsComponentVarReadOnly;
    }

    public MultiCheckbox getComponentVarsMCB() {
        return mComponentVarsMCB;
    }
    
    public MultiCheckbox getComponentVarsOvrValMCB() {
        return mComponentVarsOvrValMCB;
    }
    
    /**
     * Sets the component variable override values.
     * 
     * @param inComponentVarOvrVal
     */
    public void setComponentVarOvrVal(String[] inComponentVarOvrVal) {
       // Read by updateDescriptor at each variable's position in the component's variable list.
       mComponentVarOvrVal = inComponentVarOvrVal;        
    }
    
    /**
     * Sets the component variable override prompts.
     * 
     * @param inComponentPromptOvrs
     */
    public void setComponentPromptOvrs(String[] inComponentPromptOvrs) {
        mComponentPromptOvrs = inComponentPromptOvrs;        
    }

    /**
     * Sets the checked positions of the component variable
     * override boxes.
     * 
     */
    public void setComponentVarOvrValChecked(String[] newComponentVarOvrValChecks) {
        // Entries are read by variable position in updateDescriptor, where a non-null entry means
        // the override box at that position was checked.
        mTmpComponentVarOvrValChecks = newComponentVarOvrValChecks;        
    }

    public HostSetsListBean getHostSetsListBean() {
        return mHostSetsListBean;
    }
    
    public ComponentTypesListBean getComponentTypesListBean() {
        return mComponentTypesListBean;
    }    

    public ComponentTypesListBean getResourceTypesListBean() {
        return mResourceTypesListBean;
    }    

    public ComponentDescriptor getComponentDescriptor() {
        return mComponentDescriptor;
    }

    public String getID() {
        // A new component has no ID yet, so the inherited ID is used until setComponentID supplies
        // one.
        if (mComponentID == null) {
            return super.getID();
        }
        return mComponentID;
    }

    public static String[] getInstallModeValues() {
        // Values and labels are parallel arrays: index 0 is top level and index 1 is nested. The
        // values are the same strings that updateDescriptor compares against.
        return new String[] 
            { InstallMode.TOPLEVEL.toString(), 
              InstallMode.NESTED.toString() };
    }
    
    public static String[] getInstallModeLabels() {
        return new String[] { "top level", "nested" };
    }

    //**************************
    // ACTION METHODS
    //**************************
    public void setComponentPlatform(String selectedPlatform) throws EllebexException {
        // Also reloads the resource type list for the platform's summary host set, so
        // mResourceTypesListBean must already exist; loadHelperBeans creates it, which is why both
        // load paths call that method before generateOutput.
        mComponentPlatform = selectedPlatform;
        HostSetID platHsID = HostSetsBean.getSummaryHostSetByName(mComponentPlatform).getID();
        mResourceTypesListBean.loadComponentTypes(platHsID);
    }  

    public String getXML() 
        throws PersistenceManagerException, 
               RPCException
    {
        // Builds a fresh Component from the descriptor as it stands, so posted form values appear
        // only after updateDescriptor has written them in; validate runs before any XML is
        // produced.
        Component comp = mComponentDescriptor.generateComponent();

        // Validate the generated component before writing it as XML
        comp.validate();
        return comp.writeToXML();
    }

    /**
     * Sets the component folder ID and the matching folder path.
     */
    public void setComponentFolderID(String folderID) throws EllebexException {
        mComponentFolderID = folderID;
        // The path is recomputed from the ID here, so the two fields change together.
        mComponentFolderPath = ChangePathBean.folderIDtoFilePath(mComponentFolderID);
    }
    
    public void createNewComponent() throws EllebexException {
        // Uses the type, name, folder ID, label and description stored through the setters
        // beforehand; generateOutput then reads them back from the descriptor, so the fields end
        // up in the descriptor's form, for example with the type normalized.
        mComponentDescriptor = ComponentDescriptor.create(mComponentType);
        mComponentDescriptor.setName(mComponentName);
        mComponentDescriptor.setPath(new FolderID(mComponentFolderID));
        mComponentDescriptor.setLabel(mComponentLabel);
        mComponentDescriptor.setDescription(mComponentDescription);
        // Order matters: loadHelperBeans creates the type list that setComponentPlatform inside
        // generateOutput reloads, and loadUITrees reads the selector list the descriptor now
        // holds.
        loadHelperBeans();
        generateOutput();
        if (! mIsSimpleComponent) loadUITrees();
    }

    public void loadEdit() throws EllebexException {
        // Needs setComponentID to have been called first; the descriptor is built from the stored
        // component with that ID.
        ComponentID cid = new ComponentID(mComponentID);
        mComponentDescriptor = ComponentDescriptor.create(cid);
        loadHelperBeans();
        generateOutput();
        if (! mIsSimpleComponent) loadUITrees();
    }
    
    public void generateOutput() throws EllebexException {
        // Copies every header field out of the descriptor, overwriting values the setters stored
        // earlier.
        mComponentName = mComponentDescriptor.getName();
        mComponentFullName = mComponentDescriptor.getFullName();
        mComponentFolderID = mComponentDescriptor.getPath().toString();
        mComponentFolderPath = Util.fullNameToPath(mComponentFullName);
        mComponentType = ComponentTypesListBean.normalizeName(mComponentDescriptor.getExtendsType());
        mComponentLabel = mComponentDescriptor.getLabel();
        mComponentDescription = mComponentDescriptor.getDescription();
        mIsSimpleComponent = mComponentDescriptor.isSimpleComponent();
        // Besides storing the platform, this narrows the resource type list to it.
        setComponentPlatform(mComponentDescriptor.getPlatform());

        // A new component has no current component, so the version, check-in, target, category,
        // plugin and source fields keep whatever values they had before.
        Component currentComponent = mComponentDescriptor.getCurrentComponent();
        String resourceID = null;
        
        if (currentComponent != null) {
            mComponentVersion = currentComponent.getVersionNumber().getAsString();
            mComponentCheckInDate = Util.formatDate(currentComponent.getTimeStamp());
            // The user name is looked up from the user ID stored on the checked-in version.
            mComponentCheckInBy = mUserDBInterface.getUser(currentComponent.getUserID()).getUsername();
            
            TargetRef targetHost = currentComponent.getTargetRef();
            if (targetHost != null) {
                mTargetableHostName = targetHost.getHostName();
                mTargetableHostTypeName = targetHost.getTypeName();
                mTargetableHostVirtual = targetHost.isVirtual();
            }    
            
            mCategoryIDSet = currentComponent.getCategories();
            mCatNamesString = CategoriesBean.getCategoryNamesString(mCategoryIDSet);
    
            PluginID pluginID = currentComponent.getPluginID();
            if (pluginID != null) {
                mPluginName = pluginID.getByIDQuery().selectSummaryView().getName();
            }
    
            mWriteOnPlugin = PermissionChecker.hasWriteOnPlugin(currentComponent);
    
            SourceInfo si = 
                currentComponent.getSourceInfo();
            mComponentSource = ComponentDetailsBean.generateComponentSource(si);        
            
            if (mIsSimpleComponent) {
                if (si != null) {
                    mComponentOptionsDescs = si.getVarDescriptions();
                }
                // A simple component wraps one resource, and its ID feeds the ResourceDetailsBean
                // below; without a current component, resourceID is still null when it reaches
                // loadResourceDetails.
                resourceID = currentComponent.getResource().getResourceID().toString();
            }
        }
        if (mIsSimpleComponent) {
            mResourceDetailsBean = new ResourceDetailsBean(mResourceSubsystem,
                                                           mUserDBInterface);
            mResourceDetailsBean.loadResourceDetails(resourceID);
        } else {
            loadResources();
        }
        // Runs for both kinds of component, so component variables are refreshed on every
        // generateOutput.
        loadComponentVariables();
    }

    /**
     * Load all the supplementary information for resources
     */
    private void loadResources() throws EllebexException {
        // Reads the descriptor's selector list, the same object every edit method changes, so the
        // arrays describe its state after those edits.
        ResourceSelectorList rsl = mComponentDescriptor.getResourceSelectors();

        // Skip the refresh if addResources() has already refreshed the list
        if (!mIsAlreadyRefreshed) rsl.refresh();
        // Cleared right away so that only the one load following addResources skips the refresh.
        mIsAlreadyRefreshed = false;

        mIsReadOnlyResourceList = mComponentDescriptor.isReadOnlyResourceList();
        // mResourceType keeps its earlier value when the list type is null or root.
        if (mComponentDescriptor.getResourceListType() != null &&
            !mComponentDescriptor.getResourceListType().equals(ComponentType.ROOT)) {
            mResourceType = mComponentDescriptor.getResourceListType().getTypeName();
        }

        // Every parallel array is replaced with one of this size, so indices from an earlier load
        // no longer fit once selectors are added or removed.
        int numResources = rsl.size();
        mResourceIDs = new String[numResources];
        mResourceFullNames = new String[numResources];
        mResourceVersions = new String[numResources];
        mResourceTypes = new String[numResources];
        mResourceTypeFamilies = new int[numResources];
        mResourceSources = new String[numResources];
        mResourceLocalNames = new String[numResources];
        mResourceInstallModes = new String[numResources];
        mResourceVersionArrays = new String[numResources][];
        mVersionArrays = new String[numResources][];
        mIsAbstractResources = new boolean[numResources];
        mIsInheritedResources = new boolean[numResources];
        mIsReadOnlyResources = new boolean[numResources];
        mIsNewResources = new boolean[numResources];
        mIsMostRecentResources = new boolean[numResources];
        mHasCheckinNewVersionResources = new boolean[numResources];
        
        mResourceVarNames = new String[numResources][];
        mResourceVarDefVals = new String[numResources][];
        mResourceVarOvrVals = new String[numResources][];
        mResourceVarsMCBs = new MultiCheckbox[numResources];
        
        for (int i = 0; i < numResources; i++) {
            ResourceSelector rs = rsl.getSelector(i);
            Component c = rs.getCurrent();
            
            // Root-type selectors show the any-type label; a selector with a current component
            // later replaces the shown type with that component's normalized extends type.
            if (rs.getType().equals(ComponentType.ROOT)) {
                mResourceTypes[i] = ComponentTypesListBean.ANY_COMPONENT_TYPE;
                mResourceTypeFamilies[i] = 1;                
            } else {
                mResourceTypes[i] = rs.getType().getTypeName();
                mResourceTypeFamilies[i] = 3;
            }

            mHasCheckinNewVersionResources[i] = false;
            
            // A selector with no current component is marked abstract, with empty ID, name,
            // version and source; addResources later checks these marks when it refreshes trees.
            if (c == null) {
                mResourceIDs[i] = "";
                mResourceFullNames[i] = "";
                mResourceVersions[i] = "";
                mResourceSources[i] = "";
                mIsAbstractResources[i] = true;
            } else {
                mResourceIDs[i] = c.getID().toString();
                mResourceFullNames[i] = c.getFullName();            
                mResourceVersions[i] = c.getVersionNumber().getAsString();
                mResourceSources[i] = ComponentDetailsBean.generateComponentSource(c.getSourceInfo());
                mIsAbstractResources[i] = false;
                mHasCheckinNewVersionResources[i] = 
                 ComponentTypesListBean.hasCreateNewVersionCapability(
                     c.getExtendsTypeName());
                mResourceTypes[i] =
                 ComponentTypesListBean.normalizeName(c.getExtendsType());
            }       
                    
            mResourceLocalNames[i] = rs.getName();
            mResourceInstallModes[i] = rs.getInstallMode().toString();

            mIsInheritedResources[i] = rs.isInherited();
            mIsNewResources[i] = rs.isNew();
            mIsReadOnlyResources[i] = rs.isReadOnly();

            // Example: current index 2 and latest index 1 give false; current 1 with latest 1, or
            // current 0 with latest 1, give true.
            if (rs.getIndexOfCurrent() > rs.getIndexOfLatest()) {
                mIsMostRecentResources[i] = false;
            } else {
                mIsMostRecentResources[i] = true;
            }
            
            // Override arrays and their checkbox groups are built only in detailed view, which
            // updateDescriptor relies on when it reads them back.
            if (mShowDetails) {
                StringBuffer checked = new StringBuffer("");
                
                if (!(rs.isReadOnly())) {
                    VarDescriptorList vdl = rs.getCompVarOverrideList();
                    int numVarOverrides = vdl.size();

                    Vector varNames = new Vector();
                    Vector varDefVals = new Vector();
                    Vector varOvrVals = new Vector();

                    for (int j = 0; j < numVarOverrides; j++) {
                        VarDescriptor vd = vdl.getVar(j);

                        // Read-only variables are left out of the shown arrays. The checked string
                        // records positions in the shown arrays, joined by commas, for
                        // example "0,2".
                        if (!(vd.isReadOnly())) {
                            varNames.add(vd.getName());
                            varDefVals.add(vd.getDefaultValue());
                            
                            if (vd.getOverrideValue() == null) {
                                varOvrVals.add(vd.getDefaultValue());
                            } else {
                                varOvrVals.add(vd.getOverrideValue());
                                if (!(checked.toString().equals(""))) {
                                    checked.append(",");
                                }
                                checked.append(varNames.size() - 1);
                            }
                        }
                    }                 
                    
                    int actNumVars = varNames.size();
                    
                    mResourceVarNames[i] = new String[actNumVars];
                    mResourceVarDefVals[i] = new String[actNumVars];
                    mResourceVarOvrVals[i] = new String[actNumVars];
                    
                    varNames.toArray(mResourceVarNames[i]);
                    varDefVals.toArray(mResourceVarDefVals[i]);
                    varOvrVals.toArray(mResourceVarOvrVals[i]);
                } else {
                    mResourceVarNames[i] = new String[0];
                    mResourceVarDefVals[i] = new String[0];
                    mResourceVarOvrVals[i] = new String[0];
                }
                
                // The index comes first in the name, so each resource's group posts under its own
                // field name, for example 2varOverrideName.
                mResourceVarsMCBs[i] = new MultiCheckbox(new StringBuffer().append(i).append("varOverrideName").toString(), 
                                                         mResourceVarNames[i]);
                mResourceVarsMCBs[i].setSelected(checked.toString());
            }

            // Example: with versions 1.0, 1.1 and 1.2 and last-used index 1, mVersionArrays[i]
            // holds the three strings and mResourceVersionArrays[i] holds the same with an HTML
            // character reference appended to 1.1.
            Component[] allVersions = rs.getAll();

            if (allVersions != null) {
               int numVersions = allVersions.length;

               mVersionArrays[i] = new String[numVersions];
               mResourceVersionArrays[i] = new String[numVersions];

               for (int j = 0; j < numVersions; j++) {                  
                  String tmpVersionString = allVersions[j].getVersionNumber().getAsString();

                  mVersionArrays[i][j] = tmpVersionString;

                  if (j == rs.getIndexOfLastUsed()) {
                      mResourceVersionArrays[i][j] = 
                        new StringBuffer().append(tmpVersionString).append(" &#149;").toString();
                  } else {
                      mResourceVersionArrays[i][j] = tmpVersionString;
                  }
               }
            } else {
               // Without a version list both arrays fall back to the single current version
               // string, which is empty for an abstract selector.
               mVersionArrays[i] = new String[] { mResourceVersions[i] };
               mResourceVersionArrays[i] = new String[] { mResourceVersions[i] };
            }
        }
        mResourceMCB = new MultiCheckbox("resourceID", mResourceIDs);
    }
    
    private void loadComponentVariables() {
        // Rebuilds all component variable arrays from the descriptor's variable list in its order,
        // so positions here match the ones updateDescriptor, moveVariables and deleteVariables
        // use.
        VarDescriptorList vdl = mComponentDescriptor.getVarList();
        VarDescriptor[] vda = vdl.toVarArray();
        int numVariables = vda.length;
        mComponentVarName = new String[numVariables];
        mComponentVarDefVal = new String[numVariables];        
        mComponentVarOvrVal = new String[numVariables];
        mComponentPromptDefs = new String[numVariables];
        mComponentPromptOvrs = new String[numVariables];
        mIsComponentVarAbstract = new boolean[numVariables];
        mIsComponentVarInherited = new boolean[numVariables];
        mIsComponentVarReadOnly = new boolean[numVariables];
        StringBuffer selected = new StringBuffer("");
        Vector checkedIndices = new Vector();

        for (int i=0; i < vda.length; i++) {
            mComponentVarName[i] = vda[i].getName();
            mComponentVarDefVal[i] = StringUtil.normalizeEmpty(vda[i].getDefaultValue());
            mComponentPromptDefs[i] = StringUtil.normalizeEmpty(vda[i].getDefaultPrompt());
            
            // The shown override value falls back to the default when no override is set; prompts
            // follow the same rule just below.
            if (vda[i].getOverrideValue() == null) {
                mComponentVarOvrVal[i] = StringUtil.normalizeEmpty(vda[i].getDefaultValue());
            } else {
                mComponentVarOvrVal[i] = StringUtil.normalizeEmpty(vda[i].getOverrideValue());
            }
            
            if (vda[i].getOverridePrompt() == null) {
                mComponentPromptOvrs[i] = StringUtil.normalizeEmpty(vda[i].getDefaultPrompt());
            } else {
                mComponentPromptOvrs[i] = StringUtil.normalizeEmpty(vda[i].getOverridePrompt());
            }
            
            // A variable with no default value counts as abstract, and this includes any variable
            // added through addVariable, which sets only an override.
            if (vda[i].getDefaultValue() == null) {
                mIsComponentVarAbstract[i] = true;
            } else {
                mIsComponentVarAbstract[i] = false;
            }
            mIsComponentVarInherited[i] = vda[i].isInherited();
            mIsComponentVarReadOnly[i] = vda[i].isReadOnly();
            // Records the index of each variable that carries an override, as a string for the
            // join below.
            if (vda[i].getOverrideValue() != null) {
                checkedIndices.add(new Integer(i).toString());
            }
        }
        // Joins the indices with commas and no trailing comma: 1 and 3 become 1,3, and no
        // overrides give an empty string.
        for (int i = 0; i < checkedIndices.size(); i++) {
            selected.append(checkedIndices.get(i));
            if (i < checkedIndices.size()-1) selected.append(",");
        }
        // Both groups use the variable names as values, but only the override group gets a set of
        // checked positions.
        mComponentVarsMCB = new MultiCheckbox("variableName",mComponentVarName);
        mComponentVarsOvrValMCB = new MultiCheckbox("componentVariableOverrideChecks", mComponentVarName);
        mComponentVarsOvrValMCB.setSelected(selected.toString());
    }

    private void loadHelperBeans() throws EllebexException {
        mHostSetsListBean = new HostSetsListBean();
        // The platform and both type lists are rebuilt from scratch on each load.
        HostSetID platHsID = HostSetsBean.getSummaryHostSetByName(mComponentDescriptor.getPlatform()).getID();
        ComponentType ct = mComponentDescriptor.getExtendsType();
        // An extends type with no name loads every supported platform; otherwise the platforms are
        // limited by that type.
        if (ct.getTypeName() == null) {
            mHostSetsListBean.loadAllSupportedPlatforms(platHsID);
        } else {
            mHostSetsListBean.loadAllSupportedPlatforms(platHsID, ct);
        }
        // Two separate type lists: one for the component's own type and one for resource types,
        // which setComponentPlatform later narrows to the platform.
        mComponentTypesListBean = new ComponentTypesListBean();
        mComponentTypesListBean.loadComponentTypes();
        mResourceTypesListBean = new ComponentTypesListBean();
        mResourceTypesListBean.loadComponentTypes();
    }

    public void updateDescriptor() throws EllebexException {
        // Writes the header fields held by this bean back into the descriptor, including the
        // platform chosen through setComponentPlatform.
        mComponentDescriptor.setName(mComponentName);
        mComponentDescriptor.setPath(new FolderID(mComponentFolderID));
        mComponentDescriptor.setLabel(mComponentLabel);
        mComponentDescriptor.setDescription(mComponentDescription);
        mComponentDescriptor.setPlatform(mComponentPlatform);
        // Will only update resources if not a simple component
        if (!mIsSimpleComponent) {
            ResourceSelectorList rsl = mComponentDescriptor.getResourceSelectors();
            int numSelectors = rsl.size();
            // mResourceLocalNames and mResourceInstallModes are read by selector index, so the
            // posted arrays need at least one slot per selector in the current order.
            for (int i = 0; i < numSelectors; i++) {
                ResourceSelector currentSelector = rsl.getSelector(i);
                // Only new selectors take a posted local name or install mode; existing selectors
                // keep theirs.
                if (mResourceLocalNames[i] != null &&
                   currentSelector.isNew()) {
                    currentSelector.setName(mResourceLocalNames[i]);
                }
                if (mResourceInstallModes[i] != null &&
                   currentSelector.isNew()) {
                    // Any posted string other than the top-level value becomes nested.
                    if (mResourceInstallModes[i].equals(InstallMode.TOPLEVEL.toString())) {
                        currentSelector.setInstallMode(InstallMode.TOPLEVEL);
                    } else {
                        currentSelector.setInstallMode(InstallMode.NESTED);
                    }
                }
                if (mShowDetails) {
                    VarDescriptorList vdl = currentSelector.getCompVarOverrideList();
                    
                    if (!(currentSelector.isReadOnly())) {                    
                        // k counts only shown variables, so it walks mResourceVarOvrVals[i] and
                        // the checkbox group in step while j walks the full list; for example, if
                        // j=1 is read-only, j=2 pairs with k=1.
                        int k = 0;
                        for (int j = 0; j < vdl.size(); j++) {
                           VarDescriptor vd = vdl.getVar(j);
                           // The shown value array and checkbox group leave out read-only
                           // variables, so those are left untouched.
                           if (vd.isReadOnly()) {
                              continue;
                           }
                           String ovrVal = mResourceVarOvrVals[i][k];
                           // The checkbox group comes from the last loadResources. It exists only
                           // if detailed view was on then too, and its checks are read by position
                           // among the shown variables.
                           if (getResourceVarsMCBs()[i].getChecked(k++)) {
                              // A checked box with no posted value falls back to the default,
                              // while an unchecked box clears the override.
                              if (ovrVal == null) {
                                 vd.setOverrideValue(vd.getDefaultValue());
                              } else {
                                 vd.setOverrideValue(ovrVal);
                              }
                           } else {
                              vd.setOverrideValue(null);
                           }
                        }    
                    }
                }                                 
            }
        }
        // Component variables are matched by position i, read-only ones included, so
        // mTmpComponentVarOvrValChecks, mComponentVarOvrVal and mComponentPromptOvrs each need a
        // slot for every variable.
        VarDescriptorList vdl = mComponentDescriptor.getVarList();
        for (int i = 0; i < vdl.size(); i++) {
            VarDescriptor vd = (VarDescriptor) vdl.get(i);
            
            if (!vd.isReadOnly()) {
                if (mTmpComponentVarOvrValChecks[i] != null) {
                    // The override box is checked: use the entered override values
                    if (mComponentVarOvrVal[i] == null) {
                        vd.setOverrideValue(vd.getDefaultValue());
                    } else {
                        vd.setOverrideValue(mComponentVarOvrVal[i]);
                    }
                    
                    // The prompt uses the same fallback as the value.
                    if (mComponentPromptOvrs[i] == null) {
                        vd.setOverridePrompt(vd.getDefaultPrompt());
                    } else {
                        vd.setOverridePrompt(mComponentPromptOvrs[i]);
                    }
                } else {
                    // Not checked: only variables without a default keep the raw value
                    if (vd.getDefaultValue() == null) {
                        vd.setOverrideValue(mComponentVarOvrVal[i]);
                    } else {
                        vd.setOverrideValue(null);
                    }
                    
                    // Prompts follow the same split as values: the posted prompt is kept when
                    // there is no default prompt and cleared otherwise.
                    if (vd.getDefaultPrompt() == null) {
                        vd.setOverridePrompt(mComponentPromptOvrs[i]);
                    } else {
                        vd.setOverridePrompt(null);
                    }
                }
            }
        }
    }

    public void updateVersions(String[] selectedVersions) throws EllebexException {

        // Starts a fresh record of changed rows, which updateChangedResources reads afterwards.
        mIndicesOfChangedResources = new Vector();

        ResourceSelectorList rsl = mComponentDescriptor.getResourceSelectors();

        int numSelectors = rsl.size();

        for (int i = 0; i < numSelectors; i++) {
            ResourceSelector rs = rsl.getSelector(i);
            // selectedVersions is parallel to the selectors, and a null entry leaves that row
            // untouched.
            if (selectedVersions[i] != null) {
                VersionNumber vn = new VersionNumber(selectedVersions[i]);
                int newIndex = rs.getIndexOfVersion(vn);
                // A row changes only if it is writable and not abstract, the version exists in its
                // list (index not -1) and it differs from the current one, so submitting an
                // unchanged form records nothing.
                if (!rs.isReadOnly() && rs.getCurrent() != null &&
                    newIndex != -1 && newIndex != rs.getIndexOfCurrent()) {
                    rs.setIndexOfCurrent(newIndex);

                    // The tree is rebuilt for the new current version, keeping mResourceTrees in
                    // step with the selectors.
                    updateUITree(i);
                    mIndicesOfChangedResources.add(new Integer(i));
                }
            }

        }

    }
    
    public void addResources(String[] resourceIDs) throws EllebexException {
        ResourceSelectorList rsl = mComponentDescriptor.getResourceSelectors();

        // Collects the names already used by selectors so that generated local names stay unique.
        HashSet hs = new HashSet();

        for (int k = 0; k < rsl.size(); k++) {
            ResourceSelector rs = rsl.getSelector(k);
            hs.add(rs.getName());
        }

        // Numbering starts at size plus one and skips taken names. Example: with two selectors
        // named ref1 and ref3, it starts at ref3, which is taken, so the new one becomes ref4; a
        // second ID in the same call then gets ref5.
        String localName = 
               new StringBuffer().append(LOCAL_NAME_PREFIX).append(rsl.size() + 1).toString();
        int localNameIncrement = rsl.size() + 1;

        for (int i = 0; i < resourceIDs.length; i++) {
          ComponentID cid = new ComponentID(resourceIDs[i]);
          // Size before the add, compared after the refresh to tell whether a selector was
          // appended.
          int orgNumResources = rsl.size();
          // add the resource to the list
          ResourceSelector rs = mComponentDescriptor.addResource(cid);
          // set the local name appropriately
          while (hs.contains(localName)) {
              localNameIncrement++;
              localName = new StringBuffer().append(LOCAL_NAME_PREFIX).append(localNameIncrement).toString();
          }
          hs.add(localName);
          rs.setName(localName);

          rsl.refresh();
          // Tells the next loadResources that this list has already been refreshed.
          mIsAlreadyRefreshed = true;

          // A grown list means the new selector is last, so one tree is appended; otherwise each
          // slot that was abstract at the last loadResources and now has a current component gets
          // a new tree.
          if (rsl.size() > orgNumResources) {
              addUITree(rsl);
          } else {
              // update the abstract ones to show new tree
              for (int j = 0; j < mIsAbstractResources.length; j++) {
                  if (mIsAbstractResources[j]) {
                      rs = rsl.getSelector(j);
                      if (rs.getCurrent() != null) {
                          updateUITree(j);
                      }
                  }
              }
          }
        }
    }
    
    public void addResource(ComponentID cid, int index) throws EllebexException {
        ResourceSelectorList rsl = mComponentDescriptor.getResourceSelectors();
        ResourceSelector rs = rsl.getSelector(index);

        // Points the selector at the given component and makes it the current one, then rebuilds
        // that slot's tree and no other.
        rs.reset(cid);
        rs.setIndexOfCurrent(rs.getIndexOfComponentID(cid));

        updateUITree(index);
    }
    
    public void removeResources(String[] positions) {
        ResourceSelectorList rsl = mComponentDescriptor.getResourceSelectors();

        // Inherited selectors are dropped from the request, so this method does not remove them.
        positions = removeInheritedResources(positions, rsl);

        Vector selectors = new Vector();
        int indices[] = new int[positions.length];
        
        // Get the collection of selectors to remove.
        for (int i = 0; i < positions.length; i++) {
            // Selectors are collected as objects before any removal because removing by index
            // would shift later rows; removing row 1 and then row 3 from five rows would hit the
            // original row 4.
            int index = Integer.parseInt(positions[i]);
            selectors.add(rsl.get(index));
            indices[i] = index;
        }
        
        // Remove from the rsl by making
        // a safe request for each selector
        for (int i = 0; i < selectors.size(); i++) {
            rsl.remove(selectors.elementAt(i));
        }

        // Then remove from the UITrees component by index
        removeUITrees(indices);
    }

    public void moveResources(String[] indexes, String direction) {
        ResourceSelectorList rsl = mComponentDescriptor.getResourceSelectors();

        // Inherited positions are dropped, so only the positions of the component's own selectors
        // are moved.
        String[] positions = removeInheritedResources(indexes, rsl);

        // Find out where the top of the re-orderable resources are
        // Case 1: [B][B][N][N][N]
        //  1st N = 2
        // Case 2: [N][N][N][N][N]
        //  1st N = 0
        // Case 3: [B][B][B][B][N]
        //  1st N = 4
        int i;

        // Finds the first non-inherited selector, which becomes the top of the movable part; if
        // every selector is inherited, i ends at the list size.
        for (i = 0; i < rsl.size(); i++) {
            ResourceSelector rs = rsl.getSelector(i);

            if (!rs.isInherited()) {
                break;
            }
        }
        
        // Don't move resources when only the last one is not inherited
        if (i == rsl.size() - 1) return ; 

        // The same positions and top are passed to the trees, so each tree keeps the index of its
        // selector.
        move(rsl, positions, direction, i);

        moveUITrees(positions, direction, i);
    }
    
    /**
     * private static method for filtering out the inherited ones
     * from a resource selector list according to the
     * inherited indices found in an array of strings.
     *
     * @param  indexes array of strings representing indices in the
     *         selector list
     * @param  rsl     resource selector list
     * @return String[] array of strings representing indices in the
     *         selector list
     */
    private static String[] removeInheritedResources(String[] indexes,
                                                     ResourceSelectorList rsl) {
        // Drop the positions that refer to inherited selectors.
        Vector positions = new Vector(Arrays.asList(indexes));
        Vector removes = new Vector();
        
        for (int i = 0; i < positions.size(); i++) {
            // Each position is parsed as an integer, and a non-numeric entry throws
            // NumberFormatException. Removal by value also drops every copy of a repeated
            // inherited position.
            int p = new Integer((String) positions.elementAt(i)).intValue();
            if (rsl.getSelector(p).isInherited()) {
                removes.add(positions.get(i));
            }
        }

        for (int i = 0; i < removes.size(); i++) {
            positions.remove(removes.get(i));
        }

        return (String[]) positions.toArray(new String[0]);
    }

    /**
     * Changes the indexes in the resource selector or component variables
     * (lists)
     *
     * @param  items      list to reorder
     * @param  positions  position indices.
     * @param  direction  move direction String: 'up' or 'down'
     * @param  top        first index that may be reordered
     */
    private static void move(TypedList items, String[] positions,
                             String direction, int top) {

        // Keep track of the top of the list that can be re-ordered.
        int TOP_OF_LIST = top;
        // The movable range is top through the last index; an empty list leaves the bottom at 0.
        int size = items.size();
        int BOTTOM_OF_LIST = 0;

        if (size > 0) {
            BOTTOM_OF_LIST = size - 1;
        }

        // lastSeen tracks the last position that stayed put, so a block of checked rows pinned at
        // one end stays together.
        int first = -1;
        int second = -1;
        int lastSeen = -1;

        // Handle up case
        // Start from the front of the list and move towards the back.
        // Checked entries already at the top, or directly following
        // such an entry, stay where they are.
        if (direction.equals("up")) {
            // Positions are read in the given order, so the pinned-block check assumes they
            // ascend. Example with top 0 and six rows: positions 0, 1 and 4 leave 0 and 1 in place
            // and swap 4 with 3. Positions at or above top that are not pinned, or past the
            // bottom, are skipped.
            for (int i = 0; i < positions.length; i++) {
                String currToken = positions[i];

                // Parsing the currToken into an integer.
                second = (new Integer(currToken)).intValue();

                if (second == TOP_OF_LIST || second == (lastSeen + 1)) {
                    lastSeen = second;
                } else if (second > TOP_OF_LIST &&
                           second <= BOTTOM_OF_LIST) {
                    first = (new Integer(currToken)).intValue()  - 1;
                    items.swap(first, second);
                }
            }
        }

        // Handle at the bottom of the list case
        // Check the last element in the list. If it is checked
        // do nothing
        if (direction.equals("down")) {
            // Walks the positions from last to first. Example with five rows: positions 3 and 4
            // stay, since 4 is the bottom and 3 sits right above it; positions 1 and 4 leave 4 in
            // place and swap 1 with 2. The lower bound here is 0 rather than top.
            for (int i = positions.length - 1; i >= 0; i--) {
                String currToken = positions[i];
                first = (new Integer(currToken)).intValue();

                if (first  == BOTTOM_OF_LIST || first == (lastSeen - 1)) {
                    lastSeen = first;
                } else if (first < BOTTOM_OF_LIST &&
                           first >= 0) {
                    second = (new Integer(currToken)).intValue()  + 1;
                    items.swap(first, second);
                }

            }
        }
    }
    
    public void setResourcesToMostRecent(String[] positions) throws EllebexException {
        // Works like updateVersions but targets each listed selector's latest version; rows that
        // are read-only, abstract or already at the latest are left alone and not recorded.
        mIndicesOfChangedResources = new Vector();
        ResourceSelectorList selectors = mComponentDescriptor.getResourceSelectors();

        for (int i = 0; i < positions.length; i++) {
            int selector = Integer.parseInt(positions[i]);
            ResourceSelector rs = selectors.getSelector(selector);
            int latest = rs.getIndexOfLatest();
            if (!rs.isReadOnly() && rs.getCurrent() != null &&
                latest != -1 && latest != rs.getIndexOfCurrent()) {
                rs.setIndexOfCurrent(latest);
                updateUITree(selector);
                mIndicesOfChangedResources.add(new Integer(selector));
            }
        }
    }
    
    /**
     * Method that updates changed resources
     */
    public void updateChangedResources() throws EllebexException {
        // The slots to run the extractVariables method on
        int[] slots = (int[]) CollectionUtil.mapClass(mIndicesOfChangedResources, int[].class);
        // Resource IDs are gathered in the same order as the slots, so extractVariables receives
        // matching pairs.
        String[] resourceIDs = new String[slots.length];
        ResourceSelectorList rsl = mComponentDescriptor.getResourceSelectors();
        for (int i = 0; i < slots.length; i++) {
            resourceIDs[i] = rsl.getSelector(slots[i]).getCurrent().getID().toString();
        }
        // Only the key count of this map is used below: any entry turns on the add-variables
        // popup.
        HashMap variableComponentMap = ComponentVariablesBean.extractVariables(mComponentDescriptor, resourceIDs,slots);
        String[] strSlots = new String[0];

        try {
            // Turns each recorded Integer into its string, so 0 and 3 become the checkbox values
            // "0" and "3"; if the mapping throws, the group is built with no values.
            strSlots = (String[])CollectionUtil.mapClass(mIndicesOfChangedResources, 
                                                         String[].class, 
                                                         new Mapper() {                                                                             
                                                                       public void setMappedClass(Class cls) {}
                                                                       public Object map(Object element) {
                                                                                         return element.toString();
                                                                                      }});
        } catch (Exception e) { /* strSlots stays empty */ }

        // Note that this MCB depends on mIndicesOfChangedResources.        
        mNewVersionsMCB = new MultiCheckbox("newVersionID", strSlots);
        
        // The flag is set on every call, so a run with no new variables clears a popup flag left
        // from before.
        if (variableComponentMap.keySet().size() > 0) {
            mIsAddVariablesPopupCase = true;
        } else {
            mIsAddVariablesPopupCase = false;
        }
    }

    /**
     * Method to add a single new variable to the component's variable list
     * on the Finish page.
     *
     * @param newVariableName
     * @param newVariableValue
     * @param newVariableOvrPrompt
     */
    public void addVariable(String newVariableName,
                                String newVariableValue,
                                String newVariableOvrPrompt) {

        if (newVariableName != null) {
            // Surrounding spaces are trimmed before the empty and uniqueness checks, so " x " and
            // "x" count as the same name; a null name is ignored.
            newVariableName = newVariableName.trim();

            VarDescriptorList vdl = mComponentDescriptor.getVarList();
            if (newVariableName.equals("")) {
               // Empty variable names are ignored
            } else if (vdl.getVar(newVariableName) == null) { // newVariableName is unique
               // The new variable has only an override value and prompt and no default, so the
               // next loadComponentVariables marks it abstract. A name already in the list is
               // skipped without an error.
               VarDescriptor vd = new VarDescriptor(newVariableName);
               vd.setOverrideValue(newVariableValue);
               vd.setOverridePrompt(newVariableOvrPrompt);
               vdl.add(vd);
            }
        }
    }

    /**
     * Method to add an (array of) new variable(s) to the component's variable list
     * on the Finish page.
     *
     * @param newVariableNames
     * @param newVariablesValues
     * @param newVariablesPrompts
     */
    public void addVariables(String[] newVariableNames,
                             String[] newVariablesValues,
                             String[] newVariablesPrompts) {
            
            // The value and prompt arrays are read at the same index as the names, so each must be
            // at least as long as the names array.
            for (int i = 0; i < newVariableNames.length; i++) {
                addVariable(newVariableNames[i], newVariablesValues[i], newVariablesPrompts[i]);
            }
    }
    
    /**
     * Changes the indexes in the component variables
     *
     * @param  indexes    position indices.
     * @param  direction  move direction String: 'up' or 'down'
     */
    public void moveVariables(String[] indexes, String direction) {
        VarDescriptorList vdl = mComponentDescriptor.getVarList();
        // Find out where the top of the re-orderable variables are
        // Case 1: [B][B][N][N][N]
        //  1st N = 2
        // Case 2: [N][N][N][N][N]
        //  1st N = 0
        // Case 3: [B][B][B][B][N]
        //  1st N = 4
        int i;

        // Same top search as in moveResources, here over inherited variables; the positions
        // themselves are passed to move as given.
        for (i = 0; i < vdl.size(); i++) {
            VarDescriptor vd = vdl.getVar(i);

            if (!vd.isInherited()) {
                break;
            }
        }
        
        // Don't move variables when only the last one is not inherited
        if (i == vdl.size() - 1) return ; 

        move(vdl, indexes, direction, i);
    }
    
    /**
     * Method that removes a set of variables associated with a component
     * from the component's VarDescriptorList.
     * 
     *  @param  positions array of String positions (indices)
     */
    public void deleteVariables(String[] positions) {
        Vector descriptors = new Vector();
        VarDescriptorList vdl = mComponentDescriptor.getVarList();
        // Get the collection of VarDescriptors to remove.
        for (int i = 0; i < positions.length; i++) {
            // Descriptors are collected first and then removed one by one as objects, so removing
            // an earlier row does not shift the rows still waiting to be removed.
            descriptors.add(vdl.get((new Integer(positions[i])).intValue()));
        }
        
        // Remove from the vdl by making
        // a safe request for each VarDescriptor
        for (int i = 0; i < descriptors.size(); i++) {
            vdl.remove(descriptors.elementAt(i));
        }       
    }
    
    /**
     * method that loads all the UITrees associated with the
     * selectors.
     */
    private void loadUITrees() throws EllebexException {
        ResourceSelectorList rsl = mComponentDescriptor.getResourceSelectors();
        int numResources = rsl.size();
        // Rebuilds one tree per selector, index for index, replacing any earlier array.
        mResourceTrees = new UITree[numResources];
        for (int i = 0; i < numResources; i++) {
            ResourceSelector rs = rsl.getSelector(i);
            mResourceTrees[i] = getUITree(rs);
        }
    }

    /**
     * Utility method for adding a tree for the last selector when a
     * resource is added to the resourceSelectorList.
     */
    private void addUITree(ResourceSelectorList rsl)
        throws EllebexException {
        Vector treeList = new Vector(Arrays.asList(mResourceTrees));
        // Only the last selector gets a tree, which matches addResources, where a grown list holds
        // the new selector at the end.
        ResourceSelector rs = rsl.getSelector(rsl.size() - 1);
        UITree newTree = getUITree(rs);
        treeList.add(newTree);
        
        mResourceTrees = (UITree[]) CollectionUtil.mapClass(treeList,
                                                            UITree[].class);
    }

    /**
     * Utility method for trees to be used in conjunction with removeResources.
     */
    private void removeUITrees(int[] rslIndices) {
        Vector treeList = new Vector(Arrays.asList(mResourceTrees));
        Vector removeList = new Vector();

        // Trees are looked up by the same indices as the removed selectors, before any removal,
        // and then removed as objects so the indices do not shift.
        for (int i = 0; i < rslIndices.length; i++) {
            removeList.add(treeList.get(rslIndices[i]));
        }

        for (int i = 0; i < removeList.size(); i++) {
            treeList.remove(removeList.get(i));
        }

        mResourceTrees = (UITree[]) CollectionUtil.mapClass(treeList,
                                                            UITree[].class);
    }

    /**
     * Utility method for updating a single tree at a time. It is used
     * when the version  number changes or the resource is redirected.
     */
    private void updateUITree(int rslIndex) throws EllebexException {
        ResourceSelectorList rsl = mComponentDescriptor.getResourceSelectors();
        ResourceSelector rs = rsl.getSelector(rslIndex);
        // Needs mResourceTrees to have a slot at this index, which loadUITrees and the add, remove
        // and move helpers maintain by keeping it in step with the selectors.
        mResourceTrees[rslIndex] = getUITree(rs);
    }

    /**
     * Applies the same move to the resource trees as to the
     * resource selectors.
     *
     * @param positions position indices
     * @param direction move direction String: 'up' or 'down'
     * @param top first index that may be reordered
     */
    private void moveUITrees(String[] positions, String direction, int top) {
        Vector treeList = new Vector(Arrays.asList(mResourceTrees));
        // Wrapping the tree list lets the same move routine swap trees exactly as it swapped
        // selectors, given the same positions and top.
        UITreeList uitl = new UITreeList(treeList);
        move(uitl, positions, direction, top);
        mResourceTrees = (UITree[]) CollectionUtil.mapClass(uitl, 
                                                            UITree[].class);
    }

    /**
     *  Given a resource selector which might have abstract resources,
     *  construct a uitree for its current component; an abstract
     *  selector yields an empty tree.
     *
     *  @param  rs resource selector
     */
    private static UITree getUITree(ResourceSelector rs)
      throws EllebexException {

        UITree uit = new UITree();
        Component c = rs.getCurrent();

        if (c != null) {
            // need to lazy load the current component here
            Component currSubComp = c.getID().getByIDQuery().select();

            // The node is hidden before the component is loaded into it and then set as the root;
            // an abstract selector skips this block and gets an empty UITree.
            ComponentNode node = new ComponentNode(true);
            // set visible before setting root
            node.setVisible(false);
            node.loadComponent(currSubComp);

            uit.setRoot(node);
        }

        return uit;
    }

}
