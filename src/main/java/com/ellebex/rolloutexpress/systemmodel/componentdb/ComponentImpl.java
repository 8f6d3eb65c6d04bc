package com.ellebex.rolloutexpress.systemmodel.componentdb;

import com.ellebex.rolloutexpress.Server;
import com.ellebex.rolloutexpress.UnsupportedSubsystemException;
import com.ellebex.rolloutexpress.config.ConfigGenException;
import com.ellebex.rolloutexpress.config.ConfigParser;
import com.ellebex.rolloutexpress.config.ConfigTemplate;
import com.ellebex.rolloutexpress.config.TokenCallContext;
import com.ellebex.rolloutexpress.hierarchies.compexport.SourceInfo;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.AcquireReadLockTransaction;
import com.ellebex.rolloutexpress.persist.PersistenceManager;
import com.ellebex.rolloutexpress.persist.VersionNumber;
import com.ellebex.rolloutexpress.persist.VersionedPersistentBean;
import com.ellebex.rolloutexpress.persist.VersionedSaveContext;
import com.ellebex.rolloutexpress.persist.Visibility;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.NoResultsFoundException;
import com.ellebex.rolloutexpress.persist.util.Link;
import com.ellebex.rolloutexpress.persist.util.NameRefSet;
import com.ellebex.rolloutexpress.resource.ResourceID;
import com.ellebex.rolloutexpress.resource.ResourceSpec;
import com.ellebex.rolloutexpress.resource.ResourceSubsystem;
import com.ellebex.rolloutexpress.resource.ResourceTreeMover;
import com.ellebex.rolloutexpress.resource.RsrcInfo;
import com.ellebex.rolloutexpress.resource.SingleRsrcInfoQuery;
import com.ellebex.rolloutexpress.resource.exception.ResourceException;
import com.ellebex.rolloutexpress.resource.exception.ResourceSpecException;
import com.ellebex.rolloutexpress.resource.packageformat.ResourceAccessor;
import com.ellebex.rolloutexpress.resource.packageformat.RsrcManifest;
import com.ellebex.rolloutexpress.systemmodel.SystemModelParseException;
import com.ellebex.rolloutexpress.systemmodel.XMLUtil;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryIDSet;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryUpdateContext;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.folderdb.SummaryFolder;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SingleHostSetQuery;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SummaryHostSet;
import com.ellebex.rolloutexpress.systemmodel.plandb.Caller;
import com.ellebex.rolloutexpress.systemmodel.plandb.PlanDBException;
import com.ellebex.rolloutexpress.systemmodel.plugindb.Plugin;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginID;
import com.ellebex.rolloutexpress.systemmodel.plugindb.SystemPluginConstants;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserID;
import com.ellebex.util.ObjectUtil;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.unicode.UnicodeInputStreamReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.ecs.xml.XML;
import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Persistent implementation of a component definition, including its
 * XML serialization and validation.
 */
class ComponentImpl extends VersionedPersistentBean
    implements Cloneable, ComponentObserver {
	private static final long serialVersionUID = 248578876197983228L;

	// schema version and element name definitions
	private static final String DEFAULT_VERSION = "5.2";
	private static final String VERSION_5_1 = "5.1";
	private static final String VERSION_5_0 = "5.0";
    private static final String COMPONENT_SCHEMA = "component.xsd";

    static final String ELEMENT_NAME = "component";
    private static final String PATH_ATTR = "path";
    private static final String NAME_ATTR = "name";
    private static final String ACCESS_MODE_ATTR = "access";
    private static final String MODIFIER_ATTR = "modifier";
    private static final String DESCRIPTION_ATTR = "description";
    private static final String LABEL_ATTR = "label";
    private static final String SOFTWARE_VENDOR_ATTR = "softwareVendor";
    private static final String AUTHOR_ATTR = "author";
    private static final String PLATFORM_ATTR = "platform";
    private static final String LIMIT_TO_HOSTSET_ATTR = "limitToHostSet";
    private static final String VERSION_ATTR = "version";
    private static final String EXTENDS_ELEMENT = "extends";
    private static final String RSRC_REF_ELEMENT = "resourceRef";
    private static final String RSRC_REF_MOD_ATTR = "modifier";
    private static final String RSRC_REF_RSRC_ELEMENT = "resource";
    private static final String RSRC_REF_RSRC_NAME_ATTR = "name";
    private static final String RSRC_REF_RSRC_VERSION_ATTR = "version";
    private static final String COMP_REF_LIST_MOD_ATTR = "modifier";
    private static final String LOCAL_INSTALL_PATH_ATTR = "installPath";
    private static final String DIFF_LIST_ELEMENT = "diff";
    private static final String IGNORE_ELEMENT = "ignore";
    private static final String IGNORE_PATH_ATTR = "path";

    // metadata access mode
    private static final AccessMode DEFAULT_ACCESS_MODE = AccessMode.PUBLIC;
    private AccessMode mAccessMode = DEFAULT_ACCESS_MODE;

    // this componentimpl's default modifier value
    private static final Modifier DEFAULT_MODIFIER = Modifier.NONE;
    // this componentimpl's modifier
    private Modifier mModifier = DEFAULT_MODIFIER;

    // this component's path
    private FolderID mPathID = FolderID.ROOT_FOLDER_ID;

    // component description
    private static final String DEFAULT_DESCRIPTION = "";
    private String mDescription = DEFAULT_DESCRIPTION;

    // component label
    private static final String DEFAULT_LABEL = "";
    private String mLabel = DEFAULT_LABEL;

    // platform
    private static final String DEFAULT_PLATFORM =
          SystemPluginConstants.ALL_PLATFORMS_NAME;
    private String mPlatform = DEFAULT_PLATFORM;

    // limitToHostSet
    private String mLimitToHostSet = null;

    // hostType - copy of the type name of the TargetRef, if any
    private String mHostType = null;

    // extendsTypeName - name of type this extends
    private String mExtendsTypeName;

    // softwareVendor
    private String mSoftwareVendor;

    // author
    private String mAuthor;

    // Where to install the component.
    private String mLocalInstallPath = null;

    // List of ignore paths.
    private Vector mIgnorePaths = new Vector();

    // isSimple
    private boolean mIsSimple = false;

    // derived from SourceInfo
    private HostID mSourceInfoRawHostID;
    private String mSourceInfoRawString;

    // whether the config template has been validated
    private boolean mConfigTemplateIsValidated;

    // this componentimpl's summary read-only view
    private transient SummaryComponent mSummaryView;

    // True if this componentimpl's external data is loaded, or initialized.
    // setExternalDataLoaded sets this field to true.
    private boolean mExternalDataLoaded = false;
    // this componentimpl's XML content
    private transient String mXMLContent;
    // type this component extends
    private ComponentType mExtendsType = ComponentType.ROOT;
    // categories this component is listed in
    private CategoryIDSet mCategoryIDSet;

    // version of the XML schema used in the componentimpl
    private String mSchemaVersion = DEFAULT_VERSION;

    // local default modifier for declaring a resource reference
    static final Modifier RSRC_REF_MOD_DEFAULT = Modifier.NONE;
    // local modifier for declaring a resource reference
    private Modifier mLocalResourceModifier;
    // local installspec for declaring a resource reference
    private ResourceDefinition mResourceInstallSpec;
    // local resource for declaring a resource reference
    private RsrcInfo mLocalResource;
    private ResourceID mLocalResourceID;

    // local default modifier for declaring a component reference list
    static final Modifier COMP_REF_LIST_MOD_DEFAULT = Modifier.NONE;
    // local modifier for declaring a component reference list
    private Modifier mLocalCompRefListModifier;
    // local type for declaring a component reference list
    private ComponentType mLocalCompRefListType;
    // list of component references declared in this componentimpl
    ComponentMemberList mCompRefList = new ComponentMemberList(
        ComponentRefDecl.class);
    // list of Vars declared in this componentimpl
    ComponentMemberList mVarList = new ComponentMemberList(
        VarDecl.class);
    // Map of all the ComponentMemberLists for easy access by name.
    private transient Map mMemberListMap;

    // list of install blocks declared in this componentimpl
    ComponentMemberList mInstallBlockList = new ComponentMemberList(
        InstallBlock.class);
    // list of Uninstall blocks declared in this componentimpl
    ComponentMemberList mUninstallBlockList = new ComponentMemberList(
        UninstallBlock.class);
    // list of SnapShot blocks declared in this componentimpl
    ComponentMemberList mSnapshotBlockList = new ComponentMemberList(
        SnapshotBlock.class);
    // list of Control blocks declared in this componentimpl
    ComponentMemberList mControlBlockList = new ComponentMemberList(
        ControlBlock.class);

    // TargetRef declared in this componentimpl
    private TargetRef mTargetRef;

    // PluginID
    private PluginID mPluginID;

    /**
     * No-arg constructor. Meant to be used only by peer classes.
     */
    private ComponentImpl() { }

    /**
     * Constructor method.
     *
     * @return a new componentimpl.
     */
    static ComponentImpl create() {
        // Marking external data as loaded keeps a new object from trying to load categories or
        // members from the database.
        ComponentImpl result = new ComponentImpl();

        // initialize lists
        result.resetExternalData(true);

        return(result);
    }

    static ComponentImpl create(PluginID plugin) {
        ComponentImpl result = new ComponentImpl();

        // initialize lists
        result.resetExternalData(true);

        result.setPluginID(plugin);

        return(result);
    }

    ComponentID getID() {
        return((ComponentID) getObjectID());
    }

    ComponentID getRootID() {
        return((ComponentID) getRootObjectID());
    }

    protected UserID getUserID() {
        return(super.getUserID());
    }

    protected Date getTimeStamp() {
        return(super.getTimeStamp());
    }

    protected VersionNumber getVersionNumber() {
        return(super.getVersionNumber());
    }

    AccessMode getAccessMode() {
        return(mAccessMode);
    }

    void setAccessMode(final AccessMode accessMode) {
        if(accessMode == null) {
            throw new NullPointerException();
        }
        mAccessMode = accessMode;
    }

    Modifier getModifier() {
        return(mModifier);
    }

    void setModifier(final Modifier modifier) {
        if(modifier == null) {
            throw(new NullPointerException());
        }
        mModifier = modifier;
    }

    // Name
    String getName() {
        return(mName);
    }

    void setName(final String name) {
        if(name == null) {
            throw(new NullPointerException());
        }
        mName = name;
    }
    private String mName;

    // FolderID
    FolderID getPathID() {
        return(mPathID);
    }

    void setPathID(final FolderID path) {
        if(path == null) {
            throw new NullPointerException();
        }

        mPathID = path;
    }

    /**
     * Returns the full path and name of the component.
     *
     * @return full path and name of the component.
     */
    String getFullName() {
        String theFullName = getPathID().getFullPathString();
        if (getName()!=null) {
            theFullName = theFullName + getName();
        }

        return theFullName;
    }

    // Description
    String getDescription() {
        return mDescription;
    }

    void setDescription(final String desc) {
        if(desc == null) {
            throw new NullPointerException();
        }
        mDescription = desc;
    }

    /**
     * Unlike setDescription, a null here, meaning the attribute was absent, becomes the empty
     * default instead of throwing.
     */
    private void resetDescription(String desc) {
        if (desc == null) {
            desc = DEFAULT_DESCRIPTION;
        }
        mDescription = desc;
    }

    // Visibility
    protected Visibility getVisibility() {
        return(super.getVisibility());
    }

    protected void setVisibility(final Visibility visibility) {
        super.setVisibility(visibility);
    }

    // Update count
    protected int getUpdateCount() {
        return(super.getUpdateCount());
    }
    protected void setUpdateCount(int updateCount) {
        super.setUpdateCount(updateCount);
    }

    // Label
    String getLabel() {
        return mLabel;
    }

    void setLabel(final String label) {
        if(label == null) {
            throw new NullPointerException();
        }
        mLabel = label;
    }

    /**
     * The same applies to the label: a null here becomes the empty default.
     */
    private void resetLabel(String label) {
        if (label == null) {
            label = DEFAULT_LABEL;
        }
        mLabel = label;
    }

    // Platform
    String getPlatform() {
        return mPlatform;
    }

    /**
     * A null platform becomes the all-platforms name, so mPlatform is never null.
     */
    void setPlatform(String platform) {
        if (platform == null) {
            platform = DEFAULT_PLATFORM;
        }
        mPlatform = platform;
    }

    // LimitToHostSet
    String getLocalLimitToHostSet() {
        return mLimitToHostSet;
    }

    void setLocalLimitToHostSet(String limitToHostSet) {
        mLimitToHostSet = limitToHostSet;
    }

    // HostType
    private String getHostType() {
        return mHostType;
    }

    private void setHostType(String hostType) {
        mHostType = hostType;
    }

    // ExtendsTypeName
    String getExtendsTypeName() {
        return mExtendsTypeName;
    }

    private void setExtendsTypeName(String extendsTypeName) {
        mExtendsTypeName = extendsTypeName;
    }

    // Converts Vector to String[]
    private String[] toStringArray(Vector v) {
        return((String[]) v.toArray(new String[v.size()]));
    }

    // Replaces contents of Vector with String[]
    private void fromStringArray(Vector v, String[] a) {
        // The vector is cleared before the copy, and the array must not be null.
        v.clear();
        v.addAll(Arrays.asList(a));
    }

    // software vendor
    String getSoftwareVendor() {
        return mSoftwareVendor;
    }

    void setSoftwareVendor(String softwareVendor) {
        mSoftwareVendor = softwareVendor;
    }

    // software author
    String getAuthor() {
        return mAuthor;
    }

    void setAuthor(String author) {
        mAuthor = author;
    }

    // software local install path
    String getLocalInstallPath() {
        return mLocalInstallPath;
    }

    void setLocalInstallPath(String localInstallPath) {
        mLocalInstallPath = localInstallPath;
    }

    // software diff ignore paths
    String[] getIgnorePaths() {
        return toStringArray(mIgnorePaths);
    }

    void setIgnorePaths(String[] ignorePaths) {
        fromStringArray(mIgnorePaths, ignorePaths);
    }

    // Derived flag
    boolean isDerivedComponent() {
        return(getExtendsTypeName() != null);
    }

    // Simple flag
    // If external data is loaded, then the flag is derived; otherwise,
    // fall back on the persisted 'simple' column.
    boolean getIsSimpleComponent() {
        // Before external data is loaded, the persisted flag is returned. Afterwards the value is
        // derived: a derived component inherits it from its base, and any other component uses its
        // local resource declaration.
        if(isExternalDataLoaded()) {
            if(isDerivedComponent()) {
                return(getBaseComponent().isSimpleComponent());
            } else {
                return(isLocalSimpleComponent());
            }
        } else {
            return(mIsSimple);
        }
    }

    private boolean isLocalSimpleComponent() {
        // A component counts as locally simple as soon as any one of install spec, resource ID or
        // resource modifier is set. A bare modifier with no resource still counts.
        return(mResourceInstallSpec != null
            ||
            getLocalResourceID() != null
            ||
            getLocalResourceModifier() != null);
    }

    private void setIsSimpleComponent(boolean isSimple) {
        mIsSimple = isSimple;
    }

    // Source info
    SourceInfo getSourceInfo() {
        if(getSourceInfoRawHostID() == null
           &&
           getSourceInfoRawString() == null) {
            return(null);
        } else {
            return(SourceInfo.reconstitute(
                getSourceInfoRawHostID(),
                getSourceInfoRawString()));
        }
    }

    void setSourceInfo(SourceInfo sourceInfo) {
        if(sourceInfo == null) {
            setSourceInfoRawHostID(null);
            setSourceInfoRawString(null);
        } else {
            setSourceInfoRawHostID(sourceInfo.getHost());
            setSourceInfoRawString(sourceInfo.getPersistString());
        }
    }

    private HostID getSourceInfoRawHostID() {
        return(mSourceInfoRawHostID);
    }

    private void setSourceInfoRawHostID(HostID sourceInfoRawHostID) {
        mSourceInfoRawHostID = sourceInfoRawHostID;
    }

    private String getSourceInfoRawString() {
        return(mSourceInfoRawString);
    }

    private void setSourceInfoRawString(String sourceInfoRawString) {
        mSourceInfoRawString = sourceInfoRawString;
    }


    boolean getConfigTemplateIsValidated() {
        return mConfigTemplateIsValidated;
    }

    private void setConfigTemplateIsValidated(boolean isValidated) {
        mConfigTemplateIsValidated = isValidated;
    }

    /** Returns the component summary impl object
     * @return the component summary impl object
     */
    SummaryComponent getSummaryView() {
        if (mSummaryView==null) {
            mSummaryView = new SummaryComponent(this);
        }

        return(mSummaryView);
    }

    /**
     * Loads the external data, if needed, and returns the complete view
     * of this componentimpl.
     *
     * @param createReadOnlyView true to create a read-only view.
     * @return the complete component view.
     */
    Component getCompleteViewMS(boolean createReadOnlyView)
        throws PersistenceManagerException {
        loadExternalDataMS();
        return(new Component(this, createReadOnlyView));
    }

    // =========================================================
    //          Methods related to lazy loading
    // =========================================================

    /**
     * Returns whether the external data in this componentimpl (type ref,
     * members, categories) is loaded.
     *
     * @return true if the external data in this componentimpl is loaded.
     */
    private boolean isExternalDataLoaded() {
        return(mExternalDataLoaded);
    }

    /**
     * Resets the external data in this component (type ref, member lists,
     * categories).
     *
     * @param isLoadComplete true if external data is completely loaded.
     */
    private void resetExternalData(boolean isLoadComplete) {
        // category ID set
        mCategoryIDSet = new CategoryIDSet();
        if(isLoadComplete) {setExternalDataLoaded();}
    }

    private void setExternalDataLoaded() {
        mExternalDataLoaded = true;
    }

    // =========================================================
    //      Methods that access the category list table
    // =========================================================

    /** Loads the category list externally.  If the componentimpl already has the
     * data loaded, then this method is a no-op.
     */
    private void loadExternalDataMS() throws PersistenceManagerException {
        // Once the data is loaded, this is a no-op. An object with no ID has no stored links and
        // is marked loaded with an empty category set.
        if(isExternalDataLoaded()) {return;}

        // if object ID is available, load data, otherwise reset
        if(getID() != null) {
            Link[] cats = ComponentToCategoryLinkTable.DEFAULT.
                getByChildID(getID());
            setExternalDataMS(Arrays.asList(cats));
        } else {
           resetExternalData(true);
        }
    }

    /**
     * Categories for all unloaded components are fetched with one query, and each component then
     * parses its own members. Components that are already loaded are skipped in both passes.
     */
    static void loadExternalDataMS(List components)
            throws PersistenceManagerException {
        int size = components.size();
        if(size == 0) {return;}
        ComponentIDSet idSet = new ComponentIDSet();
        for(int i=0; i<size; i++) {
            ComponentImpl component = (ComponentImpl) components.get(i);
            if(!component.isExternalDataLoaded()) {
                idSet.add(component.getID());
            }
        }
        if(idSet.isEmpty()) {return;}
        ComponentID[] componentIDs = idSet.toIDArray();
        Map catMap = ComponentToCategoryLinkTable.DEFAULT.mapLinksByChildIDs(
            componentIDs);
        for(int i=0; i<size; i++) {
            ComponentImpl component = (ComponentImpl) components.get(i);
            if(!component.isExternalDataLoaded()) {
                List catList = (List) catMap.get(component.getID());
                component.setExternalDataMS(catList);
            }
        }
    }

    /**
     * Synchronized, and it re-checks the loaded flag, so two threads cannot both parse members
     * into the same lists. resetExternalData(false) leaves the flag false until parsing succeeds.
     * If initExtendsType or initMembersFromXML throws, the next call tries again.
     */
    private synchronized void setExternalDataMS(List catList)
        throws PersistenceManagerException {
        // don't proceed if already loaded
        if(isExternalDataLoaded()) {return;}

        // reset data and get category IDs
        resetExternalData(false);
        Link.addParentIDs(mCategoryIDSet, catList);

        // build up maps of members for use by parse code
        getMemberListMap();

        try {
            initExtendsType();
            initMembersFromXML();
        } catch(RPCException e) {
            throw(ComponentDBException.unexpectedRPCError(e));
        }
        setExternalDataLoaded();
}

    /**
     * Returns the XML content for this componentimpl
     *
     * @return the XML content for this componentimpl
     */
    private String getXMLContent() {
        return(mXMLContent);
    }

    private void setXMLContent(String XMLContent) {
        mXMLContent = XMLContent;
    }

    // =========================================================
    //          Getters related to type reference
    // =========================================================

    // type extended
    ComponentType getExtendsType() {
        return(mExtendsType);
    }

    void setExtendsType(ComponentType extendsType) {
        if(extendsType == null) {throw(new NullPointerException());}
        // The stored type name is kept in step with the type, because isDerivedComponent tests
        // only the name.
        setExtendsTypeName(extendsType.getTypeName());
        mExtendsType = extendsType;
    }

    /**
     * Initializes the type ref based on the data brought in from DB
     */
    private void initExtendsType()
        throws PersistenceManagerException, RPCException {
        setExtendsType(ComponentType.create(getExtendsTypeName()));
    }

    Component getBaseComponent() {
        return getExtendsType().getComponent();
    }

    // =========================================================
    //          Methods related to category IDs
    // =========================================================

    // Category ID
    CategoryIDSet getCategories() {
        // Categories are copied on the way in and on the way out, so callers never share the
        // stored set.
        return((CategoryIDSet) mCategoryIDSet.clone());
    }

    void setCategories(CategoryIDSet set) {
        mCategoryIDSet = (CategoryIDSet) set.clone();
    }

    // =========================================================
    //         Methods related to definitional data
    // =========================================================

    // Component Version
    String getSchemaVersion() {
        return(mSchemaVersion);
    }

    /**
     * Example: "5.0" or "5.1" is stored as "5.2". Any other value, including null, is stored
     * unchanged.
     */
    void setSchemaVersion(String schemaVersion) {
        // Schema versions 5.0 and 5.1 are treated as the default version.
        if ( schemaVersion != null &&
            ( schemaVersion.equals(VERSION_5_0) ||
            schemaVersion.equals(VERSION_5_1) ) ) {
            mSchemaVersion = DEFAULT_VERSION;
        } else {
            mSchemaVersion = schemaVersion;
        }
    }

    // =========================================================
    //      Getters related to resource reference
    // =========================================================

    // ResourceModifier
    Modifier getLocalResourceModifier() {
        return(mLocalResourceModifier);
    }

    void setLocalResourceModifier(Modifier localResourceModifier) {
        mLocalResourceModifier = localResourceModifier;
    }

    // ResourceInstallSpec
    ResourceDefinition getLocalResourceInstallSpec(Component declarer) {
        ResourceDefinition result = mResourceInstallSpec;

        if(result != null) {
            // The caller gets a copy with the declaring component set. The stored spec is never
            // bound to a particular declarer.
            result = (ResourceDefinition) result.clone();
            result.setDeclaringComponent(declarer);
        }

        return(result);
    }

    void setLocalResourceInstallSpec(ResourceDefinition installSpec) {
        if(installSpec != null) {
            // A copy is stored, so later changes to the argument do not affect this component.
            installSpec = (ResourceDefinition) installSpec.clone();
        }
        mResourceInstallSpec = installSpec;
    }

    // LocalResource
    RsrcInfo getLocalResource() {
        return(mLocalResource);
    }

    void setLocalResource(RsrcInfo resource) {
        if(resource == null) {
            mLocalResource = null;
            mLocalResourceID = null;
        } else {
            mLocalResource = resource;
            // The resource and its ID are always set or cleared together. isLocalSimpleComponent
            // tests the ID.
            mLocalResourceID = resource.getResourceID();
        }
    }

    // LocalResourceID
    private ResourceID getLocalResourceID() {
        return(mLocalResourceID);
    }

    private void setLocalResourceID(ResourceID localResourceID) {
        mLocalResourceID = localResourceID;
    }

    // =========================================================
    //          Getters related to compRefList
    // =========================================================

    // CompRefListModifier
    Modifier getLocalCompRefListModifier() {
        return(mLocalCompRefListModifier);
    }

    void setLocalCompRefListModifier(Modifier localCompRefListModifier) {
        mLocalCompRefListModifier = localCompRefListModifier;
    }

    // CompRefListType
    ComponentType getLocalCompRefListType() {
        return(mLocalCompRefListType);
    }

    void setLocalCompRefListType(ComponentType localCompRefListType) {
        if(localCompRefListType != null) {
            // Only a read-only view of the list type is kept.
            localCompRefListType = localCompRefListType.toReadOnlyView();
        }
        mLocalCompRefListType = localCompRefListType;
    }

    // =========================================================
    //          Getters related to member lists
    // =========================================================

    // CompRefList
    ComponentMemberList getLocalCompRefList() {
        return(mCompRefList);
    }

    // VarList
    ComponentMemberList getLocalVarList() {
        return(mVarList);
    }

    // Get any subclass of ComponentMember.
    ComponentMemberList getMemberList(String listName) {
        return (ComponentMemberList) getMemberListMap().get(listName);
    }

    // This is lazy loaded. This is called internally by setExternalData...
    private Map getMemberListMap() {
        // The map is keyed by each list's element name and is built on first use. After the map
        // exists, lists must not be replaced without clearing it.
        if (mMemberListMap == null) {
            Map map = new HashMap();
            // Components
            putList(map, getLocalCompRefList());
            // Vars
            putList(map, getLocalVarList());
            // Blocks
            putList(map, getLocalInstallBlockList());
            putList(map, getLocalUninstallBlockList());
            putList(map, getLocalSnapshotBlockList());
            putList(map, getLocalControlBlockList());
            mMemberListMap = map;
        }
        return mMemberListMap;
    }

    private void putList(Map map, ComponentMemberList list) {
        map.put(list.getListElementName(), list);
    }

    // InstallList
    ComponentMemberList getLocalInstallBlockList() {
        return(mInstallBlockList);
    }

    // UninstallList
    ComponentMemberList getLocalUninstallBlockList() {
        return(mUninstallBlockList);
    }

    // SnapshotList
    ComponentMemberList getLocalSnapshotBlockList() {
        return(mSnapshotBlockList);
    }

    // ControlList
    ComponentMemberList getLocalControlBlockList() {
        return(mControlBlockList);
    }

    // Target Ref
    TargetRef getLocalTargetRef(Component declarer) {
        TargetRef result = mTargetRef;
        if(result != null) {
            // The same applies here: a copy bound to the declarer is returned, and the stored
            // target ref stays unbound.
            result = (TargetRef) result.clone();
            result.setDeclaringComponent(declarer);
        }
        return(result);
    }

    void setLocalTargetRef(TargetRef targetRef) {
        // The host type is kept as a copy of the target ref's type name and is cleared together
        // with it.
        mTargetRef = targetRef;
        if(targetRef != null) {
            setHostType(targetRef.getTypeName());
        } else {
            setHostType(null);
        }
    }

    // =========================================================
    //          Methods related to XML serialization
    // =========================================================

    /**
     * Reads in XML.
     *
     * @param source the string representation of XML
     */
    void readFromXML(String source)
        throws PersistenceManagerException, RPCException {

        // read in source xml
        readFromXML(toInputSource(source), false);
    }

    private InputSource toInputSource(String s) {
        return(new InputSource(new StringReader(s)));
    }

    /**
     * Reads in XML from an input stream.
     *
     * @param file the InputStream with the data
     */
    void readFromXML(InputStream file, boolean createFolders)
        throws PersistenceManagerException, RPCException {
        readFromXML(new InputSource(file), createFolders);
    }

    private void readFromXML(InputSource inputSource, boolean createFolders)
        throws PersistenceManagerException, RPCException {
        // read DOM doc
        Element topElement = parseInputSource(inputSource, true);

        // parse
        parseSummaryData(topElement, createFolders);
        // Validation runs only after both parse passes, because validateInheritance reads the
        // extends type, the member lists and the resource fields that those passes fill in.
        parseDetailData(topElement, false);

        // Validate VarSettings
        validateVarSettings();

        // validate inheritance
        validateInheritance();
    }

    // Parses the input against the component schema and returns the
    // document element.
    private Element parseInputSource(InputSource input, boolean reportErrors)
        throws SystemModelParseException {

        DOMParser parser = XMLUtil.obtainParser(reportErrors,COMPONENT_SCHEMA,"cdb.");
        Element result = null;

        try {
            parser.parse(input);
            result = parser.getDocument().getDocumentElement();
        }
        catch (IOException ioe) {
            throw newParseError(ioe);
        }
        catch (SAXException saxe) {
            throw newParseError(saxe);
        }

        return(result);
    }

    /**
     * Reads in the summary component attributes from an XMl element.
     * @param compElem the component element
     */
    private void parseSummaryData(Element compElem, boolean createFolder)
        throws PersistenceManagerException, RPCException {
        // Summary data is parsed before detail data because parseDetailData passes getPathID() to
        // every member list. That path is only set by parseSummaryCompAttrs.
        parseSummaryCompAttrs(compElem, createFolder);
        parseExtends(compElem);
        parseDiffPrefs(compElem);
    }

    private void parseSummaryCompAttrs(Element compElem, boolean createFolder)
        throws SystemModelParseException {
        setAccessMode((AccessMode)
            XMLUtil.getEnumAttribute(
                compElem, ACCESS_MODE_ATTR,
                AccessMode.FACTORY, DEFAULT_ACCESS_MODE));

        setModifier((Modifier)
            XMLUtil.getEnumAttribute(
                compElem, MODIFIER_ATTR,
                Modifier.FACTORY, DEFAULT_MODIFIER));

        setPathID(XMLUtil.getPathAttribute(compElem, PATH_ATTR, "cdb.", createFolder));

        setName(XMLUtil.getAttribute(compElem, NAME_ATTR));

        resetDescription(XMLUtil.getAttribute(compElem, DESCRIPTION_ATTR));

        resetLabel(XMLUtil.getAttribute(compElem, LABEL_ATTR));

        mSoftwareVendor = XMLUtil.getAttribute(compElem, SOFTWARE_VENDOR_ATTR);

        mAuthor = XMLUtil.getAttribute(compElem, AUTHOR_ATTR);

        setPlatform(XMLUtil.getAttribute(compElem, PLATFORM_ATTR));

        setLocalLimitToHostSet(XMLUtil.getAttribute(
            compElem, LIMIT_TO_HOSTSET_ATTR));

        // Local install path.
        setLocalInstallPath(XMLUtil.getAttribute(
            compElem, LOCAL_INSTALL_PATH_ATTR));
    }

    private void parseExtends(Element compElem)
        throws PersistenceManagerException, RPCException {
        ComponentType type = ComponentType.ROOT;

        Element[] extendsElems =
            XMLUtil.getChildren(compElem, EXTENDS_ELEMENT);

        // Only the first extends element is used. Without one, the type is root.
        if(extendsElems.length > 0) {
            type = ComponentType.create(extendsElems[0]);
        }

        setExtendsType(type);
    }

    private void parseDiffPrefs(Element compElem) {
        // Paths are cleared first, so a re-parse replaces them. Only the first diff element is
        // read.
        mIgnorePaths.clear();
        Element[] lists = XMLUtil.getChildren( compElem, DIFF_LIST_ELEMENT );
        if ( lists.length > 0 ) {
            Element[] ignores =
                XMLUtil.getChildren( lists[ 0 ], IGNORE_ELEMENT );
            for ( int i = 0; i < ignores.length; i++ ) {
                mIgnorePaths.add(
                    XMLUtil.getAttribute( ignores[ i ], IGNORE_PATH_ATTR ) );
            }
        }
    }

    /**
     * Reads in the detail component attributes from an XMl element.
     * @param compElem the component element
     */
    private void parseDetailData(Element compElem, boolean isInternal)
        throws PersistenceManagerException, RPCException {
        parseDetailCompAttrs(compElem);

        // Use directed loading for the local list
        // parameter assignments
        getLocalVarList().resetFromXML(compElem, getPathID(), isInternal);

        parseResourceRef(compElem, isInternal);

        parseCompRefList(compElem, isInternal);

        parseTargetRef(compElem);

        // blocks
        getLocalInstallBlockList().resetFromXML(
            compElem, getPathID(), isInternal);

        getLocalUninstallBlockList().resetFromXML(
            compElem, getPathID(), isInternal);

        getLocalSnapshotBlockList().resetFromXML(
            compElem, getPathID(), isInternal);

        getLocalControlBlockList().resetFromXML(
            compElem, getPathID(), isInternal);
    }

    private void parseDetailCompAttrs(Element compElem) {
    	setSchemaVersion(XMLUtil.getAttribute(compElem, VERSION_ATTR));
    }

    private void parseResourceRef(Element compElem, boolean isInternal)
        throws PersistenceManagerException, RPCException {
        // reset
        mResourceInstallSpec = null;
        // The stored resource ID is captured before setLocalResource(null) clears it. An internal
        // re-parse looks the resource up again by this ID rather than by name and version, so it
        // must be read first.
        ResourceID rsrcID = getLocalResourceID();
        setLocalResource(null);
        setLocalResourceModifier(null);

        // find resource ref element
        Element[] refs =
            XMLUtil.getChildren(compElem, RSRC_REF_ELEMENT);

        // exit if there are none
        if(refs.length == 0) {
            return;
        }

        // set modifier
        Modifier mod = (Modifier)
            XMLUtil.getEnumAttribute(refs[0], RSRC_REF_MOD_ATTR,
                Modifier.FACTORY, RSRC_REF_MOD_DEFAULT);
        setLocalResourceModifier(mod);

        // parse installSpec
        Element[] installSpecs =
            XMLUtil.getChildren(
                refs[0], "installSpec");

        if(installSpecs.length > 0) {
            mResourceInstallSpec =
            new ResourceDefinition(installSpecs[0]);
        }

        // parse resource
        Element[] resources =
            XMLUtil.getChildren(refs[0], RSRC_REF_RSRC_ELEMENT);
        if(resources.length > 0) {
            // Internal XML is the content written by writeMembersToXML for this same object, so
            // the resource is reselected by the ID kept above. External XML identifies the
            // resource by name and optional version instead.
            if(isInternal) {
                // if internal, we have the OID
                setLocalResource(rsrcID.getByIDQuery().select());
            } else {
                // if not internal, get IDs from name

                // Get name and version from XML.
                String rsrcName = XMLUtil.getAttribute(
                    resources[0], RSRC_REF_RSRC_NAME_ATTR);

                // Get version if exists, else null
                String rsrcVersion = XMLUtil.getAttribute(
                    resources[0], RSRC_REF_RSRC_VERSION_ATTR);

                try {
                    // Create a ResourceSpec.
                    ResourceSpec spec = new ResourceSpec(rsrcName);

                    // Retrieve RsrcInfo based on spec and version
                    RsrcInfo resource =
                        SingleRsrcInfoQuery.bySpec(
                            spec, rsrcVersion).select();
                    setLocalResource(resource);
                } catch ( ResourceSpecException e ) {
                    throw newParseError( e );
                }
            }
        }
    }

    private void parseCompRefList(Element compElem, boolean isInternal)
        throws PersistenceManagerException, RPCException {
        // The modifier and type are reset first, so XML with no componentRefList element leaves
        // both null.
        setLocalCompRefListModifier(null);
        setLocalCompRefListType(null);

        Element[] list =
            XMLUtil.getChildren(compElem, "componentRefList");

        if(list.length > 0) {
            Modifier mod = (Modifier)
                XMLUtil.getEnumAttribute(list[0],
                    COMP_REF_LIST_MOD_ATTR, Modifier.FACTORY,
                    COMP_REF_LIST_MOD_DEFAULT);
            setLocalCompRefListModifier(mod);

            setLocalCompRefListType(ComponentType.create(list[0]));
        }

        getLocalCompRefList().resetFromXML(compElem, getPathID(), isInternal);
    }

    private void parseTargetRef(Element compElem) {
        Element[] refs =
            XMLUtil.getChildren(compElem, TargetRef.getElementName());
        if(refs.length > 0) {
            setLocalTargetRef(new TargetRef(refs[0]));
        } else {
            setLocalTargetRef(null);
        }
    }

    static SystemModelParseException newParseError(Exception e) {
        return(new SystemModelParseException(e, "cdb."));
    }

    private SystemModelParseException newParseError(
        String code, String arg1) {
        ROXMessage message = new ROXMessage(code,
            new String[] {arg1},
            ROXMessage.VALIDATION_ERROR);
        return(new SystemModelParseException(message));
    }

    // Parses the members, using the XMLContent member variable.
    private void initMembersFromXML()
        throws PersistenceManagerException, RPCException {
        Element topElement = parseInputSource(
            toInputSource(getXMLContent()), false);

        // The stored XML content is always the internal form, so it is parsed with isInternal
        // true. It is parsed without error reporting and without the validation that readFromXML
        // performs.
        parseDetailData(topElement, true);
    }

    /**
     * Writes object to a string.
     *
     * @return the string version
     */
    String writeToXML() {
        // A trailing line separator follows the element, matching the stream form of writeToXML.
        String sep = System.getProperty("line.separator");
        return(XMLUtil.getXMLHeaderString() +
            writeToXMLElement().toString() + sep);
    }

    /**
     * Writes object to an OutputStream
     *
     * @param out the OutputStream
     */
    void writeToXML(OutputStream out) {
        XMLUtil.writeXMLHeader(out);
        writeToXMLElement().output(out);

        // line separator at the end
        PrintWriter pw = new PrintWriter(out, true);
        pw.println();
    }

    // Returns the XML element representation of this component.
    private XML writeToXMLElement() {
        XML comp = new XML(ELEMENT_NAME);
        comp.setPrettyPrint(true);
        XMLUtil.addSchemaAttributes(comp, COMPONENT_SCHEMA);

        writeSummaryCompAttrs(comp);

        // Write detail comp attributes.  For now the only one is the schema version.
        writeDetailCompAttrs(comp);

        writeExtends(comp);

        // Write external members
        writeDetailMembers(comp, false);

        // Write Diff Preferences (ignorePaths)
        writeDiffPrefs(comp);

        return(comp);
    }

    private void writeDetailMembers(XML comp, boolean isInternal) {
       getLocalVarList().writeToXML(comp, isInternal);

       // Write targetRef component
       writeTargetRef(comp);

       writeResourceRef(comp);

       // CompRefList.
       writeCompRefList(comp, isInternal);

       // Write all block stuff.
       getLocalInstallBlockList().writeToXML(comp, isInternal);

       getLocalUninstallBlockList().writeToXML(comp, isInternal);

       getLocalSnapshotBlockList().writeToXML(comp, isInternal);

       getLocalControlBlockList().writeToXML(comp, isInternal);
    }

    private void writeSummaryCompAttrs(XML compElem) {
        // metadata access mode
        XMLUtil.addAttribute(compElem, ACCESS_MODE_ATTR,
            getAccessMode(), DEFAULT_ACCESS_MODE);

        // this component modifier
        XMLUtil.addAttribute(compElem, MODIFIER_ATTR,
            getModifier(), DEFAULT_MODIFIER);

        // this component's path
        XMLUtil.addPathAttribute(compElem, PATH_ATTR,
            getPathID());

        // this component's name
        addOptAttr(compElem, NAME_ATTR, getName());

        // component description
        addOptAttr(compElem, DESCRIPTION_ATTR, mDescription);

        // component label
        addOptAttr(compElem, LABEL_ATTR, mLabel);

        // software vendor
        addOptAttr(compElem, SOFTWARE_VENDOR_ATTR, mSoftwareVendor);

        // software author
        addOptAttr(compElem, AUTHOR_ATTR, mAuthor);

        // platform
        if (!DEFAULT_PLATFORM.equals(mPlatform)) {
            addOptAttr(compElem, PLATFORM_ATTR, mPlatform);
        }

        // limitToHostSet
        addOptAttr(compElem, LIMIT_TO_HOSTSET_ATTR,
            getLocalLimitToHostSet());

        addOptAttr(compElem, LOCAL_INSTALL_PATH_ATTR, mLocalInstallPath);
    }

    private void writeDetailCompAttrs(XML compElem) {
        addOptAttr( compElem, VERSION_ATTR, mSchemaVersion );
    }

    // Extends
    private void writeExtends(XML compElem) {
        ComponentType type = getExtendsType();

        // return if base type is root
        if(type.isRoot()) {return;}

        XML extendsElem = new XML(EXTENDS_ELEMENT);
        extendsElem.setPrettyPrint(true);

        type.writeToXML(extendsElem);

        compElem.addElement(extendsElem);
    }

    // Write the TargetRef, to Components element.
    private void writeTargetRef(XML compDef) {
        if (mTargetRef != null) {
            XML tgtRefXml = new XML(TargetRef.getElementName());
            tgtRefXml.setPrettyPrint(true);
            mTargetRef.populateXML(tgtRefXml);
            compDef.addElement(tgtRefXml);
        }

    }

    // Writes the resource ref element in the form:
    //  <resourceRef modifier="...">
    //      <installSpec/>
    //      <resource/>
    //  </resourceRef>
    private void writeResourceRef(XML compDef) {
        // skip if this is not a simple comp
        if(!isLocalSimpleComponent()) {return;}

        XML resourceRef = new XML(RSRC_REF_ELEMENT);
        resourceRef.setPrettyPrint(true);

        // modifier
        Modifier mod = getLocalResourceModifier();
        if(mod == null) {mod = RSRC_REF_MOD_DEFAULT;}
        XMLUtil.addAttribute(resourceRef, RSRC_REF_MOD_ATTR,
            mod, RSRC_REF_MOD_DEFAULT);

        // install spec
        ResourceDefinition installSpec = mResourceInstallSpec;
        if(installSpec != null) {
            installSpec.writeToXML(resourceRef);
        }

        // resource
        RsrcInfo rsrc = getLocalResource();
        if(rsrc != null) {
            XML resource = new XML(RSRC_REF_RSRC_ELEMENT);
            resource.setPrettyPrint(true);
            XMLUtil.addAttributeIfNotNull(
                resource, RSRC_REF_RSRC_NAME_ATTR, rsrc.getName());
            XMLUtil.addAttributeIfNotNull(
                resource, RSRC_REF_RSRC_VERSION_ATTR ,
                rsrc.getVersionNumber().getAsString() );
            resourceRef.addElement(resource);
        }

        compDef.addElement(resourceRef);
    }

    //
    // If there's a modifier, a list or a derived type then the
    // componentRefList element is serialized.
    //
    private void writeCompRefList(XML comp, boolean isInternal) {
        ComponentMemberList list = getLocalCompRefList();
        Modifier mod = getLocalCompRefListModifier();
        ComponentType type = getLocalCompRefListType();
        // A root list type counts as no type. An element holding only a root type is not written.
        if (type != null) {
            if (type.isRoot()) {
                type = null;
            }
        }

        // The element is written under the same rule isLocalCompositeComponent uses, so a written
        // component reads back with the same kind.
        if(list.size() > 0 || mod != null || type != null) {
            XML listXML = new XML("componentRefList");
            listXML.setPrettyPrint(true);

            // modifier
            if(mod == null) {mod = COMP_REF_LIST_MOD_DEFAULT;}
            XMLUtil.addAttribute(listXML, COMP_REF_LIST_MOD_ATTR,
                mod, COMP_REF_LIST_MOD_DEFAULT);

            if(type != null) {type.writeToXML(listXML);}

            list.writeMembersToXML(listXML, isInternal);

            comp.addElement(listXML);
        }
    }
    private void writeDiffPrefs( XML compElem ) {
        if ( mIgnorePaths.size() > 0 ) {
            XML diff = new XML( DIFF_LIST_ELEMENT );

            diff.setPrettyPrint( true );

            for ( int i = 0; i < mIgnorePaths.size(); i++ ) {
                XML ignore = new XML( IGNORE_ELEMENT );

                ignore.setPrettyPrint( true );

                String    path = ( String )mIgnorePaths.get( i );
                XMLUtil.addAttributeIfNotNull( ignore, IGNORE_PATH_ATTR, path );
                diff.addElement( ignore );
            }
            compElem.addElement( diff );
        }
    }

    // Idiom for adding a non-null, non-"" attribute.
    private void addOptAttr(XML element, String name, String value) {
        // Null and empty values are both left out. An empty description or label therefore reads
        // back as the empty default.
        if((value != null) && (!value.equals(""))) {
            XMLUtil.addAttributeIfNotNull(element, name, value);
        }
    }


    // =========================================================
    //          Methods related to members
    // =========================================================

    /**
     * Given this component's member list array generates a
     * string representation of the array to be stored in the DB
     */
    private void writeMembersToXML() {
        // The internal form holds only the schema version and the detail members, written with
        // isInternal true. Summary attributes, the extends element and the ignore paths are not
        // part of it.
        XML comp = new XML(ELEMENT_NAME);

        // Write misc info that is currently part of parse of members.
        writeDetailCompAttrs(comp);

        // Write everything else, including member content.
        writeDetailMembers(comp, true);

        setXMLContent(XMLUtil.getXMLForDB(comp));
    }

    // =========================================================
    //                      Persistence methods
    // =========================================================

    /**
     * Copies the data to be used in a new version.
     *
     * @return result the new object
     */
    protected Object clone() {
        try {
            // super.clone is shallow, so each mutable list is cloned below. Otherwise the new
            // version would edit the lists of the old one.
            ComponentImpl result = (ComponentImpl) super.clone();

            // clear summary view
            result.mSummaryView = null;

            // clones
            result.mCompRefList = (ComponentMemberList) result.mCompRefList.clone();
            result.mIgnorePaths = (Vector) result.mIgnorePaths.clone();
            result.mVarList = (ComponentMemberList) result.mVarList.clone();
            result.mInstallBlockList = (ComponentMemberList) result.mInstallBlockList.clone();
            result.mUninstallBlockList = (ComponentMemberList) result.mUninstallBlockList.clone();
            result.mSnapshotBlockList = (ComponentMemberList) result.mSnapshotBlockList.clone();
            result.mControlBlockList = (ComponentMemberList) result.mControlBlockList.clone();

            // clear lazy-loaded Map
            result.mMemberListMap = null;

            // set the extends type to read-only
            result.setExtendsType(result.getExtendsType().toReadOnlyView());

            // return result
            return(result);
        }

        // this should never happen
        catch(CloneNotSupportedException e) {
            throw(new InternalError());
        }
    }

    protected Object getObjectDataClone() {
        try {
            ComponentImpl result = (ComponentImpl) super.getObjectDataClone();
            // Clear the plugin ID.
            result.setPluginID(null);
            return(result);
        } catch(CloneNotSupportedException e) {
            throw(new InternalError());
        }
    }

    /**
     * This function is used to pre-validate a componentimpl and then save
     * the componentimpl.
     */
    void save(ComponentSaveContext ctx)
        throws PersistenceManagerException, RPCException {
        // Do pre-validation before save.
        validate();

        // Pre-validation, including the XML round trip, runs before the save call.
        saveRPC(ctx);
    }

    protected void saveMS(final VersionedSaveContext context)
        throws PersistenceManagerException {
        transactMS(new AcquireReadLockTransaction(){
            public Object execute() throws PersistenceManagerException {
                executeSaveMS(context);
                return(null);
            }
            public ROXMessage getLockDescription() {
                return(new ROXMessage(
                    "cdb.SAVING_COMPONENT", getFullName()));
            }
        });
    }

    private void executeSaveMS(VersionedSaveContext context)
        throws PersistenceManagerException {
        // get valid context
        VersionedSaveContext vcxt = getValidContext(context);

        // save context specific validation
        ComponentID.verifyPerms(getSummaryView(), null, false);
        validateMS(vcxt);

        // when the tree has gotten this far, the matching configtemplate is valid.
        setConfigTemplateIsValidated(true);

        //
        // Write stuff out before proceeding - parent saves members.
        //
        writeMembersToXML();
        super.saveMS(context);
    }

    /**
     * Overridden to save members before continuing
     */
    protected void saveSameVersionMS()
        throws PersistenceManagerException {
        // The same-version save also persists mXMLContent, so it is rebuilt from the current
        // members first.
        writeMembersToXML();
        super.saveSameVersionMS();
    }

    /**
     * Used to store relational or other data related to the componentimpl
     */
    protected void trSaveMS(
        VersionedPersistentBean latest, VersionedSaveContext ctx)
        throws PersistenceManagerException {
        // Check compatibility with the latest version before saving.

        Component currentComp = getCompleteViewMS(true);
        if(latest != null) {
            Component latestComp =
                ((ComponentImpl) latest).getCompleteViewMS(true);
            try {
                // CDB trees cannot be saved if incompatible.
                SaveCompatibilityValidator.validate(
                    latestComp, currentComp);
            } catch(RPCException e) {
                // This is an internal error.
                throw(ComponentDBException.unexpectedRPCError(e));
            }
        }

        // Continue with save transaction - methods below.
        super.trSaveMS(latest, ctx);

        // update category set
        ComponentToCategoryLinkTable.DEFAULT.updateCategoriesMS(
            getID(),
            new CategoryUpdateContext(mCategoryIDSet),
            getID().equals(getRootID()));

        // increment the update counter
        incrementUpdateCountInSave();

        // find all references and add them to the relevant link tables

        // type refs
        HashSet refdTypes = new HashSet();
        addTypeRef(refdTypes, getExtendsType());
        addTypeRef(refdTypes, getLocalCompRefListType());

        // component refs
        ComponentIDSet refdComps = new ComponentIDSet();
        // Every local component ref adds its type to the type-ref table. Its component ID goes to
        // the dependency table only when getComponent returns non-null.
        Iterator compRefs = getLocalCompRefList().iterator();
        while(compRefs.hasNext()) {
            ComponentRefDecl compRef = (ComponentRefDecl) compRefs.next();
            addTypeRef(refdTypes, compRef.getLocalType());
            SummaryComponent comp = compRef.getComponent();
            if(comp != null) {
                refdComps.add(comp.getID());
            }
        }

        // add component refs to dependency table
        ComponentToComponentLinkTable.DEFAULT.resetLinks(
            getID(), refdComps.toIDArray(), false);

        // add type refs to dependency table
        ComponentTypeRefID[] refdTypeIDs =
            (ComponentTypeRefID[])
            refdTypes.toArray(new ComponentTypeRefID[refdTypes.size()]);
        CompTypeRefToComponentLinkTable.DEFAULT.resetLinks(
            refdTypeIDs, getID(), false);

        // add component name refs to name-based dependency table
        NameRefSet set = new NameRefSet();
        addComponentRefsMS(set);
        ComponentToComponentNameRefTable.DEFAULT.addReferences(getID(), set);

        // nothing more to do unless this is a component save context
        if(!(ctx instanceof ComponentSaveContext)) {return;}

        // otherwise, check for import from componentimpl or older version
        ComponentSaveContext compCtx = (ComponentSaveContext) ctx;
        ComponentID importFromID = compCtx.getImportSettingsFromID();
        if(importFromID != null) {
            // replace variable settings with those from the referenced comp tree
            currentComp.importVariableSettingsMS(importFromID);
        }

        // When both an import ID and import-from-previous are set, both imports run. The previous
        // version's settings are applied last.
        if(latest != null) {
            // check whether the variable settings of the previous version should be
            // imported to the new one.
            if (compCtx.getImportSettings()) {
                // replace variable settings with those from the referenced comp tree
                ComponentID fromID = ((ComponentImpl) latest).getID();
                currentComp.importVariableSettingsMS(fromID);
            }
        }
    }

    /**
     * Null and root types are never recorded as type references.
     */
    private void addTypeRef(HashSet set, ComponentType type) {
        if(type != null && !type.isRoot()) {
            set.add(type.getComponentTypeRef().getID());
        }
    }

    /**
     * Does pre-validation of this componentimpl.
     * @throws PersistenceManagerException upon a generic persistence error.
     */
    void validate()
        throws PersistenceManagerException, RPCException {

        // Validate name, if available.
        Component.validateName(getName());

        // Validate internal members before writing out.
        for (Iterator iter = getMemberListMap().values().iterator(); iter.hasNext();) {
            ComponentMemberList list = (ComponentMemberList)iter.next();
            list.validatePreparse();
        }

        // This runs last, after the name and every member list's pre-parse checks have passed.
        validateXMLContent();
    }

    // Test that the componentimpl is internally consistent
    private void validateXMLContent()
        throws PersistenceManagerException, RPCException {
        // write XML
        String xml = writeToXML();

        // re-create memory object
        ComponentImpl temp = ComponentImpl.create();
        // This is a round-trip check. The current state is written to XML and read into a
        // throwaway object, which repeats schema parsing, var-setting validation and inheritance
        // validation. Any inconsistency surfaces as an exception, and temp is discarded.
        temp.readFromXML(xml);
    }

    // Reads the config template from the first entry of the resource's manifest.
    private static ConfigTemplate getConfigTemplate(final RsrcInfo rsrcInfo)
        throws ResourceException {
        ResourceAccessor acc = new ResourceAccessor(
            ((Server) Server.getApp()).getResourceSubsystem()) {

                public Object innerAccess() throws ResourceException {
                    // Only the first manifest entry is read as the template. The stream is closed
                    // in the finally block whether parsing succeeds or fails.
                    RsrcManifest manifest = getManifest(rsrcInfo.getResourceID(), null);
                    InputStream istream = manifest.getInputStream(manifest.getEntryIterator().next());
                    try {
                        // create our UnicodeInputStreamReader with the input stream
                        // from the Resource
                        UnicodeInputStreamReader reader = new UnicodeInputStreamReader(istream);
                        // create a parser
                        ConfigParser parser = new ConfigParser();
                        // create a configuration template
                        return parser.createTemplate(reader);
                    } catch (ConfigGenException ex) {
                        throw new ResourceException(ex);
                    } finally {
                        try {
                            istream.close();
                        } catch (IOException ex) {
                            throw new ResourceException(ex);
                        }
                    }
                }
            }
        ;
        return(ConfigTemplate) acc.access();
    }

    /**
     * Get the ConfigTemplate from the local resource, if it is configurable,
     * validate it, and throw an exception if necessary.
     *
     * <p>
     *
     * This is done by visiting the template, and throwing errors for
     * undefined variables if found.
     */
    void validateConfigTemplateMS()
        throws PersistenceManagerException {
        // Attempt to retrieve the template from the resource, if it exists
        final RsrcInfo localRsrc = getLocalResource();
        ConfigTemplate rsrcContent = null;
        // Only configurable resources carry a template to check. Otherwise the method returns
        // without validating anything.
        if(localRsrc != null) {
            if(localRsrc.getConfigurable()) {
                try {
                    rsrcContent = getConfigTemplate(localRsrc);
                } catch(ResourceException e) {
                    throw(new PersistenceManagerException(e));
                }
            }
        }

            // If a template exists, validate it here, with the components
            // varDecls as the only definitions.
            if (rsrcContent != null) {
                // Get a version of the component that applies to the cdb (no actual payload)
                Component curComp = new Component(this, true);
                Caller real = new Caller(null, curComp);

                CompVarNStepValidator validator
                    = new CompVarNStepValidator(real);

                // Get this processors token call context.
                TokenCallContext tcc = validator.getTokenCallContext();

                // Add this component's compvars and system comp vars to this call context.
                tcc.pushVarScope();
                try {
                    tcc.addSystemCompVars();

                    // Add all of the component's var definitions.
                    VarDecl[] compVars = curComp.getVarList(null);
                    for (int i = 0; i < compVars.length; i++) {
                        tcc.addVarDecl(compVars[i].getName());
                    }

                    // Add a sys.targetRefName 'declaration', if all is well.
                    if (curComp.getTargetRef() != null) {
                        tcc.addVarDecl("sys.targetRefName");
                    }

                    // Add the sys.rsrcInstallPath variable def if needed.
                    if (getIsSimpleComponent()) {
                        tcc.addVarDecl("sys.rsrcInstallPath");
                    }

                    // Validate the resource's template.
                    try {
                        validator.visit(rsrcContent);
                    } catch (Exception e) {
                        throw validator.mapException(e);
                    }
                } finally {
                    tcc.popVarScope();
                }
            }
    }

    private void validateVarSettings()
        throws ComponentDBException, PersistenceManagerException {
        // Get a version of the component that applies to the cdb (no actual payload)
        Component curComp = new Component(this, true);
        Caller real = new Caller(null, curComp);

        CompVarNStepValidator validator = new CompVarNStepValidator(real);
        try {
            validator.visit(this);
        } catch(Exception e) {
            throw(validator.mapException(e));
        }
    }

    private void validateMS(VersionedSaveContext cxt)
        throws PersistenceManagerException {
        try {
            // user validation
            validateName();
            validateInheritanceMS();
            validateNamespaceMS(cxt);
            validateConfigTemplateMS();
        } catch(RPCException e) {
            // This is an internal error.
            throw(ComponentDBException.unexpectedRPCError(e));
        }
    }

    /**
     * Checks that the component name matches the root component name.
     *
     * @exception PersistenceManagerException
     */
    private void validateName()
        throws PersistenceManagerException, RPCException {

        ComponentID rootID = getRootID();

        // The check applies only to later versions. Renaming a stored tree goes through
        // renameComponent, not a plain save.
        if (rootID!=null) {
            SummaryComponent rootComp = rootID.getByIDQuery().selectSummaryView();
            String rootName = rootComp.getFullName();

            // Every version must keep the root version's full path and name.
            if (!rootName.equals(getFullName())) {
                throw(ComponentDBException.compNameMustMatchRoot(rootName));
            }
        }
    }

    /**
     * Does relational checks between this component and
     * its base component.
     */
    private void validateInheritance()
        throws ComponentDBException, PlanDBException {

        // Get a version of the base component that applies to the cdb (no actual payload)
        Component base = getBaseComponent();

        // Get a version of the component that applies to the cdb (no actual payload)
        Component current = new Component(this, true);

        // Find installpath on base or current comp, not both
        validateInstallPath(getLocalInstallPath(), base);

        // Verify that local comps must not be both simple and composite.
        validateIsSimpleComp(base);

        // validateInstallSpec
        validateInstallSpec(current, base);

        // validate that the extends type and the comp ref list type are accessible
        validateExtendsAndCompRefListTypeAccessible(current, base);

        // validate resource
        validateResource(current);

        // validate resource modifier
        validateResourceModifier(current, base);

        // validate comp ref list modifier and type
        validateCompRefListModifierAndType(current, base);

        // validate all types of members from their respective lists in one generic call.
        validateMembers(getMemberListMap().values().iterator(), current);

        // validate Blocks (mainly for abstract component, although non-abstract
        // components may lose their accessible blocks by inadvertently marking
        // them 'private'.)
        validateRequiredBlocks(current);

        // Verify that a targetref is unique down the derived chain.
        validateTargetRef(current, base);
    }

    private void validateInheritanceMS()
        throws PersistenceManagerException, RPCException {

        // Get a version of the base component that applies to the cdb (no actual payload)
        Component base = getBaseComponent();

        // Get a version of the component that applies to the cdb (no actual payload)
        Component current = new Component(this, true);

        // validate platform
        validatePlatform(base);

        // validate limitToHostSet
        validateLimitToHostSet(base);

        // validate all comp refs in CompRefList or derivations
        validateCompRefListMS(current, base);
    }

    private void validatePlatform(Component base)
        throws PersistenceManagerException, RPCException {
        String platformName = getPlatform();
        try {
            String baseHostSetName = null;

            // get base hostset name
            if (base != null) {
                baseHostSetName = base.getPlatform();
            }

            String allPlatformsName =
                SystemPluginConstants.ALL_PLATFORMS_NAME;

            // A null base platform is looked up as the all-platforms hostset. The local platform
            // must be the same hostset as the base's or a descendant of it.
            HostSetID baseHostSetID = getHostSetIDByName(
                baseHostSetName, allPlatformsName);

            SummaryHostSet curHostSet = getHostSetByName(
                platformName, allPlatformsName);


            // make sure the platform is the same or lower than
            // the platform specified on the base component
            if(!baseHostSetID.isDescendant(curHostSet.getID())) {
                throw(ComponentDBException.invalidPlatform(platformName,
                    baseHostSetName));
            }

            // make sure the platform hostset is supported
            if(!curHostSet.isSupported()) {
                throw(ComponentDBException.unsupportedHostset(
                    curHostSet.getName(), getFullName()));
            }

        } catch (NoResultsFoundException e) {
            // Callers rely on the lookup throwing NoResultsFoundException for unknown names. That
            // case is reported as an unknown platform.
            throw ComponentDBException.unknownPlatform (platformName);
        }
    }

    private void validateLimitToHostSet(Component base)
        throws PersistenceManagerException, RPCException {

        String hostSetName = getLocalLimitToHostSet();

        try {
            String baseHostSetName = null;

            // get base hostset name
            if (base != null) {
                baseHostSetName = base.getLimitToHostSet();
            }

            // With no local limit, shs is null, and both checks below are skipped.
            SummaryHostSet shs = getHostSetByName(hostSetName, null);
            HostSetID curHostSetID = shs == null ? null : shs.getID();
            // if base component has limittohostset specified, it cannot
            // be overridden
            if (curHostSetID != null && baseHostSetName != null) {
                throw (ComponentDBException.invalidLimitToHostSet(baseHostSetName));
            }

            // make sure the limittohostset hostset is supported
            if (shs != null && !shs.isSupported()) {
                throw ComponentDBException.unsupportedHostset(
                    shs.getName(), getFullName());
            }

        } catch (NoResultsFoundException e) {
            throw ComponentDBException.unknownLimitToHostSet(hostSetName);
        }
    }

    /**
     * Returns the SummaryHostSet of the supplied name
     *
     * @param name the name of the hostset to retrieve
     * @param defName the name of a default hostset to
     *      find if the first name is null
     * @return the hostset
     */
    static SummaryHostSet getHostSetByName(
        String name, String defName)
        throws PersistenceManagerException, RPCException {
        if (name == null) {
            // A null name falls back to defName once. The recursive call passes null as the
            // default, so a null name with a null default yields null instead of a query.
            return(defName == null ?
                null :
                getHostSetByName(defName, null));
        }

        return SingleHostSetQuery.byName(name).selectSummaryView();
    }

    /**
     * Returns the HostSetID of the supplied name
     *
     * @param name the name of the hostset ID to retrieve
     * @param defName the name of a default hostset ID if the first name is null
     * @return the host set id
     */
    static HostSetID getHostSetIDByName(String name, String defName)
        throws PersistenceManagerException, RPCException {
        SummaryHostSet shs = getHostSetByName(name, defName);
        return(shs == null ? null : shs.getID());
    }

    

    /**
     * Exactly one level of the inheritance chain holds the install path. A root component must
     * declare it, and a derived one may not.
     */
    private static void validateInstallPath(
        String installPath, Component base)
        throws ComponentDBException {
        // if derived comp, installpath is not allowed
        if (base != null) {
            if (installPath != null) {
                throw(ComponentDBException.installPathInDerivedComp());
            }
        } else {
            // if root comp, installpath is required
            if (installPath == null) {
                throw(ComponentDBException.noInstallPathInNonDerivedComp());
            }
        }
    }

    /**
     * Validates the members of each of the given member lists.
     */
    private static void validateMembers(Iterator memberLists, Component comp)
        throws ComponentDBException, PlanDBException {
        while (memberLists.hasNext()) {
            ComponentMemberList list = (ComponentMemberList)memberLists.next();
            // validate list members.
            list.validate(comp);
        }
    }

    /** A derived comp may not be locally composite if its base comp is
     * simple, nor locally simple if its base comp is composite.
     */
    private void validateIsSimpleComp(Component base)
        throws ComponentDBException {
        // A derived component must keep its base's kind. It may not add a component-ref list to a
        // simple base, nor a resource ref to a composite base.
        if (base != null) {
            if (base.isSimpleComponent()) {
                if (isLocalCompositeComponent()) {
                    throw(ComponentDBException.localCompositeBaseSimple());
                }
            } else {
                if (isLocalSimpleComponent()) {
                    throw(ComponentDBException.localSimpleBaseComposite());
                }
            }
        }
    }

    private boolean isLocalCompositeComponent() {
        ComponentMemberList list = getLocalCompRefList();
        Modifier mod = getLocalCompRefListModifier();
        ComponentType type = getLocalCompRefListType();
        if (type != null) {
            if (type.isRoot()) {
                type = null;
            }
        }

        // A component counts as locally composite if it has list members, an explicit list
        // modifier, or a non-root list type. writeCompRefList uses the same test to decide whether
        // the element is written.
        return list.size() > 0 || mod != null || type != null;
    }

    private void validateInstallSpec(Component current, Component base)
        throws ComponentDBException {
        // skip this validation if the comp is composite
        if(!current.isSimpleComponent()) {return;}

        // The same rule applies to the install spec of a simple component: the root component must
        // declare one, and a derived one may not.
        if(base != null) {
            if(mResourceInstallSpec != null) {
                throw(ComponentDBException.installSpecInDerivedComp());
            }
        } else {
            if(mResourceInstallSpec == null) {
                throw(ComponentDBException.noInstallSpecInRootComp());
            }
        }
    }

    private void validateResource(Component current)
        throws ComponentDBException {
        // skip this if the comp is composite
        if(!current.isSimpleComponent()) {return;}

        // skip this if local comp is not simple (doesn't declare a resource)
        if(!isLocalSimpleComponent()) {return;}

        // The effective resource modifier decides this rule. An abstract resource ref must not
        // name a resource, and any other modifier requires one.
        if(Modifier.ABSTRACT.equals(
            current.getResourceModifier())) {
            if(getLocalResource() != null) {
                throw(ComponentDBException.nonEmptyAbstractRsrcRef());
            }
        } else {
            if(getLocalResource() == null) {
                throw(ComponentDBException.emptyNonAbstractRsrcRef());
            }
        }
    }

    private void validateResourceModifier(
        Component current, Component base)
        throws ComponentDBException {
        // skip this if the comp is composite
        if(!current.isSimpleComponent()) {return;}

        Modifier curMod = current.getLocalResourceModifier();

        // if comp's resource modifier is abstract, make sure comp
        // also has abstract modifier
        if(Modifier.ABSTRACT.equals(curMod)) {
            if(!Modifier.ABSTRACT.equals(getModifier())) {
                throw(ComponentDBException.abstractRsrcNonAbstractComp());
            }
        }

        // validate changes compared to base modifier
        if(base != null) {
            Modifier baseMod = base.getResourceModifier();

            // if base is final, make sure modifier wasn't set
            if(Modifier.FINAL.equals(baseMod)) {
                if(isLocalSimpleComponent()) {
                    throw(ComponentDBException.finalRsrcOverride());
                }
            }

            // if base is abstract, then current comp must also be abstract
            // unless comp sets resources (overrides)
            else if(Modifier.ABSTRACT.equals(baseMod)) {
                if(!Modifier.ABSTRACT.equals(getModifier())) {
                    if(!isLocalSimpleComponent())
                        throw(ComponentDBException.abstractRsrcNotOverridden());
                }
            }
        }
    }

    /*
     * Validate that the base component and the local compreflist type
     * are accessible.
     */
    private void validateExtendsAndCompRefListTypeAccessible(Component current, Component base)
        throws ComponentDBException {

        // The 'current' Component is being used only to create a
        // CallSpec.

        CallSpec caller = new CallSpec(
            new Caller(null, current), null);

        // Validate that the base type can be accessed.
        if (base != null && !base.isAccessible(caller)){
            throw ComponentDBException.inaccessibleExtendsType();
        }

        // Validate comprefListType
        ComponentType listType = getLocalCompRefListType();

        if(listType != null && !listType.isRoot()) {
            if ( !listType.getComponent().isAccessible(caller)){
                throw(ComponentDBException.inaccessibleCompRefListType());
            }
        }
    }

    private void validateCompRefListModifierAndType(Component current, Component base)
        throws ComponentDBException {
            // The validation tests are only relevant for composite components.
        if (current.isSimpleComponent()) {return;}

            // If there is no compref list declared, there can be no validation
            // issues.
        if(!isLocalCompositeComponent()) {return;}

            // If there is no base comp, there can also be no validation
            // issues.
        if (base==null) {return;}

            // Make sure that the current comp is actually final, if base is final.
            if(Modifier.FINAL.equals(base.getCompRefListModifier())) {
                if(!Modifier.FINAL.equals(getLocalCompRefListModifier())) {
                    throw(ComponentDBException.overrideCompRefListNonFinal());
                }
            }


            // The following code tests to see if the current comp's type can validly declare the base's type.
            ComponentType baseType = base.getCompRefListType();
            ComponentType curType = getLocalCompRefListType();
            // An undeclared local list type is treated as root. Root must then be an instance of
            // the base list type, or the override is rejected.
            if (curType == null) {
                curType = ComponentType.ROOT;
            }

            if (!curType.isInstanceOf(baseType)) {
                throw(ComponentDBException.incompatibleCompRefListType());
            }
    }

    private void validateCompRefListMS(Component current, Component base)
        throws PersistenceManagerException, RPCException {
        if(current.isSimpleComponent()) {return;}

        Iterator localRefs = getLocalCompRefList().iterator();
        while(localRefs.hasNext()) {
            ComponentRefDecl compRef = (ComponentRefDecl) localRefs.next();
            compRef.validateMS(current);
        }

        validateCompRefListTypeMS(current, base);
    }

    private void validateCompRefListTypeMS(Component current, Component base)
        throws PersistenceManagerException, RPCException {
        if(base == null) {return;}

        ComponentType curListType = current.getCompRefListType();
        ComponentType baseListType = base.getCompRefListType();

        // When the list types have the same name, including both being null, the derived refs
        // cannot be incompatible, so no walk is done.
        if (ObjectUtil.equals(curListType.getTypeName(), baseListType.getTypeName())) {
            // no further tests on this set required if type identical.
            return;
        }

        // Validate the component refs declared in each base component
        // against the current list type.
        while (base != null) {
            ComponentRefDecl[] baseRefs =
                current.getCompRefList(base.getThisCallSpec());

            for (int i=0; i<baseRefs.length; i++) {
                // validate only refs declared by this base component
                if(baseRefs[i].getDeclaringComponent() == base) {
                    baseRefs[i].validateDerivedCompListTypeMS(curListType);
                }
            }

            // Continue with the next base component.
            base = base.getBaseComponent();
        }
    }

    /**
     * Validates that a non-abstract comp has non-private install and
     * uninstall blocks.
     */
    private void validateRequiredBlocks(Component current)
        throws ComponentDBException {
        // We only need this one test when the current component
        // is an implementation component.
        if (Modifier.ABSTRACT.equals(getModifier())) {return;}

        // Check existence of accessible install, uninstall list
        if (!hasNonPrivateMember(current.getInstallList(null))) {
            throw(ComponentDBException.noAccessibleInstallBlocks());
        }
        if (!hasNonPrivateMember(current.getUninstallList(null))) {
            throw(ComponentDBException.noAccessibleUninstallBlocks());
        }
    }

    private boolean hasNonPrivateMember(ComponentMember[] list) {
        for (int i=0; i<list.length; i++) {
            // One non-private block is enough. An empty list fails the check.
            if (!AccessMode.PRIVATE.equals(list[i].getAccessMode())) {
                return true;
            }
        }
        return false;
    }

   /**
     * Validates that a targetRef is not declared locally if the base
     * component already has one.
     */
    private void validateTargetRef( Component current, Component base)
            throws ComponentDBException {

        // A target ref can be declared at only one level of the chain. A base with any target ref,
        // local or inherited, forbids a local one.
        if (base != null && current != null) {
            if ( base.getTargetRef() != null ) {
                if ( current.getLocalTargetRef() != null) {
                    throw(ComponentDBException.invalidTargetRefOverride(
                        current.getFullName(), base.getFullName()));
                }
            }
        }
    }

    /**
     * Returns the PluginID for this component, if it exists
     * @return pluginID
     */
    PluginID getPluginID() {
        return mPluginID;
    }


    private void setPluginID(PluginID plugin) {
        mPluginID = plugin;
    }

    void addComponentRefsMS(NameRefSet set)
            throws PersistenceManagerException {
        // Get a version of the component that applies to the cdb (no actual payload)
        Component curComp = getCompleteViewMS(true);
        Caller real = new Caller(null, curComp);

        ComponentNameRefAdder adder =
            new ComponentNameRefAdder(set, real);

        // visit this componentimpl and its members to add all component references
        try {
            adder.visit(this);
        } catch (Exception e) {
            throw adder.mapException(e);
       }

        // Add this component's own name and path.
        set.addNameRef(getName(), getPathID().getFullPathString());
    }

    // creates a new componentimpl and updates all refs to reflect the passed in
    // renamed or moved componentimpl info
    ComponentImpl updateComponentRefsMS(SummaryComponent sc,
                    String newName, SummaryFolder newPath)
        throws PersistenceManagerException {

        // Get a version of the component that applies to the cdb (no actual payload)
        Component curComp = getCompleteViewMS(true);
        Caller real = new Caller(null, curComp);

        // Create a transformer: we will get a modified version of
        // the current Component through this process.
        ComponentNameRefUpdater updater =
            new ComponentNameRefUpdater(sc, real, newName, newPath);
        ComponentImpl result;
        try {
            result = updater.transform(this);
        } catch (Exception e) {
            throw updater.mapException(e);
       }

        // Set name and path for the current component if it changed.
        if (getRootID().equals(sc.getRootID())) {
            if (newName != null) {
                result.setName(newName);
            }
            if (newPath != null) {
                result.setPathID(newPath.getID());
            }
        }
        return result;
    }


    /**
     * Changes the path and/or name of this component, updates
     * all references to the component and moves its resource, if any.
     */
    public void renameComponent(SummaryComponent sc, String name, SummaryFolder path)
        throws PersistenceManagerException, RPCException {

        String origFullName = getFullName();
        if(Logger.isDebugEnabled(this)) {
            Logger.debug("moving component " + origFullName + " to " +
                (path == null ? getPathID().getFullPathString() : path.getFullPathString())
                +
                (name == null ? getName() : name), this);
        }

        // Creates the copies of this component
        ComponentImpl comp = updateComponentRefsMS(sc, name, path);

        // get the current update count, so it can be set
        int curUpdateCount = getID().getByIDQuery().selectSummaryView().getUpdateCount();

        // set uc in the new copies of the componentimpl objects
        comp.setUpdateCount(curUpdateCount);

        // save new version as the same version
        comp.saveSameVersionMS();

        // move any resource
        String newFullName = (path != null) ?
            path.getFullPathString() + comp.getName() :
            comp.getFullName();
        moveResource(sc, origFullName, newFullName);
    }

    /**
     * Move the resource, if any, for this component if it is named after
     * the component.
     *
     * @param sc componentimpl whose name / path is to be changed.
     * @param origFullName original full path and name of the componentimpl.
     * @param newFullName new full path and name of this componentimpl.
     */
    private void moveResource(SummaryComponent sc,
                    String origFullName, String newFullName)
        throws PersistenceManagerException, RPCException {
        // nothing to do if there is no local resource
        RsrcInfo rsrc = getLocalResource();
        // The resource moves only if this component is in the renamed tree and the freshly
        // reselected resource is named exactly after the component's original full name.
        if(rsrc == null) {return;}

        // check if sc is actually in this tree
        if (!getRootID().equals(sc.getRootID())) {return;}

        try {
            // find out if resource is related; if it is, move it
            rsrc = rsrc.getResourceID().getByIDQuery().select();
            if(origFullName.equals(rsrc.getName())) {
                // move the resource tree
                ResourceSubsystem rsrcSubsys =
                    PersistenceManager.getInstance().getApplication().getResourceSubsystem();
                ResourceTreeMover mover = new ResourceTreeMover(rsrcSubsys);
                mover.moveTrees(origFullName, newFullName);
            }
        } catch(ResourceException e) {
            throw(new PersistenceManagerException(e));
        } catch(UnsupportedSubsystemException e) {
            throw(new PersistenceManagerException(e));
        }
    }

    /**
     * Compare the name and parent path with the passed in name
     * and path and decide if folder move is needed.  Either name or path or both
     * should match for returning false else return true
     *
     * @param name the name of the component
     * @param path the path of the component
     * @return whether the move is needed
     */
    boolean isMoveNeeded(String name, SummaryFolder path) {
        // Example: with the component at path /a/ named x, (null, /a/) returns false, (x, null)
        // returns false, (y, /a/) returns true, and (x, /b/) returns true.
        if (name == null) {
            if (path == null) {
                // both name & path null, no need of move
                return(false);
            }

            // compare the old path with the new path
            if (getPathID() != null) {
                String oldpath = getPathID().getFullPathString();
                if (oldpath.equals(path.getFullPathString())) {
                    // no need to move a folder!!
                    return(false);
                }
            }
        } else {
            // name not null, check if they are the same
            if (getName().equals(name)) {
                // name same, check for path name
                if (path == null) {
                    // name same but path null, no need of move
                    return(false);
                }
                 // name is same, compare the old and new paths
                if (getPathID() != null) {
                    String oldpath = getPathID().getFullPathString();
                    if (oldpath.equals(path.getFullPathString())) {
                        // no need to move a folder!!
                        return(false);
                    }
                }
            }
        }

        return true;
    }


    /**
     * Visits this componentimpl: first the variable definitions, adding
     * each to the token call context, then the target ref, the install spec,
     * the install path, the control, install, uninstall and snapshot blocks,
     * the component refs and lastly the ignore paths.
     */
    void accept(CompDBVisitor v) throws Exception {
        // Get a version of the component that applies to the cdb (no actual payload)
        Component curComp = getCompleteViewMS(true);
        TokenCallContext tcc = v.getTokenCallContext();

        // First push an empty scope.
        tcc.pushVarScope();
        // The outer scope is pushed here and popped in the finally block, so the visitor's context
        // is restored even when a visit throws.
        try {
            // Enter the variables of this component.
            tcc.enterComponentVarContext();
            try {
                // Add system comp vars.
                tcc.addSystemCompVars();

                // Get all var decls from the current tree and classify them.
                // Set up all token call contexts for visiting, for component vars
                // only.
                VarDecl[] compVars = curComp.getVarList(null);
                // Every var in the chain is added to the context, but only the ones declared
                // locally are visited. Each var is added after its own visit, so a var sees only
                // the vars before it in the list.
                for (int i = 0; i < compVars.length; i++) {
                    // See if the var was declared locally.
                    if (mVarList.contains(compVars[i].getName())) {
                        v.visit(compVars[i]);
                    }

                    // Add var to tcc.
                    tcc.addVarDecl(compVars[i].getName());
                }
            } finally {
                // Remove these vars and their token call context.
                tcc.exitContext();
            }

            // Visit targetRefs, and add the implicit 'sys.targetRefName' when
            // necessary.
            if (mTargetRef != null) {
                v.visit(mTargetRef);
            }
            // This checks the effective target ref, which may be inherited, not just mTargetRef. A
            // derived component of a base with a target ref still gets sys.targetRefName.
            if (curComp.getTargetRef() != null) {
                tcc.addVarDecl("sys.targetRefName");
            }

            // visit installSpec
            ResourceDefinition ris = getLocalResourceInstallSpec(curComp);
            if (ris != null) {
                v.visit(ris);
            }
            // Add the sys.rsrcInstallPath variable to this component's context
            // if it is a simple component.
            if (getIsSimpleComponent()) {
                tcc.addVarDecl("sys.rsrcInstallPath");
            }

            // Visit the local install path
            v.visitToken(getLocalInstallPath());

            v.visit(mControlBlockList);

            v.visit(mInstallBlockList);
            v.visit(mUninstallBlockList);
            v.visit(mSnapshotBlockList);

            v.visit(mCompRefList);

            for (int i = 0; i < mIgnorePaths.size(); i++) {
                 v.visitToken( (String) mIgnorePaths.get( i ) );
            }
        } finally {
            // Remove this level of scope.
            tcc.popVarScope();
        }
    }


    /**
     * Transforms a clone of this componentimpl, in the same order as
     * accept(CompDBVisitor): the locally declared variables, the target ref,
     * the install spec, the install path, the block lists, the component
     * refs and the ignore paths.
     *
     * @return the transformed componentimpl.
     */

    ComponentImpl accept(CompDBTransformer t) throws Exception {
        // Get a version of the component that applies to the cdb (no actual payload)
        Component curComp = getCompleteViewMS(true);
        // All results are written into the clone, so this object's lists and fields stay as they
        // were.
        ComponentImpl resImpl = t.clone(this);
        TokenCallContext tcc = t.getTokenCallContext();

        // First push an empty scope.
        tcc.pushVarScope();
        try {
            // Enter the variables of this component.
           tcc.enterComponentVarContext();
           try {
               // Add system comp vars.
               tcc.addSystemCompVars();


                // Get all vars from the current tree.
                // Set up all token call contexts for visiting, for all vars.
               VarDecl[] compVars = curComp.getVarList(null);
               for (int i = 0; i < compVars.length; i++) {
                   String compVar = compVars[i].getName();

                   // Transform vardecl only if it's declared in this component.
                   if (mVarList.contains(compVar)) {
                        resImpl.mVarList.add(t.transform(compVars[i]));
                   }

                   // Add var to tcc.
                   tcc.addVarDecl(compVars[i].getName());
               }
           } finally {
               // Remove these vars and their token call context.
               tcc.exitContext();
           }

            // Transform targetRefs, and add the implicit 'sys.targetRefName' when
            // necessary.
            if (mTargetRef != null) {
                resImpl.setLocalTargetRef(t.transform(mTargetRef));
            }
            if (curComp.getTargetRef() != null) {
                tcc.addVarDecl("sys.targetRefName");
            }

            // If it's declared locally, transform the install spec into the
            // resulting componentimpl.
            if (mResourceInstallSpec != null) {
               // The install spec is transformed only when it is declared locally. An inherited
               // spec stays with the base component.
               resImpl.mResourceInstallSpec = t.transform(mResourceInstallSpec);
            }

            // Add the sys.rsrcInstallPath variable to this component's context
            // if it is a simple component.
            if (getIsSimpleComponent()) {
                tcc.addVarDecl("sys.rsrcInstallPath");
            }

            resImpl.setLocalInstallPath(t.transformToken(getLocalInstallPath()));

            // Transform the controlBlockList declared in this componentimpl.
            resImpl.mControlBlockList = t.transform(mControlBlockList);

            resImpl.mInstallBlockList = t.transform(mInstallBlockList);
            resImpl.mUninstallBlockList = t.transform(mUninstallBlockList);
            resImpl.mSnapshotBlockList = t.transform(mSnapshotBlockList);

            resImpl.mCompRefList = t.transform(mCompRefList);

            // getIgnorePaths returns a fresh array, so the in-place edits below never touch
            // mIgnorePaths. setIgnorePaths then copies the result into the clone.
            String[] igPaths = getIgnorePaths();
            for (int i = 0; i < igPaths.length; i++) {
                igPaths[i] = t.transformToken(igPaths[i]);
            }
            resImpl.setIgnorePaths(igPaths);
        } finally {
            // Remove this level of scope.
            tcc.popVarScope();
        }
        return (resImpl);
    }


    /**
     * Clones the componentimpl so that it may be used for transforming without
     * affecting the internals of this componentimpl.
     */
    ComponentImpl cloneForTransform() {
        return((ComponentImpl) this.clone());
    }

    private void validateNamespaceMS(VersionedSaveContext ctx)
        throws PersistenceManagerException, RPCException {
        // Namespace validation
        PluginID plid = getPluginID();
        // Check that all uses of plugins match cdb root plugin
        ComponentID rootID = getRootID();
        // A component with no root ID is the first version of its tree, so it has nothing to match
        // against.
        if (rootID != null) {
            // if not null, the tree root must be in the same Plugin
            SummaryComponent root = rootID.getByIDQuery().selectSummaryView();
            if(!ObjectUtil.equals(plid, root.getPluginID())) {
                throw(ComponentDBException.pluginMustMatchRoot());
            }
        }

        // check for name clash with folder
        SummaryFolder csf = getPathID().getByIDQuery().selectSummaryView();
        // The folder lookup checks that the name does not clash with a folder in the same path.
        ComponentID.verifyFolder(getSummaryView(), csf);

        // Check plugin namespace for clashes.
        if (plid != null) { // plugin is optional
            Plugin p = plid.getByIDQuery().select();
            p.validateNamespace(getPluginID(), getFullName(), "component");

            // Get a version of the component that applies to the cdb (no actual payload)
            Component curComp = getCompleteViewMS(true);
            Caller real = new Caller(null, curComp);

            CompDBPluginNSValidator cnv =
                new CompDBPluginNSValidator(p, real, ctx);

            // validate all the plugin references in this componentimpl
            try {
                cnv.visit(this);
            } catch (Exception e) {
                throw cnv.mapException(e);
            }

            // validate the type ref
            cnv.visit(getExtendsType());
            cnv.visit(getLocalCompRefListType());

            // validate limit to host
            cnv.visitHostSet(getLocalLimitToHostSet());

            // validate the platform
            cnv.visitHostSet(getPlatform());
        }
    }

}
