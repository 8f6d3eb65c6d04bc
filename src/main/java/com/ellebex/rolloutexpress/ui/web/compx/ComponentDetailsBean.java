/*
 * Loads one component from the component database and turns it into strings, parallel arrays and
 * flags that a web page can show, and also drives creating, cloning and checking in a component
 * through its XML form. loadDetails and loadMinimalDetails both go through detailsLoader, which
 * selects the component and fills the scalar fields and permissions in generateOutputFields; a
 * full load also fills resource references, variables and public procedures with their run and
 * installed state. Creation uses createComponentXML or an edited mXML, then verifyComponentXML to
 * work out next versions and the previous identity, then checkinComponent to save. All steps share
 * the mutable instance fields, so each call depends on what earlier calls left in them.
 */
package com.ellebex.rolloutexpress.ui.web.compx;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.executor.PlanInterface;
import com.ellebex.rolloutexpress.executor.query.AutogenPlanRunHistoryBean;
import com.ellebex.rolloutexpress.hierarchies.compexport.SourceInfo;
import com.ellebex.rolloutexpress.persist.VersionNumber;
import com.ellebex.rolloutexpress.persist.Visibility;
import com.ellebex.rolloutexpress.persist.query.NoResultsFoundException;
import com.ellebex.rolloutexpress.resource.ResourceSubsystem;
import com.ellebex.rolloutexpress.resource.RsrcCheckoutInfo;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryID;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryIDSet;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryUpdateContext;
import com.ellebex.rolloutexpress.systemmodel.componentdb.CallSpec;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentDBException;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentRefDecl;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentSaveContext;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentType;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentVariableSettings;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Modifier;
import com.ellebex.rolloutexpress.systemmodel.componentdb.NamedBlock;
import com.ellebex.rolloutexpress.systemmodel.componentdb.NamedBlockType;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SingleComponentQuery;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SummaryComponent;
import com.ellebex.rolloutexpress.systemmodel.componentdb.TargetRef;
import com.ellebex.rolloutexpress.systemmodel.componentdb.VarDecl;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SingleHostQuery;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SummaryHost;
import com.ellebex.rolloutexpress.systemmodel.installdb.MultiInstalledComponentQuery;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginID;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserManager;
import com.ellebex.rolloutexpress.ui.web.ChangePathBean;
import com.ellebex.rolloutexpress.ui.web.MultiCheckbox;
import com.ellebex.rolloutexpress.ui.web.PermissionChecker;
import com.ellebex.rolloutexpress.ui.web.ServletBean;
import com.ellebex.rolloutexpress.ui.web.UITree;
import com.ellebex.rolloutexpress.ui.web.Util;
import com.ellebex.rolloutexpress.ui.web.categories.CategoriesBean;
import com.ellebex.rolloutexpress.ui.web.compx.types.ComponentTypesListBean;
import com.ellebex.rolloutexpress.ui.web.resources.ResourceDetailsBean;
import com.ellebex.util.collections.CollectionUtil;
import com.ellebex.util.string.StringUtil;

import java.util.Arrays;
import java.util.Vector;

/**
 * One instance describes one component at a time and its fields persist between calls;
 * generateOutputFields assigns the ID, type ID, target host, plugin and option description fields
 * only when the new component supplies them, so those can still hold values from an earlier load.
 */
public class ComponentDetailsBean extends ServletBean {
    
    /**
     * Joins a procedure name and its block type into a checkbox value, for example
     * "deploy:install", which the procedure MultiCheckbox submits.
     */
    public static final String PROCEDURE_SEPARATOR = ":";
    /**
     * Used both for procedure display names such as "install: deploy" and to join host name and
     * browse location in generateComponentSource.
     */
    public static final String PROCEDURE_NAME_SEPARATOR = ": ";
    
    /**
     * These three block type strings are stored in mProcedureTypes and also passed to
     * NamedBlockType.FACTORY.get when matching run history, so changing them changes that match as
     * well as the display prefix.
     */
    public static final String INSTALL_BLOCK_TYPE = "install";  
    public static final String UNINSTALL_BLOCK_TYPE = "uninstall";  
    public static final String CALL_BLOCK_TYPE = "call";  
    
    // for displaying attributes that exist only in Component
    private String mComponentID = "";
    private String mComponentName = "";
    private String mComponentFullName = "";  
    private String mComponentFolderID = "";  
    private String mComponentFolderPath = "";   
    /**
     * "untyped" is the sentinel createComponentXML checks; any other value is passed to
     * ComponentType.create as the type to extend.
     */
    private String mComponentType = "untyped"; 
    private String mComponentTypeID = ""; 
    private String mComponentLabel = "";
    private String mComponentDescription = "";
    private String mComponentVersion = "";
    private String mComponentPlatform = "";
    /**
     * Stays null until a component is loaded; once generateComponentSource has run it holds a
     * string, which is empty when the component has no source info.
     */
    private String mComponentSource = null;
    private String mComponentCheckInDate = "";
    private String mComponentCheckInUser = "";
    private String mCatNamesString = "";
    /**
     * Both plugin fields stay null unless the loaded component carries a PluginID.
     */
    private String mPluginName = null;
    private String mPluginID = null;
    
    // Component operation permission properties
    private boolean mWriteOnPlugin = true;
    /**
     * The permission flags default to true and are replaced by PermissionChecker results each time
     * generateOutputFields runs.
     */
    private boolean mExecuteOnFolder = true;
    private boolean mWriteOnFolder = true;
    private boolean mWriteOnAnyFolder = true;
    private boolean mCheckinCurrentOnFolder = true;
    private boolean mAutoRunOnFolder = true;
    
    private boolean mIsHiddenComponent = false;
    private boolean mIsSimpleComponent = false;
    private boolean mIsBrowsableComponent = false;
    /**
     * These two capability flags come from the normalized type name, and check-in also depends on
     * the component's source info.
     */
    private boolean mHasCheckinCurrent = false;
    private boolean mHasCreateNewVersion = false;
    private boolean mIsAbstractComponent = false;    
    private CategoryIDSet mComponentCategoryIDSet = null;
    
    // top level properties (not part of a component)
    private int mDoneCount = 0;
    private String mDestination = "";
    
    // indicates whether the component is designed so that settings can be specified.
    private boolean mAllowsVariableSettings = false;
	
	// indicates if checkin/download/etc. operations should go into edit mode after loading
	private boolean mIsEditOperation = true;
    
    // indicates whether the contents of a component is allowed to be downloaded
    // from the details page
    private boolean mIsDownloadContentsEnabled = true;
    
    
    /**
     * Filled only for simple components that have source info; otherwise it keeps its previous
     * value.
     */
    private String[] mComponentOptionsDescs = new String[0];
    
    
    // ResourceDetailsBean for viewing a simple component resource
    private ResourceDetailsBean mResourceDetailsBean = null;
    
    // the host name and type from TargetableBlock
    private String mTargetableHostName = null;
    private String mTargetableHostTypeName = null;
    private boolean mTargetableHostVirtual = false;
    
    
    /**
     * Resource arrays are parallel: index i describes the same component reference in every array,
     * and all have the length of the reference list from the last loadResources call.
     */
    private String[] mResourceIDs = new String[0];
    private String[] mResourceFullNames = new String[0];
    private String[] mResourceVersions = new String [0];
    private String[] mResourceTypes = new String[0];
    private String[] mResourceSources = new String[0];
    private Modifier[] mResourceModifiers = new Modifier[0];
    private boolean[] mIsMostRecentResources = new boolean[0];
    private UITree[] mResourceTrees = new UITree[0];
    private boolean mIsTreeShowing = false;
    /**
     * True when the component's reference list carries the FINAL modifier.
     */
    private boolean mIsReadOnlyResourceList = false;
    
    /**
     * Variable arrays are parallel per declared variable; read-only is true only for FINAL
     * variables.
     */
    private String[] mComponentVarName = new String[0];
    private String[] mComponentVarValue = new String[0];
    private String[] mComponentVarPrompt = new String[0];
    private boolean[] mIsComponentVarReadOnly = new boolean[0];
    
    /**
     * Procedure arrays are parallel, ordered install blocks, then uninstall blocks, then call
     * blocks, as built by loadProcedures.
     */
    private String[] mProcedureNames = new String[0];
    private String[] mProcedureDisplayNames = new String[0];
    
    private String[] mProcedureTypes = new String[0];
    private String[] mProcedureValues = new String[0];
    private boolean[] mIsProcedureRuns = new boolean[0];
    private boolean[] mIsReadOnlyProcedures = new boolean[0];
    /**
     * Cleared by componentInstalledCheck only when at least one installed instance has this
     * component as its top level.
     */
    private boolean mIsProcedureDisabled = true;

    /**
     * Rebuilt at the end of loadProcedures with the "name:type" values, so checkbox order matches
     * the procedure arrays.
     */
    private MultiCheckbox mProcedureMCB = new MultiCheckbox("procedureName",
        new String[0]);
    
    // create/clone state variables
    private String mXML = "";
    /**
     * Set by verifyComponentXML; null when no component of that name exists in the folder, and
     * only used by a plain check-in.
     */
    private String mLatestVersion = "";
    private String mNextMajorVersion = "";   
    private String mNextMinorVersion = "";   
    private String mPreviousFullName = "";  
    private String mPreviousVersion = "";  
    
    /**
     * checkinComponent treats the value "checkinas" specially; any other value counts as a plain
     * check-in or a new component depending on mIsNew.
     */
    private String mMode = "";
    
    /**
     * mComponent is the working component; mOldComponent is the snapshot taken by checkpointState;
     * mPreviousID is the version that check-in may hide and import settings from.
     */
    private Component mComponent = null;
    private Component mOldComponent = null;
    private ComponentID mPreviousID = null;
    
    /**
     * With the default of true, checkinComponent asks the save to hide the previous version.
     */
    private boolean mIsHidingPrevious = true;
    private boolean mIsMajorVersion = false;
    private boolean mIsNew = false;    // used when creating new component
    
    // UserDBInterface associated with current session
    private final UserManager mUserDBInterface;
    
    // the resource subsystem associated with the current session
    private final ResourceSubsystem mResourceSubsystem;

    private final PlanInterface mPlanInterface;
    
    /**
     * Child beans are created lazily on first get and then reused for the life of this bean.
     */
    private ComponentVersionHistoryBean mVersionBean = null;
    private ComponentEditBean mEditBean = null;
    private ComponentSettingsBean mSettingsBean = null;
    
    
    /**
     * Construct a new ComponentDetailsBean using the specified UserManager.
     */
    public ComponentDetailsBean(final UserManager um,
								final ResourceSubsystem rs,
								final PlanInterface pi)
	{
        mUserDBInterface = um;
        mResourceSubsystem = rs;
        mPlanInterface = pi;
    }
    
    
    
    public String getComponentID(){return mComponentID;}
    public String getComponentName(){return mComponentName;}
    public String getComponentFullName(){return mComponentFullName;}  
    public String getComponentFolderID(){return mComponentFolderID;}
    public String getComponentFolderPath(){return mComponentFolderPath;}
    public String getComponentType(){return mComponentType;}
    public String getComponentTypeID(){return mComponentTypeID;}
    public String getComponentLabel(){return mComponentLabel;}
    public String getDescription(){return mComponentDescription;}
    public String getVersion(){return mComponentVersion;}
    public String getPlatform(){return mComponentPlatform;}
    public String getComponentSource() {return mComponentSource;}
    public String getComponentCheckInDate() {return mComponentCheckInDate;}
    public String getCheckInBy() {return mComponentCheckInUser;}    
    public String getCatNamesString(){return mCatNamesString;}    
    public String getPluginName(){return mPluginName;}  
    public String getPluginID(){return mPluginID;}    

    
    // Component operation permission Getters
    public boolean getWriteOnPlugin(){return mWriteOnPlugin;}
    public boolean getAutoRunOnFolder(){return mAutoRunOnFolder;}
    public boolean getCheckinCurrentOnFolder(){return mCheckinCurrentOnFolder;}
    public boolean getExecuteOnFolder(){return mExecuteOnFolder;}
    public boolean getWriteOnFolder(){return mWriteOnFolder;}
    public boolean getWriteOnAnyFolder(){return mWriteOnAnyFolder;}
    
    
    public boolean isHiddenComponent(){return mIsHiddenComponent;}
    public boolean isSimpleComponent(){return mIsSimpleComponent;}
    
    public boolean isBrowsableComponent(){
        return mIsBrowsableComponent;
    }
    
    
    public boolean getHasCheckinCurrent(){return mHasCheckinCurrent;}
    public boolean getHasCreateNewVersion(){return mHasCreateNewVersion;}
    
    
    public boolean isAbstractComponent(){
        return mIsAbstractComponent;
    }
	
	
    public CategoryIDSet getCategoryIDSet(){
        return mComponentCategoryIDSet;
    }    
	
	
    public int getDoneCount() {return mDoneCount;}
    public String getDestination() {return mDestination;}
    public boolean getAllowsVariableSettings() {return mAllowsVariableSettings;}
	public boolean getIsEditOperation() {return mIsEditOperation;}
    public boolean getIsDownloadContentsEnabled(){return mIsDownloadContentsEnabled;}
    
    
    public void setComponentName(String name) {mComponentName = name;}
    public void setComponentFullName(String inComponentName) {mComponentFullName = inComponentName;}
    public void setComponentLabel(String inValue){mComponentLabel = inValue;}
    public void setComponentDescription(String inValue){mComponentDescription = inValue;}    
    public void setComponentType(String inComponentType){mComponentType = inComponentType;}    
    public void setIsHiddenComponent(boolean val){ mIsHiddenComponent = val;}
    public void setDoneCount(int in) {mDoneCount = in;}
    public void setDestination(String inDestination) {mDestination = inDestination;}
    
    
    public void setWriteOnPlugin(boolean inWriteOnPlugin){mWriteOnPlugin = inWriteOnPlugin;}
    public void setWriteOnFolder(boolean inWriteOnFolder){mWriteOnFolder = inWriteOnFolder;}
	
	
	public void setIsEditOperation(boolean inIsEditOperation) {
		mIsEditOperation = inIsEditOperation;
	}
    public void setIsDownloadContentsEnabled(boolean inIsDownloadContentsEnabled){
        
        mIsDownloadContentsEnabled = inIsDownloadContentsEnabled;
    }
    
    public String[] getComponentOptionsDescs() {
        return mComponentOptionsDescs;
    }
    
    public ResourceDetailsBean getResourceDetailsBean() {
        return mResourceDetailsBean;
    }
    
    public String[] getResourceIDs() {return mResourceIDs;}
    public String[] getResourceFullNames() {return mResourceFullNames;}    
    public String[] getResourceVersions() {return mResourceVersions;}
    public String[] getResourceTypes() {return mResourceTypes;}
    public String[] getResourceSources() {return mResourceSources;}
    public Modifier[] getResourceModifiers() {return mResourceModifiers;}
    public boolean[] isMostRecentResources() {return mIsMostRecentResources;}
    
    public UITree[] getResourceTrees() {
        return mResourceTrees;
    }
    public boolean isTreeShowing() {return mIsTreeShowing;}
    public boolean getIsReadOnlyResourceList() {return mIsReadOnlyResourceList;}
    
    public void setIsTreeShowing(boolean isTreeShowing) {
        mIsTreeShowing = isTreeShowing;
    }
    
    
    /**
     * Returns the target host name set in this components TargetableBlock
     * or null if none is set.
     */
    public String getTargetableHostName() {
        return mTargetableHostName;
    }
    
    
    /**
     * Returns the target host type name set in this components TargetableBlock
     * or null if none is set.
     */
    public String getTargetableHostTypeName() {
        return mTargetableHostTypeName;
    }
    
    
    /**
     * Returns whether the target host set in this components TargetableBlock is virtual.
     */
    public boolean getTargetableHostVirtual() {
        return mTargetableHostVirtual;
    }
    
    
    public String[] getComponentVarName() {return mComponentVarName;}
    public String[] getComponentVarValue() {return mComponentVarValue;}    
    public String[] getComponentVarPrompt() {return mComponentVarPrompt;}
    public boolean[] isComponentVarReadOnly() {return mIsComponentVarReadOnly;}
    
    public String[] getProcedureNames() {return mProcedureNames;}
    public String[] getProcedureDisplayNames() {return mProcedureDisplayNames;}    
    public String[] getProcedureTypes() {return mProcedureTypes;}    
    public boolean[] isProcedureRuns() {return mIsProcedureRuns;}
    public boolean[] isReadOnlyProcedures() {return mIsReadOnlyProcedures;}
    public boolean isProcedureDisabled() {return mIsProcedureDisabled;}
    public MultiCheckbox getProcedureCheckboxes() {return mProcedureMCB;}
    
    public String getXML() {return mXML;}
    public String getNextMajorVersion(){return mNextMajorVersion;}
    public String getNextMinorVersion(){return mNextMinorVersion;}
    public String getPreviousName(){return mPreviousFullName;}
    public String getPreviousVersion(){return mPreviousVersion;}
    public String getMode() {return mMode;}
    public boolean getIsHidingPrevious() {return mIsHidingPrevious;}
    public boolean getIsMajorVersion() {return mIsMajorVersion;}
    public boolean getIsNew() {return mIsNew;}
    
    public void setXML(String xml) {mXML = xml;}
    public void setMode(String mode) { mMode = mode;}
    public void setIsHidingPrevious(boolean ihp){mIsHidingPrevious = ihp;}
    public void setIsMajorVersion(boolean imv){mIsMajorVersion = imv;}    
    public void setIsNew(boolean b) { mIsNew = b;}
    
    /**
     * Prefers the loaded component's ID and falls back to the superclass ID while no component ID
     * is set or it is empty.
     */
    public String getID(){
        if (getComponentID() != null && !getComponentID().equals(""))
            return getComponentID();
        else
            return super.getID();
    }
    
    
    public ComponentVersionHistoryBean getVersionHistoryBean() {
        if(mVersionBean == null) {
            mVersionBean = new ComponentVersionHistoryBean(mUserDBInterface);
        }
        return mVersionBean;
    }
    
    public ComponentEditBean getEditBean() {
        if(mEditBean == null) {
            mEditBean = new ComponentEditBean(mUserDBInterface, mResourceSubsystem);
        }
        return mEditBean;
    }
    
    /**
     * Settings are loaded only when the bean is first created; if that happens before a component
     * is loaded, an unloaded bean is cached, and later loads of other components do not reload it.
     */
    public ComponentSettingsBean getSettingsBean()
								throws EllebexException {
        if (mSettingsBean == null) {
            mSettingsBean = new ComponentSettingsBean();
            if(mComponent != null) {
                // Loads by the string ID field, so mComponentID must already match mComponent,
                // which generateOutputFields ensures for loaded components.
                mSettingsBean.loadSettings(mComponentID);
                mSettingsBean.setSelectID("");
                mSettingsBean.setIsEditing(false);
                mSettingsBean.setMode("display");
            }
        }
        return mSettingsBean;
    }
    
    /**
     * Keeps the folder ID and its display path consistent by deriving the path from the ID on
     * every set.
     */
    public void setComponentFolderID(String folderID) throws EllebexException {
        mComponentFolderID = folderID;
        mComponentFolderPath = ChangePathBean.folderIDtoFilePath(mComponentFolderID);    
    }
    
    /**
     * Full load: scalar fields plus resource details, references, variables and procedures.
     */
    public void loadDetails(String componentID) throws EllebexException {
        detailsLoader(componentID, true);
    }
    
    /**
     * Minimal load: only the scalar fields, permissions and the download flag; the arrays keep
     * whatever they held before.
     */
    public void loadMinimalDetails(String componentID) throws EllebexException {
        detailsLoader(componentID, false);
    }
    
    /**
     * The component must be selected and generateOutputFields must run before the resource checks,
     * because both read mComponent.
     */
    private void detailsLoader(String stringComponentID, boolean loadFully) throws EllebexException {
        ComponentID cid = new ComponentID(stringComponentID);
        
        SingleComponentQuery scq = cid.getByIDQuery();
        mComponent = scq.select();
        generateOutputFields();
        // Reset on every load so a false value from an earlier component does not carry over.
        mIsDownloadContentsEnabled = true;
        if(mComponent.getResource() != null)
        {
            RsrcCheckoutInfo mRsrcCheckoutInfo = 
                    mResourceSubsystem.getCheckoutInfo(mComponent.getResource().getResourceID());
            // Download is disabled if either the file count or the data size is over the GUI
            // checkout limit.
            if(!mRsrcCheckoutInfo.getNumFilesAllowsGuiCheckout() ||
               !mRsrcCheckoutInfo.getDataSizeAllowsGuiCheckout())
            {
                mIsDownloadContentsEnabled = false;
            }
        }
        if (loadFully) 
        {
            // A ResourceDetailsBean is built only when the component has its own resource, which
            // simple components use.
            if(mComponent.getResource() != null)
            {
                mResourceDetailsBean = 
                    new ResourceDetailsBean(mResourceSubsystem,mUserDBInterface);
                String currResourceID = mComponent.getResource().getResourceID().toString();
                mResourceDetailsBean.loadResourceDetails(currResourceID);
            }
            // Reference lists are loaded only for non-simple components; for simple ones the
            // resource arrays are not rebuilt.
            if(! (mComponent.isSimpleComponent()))
            {
                loadResources();
            }
            loadVariables();
            loadProcedures();
        }
    }
    
    private void loadResources() throws EllebexException {
        // The whole reference list becomes read-only when its modifier is FINAL.
        mIsReadOnlyResourceList = 
            mComponent.getCompRefListModifier().equals(Modifier.FINAL);
        ComponentRefDecl[] crda = mComponent.getCompRefList(null);
        // When the list is null no arrays are rebuilt, so they keep their previous contents.
        if (crda != null) {
            int numResources = crda.length;
            mResourceIDs = new String [numResources];
            mResourceFullNames = new String[numResources];
            mResourceVersions = new String[numResources];
            mResourceTypes = new String[numResources];
            mResourceSources = new String[numResources];
            mResourceModifiers = new Modifier[numResources];
            mIsMostRecentResources = new boolean[numResources];
            mResourceTrees = new UITree[numResources];
            for(int i = 0; i < numResources; i++) {
                // a component reference with the root component type
                // is shown as the "any" component type
                if(crda[i].getType().equals(ComponentType.ROOT))
                {
                    mResourceTypes[i] = 
                        ComponentTypesListBean.ANY_COMPONENT_TYPE;
                }
                // for all other components, the normal name suffices
                else
                {
                    mResourceTypes[i] = crda[i].getType().getTypeName();
                }
                mResourceModifiers[i] = crda[i].getModifier();
                SummaryComponent currComp = crda[i].getComponent();
                // If currComp is null, fill in empty values for this reference
                if (currComp == null)
                {
                    // Empty values and an empty tree keep every parallel array aligned at this
                    // index.
                    mResourceIDs[i] = "";
                    mResourceFullNames[i] = "";
                    mResourceVersions[i] = "";
                    mResourceSources[i] = "";
                    mIsMostRecentResources[i] = false;
                    mResourceTrees[i] = new UITree();
                }
                else
                {   // If currComp is not null
                    mResourceIDs[i] = currComp.getID().toString();
                    mResourceFullNames[i] = currComp.getFullName();
                    mResourceVersions[i] = currComp.getVersionNumber().getAsString();
                    // we need to convert SourceInfo into a display friendly string
                    SourceInfo si = currComp.getSourceInfo();
                    mResourceSources[i] = generateComponentSource(si);
                    
                    // Load the tree with the current resource
                    mResourceTrees[i] = new UITree();
                    
                    // The full component is selected because the tree node needs it, which costs
                    // one database query per reference.
                    Component currSubComp = 
                        currComp.getID().getByIDQuery().select();
                    ComponentNode node = new ComponentNode(false);
                    // The root node is set invisible before the component is loaded into it.
                    node.setVisible(false);
                    node.loadComponent(currSubComp);
                    mResourceTrees[i].setRoot(node);
                    
                    //Check if this reference is towards the most recent instance
                    int currVersion = 
                        currComp.getVersionNumber().getSingleVersionNumber();
                    SummaryComponent latestComp = null;
                    try
                    {
						// A null version asks for the latest summary by path and name; if that
						// lookup throws, the referenced component itself counts as latest, so the
						// flag ends up true.
						latestComp = SingleComponentQuery.byName(currComp.getPath(), currComp.getName(), null).selectSummaryView();
                    }
                    catch(EllebexException re)
                    {
                        latestComp = currComp;
                    }
					
                    int latestVersion = 
                        latestComp.getVersionNumber().getSingleVersionNumber();
                    if(latestVersion > currVersion)
                    {
                        mIsMostRecentResources[i] = false;
                    }
                    else
                    {
                        mIsMostRecentResources[i] = true;
                    }
					
					// use the referenced component's own type
                    mResourceTypes[i] = 
						ComponentTypesListBean.normalizeName(currComp.getExtendsTypeName());
                }
            }
        }
    }
    
    private void loadVariables() {
        // Each default value and prompt goes through StringUtil.normalizeEmpty, and the read-only
        // flag stays at its false array default unless the modifier is FINAL.
        VarDecl[] vda = mComponent.getVarList(null);
        int numVariables = vda.length;
        mComponentVarName = new String[numVariables];
        mComponentVarValue = new String[numVariables];
        mComponentVarPrompt = new String[numVariables];
        mIsComponentVarReadOnly = new boolean[numVariables];
        for (int i = 0; i < numVariables; i++) {
            mComponentVarName[i] = vda[i].getName();
            mComponentVarValue[i] = StringUtil.normalizeEmpty(vda[i].getDefaultValue());
            mComponentVarPrompt[i] = StringUtil.normalizeEmpty(vda[i].getPrompt());
            if(vda[i].getModifier().equals(Modifier.FINAL)) {
                mIsComponentVarReadOnly[i] = true;
            }
        }
    }
    
    private void loadProcedures() throws EllebexException {
        // Only PUBLIC blocks are listed, and the three helper calls append in install, uninstall,
        // call order, which fixes array order.
        NamedBlock[] il = mComponent.getInstallList(CallSpec.PUBLIC);
        NamedBlock[] ul = mComponent.getUninstallList(CallSpec.PUBLIC);
        NamedBlock[] cl = mComponent.getControlList(CallSpec.PUBLIC);
        Vector names = new Vector();
        Vector types = new Vector();
        Vector isReadOnlys = new Vector();
                
        namedBlockHelper(il, names, types, isReadOnlys, 
            ComponentDetailsBean.INSTALL_BLOCK_TYPE);
        namedBlockHelper(ul, names, types, isReadOnlys, 
            ComponentDetailsBean.UNINSTALL_BLOCK_TYPE);
        namedBlockHelper(cl, names, types, isReadOnlys, 
            ComponentDetailsBean.CALL_BLOCK_TYPE);
        
        // The three vectors grew in lockstep in namedBlockHelper, so the converted arrays have
        // equal length.
        mProcedureNames = (String[]) CollectionUtil.mapClass(names, String[].class);
        mProcedureTypes = (String[]) CollectionUtil.mapClass(types, String[].class);
        mIsReadOnlyProcedures = 
            (boolean[]) CollectionUtil.mapClass(isReadOnlys, boolean[].class);
            
        
        int numProcedures = mProcedureNames.length;
        mProcedureValues = new String[numProcedures];
        mProcedureDisplayNames = new String[numProcedures];
        for (int i = 0; i < numProcedures; i++){
            mProcedureValues[i] = 
                mProcedureNames[i] 
                + ComponentDetailsBean.PROCEDURE_SEPARATOR + mProcedureTypes[i];
            // Install and uninstall names get a type prefix, for example "uninstall: deploy",
            // while call blocks show the bare name, so equal names of different types can be told
            // apart.
            if (mProcedureTypes[i].equals(ComponentDetailsBean.INSTALL_BLOCK_TYPE)
                || mProcedureTypes[i].equals(ComponentDetailsBean.UNINSTALL_BLOCK_TYPE))
            {
                mProcedureDisplayNames[i] = 
                    mProcedureTypes[i] 
                    + ComponentDetailsBean.PROCEDURE_NAME_SEPARATOR 
                    + mProcedureNames[i];    
            }
            else
            {
                mProcedureDisplayNames[i] = mProcedureNames[i]; 
            }
       
        }
        // Must run after the names and types arrays are filled, since it indexes both; the
        // checkbox is built last from mProcedureValues.
        proceduresHaveRunHistories();
        componentInstalledCheck();
        mProcedureMCB = new MultiCheckbox("procedureName", mProcedureValues);
    }
	
	
    /**
     * Acts on the stored ID only; the name fields are not refreshed until the component is loaded
     * again.
     */
    public void renameComponent(String newName) throws EllebexException {
        
        ComponentID componentID = new ComponentID(mComponentID);
        componentID.move(newName, null);
    }
    
    /**
     * Like renameComponent, passes null for the part that does not change and leaves the displayed
     * folder fields untouched.
     */
    public void moveComponent(String newPathID) throws EllebexException {
        
        ComponentID componentID = new ComponentID(mComponentID);
        componentID.move(null, new FolderID(newPathID));
    }
    
    /**
     * Works on any component ID; the local hidden flag changes only when that ID is the one loaded
     * here.
     */
    public void updateVisibility(String id, boolean isHiddenVal) throws EllebexException {
        
        Visibility v = isHiddenVal ? Visibility.HIDDEN : Visibility.VISIBLE;
        ComponentID cid = new ComponentID(id);
        cid.updateVisibility(v);
        if (mComponentID != null && mComponentID.equals(id)) {
            mIsHiddenComponent = isHiddenVal;
        }
    }
    
    public void updateCategories(String id, String[] catIDs, 
                                boolean replaceExisting, boolean allVersions) 
                                throws EllebexException  {
                                    
		// A null array throws here; an empty array gives an empty category set.
		int numCatIDs = catIDs.length;
        CategoryID[] categoryIDs = new CategoryID[numCatIDs];
        for (int i = 0; i < numCatIDs; i++)
        {
            categoryIDs[i] = new CategoryID(catIDs[i]);
        }
        CategoryIDSet catIDSet = new CategoryIDSet(Arrays.asList(categoryIDs)); 
        CategoryUpdateContext ctx = new CategoryUpdateContext(catIDSet);
        ctx.setReplaceExisting(replaceExisting);
        ctx.setAllVersions(allVersions);

        ComponentID componentID = new ComponentID(id);
        componentID.updateCategories(ctx);
        // The local set becomes exactly the IDs passed in, whatever replaceExisting is, and
        // mCatNamesString is not recomputed.
        mComponentCategoryIDSet = catIDSet;
    }
        
        
    /**
     * Creates the XML equivalent of the user specified new or cloned component.
     * This method uses component data found in fields of this class.
     */
    public void createComponentXML() throws EllebexException {
        // The new component gets only name, type, folder, label and description, so the XML has no
        // ID and no version number.
        mComponent = new Component();
        mComponent.setName(mComponentName);
        if(!mComponentType.equals("untyped")) {
            mComponent.setExtendsType(ComponentType.create(mComponentType));
        }
        mComponent.setPath(new FolderID(mComponentFolderID));
        mComponent.setLabel(mComponentLabel);
        mComponent.setDescription(mComponentDescription);
        mXML = mComponent.writeToXML();
    }

    /**
     * Checks that the component XML definition can be parsed and returns the
     * component name.
     */
    public String verifyComponentXML() throws EllebexException {
        // Parses into a temporary component, so a parse failure throws before any field changes.
        Component c = new Component();
        c.readFromXML(mXML);
        
        String name = c.getName();
        // Type, platform, label and description are copied from the parsed XML, but the returned
        // name is not stored in mComponentName.
        mComponentType = ComponentTypesListBean.normalizeName(c.getExtendsType());
        mComponentPlatform = c.getPlatform();
        mComponentLabel = c.getLabel();
        mComponentDescription = c.getDescription();
        
        SummaryComponent latestComponent;
        try{
            // The lookup uses mComponentName and mComponentFolderID, not the name from the XML;
            // only NoResultsFoundException is caught here, and other failures propagate.
            SingleComponentQuery scq = SingleComponentQuery.byName(
                new FolderID(mComponentFolderID), mComponentName, null);
            latestComponent = scq.selectSummaryView();
            mLatestVersion = latestComponent.getVersionNumber().getAsString();
        } catch (NoResultsFoundException ex) {
            // With no stored component, the next versions come from the parsed component's own
            // version number.
            latestComponent = c;
            mLatestVersion = null;
        }
        mNextMinorVersion = latestComponent.getVersionNumber()
            .nextMinorVersionNumber().getAsString();
        mNextMajorVersion = latestComponent.getVersionNumber()
            .nextMajorVersionNumber().getAsString();
        if(mIsNew)
        {
            mPreviousFullName = "";
            mPreviousVersion = "";
            mPreviousID = null;
        }
        else
        {
            // When not creating a new component, mComponent must be loaded, since its name,
            // version and ID become the previous identity.
            mPreviousFullName = mComponent.getName();   //ComponentName
            mPreviousVersion = mComponent.getVersionNumber().getAsString();
            mPreviousID = mComponent.getID();
        }
        return name;
    }
    
    public void checkinComponent() throws EllebexException {
        // "checkinas" saves a data clone of the loaded component, a new component starts empty,
        // and a plain check-in reuses mComponent itself.
        if (mMode.equals("checkinas")) {
            mComponent = mComponent.getDataClone();
        } else if (mIsNew) {
            mComponent = new Component();
        }
        mComponent.readFromXML(mXML);
        // Name and folder from the fields override whatever the XML contained.
        mComponent.setName(mComponentName);
        mComponent.setPath(new FolderID(mComponentFolderID));
        VersionNumber version = null;
        // Only a plain check-in passes the latest version, which requires that verifyComponentXML
        // found a stored component first.
        if(!mMode.equals("checkinas") && !mIsNew) {
            version = new VersionNumber(mLatestVersion);
        }
        ComponentSaveContext ctx = new ComponentSaveContext();
        ctx.setLatestVersion(version);
        ctx.setSaveAsNewMajor(mIsMajorVersion);
        if(mIsHidingPrevious) {
            // When creating new, mPreviousID is null, so a null hide ID is passed.
            ctx.setHideObjectID(mPreviousID);
        }
        if(!mMode.equals("checkinas") && !mIsNew) {
            ctx.setImportSettingsFromID(mPreviousID);
        }
        mComponent.save(ctx);
        // Only the ID is refreshed after saving; other display fields keep their pre-save values
        // until the next load.
        mComponentID = mComponent.getID().toString();    
    }
    
    public void checkpointState() {
        // Stores the reference, not a copy, so changes made to that component later also appear in
        // the snapshot.
        mOldComponent = mComponent;
    }
    
    /**
     * Requires an earlier checkpointState; with no snapshot mComponent becomes null and
     * generateOutputFields fails, and the snapshot is cleared so a second rollback fails too.
     */
    public void rollbackState() throws EllebexException {
        mComponent = mOldComponent;    
        generateOutputFields();
        mOldComponent = null;
    }
    
    
    private void generateOutputFields() throws EllebexException {
        // An unsaved component has no ID, so mComponentID then keeps its previous value.
        if (mComponent.getID() != null) {
            mComponentID = mComponent.getID().toString();
        }
        mComponentName = mComponent.getName();
        
        mComponentFullName = mComponent.getFullName();
        mComponentFolderID = mComponent.getPath().toString();
        // The folder path comes from the full name via Util rather than from the folder ID.
        mComponentFolderPath = Util.fullNameToPath(mComponentFullName);    
        mComponentType = ComponentTypesListBean.normalizeName(mComponent.getExtendsType());
        // The type ID is set only when the type resolves to a stored component type.
        if(mComponent.getExtendsType().getComponentTypeRef() != null)
        {
            mComponentTypeID = 
                mComponent.getExtendsType().getComponentTypeRef().getID().toString();
        }
        // Capability flags are looked up by the normalized type name computed just above, so they
        // must follow it.
        mIsBrowsableComponent = 
            ComponentTypesListBean.isBrowsableComponentType(mComponentType);
        mHasCheckinCurrent = 
            ComponentTypesListBean.hasCheckinCurrentCapability(mComponentType,
                                                               mComponent.getSourceInfo());
        mHasCreateNewVersion = 
            ComponentTypesListBean.hasCreateNewVersionCapability(mComponentType);
        
        // This flag is set on every load, so it reflects only the currently loaded component.
        mIsAbstractComponent = mComponent.getModifier().equals(Modifier.ABSTRACT);
        mComponentDescription = mComponent.getDescription();
        if (mComponent.getVersionNumber() != null) {
            mComponentVersion = mComponent.getVersionNumber().getAsString();
        }
        mComponentPlatform = mComponent.getPlatform();
        mComponentLabel = mComponent.getLabel();
        mComponentCategoryIDSet = mComponent.getCategories();
        mCatNamesString = CategoriesBean.getCategoryNamesString(mComponentCategoryIDSet);
        
        // set the target host fields from the component's target host, if set
        TargetRef targetHost = mComponent.getTargetRef();
        if(targetHost != null)
        {
            mTargetableHostName = targetHost.getHostName();
            mTargetableHostTypeName = targetHost.getTypeName();
            mTargetableHostVirtual = targetHost.isVirtual();
        }
        
        // set the plugin ID and its name (if it exists)
        PluginID pluginID = mComponent.getPluginID();
        if (pluginID != null) {
            mPluginID = pluginID.toString();
            mPluginName = pluginID.getByIDQuery().selectSummaryView().getName();
        }
        
        // set the rest of the Component operation permission members
        mWriteOnPlugin = PermissionChecker.hasWriteOnPlugin(mComponent);
        mExecuteOnFolder =  PermissionChecker.hasExecuteOnFolder(mComponent.getPath());
        mWriteOnFolder = PermissionChecker.hasWriteOnFolder(mComponent.getPath());
        mWriteOnAnyFolder = PermissionChecker.hasWriteOnAnyFolder();
        mCheckinCurrentOnFolder = PermissionChecker.hasCheckinCurrentOnFolder(mComponent.getPath());
        mAutoRunOnFolder = PermissionChecker.hasAutoRunOnFolder(mComponent.getPath());
        
        // Regenerated from mComponent on every call, which replaces any XML edited since the last
        // load.
        mXML = mComponent.writeToXML();
        mComponentCheckInDate = Util.formatDate(mComponent.getTimeStamp());
        // The user lookup runs only when a check-in user is recorded.
        if (mComponent.getUserID() != null) {
            mComponentCheckInUser = 
                mUserDBInterface.getUser(mComponent.getUserID()).getUsername();
        }
        mIsHiddenComponent = mComponent.getVisibility().equals(Visibility.HIDDEN);
        mIsSimpleComponent = mComponent.isSimpleComponent();
        SourceInfo si = mComponent.getSourceInfo();
        mComponentSource = generateComponentSource(si);
        
        if (mIsSimpleComponent && si != null)
        {
            mComponentOptionsDescs = si.getVarDescriptions();
        }
        // Set on each load from the current component.
        mAllowsVariableSettings = allowVariableSets(mComponent);
    }
    
    /**
     * Appends one entry to each of the three vectors per block, keeping them aligned; a block is
     * read-only when a different component declared it.
     */
    private void namedBlockHelper(NamedBlock[] nba, Vector names, 
            Vector types, Vector isReadOnlys, String type)
    {
        for(int i = 0; i < nba.length; i++)
        {
            names.add(nba[i].getName());     
            types.add(type);
            if(nba[i].getDeclaringComponent().getID().equals(mComponent.getID()))
            {
                isReadOnlys.add(Boolean.FALSE);
            }
            else
            {
                isReadOnlys.add(Boolean.TRUE);
            }
        }
    }
    
    /**
     * Procedures stay disabled unless at least one installed instance has this component as its
     * top level; the full result is selected just to count it.
     */
    private void componentInstalledCheck() throws EllebexException {
         MultiInstalledComponentQuery installedComponentsQuery = null;
         installedComponentsQuery = 
            MultiInstalledComponentQuery.byTopLevelComp(mComponent.getID());
         if (installedComponentsQuery.select().length == 0) {
             this.mIsProcedureDisabled = true;
         } else {
             this.mIsProcedureDisabled = false;
         }
    }
    
    /**
     * Uses the string ID field, so it reflects the component from the last generateOutputFields or
     * check-in.
     */
    private void proceduresHaveRunHistories() throws EllebexException {
        ComponentID cid = new ComponentID(mComponentID);
        AutogenPlanRunHistoryBean[] aprhb = 
            mPlanInterface.queryAutogenRunHistory(cid);
        
        mIsProcedureRuns = new boolean[mProcedureNames.length];
        Arrays.fill(mIsProcedureRuns, false);
        for (int i = 0; i < aprhb.length; i++) {
            for (int j = 0; j < mProcedureNames.length; j++) {
				// if procedure name and type are the same, then set true
                if (aprhb[i].getProcedureName().equals(mProcedureNames[j])
					&& !mIsProcedureRuns[j]
                    && NamedBlockType.FACTORY.get(mProcedureTypes[j])
                    == aprhb[i].getProcedureType()) {
                    mIsProcedureRuns[j] = true;
                }
            }
        }
    }
    
    /**
     * Null source info gives "", a host alone gives the host name, a location alone gives the
     * location, and both give "host: location"; the host name needs one database query.
     */
    public static String generateComponentSource(SourceInfo inSi) throws EllebexException {
        StringBuffer sb = new StringBuffer("");
    
        if(inSi != null) {
    
            HostID hid = inSi.getHost();
            String sp = inSi.getBrowseLocation();
            
            if (hid != null) {
                SingleHostQuery shq = hid.getByIDQuery();
                SummaryHost sh = shq.selectSummaryView();
                sb.append(sh.getName());
            }
            if(sp != null) {
                if (hid != null) {
                    sb.append(ComponentDetailsBean.PROCEDURE_NAME_SEPARATOR);
                }
                sb.append(sp);
            }    
        }
        return sb.toString();        
    }
    
    /**
     * Returns true only when validateComponent throws no ComponentDBException; other exceptions
     * propagate to the caller.
     */
    private static boolean allowVariableSets(SummaryComponent sc) {
		
        boolean returnVal = false;
		try {
			ComponentVariableSettings.validateComponent(sc);
			returnVal = true;
		}
        catch(ComponentDBException cdbe) {
        }
		return returnVal;
	}
    
    /**
     * Copies the update count stored in the database onto the in-memory component and does not
     * change the count itself; a component without an ID is left unchanged.
     */
    public void setIncrComponentUpdateCount() throws EllebexException {
        
        ComponentID compId = mComponent.getID();
        
        if (compId != null) {
        
            Component component = compId.getByIDQuery().select();
            
            mComponent.setUpdateCount(component.getUpdateCount());
        }
    }
}
