/*
 * Backs the web pages that show a stored component or resource and that check a new component
 * version in from a host's file hierarchy. Pages fill the bean through setters, then call
 * createResource or loadComponentDetails to load the component, type and platform data, and
 * loadBrowserNode or refreshBrowserNode to open a BrowserNode session on mBrowseHost. Those calls
 * fill the child, filter, option and host-set arrays that the getters expose. prepareForCheckin
 * works out the version numbers, and checkinResource sends everything to ComponentExportServices
 * and keeps the returned check-in ID. getCompStatus, isPending, cancelCheckIn and
 * getCompletedCheckinCompID then poll or cancel that check-in; closeBrowserNode ends the browser
 * session.
 */
package com.ellebex.rolloutexpress.ui.web.resources;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.command.commandresult.FileSpec;
import com.ellebex.rolloutexpress.hierarchies.BrowserIncompatibleWithHostException;
import com.ellebex.rolloutexpress.hierarchies.BrowserNode;
import com.ellebex.rolloutexpress.hierarchies.HierarchyBrowserSubsystem;
import com.ellebex.rolloutexpress.hierarchies.compexport.CompCheckInServices;
import com.ellebex.rolloutexpress.hierarchies.compexport.ComponentExportServices;
import com.ellebex.rolloutexpress.hierarchies.compexport.ExportContext;
import com.ellebex.rolloutexpress.hierarchies.compexport.SourceInfo;
import com.ellebex.rolloutexpress.hierarchies.compexport.status.CompCheckInID;
import com.ellebex.rolloutexpress.hierarchies.compexport.status.CompComplete;
import com.ellebex.rolloutexpress.hierarchies.compexport.status.CompPending;
import com.ellebex.rolloutexpress.hierarchies.compexport.status.CompStatus;
import com.ellebex.rolloutexpress.persist.VersionNumber;
import com.ellebex.rolloutexpress.persist.query.NoResultsFoundException;
import com.ellebex.rolloutexpress.resource.ResourceID;
import com.ellebex.rolloutexpress.resource.ResourceSpec;
import com.ellebex.rolloutexpress.resource.ResourceSubsystem;
import com.ellebex.rolloutexpress.resource.RsrcInfo;
import com.ellebex.rolloutexpress.resource.packageformat.NodePerms;
import com.ellebex.rolloutexpress.resource.packageformat.PosixNodePerms;
import com.ellebex.rolloutexpress.resource.packageformat.ResourceEntry;
import com.ellebex.rolloutexpress.resource.packageformat.SubnodeType;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentSaveContext;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentType;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SingleComponentQuery;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SummaryComponent;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostDBException;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SingleHostSetQuery;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SummaryHost;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SummaryHostSet;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserManager;
import com.ellebex.rolloutexpress.ui.web.ChangePathBean;
import com.ellebex.rolloutexpress.ui.web.ServletBean;
import com.ellebex.rolloutexpress.ui.web.UIActionException;
import com.ellebex.rolloutexpress.ui.web.Util;
import com.ellebex.rolloutexpress.ui.web.compx.types.ComponentTypesListBean;
import com.ellebex.rolloutexpress.ui.web.hosts.HostSetsBean;
import com.ellebex.rolloutexpress.ui.web.hosts.HostSetsListBean;
import com.ellebex.rolloutexpress.ui.web.hosts.HostsBean;
import com.ellebex.util.memix.filesystem.Mask;
import com.ellebex.util.string.StringUtil;
import com.sun.n1.sps.plugin.browse.BrowserFilter;
import com.sun.n1.sps.plugin.browse.BrowserInfo;
import com.sun.n1.util.vars.DisplayMode;
import com.sun.n1.util.vars.PromptParam;
import com.sun.n1.util.vars.PromptParamList;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

/**
 * UI support bean class.
 */
public class ResourceDetailsBean extends ServletBean {

    /**
     * Used only when loading a component, to turn its stored user ID into the username shown as
     * "checked in by".
     */
    private final UserManager mUserDBInterface;

    /**
     * Supplies the resource info and top resource entry from which the file-system fields are
     * filled.
     */
    private final ResourceSubsystem mResourceManager;

    // The singleton instance of the GCM services class.
    private static final CompCheckInServices sCompCheckInServices =
        CompCheckInServices.INSTANCE;

    /**
     * Shared export services instance: gives the browsers available for a component type and
     * starts the asynchronous check-in.
     */
    private static final ComponentExportServices sComponentExportServices =
        ComponentExportServices.INSTANCE;


    /**
     * When non-empty this value replaces the inherited ID returned by getID; it is set directly or
     * by loadResourceDetails.
     */
    private String mResourceID = "";
    private String mComponentID = "";   // ComponentID of selected component
    private String mComponentSlot = ""; // component slot
    private String mContainerCompID = ""; // container component ID
    private String mComponentName = "";
    private String mComponentFullName = "";
    private String mComponentFolderID = "";
    private String mComponentFolderPath = "";
    private String mComponentType = "";
    private String mComponentVersion = "";
    private String mComponentPlatform = "";
    private String mComponentDesc = "";
    private String mComponentLabel = "";
    private String mComponentCheckInDate = "";
    private String mComponentCheckInUser = "";
    /**
     * Source info of the loaded component; when non-null, loadBrowserInfo takes option values from
     * it instead of the browser defaults.
     */
    private SourceInfo mComponentSourceInfo = null;
    private String mFileSystemUserName = "";
    private String mFileSystemGroupName = "";
    private String mFileSystemPerms = "";
    private String mFileSystemName = "";
    private String mFileSystemSize = "";
    private String mFileSystemLastModified = "";
    /**
     * Becomes true only when the top resource entry carries POSIX permissions; the user, group and
     * permission fields are filled only in that case.
     */
    private boolean mFileSystemWasPosix = false;



    /**
     * The browse fields describe where the hierarchy browser points; an empty mBrowseHost means no
     * browsing, and the load and refresh methods then clear the node state instead of opening a
     * session.
     */
    private String mBrowseHost        = "";
    private String mBrowsePath        = "";
    private String mBrowseDirectory   = "";
    private String mFilterName        = "";
    private String mBrowserName       = "";
    /**
     * These three arrays are rebuilt together and share an index, so element i of each describes
     * the same child node.
     */
    private String[] mChildLocalNames    = new String[0];
    private String[] mChildDisplayNames  = new String[0];
    private String[] mChildFullNames    = new String[0];
    /**
     * Parallel arrays of filter names and descriptions, taken from the current browser node's
     * available filters.
     */
    private String[] mFilterNames        = new String[0];
    private String[] mFilterDescriptions = new String[0];
    /**
     * Parallel arrays indexed like mOptionNames: the prompt text and a display kind of "password",
     * "cleartext" or "checkbox" for each check-in option.
     */
    private String[] mOptionNames        = new String[0];
    private String[] mOptionDescriptions = new String[0];
    private String[] mOptionDisplayModes = new String[0];
    private String[] mBrowserNames       = new String[0];
    private String[] mHostSetNames       = new String[0];
    /**
     * True when the selected browser limits browsing to one host set; mHostSetNames then lists
     * that set's hosts.
     */
    private boolean  mHostSetLimited   = false;
    private boolean  mIsRootNode       = false;
    private boolean  mIsExportable     = false;
    private boolean  mPreparePopupNeeded = false;
    /**
     * The browser chosen among mAvailableBrowsers; fetchBrowserNode opens nodes with it, so
     * loadBrowserInfo must run first.
     */
    private BrowserInfo mBrowserInfo = null;
    /**
     * Current node of the hierarchy browser, holding an open session; refreshBrowserNode and
     * closeBrowserNode call closeSession on it before dropping it.
     */
    private BrowserNode mBrowserNode = null;
    private BrowserInfo[] mAvailableBrowsers = new BrowserInfo[0];

    /**
     * Check-in option values keyed by option name; filled from defaults or stored source info,
     * changed by setOptionValue, and every entry is added to the source info at check-in.
     */
    private HashMap     mOptions       = new HashMap();

    // Tracks the pending check-in (if any)
    private CompCheckInID mCompCheckInID = null;


    /**
     * When true, prepareForCheckin skips the version lookup and checkinResource saves with no
     * latest version.
     */
    private boolean mIsNew = false;
    private boolean mIsNameAutofill = false;
    private boolean mIsTypeFixed = false;
    private boolean mIsMajorVersion = false;
    /**
     * Passed to the save context as the hide-latest flag; defaults to true.
     */
    private boolean mIsHidingPrevious = true;
    /**
     * Version strings set by prepareForCheckin; mLatestVersion is null when no component is found
     * by name or the check-in is new.
     */
    private String  mNextMajorVersion = "";
    private String  mNextMinorVersion = "";
    private String  mLatestVersion = "";
    /**
     * mMode is only stored and returned; mComponentMode equal to "componentcheckinnew" makes
     * loadComponentTypeInfo filter out non-browseable types.
     */
    private String  mMode = "";
    private String  mComponentMode = "";
    private String  mPreviousName = "";
    private String  mPreviousVersion = "";
    private String  mReferrerURL = "";

    /**
     * mPlatformNames and mPlatformIDs are parallel arrays from HostSetsListBean for the platform
     * chooser.
     */
    private String[] mComponentTypes = new String[0];
    private String[] mPlatformNames = new String[0];
    private String[] mPlatformIDs = new String[0];
    private ComponentTypesListBean mComponentTypesListBean = null;


    /**
     * Both collaborators are kept for the bean's lifetime; every other field starts empty, false
     * or null.
     */
    public ResourceDetailsBean(ResourceSubsystem resourceMgr,
                               UserManager userDBInterface) {
        super();
        mUserDBInterface = userDBInterface;
        mResourceManager = resourceMgr;
    }


    // --------
    // Getters
    // --------
    public String getID() {
        // A null or empty resource ID means no resource is loaded, so the inherited ID is used
        // instead.
        if (mResourceID == null || mResourceID.equals("")) {
            return super.getID();
        } else {
            return mResourceID;
        }
    }
    public String getResourceID()              { return mResourceID; }
    public String getResourceName()            { return mComponentName; }
    public String getResourceFullName()        { return mComponentFullName; }
    public String getComponentID()             { return mComponentID; }
    public String getComponentSlot()           { return mComponentSlot; }
    public String getContainerCompID()         { return mContainerCompID; }
    public String getComponentName()           { return mComponentName; }
    public String getFolderID()                { return mComponentFolderID; }
    public String getFolderPath()              { return mComponentFolderPath; }
    public String getDescription()             { return mComponentDesc; }
    public String getLabel()                   { return mComponentLabel; }
    public String getComponentMode()           { return mComponentMode; }
    public String getVersion()                 { return mComponentVersion; }
    public String getCheckedInBy()             { return mComponentCheckInUser; }
    public String getCheckedInDate()           { return mComponentCheckInDate; }
    public String getFileSystemUserName()      { return mFileSystemUserName; }
    public String getFileSystemGroupName()     { return mFileSystemGroupName; }
    public String getFileSystemPerms()         { return mFileSystemPerms; }
    public String getFileSystemName()          { return mFileSystemName; }
    public String getFileSystemSize()          { return mFileSystemSize; }
    public String getFileSystemLastModified()  { return mFileSystemLastModified; }
    public boolean getFileSystemWasPosix()     { return mFileSystemWasPosix; }


    // ----------------
    // Setters/adders
    // ----------------
    public void setResourceID(String id) { mResourceID = id; }
    public void setName(String resourceName) { mComponentName = resourceName; }
    public void setDescription(String description) { mComponentDesc = description; }
    public void setLabel(String label) { mComponentLabel = label; }
    public boolean getIsNew() { return mIsNew; }
    public boolean getIsNameAutofill() { return mIsNameAutofill; }
    public boolean getIsTypeFixed() { return mIsTypeFixed; }
    public boolean getIsMajorVersion() { return mIsMajorVersion; }
    public boolean getIsHidingPrevious() { return mIsHidingPrevious; }
    public String  getNextMinorVersion() { return mNextMinorVersion; }
    public String  getNextMajorVersion() { return mNextMajorVersion; }
    public String  getMode() { return mMode; }
    public String  getPreviousName() { return mPreviousName; }
    public String  getPreviousVersion() { return mPreviousVersion; }
    public String  getReferrerURL() { return mReferrerURL; }
    public void    setIsNew(boolean isNew) { mIsNew = isNew; }
    public void    setIsNameAutofill(boolean ina) { mIsNameAutofill = ina; }
    public void    setIsTypeFixed(boolean itf) { mIsTypeFixed = itf; }
    public void    setIsMajorVersion(boolean imv) { mIsMajorVersion = imv; }
    public void    setIsHidingPrevious(boolean ihp) { mIsHidingPrevious = ihp; }
    public void    setMode(String mode) { mMode = mode; }
    public void    setComponentMode(String mode) { mComponentMode = mode; }
    public void    setComponentID(String id) { mComponentID = id; }
    public void    setComponentSlot(String slot) { mComponentSlot = slot; }
    public void    setContainerCompID(String id) { mContainerCompID = id; }
    public void    setReferrerURL(String url) { mReferrerURL = url; }
    public String getComponentType()             { return mComponentType; }
    public String getComponentPlatform()          { return mComponentPlatform; }
    public String getBrowseHost()                { return mBrowseHost; }
    public String getBrowsePath()                { return mBrowsePath; }
    public String getBrowseDirectory()           { return mBrowseDirectory; }
    public String getFilterName()                { return mFilterName; }
    public String getBrowserName()               { return mBrowserName; }
    public String[] getChildLocalNames()            { return mChildLocalNames; }
    public String[] getChildDisplayNames()                  { return mChildDisplayNames; }
    public String[] getChildFullNames()      { return mChildFullNames; }
    public String[] getFilterNames()             { return mFilterNames; }
    public String[] getFilterDescriptions()      { return mFilterDescriptions; }
    public String[] getOptionNames()             { return mOptionNames; }
    public String[] getOptionDescriptions()      { return mOptionDescriptions; }
    public String[] getOptionDisplayModes()      { return mOptionDisplayModes; }
    public String[] getBrowserNames()            { return mBrowserNames; }
    public String[] getHostSetNames()            { return mHostSetNames; }
    public boolean getHostSetLimited()          { return mHostSetLimited; }
    public boolean getIsRootNode()              { return mIsRootNode; }
    public boolean getIsExportable()            { return mIsExportable; }
    public boolean getPreparePopupNeeded()      { return mPreparePopupNeeded; }
    /**
     * Asks the services for the status of mCompCheckInID on every call; that ID is only set by
     * checkinResource.
     */
    public CompStatus getCompStatus()
    throws EllebexException {
        return sCompCheckInServices.getStatus(mCompCheckInID);
    }
    public void setComponentType(String type) { mComponentType = type; }
    public void setComponentPlatform(String platform) { mComponentPlatform = platform; }
    public void setBrowseHost(String hostName) { mBrowseHost = hostName; }
    public void setBrowsePath(String pathName) { mBrowsePath = pathName; }
    public void setBrowseDirectory(String pathName) { mBrowseDirectory = pathName; }
    public void setFilterName(String filterName) { mFilterName = filterName; }
    public void setBrowserName(String name) { mBrowserName = name; }
    public void setIsRootNode(boolean isRoot) { mIsRootNode = isRoot; }
    public void setIsExportable(boolean ie) { mIsExportable = ie; }
    public void setPreparePopupNeeded(boolean ip) { mPreparePopupNeeded = ip; }
    /**
     * Returns an empty string for a name never set; otherwise whatever was stored, which callers
     * may have set to any value.
     */
    public String getOptionValue(String name) {
        String value = "";
        if (mOptions.containsKey(name)) {
            value = (String)mOptions.get(name);
        }
        return value;
    }
    /**
     * A later call with the same name overwrites the earlier value; the map is never cleared here.
     */
    public void setOptionValue(String name, String val) {
        mOptions.put(name, val);
    }

    /**
     * The ID is assigned before the path is derived, so if ChangePathBean throws, the folder ID is
     * already changed while the path keeps its old value.
     */
    public void setFolderID(String folderID)
    throws EllebexException {
        mComponentFolderID      = folderID;
        mComponentFolderPath    = ChangePathBean.folderIDtoFilePath(mComponentFolderID);
    }


    /**
     *  Return the component types (e.g. RolloutExpress/1.0) supporting
     *  direct browsing.
     */
    public String[] getComponentTypes() {
        return mComponentTypes;
    }


    public String[]   getPlatformNames()       { return mPlatformNames; }
    public String[]   getPlatformIDs()         { return mPlatformIDs; }


    /**
     *  Return the ComponentTypeListBean providing component type info.
     */
    public ComponentTypesListBean getComponentTypesListBean() {
        return mComponentTypesListBean;
    }


    /**
     *  Returns an user-friendly representation of the specified ResourceSpec.
     *
     */
    public static String getResourceName(ResourceSpec spec) {
        // The spec's own name is used as the display form unchanged.
        return spec.getName();
    }



    /**
     * Records the resource ID and fills the file-system fields from that resource's top entry. Any
     * failure in the lookup propagates as a EllebexException.
     */
    public void loadResourceDetails(String id)
    throws EllebexException {
        mResourceID = id;

        generateResourceOutputFields();
    }


    /**
     * generateComponentFields replaces this ID with the string form of the loaded component's ID.
     */
    public void loadComponentDetails(String id)
    throws EllebexException {
        mComponentID = id;

        // Load up the component info
        generateComponentFields();
    }


    /**
     * Fills the previous name and version and the next minor and major version strings shown on
     * the check-in page, and sets mLatestVersion for checkinResource.
     */
    public void prepareForCheckin()
    throws EllebexException {
        if (mIsNew) {
            // The JSP checks getIsNew() in these two cases, so the
            // two values below are not loaded.
            mPreviousName = "";
            mPreviousVersion = "";
        } else {
            // Loads the summary of the component that is being checked in again.
            ComponentID componentID = new ComponentID(mComponentID);
            SummaryComponent component =
                componentID.getByIDQuery().selectSummaryView();

            // Queries by the component's path and name with no version; on success the result
            // replaces component, so the next-version numbers and previous version below come from
            // it. If nothing is found, the by-ID component is kept and mLatestVersion becomes
            // null.
            try {
                SingleComponentQuery scq =
                    SingleComponentQuery.byName(
                        component.getPath(),
                        component.getName(),
                        null);
                component = scq.selectSummaryView();
                mLatestVersion = component.getVersionNumber().getAsString();
            } catch (NoResultsFoundException ex) {
                mLatestVersion = null;
            }

            // Both next numbers derive from the same base version; the user's major/minor choice
            // is later passed as mIsMajorVersion.
            mNextMinorVersion =
                component.getVersionNumber().
                nextMinorVersionNumber().getAsString();
            mNextMajorVersion =
                component.getVersionNumber().
                nextMajorVersionNumber().getAsString();
            mPreviousName = component.getName();
            mPreviousVersion = component.getVersionNumber().getAsString();
        }
    }


    /**
     * Starts a new check-in: stores the entered fields, clears all browse results, then reloads
     * browser, type and platform lists.
     */
    public void createResource(String name, String folderID, String componentType,
                               String label, String description)
    throws EllebexException {
        mComponentName = name;
        setFolderID(folderID);
        mComponentType = componentType;
        mComponentDesc = description;
        mComponentLabel = label;

        // Clearing these makes the page show no host, path, children, filters or options until a
        // browse is run.
        mBrowseHost = "";
        mBrowsePath = "";
        mBrowseDirectory = "";
        mFilterName = "";
        mBrowserName = "";
        mChildLocalNames = new String[0];
        mChildDisplayNames = new String[0];
        mChildFullNames = new String[0];
        mFilterNames = new String[0];
        mFilterDescriptions = new String[0];
        mOptionNames = new String[0];
        mOptionDescriptions = new String[0];
        mOptionDisplayModes = new String[0];
        mBrowserNames = new String[0];
        mHostSetNames = new String[0];
        mPreparePopupNeeded = false;

        //  Load up the info for available browsers
        loadBrowserInfo();
        // Runs after loadBrowserInfo, which may have replaced mComponentType with the type its
        // browsers actually serve.
        loadComponentTypeInfo();
        // loadPlatformInfo reads mComponentType, so it must follow loadBrowserInfo to use the
        // corrected type.
        loadPlatformInfo();

    }


    /**
     * Builds a fresh list bean each call; non-browseable types are filtered out only in the
     * "componentcheckinnew" mode.
     */
    public void loadComponentTypeInfo()
    throws EllebexException {

        mComponentTypesListBean = new ComponentTypesListBean();
        boolean filterNonBrowseableTypes =
            mComponentMode.equals("componentcheckinnew");
        mComponentTypesListBean.
            loadDirectlyBrowseableComponentTypes(filterNonBrowseableTypes);
        mComponentTypes = mComponentTypesListBean.getComponentTypeNames();

    }


    /**
     * Derives the platform choices from the component type: type to platform name, platform name
     * to host set ID, then the platforms that host set supports.
     */
    private void loadPlatformInfo()
    throws EllebexException {
        ComponentType ct = ComponentType.create(mComponentType);
        String platformName = ct.getComponent().getPlatform();
        SingleHostSetQuery shsq = SingleHostSetQuery.byName(platformName);
        HostSetID hsID = shsq.selectSummaryView().getID();

        HostSetsListBean hslb = new HostSetsListBean();
        hslb.loadSupportedPlatforms(hsID);
        mPlatformIDs = hslb.getIDs();
        mPlatformNames = hslb.getNames();
    }


    /**
     * Fills name, size, date and, for POSIX entries, owner, group and permission text from the
     * resource named by mResourceID.
     */
    private void generateResourceOutputFields()
    throws EllebexException {
        RsrcInfo rsrcInfo = mResourceManager.
            getRsrcInfo(new ResourceID(mResourceID), null);
        // A null resource name becomes empty so extractName always gets a string.
        String resourceName = rsrcInfo.getName() == null ?
            "" : rsrcInfo.getName();
        ResourceEntry entry = mResourceManager
            .getTopResourceEntry(new ResourceID(mResourceID));
        NodePerms nodePerms = entry.getPerms();
        mFileSystemName = extractName(resourceName);
        // Size text comes from convertFileSize, e.g. 2500 bytes shows as "2 KB".
        mFileSystemSize = convertFileSize(entry.getSize());
        // The entry time is handed to Date, which reads it as milliseconds since the epoch.
        mFileSystemLastModified = Util.formatDate(new Date(entry.getTime()));
        if (nodePerms instanceof PosixNodePerms) {
            mFileSystemWasPosix = true;
            PosixNodePerms perms = (PosixNodePerms) nodePerms;
            mFileSystemUserName = StringUtil.normalizeEmpty(perms.getOwnerName());
            mFileSystemGroupName = StringUtil.normalizeEmpty(perms.getGroupName());
            // Permission bits are rendered by Mask; a directory entry gets a leading "d" added to
            // that text.
            mFileSystemPerms = new Mask((int)perms.getPermBits()).toString();
            if (entry.getType() == SubnodeType.DIRECTORY) {
                mFileSystemPerms = "d" + mFileSystemPerms;
            }
        }
    }


    /**
     * Extract the appropriate component information into accessible fields.
     */
    private void generateComponentFields()
    throws EllebexException {

        // Loads the full component, not just its summary, since source info, resource and user are
        // needed.
        Component c = new ComponentID(mComponentID).getByIDQuery().select();

        // Replaces the caller's ID string with the component's own string form.
        mComponentID = c.getID().toString();
        mComponentName         = c.getName();
        mComponentFullName     = c.getFullName();

        // setFolderID also fills the folder path from this ID.
        setFolderID(c.getPath().toString());

        // The extended type name is normalized so it matches the names in the component-type list.
        mComponentType         = ComponentTypesListBean.
                                    normalizeName(c.getExtendsTypeName());

        mComponentPlatform     = c.getPlatform();
        mComponentDesc         = c.getDescription();
        mComponentLabel        = c.getLabel();
        mComponentCheckInDate  = Util.formatDate(c.getTimeStamp());

        // Without a user ID the check-in user field keeps whatever value it held before.
        if (c.getUserID() != null) {
            mComponentCheckInUser  =
                mUserDBInterface.getUser(c.getUserID()).getUsername();
        }
        mComponentVersion      = c.getVersionNumber().getAsString();
        // File-system fields are filled only when the component has a resource; otherwise they
        // keep their earlier values.
        if (c.getResource() != null) {
            loadResourceDetails(c.getResource().getResourceID().toString());
        } 
         
        mComponentSourceInfo   = c.getSourceInfo();

        // Stored source info restores the host name and browse location used at the last check-in;
        // the directory is reset so the next browse recomputes it.
        if (mComponentSourceInfo != null) {
            if (mComponentSourceInfo.getHost() != null) {
                mBrowseHost = HostsBean.getSummaryHostByID(mComponentSourceInfo.getHost()).getName();
            }
            mBrowsePath = StringUtil.normalizeEmpty(mComponentSourceInfo.getBrowseLocation());
            mBrowseDirectory = "";
        }

        // Type list is reloaded for the component's type after all other fields are set.
        loadComponentTypeInfo();
    }
 
    /**
     * Returns the last path element, ignoring one trailing separator. Example: top, sep, sub, sep
     * gives sub after the trailing separator is cut; a path with no separator is returned whole,
     * and a lone separator yields an empty string.
     */
    public static String extractName(String sourcePath) {
        // convert window style path to universal path
        sourcePath = FileSpec.convertPathSeparatorToUniversal(sourcePath);
        
        // Index of the last separator, or -1 when there is none.
        int lastSlashIndex =
                    sourcePath.lastIndexOf(FileSpec.UNIVERSAL_FILE_SEPARATOR);
        //make sure that the character was found in the string
        if (lastSlashIndex > -1) {
            //if the last character in the string was found to be  a slash
            if (lastSlashIndex == (sourcePath.length() - 1)) {
                // Drops the trailing separator and searches again, so a directory path yields its
                // directory name instead of an empty string.
                sourcePath=
                        sourcePath.substring(0, lastSlashIndex);
                lastSlashIndex =
                    sourcePath.lastIndexOf(FileSpec.UNIVERSAL_FILE_SEPARATOR);
            }
            sourcePath = sourcePath.substring(lastSlashIndex + 1);
        }
        
        return sourcePath;
        
    }    
    
    /**
     * Uses decimal thousands and integer division: 1000 gives "1000 B", 1001 gives "1 KB", 1999
     * gives "1 KB", 2500000 gives "2500 KB"; there is no larger unit.
     */
    public static String convertFileSize(long numBytesLong) {
        if (numBytesLong > 1000) {
            return new StringBuffer().append(numBytesLong / 1000).append(" KB").toString();
        } else {
            return new StringBuffer().append(String.valueOf(numBytesLong)).append(" B").toString();
        }
    }

    /**
     * First browse after loading: refreshes browser and platform lists, then opens a node at
     * mBrowsePath and lists its children and filters. It does not close any earlier node's
     * session.
     */
    public void loadBrowserNode()
    throws EllebexException {

        loadBrowserInfo();
        loadPlatformInfo();

        // With no host there is nothing to browse, so only the node fields are cleared.
        if (mBrowseHost.equals("")) {
            clearBrowserNodeFields();
            return;
        }

        fetchBrowserNode();
        // Passing false keeps the node that fetchBrowserNode just opened instead of moving to its
        // parent.
        loadBrowserChildren(false);
        loadAvailableFilters();

        mIsRootNode   = mBrowserNode.isRoot();
        mIsExportable = mBrowserNode.isExportable();
    }


    /**
     * Re-browses after the user changed the host, browser, type, path or filter; browseUp true
     * moves to the parent of the current node.
     */
    public void refreshBrowserNode(boolean browseUp)
    throws BrowserIncompatibleWithHostException, EllebexException {

        // An emptied host closes the session and resets the node fields, but still reloads browser
        // and platform lists for the page.
        if (mBrowseHost.equals("")) {
            closeBrowserNode();
            clearBrowserNodeFields();
            loadBrowserInfo();
            loadPlatformInfo();
            return;
        }

        try {

            // Check for fields changed from last browse to identify
            // steps needed

            boolean componentTypeChanged = false;
            boolean hostChanged          = false;
            boolean browserChanged       = false;

            // Change detection is only possible against an existing node; with no node everything
            // below is treated as changed.
            if (mBrowserNode != null) {
                // The host is looked up by name each time; a failed lookup is handled by the catch
                // below, which closes the node.
                HostID hostID = HostsBean.getSummaryHostByName(mBrowseHost).getID();
                componentTypeChanged = !mComponentType.equals(mBrowserNode.getComponentTypeName());
                hostChanged          = !hostID.equals(mBrowserNode.getHostID());
                browserChanged       = false;
                // A browser change is checked only when the type is unchanged, since a type change
                // already forces a full reload.
                if (!componentTypeChanged) {
                    browserChanged   = !mBrowserName.equals(mBrowserInfo.getBrowserType());
                }
            }


            // Run through the required processes based on which fields
            // changed.

            if (mBrowserNode == null ||
                componentTypeChanged ||
                hostChanged ||
                browserChanged) {

                // Path, directory and filter belong to the old node, so they are cleared; an empty
                // path makes fetchBrowserNode pass null and open the browser's default location.
                mBrowsePath = "";
                mBrowseDirectory = "";
                mFilterName = "";
                loadBrowserInfo();
                loadPlatformInfo();
                // Close the old node's session, then open a new browser node
                if (mBrowserNode != null) {
                    // The old session is closed before the new node is opened so only one session
                    // stays open.
                    mBrowserNode.closeSession();
                    mBrowserNode = null;
                }
                fetchBrowserNode();

            }

        } catch (HostDBException hdbe) {
            // A failed host lookup or UI action closes the node and clears its fields before the
            // exception is rethrown.
            closeBrowserNode();
            throw hdbe;
        } catch (UIActionException uiae) {
            closeBrowserNode();
            throw uiae;
        }


        // An empty filter takes over the node's current filter; a chosen filter is pushed down to
        // the node before children are listed.
        if ("".equals(mFilterName)) {
            if (mBrowserNode.getFilterName() != null) {
                mFilterName = mBrowserNode.getFilterName();
            }
        } else {
            mBrowserNode.setFilterName(mFilterName);
        }

        // Children and filters are reloaded even when nothing changed, so a new path typed by the
        // user is followed.
        loadBrowserChildren(browseUp);
        loadAvailableFilters();

        mIsRootNode   = mBrowserNode.isRoot();
        mIsExportable = mBrowserNode.isExportable();
    }



    /**
     * Drops the node reference without closing its session; closeBrowserNode calls this after
     * closing. Option, browser and host-set data are left as they are.
     */
    public void clearBrowserNodeFields() {
        mBrowserNode = null;
        mBrowseHost = "";
        mBrowsePath = "";
        mBrowseDirectory = "";
        mChildLocalNames = new String[0];
        mChildDisplayNames = new String[0];
        mChildFullNames = new String[0];
        mFilterNames = new String[0];
        mFilterDescriptions = new String[0];
    }


    // First, set the children and the directory for either the current or parent
    // convenience list.  If our current node doesn't match the name in mBrowsePath,
    // then the node for that path needs to be fetched.  If we've browsed up a level,
    // then the mChildren for this parent also need to be fetched.
    private void loadBrowserChildren(boolean browseDirection)
    throws EllebexException {

        // Tracks whether mBrowsePath was matched by the current node or one of the nodes it
        // already knows.
        boolean foundNode = false;

        // Moving up replaces the node with its parent and points path and directory at it; at the
        // root nothing moves.
        if (browseDirection) {
            if (mBrowserNode.getParent() != null) {
                mBrowserNode = mBrowserNode.getParent();
                mBrowsePath = mBrowserNode.getFullName();
                mBrowseDirectory = mBrowserNode.getFullName();
                // Children are loaded in all cases below
            }
        } else {
            // When the path differs, the target is searched among the current node's children, or
            // among its siblings when the node is not a container.
            if (!mBrowserNode.getFullName().equals(mBrowsePath)) {

                BrowserNode[] kids = null;

                if (mBrowserNode.isContainer()) {

                    kids = mBrowserNode.getChildren();

                } else {

                    if (mBrowserNode.getParent() != null) {

                        kids = mBrowserNode.getParent().getChildren();
                    } else {

                        kids = new BrowserNode[0];
                    }
                }

                for (int i = 0; i < kids.length; i++) {
                    BrowserNode childNode = kids[i];
                    if (childNode.getFullName().equals(mBrowsePath)) {
                        // We've found the node we needed, so no
                        // other work should be necessary
                        mBrowserNode = childNode;
                        foundNode = true;
                        break;
                    }
                }
            } else {
                foundNode = true;
            }

            // The node was not found in the children collection,
            // so reopen it from scratch
            if (!foundNode) {
                // Opening from scratch costs a new browser call; fetchBrowserNode also rewrites
                // mBrowsePath to the node's full name.
                fetchBrowserNode();
            }
        }

        // A container lists its own children and becomes the directory; a leaf lists its siblings
        // and its parent becomes the directory. A leaf with no parent lists nothing and leaves
        // mBrowseDirectory unchanged.
        BrowserNode[] kids = null;

        if (mBrowserNode.isContainer()) {
            kids = mBrowserNode.getChildren();
            mBrowseDirectory = mBrowsePath;
        } else {
            if (mBrowserNode.getParent() != null) {
                kids = mBrowserNode.getParent().getChildren();
                mBrowseDirectory = mBrowserNode.getParent().getFullName();
            } else {
                kids = new BrowserNode[0];
            }
        }

        // All three child arrays are rebuilt to the same length so the page can index them
        // together.
        int numChildren = kids.length;
        mChildLocalNames = new String[numChildren];
        mChildDisplayNames = new String[numChildren];
        mChildFullNames = new String[numChildren];
        for (int i = 0; i < numChildren; i++) {
            mChildLocalNames[i] = kids[i].getLocalName();
            mChildDisplayNames[i] = kids[i].getDisplayName();
            mChildFullNames[i] = kids[i].getFullName();
        }

    }


    /**
     * Reads the filters offered by the current node; it needs mBrowserNode set, so it runs after
     * the node is fetched.
     */
    private void loadAvailableFilters() {

        // Now set up the filters available for these children
        BrowserFilter[] filters = mBrowserNode.getAvailableFilters();
        int numFilters = filters.length;
        mFilterNames = new String[numFilters];
        mFilterDescriptions = new String[numFilters];
        for (int i = 0; i < numFilters; i++) {
            mFilterNames[i] = filters[i].getName();
            mFilterDescriptions[i] = filters[i].getDescription();
        }

    }



    /**
     * Opens a node on the named host with the selected browser; it needs mBrowserInfo from
     * loadBrowserInfo and a non-empty mBrowseHost.
     */
    private void fetchBrowserNode()
    throws BrowserIncompatibleWithHostException, EllebexException
    {

        HostID hostID = HostsBean.getSummaryHostByName(mBrowseHost).getID();
        // An empty path is passed as null so the browser picks its own starting node.
        String browsePath = mBrowsePath.equals("") ? null : mBrowsePath;
        mBrowserNode = HierarchyBrowserSubsystem.
                            getInstance().
                                getBrowser(
                                    mBrowserInfo,
                                    hostID,
                                    browsePath);
        // The path is replaced by the node's full name so later comparisons in loadBrowserChildren
        // match it exactly.
        mBrowsePath = mBrowserNode.getFullName();
    }


    /**
     * Reads element 0 of the returned browsers, so it relies on at least one browser being
     * available for the type.
     */
    private void loadBrowserInfo()
    throws EllebexException {

        // Pass one down to get it to the child node
        //  and then set it to the "real" component type
        //  in case it was mapped up
        BrowserInfo[] selectedBrowsers =
            sComponentExportServices.getAvailableBrowsers(mComponentType);

        // The first browser's type is taken as the real type for the request; the comment above
        // calls this mapping.
        String actualCompType = selectedBrowsers[0].getComponentType();

        // Example: asking for type A may return browsers whose type is B; mComponentType then
        // becomes B and the list is fetched again for B.
        if (mComponentType.equals(actualCompType)) {
            mAvailableBrowsers = selectedBrowsers;
        } else {
            mComponentType = actualCompType;
            mAvailableBrowsers =
                sComponentExportServices.
                    getAvailableBrowsers(actualCompType);

        }

        // The first browser is the default; a browser whose type equals mBrowserName replaces it,
        // and the last such match wins.
        mBrowserInfo = mAvailableBrowsers[0];

        mBrowserNames = new String[mAvailableBrowsers.length];
        for (int i = 0; i < mAvailableBrowsers.length; i++) {
            mBrowserNames[i] = mAvailableBrowsers[i].getBrowserType();
            if (mBrowserNames[i].equals(mBrowserName)) {
                mBrowserInfo = mAvailableBrowsers[i];
            }
        }
        // Writing back the chosen type means an unknown browser name falls back to the first
        // browser's name.
        mBrowserName = mBrowserInfo.getBrowserType();

        // A limiting host set is looked up by name and its hosts' names become the host choices on
        // the page.
        if (mBrowserInfo.getLimitToHostSet() != null) {
            String hostSetName    = mBrowserInfo.getLimitToHostSet();
            SingleHostSetQuery shsq =
                SingleHostSetQuery.byName(hostSetName);
            SummaryHostSet shs    = shsq.selectSummaryView();
		    HostSetID hostSetID   = shs.getID();
		    SummaryHost[] hosts = hostSetID.getAllHostsQuery().selectSummaryView();
		    mHostSetLimited       = true;
    		mHostSetNames         = new String[hosts.length];
	    	for (int i = 0; i < hosts.length; i++) {
		    	mHostSetNames[i] = hosts[i].getName();
		    }
        } else {
            mHostSetLimited       = false;
            mHostSetNames         = new String[0];
        }

        // Check-in options of the chosen browser become the parallel option arrays.
        PromptParamList optionList = mBrowserInfo.getCheckinOptions();
        mOptionNames = optionList.getVarNames();
	    mOptionDescriptions = new String[mOptionNames.length];
    	mOptionDisplayModes = new String[mOptionNames.length];


	    for (int i = 0; i < mOptionNames.length; i++) {
	    	String optionName = mOptionNames[i];
        	PromptParam option = optionList.getParam(optionName);

	    	mOptionDescriptions[i] = option.getResolvedPrompt();
        	DisplayMode display = option.getDisplayMode();


    		// PASSWORD maps to "password", CLEAR to "cleartext", and every other display mode to
    		// "checkbox".
    		if (display.equals(DisplayMode.PASSWORD)) {
		    	mOptionDisplayModes[i] = "password";
	    	} else if (display.equals(DisplayMode.CLEAR)) {
    			mOptionDisplayModes[i] = "cleartext";
        	} else {
    			mOptionDisplayModes[i] = "checkbox";
        	}

            // Without source info each option is reset to its default; with source info only
            // options that have a stored value are overwritten, and the rest keep their current
            // map entries.
            if (mComponentSourceInfo == null) {
                setOptionValue(optionName,
                    option.getDefaultValue());
            } else {
                String val = mComponentSourceInfo.getVarValue(optionName);
                if (val != null) {
                    setOptionValue(optionName, val);
                }
            }

        }

    }

    /**
     * Ends the browser session and clears node fields; calling it with no node does nothing.
     */
    public void closeBrowserNode()
    throws EllebexException {

        if (mBrowserNode == null) {
            return;
        }

        mBrowserNode.closeSession();
        mBrowserNode = null;
        clearBrowserNodeFields();
    }


    /**
     * Builds the save and export contexts from the bean's fields and the current browser node and
     * starts the check-in. It needs an open mBrowserNode and, for existing components, a prior
     * prepareForCheckin.
     */
    public void checkinResource()
    throws EllebexException {

        // A new component has no earlier version, so any stale latest version is dropped.
        if (mIsNew) {
            mLatestVersion = null;
        }

        VersionNumber version = null;
        if (mLatestVersion != null) {
            version = new VersionNumber(mLatestVersion);
        }

        ComponentSaveContext ctx = new ComponentSaveContext();
        ctx.setLatestVersion(version);
        ctx.setSaveAsNewMajor(mIsMajorVersion);
        // The major/minor choice and hide flag come straight from the check-in form setters.
        ctx.setHideLatest(mIsHidingPrevious);

        // Looks up the browse host; fails if it is unknown
        HostsBean.getSummaryHostByName(mBrowseHost).getID();
        // mComponentPlatform holds a host-set ID string, as chosen from mPlatformIDs.
        HostSetID platformID = HostSetsBean.getSummaryHostSetByID(mComponentPlatform).getID();

        // The node's source info receives every option value with an empty third argument, so the
        // check-in records the options used.
        SourceInfo sourceInfo = mBrowserNode.getSourceInfo();

        Iterator options = mOptions.keySet().iterator();
        while (options.hasNext()) {
            String name = (String)options.next();
            String val = getOptionValue(name);
            sourceInfo.addParameter(name, val, "");
        }

        ExportContext exportCtx = new ExportContext();

        exportCtx.setComponentSaveContext(ctx);
        exportCtx.setDescription(mComponentDesc);
        exportCtx.setLabel(mComponentLabel);
        exportCtx.setPlatform(platformID);
        exportCtx.setSourceInfo(sourceInfo);
        exportCtx.setAttributes(mBrowserNode.getAttributes());

        // Folder ID comes from the bean field set by setFolderID.
        FolderID folderID = new FolderID(mComponentFolderID);

        // Type and browser are taken from the node, not from the bean fields, so the check-in
        // matches the session actually opened; the returned ID is kept for polling and cancelling.
        mCompCheckInID =
                sComponentExportServices.
                        checkIn(
                            mBrowserNode.getComponentTypeName(),
                            mBrowserNode.getBrowserType(),
                            folderID,
                            mComponentName,
                            exportCtx
                        );
    }

    /**
     * @return if is pending
     * @throws EllebexException
     */
    public boolean isPending()throws EllebexException {
        // Asks the services afresh each time, so the answer follows the live state of the
        // check-in.
        return getCompStatus() instanceof CompPending;
    }
        
    public void cancelCheckIn()
    throws EllebexException {
        // Cancels the check-in named by mCompCheckInID, which checkinResource set.
        sCompCheckInServices.cancel(mCompCheckInID);
    }


    /**
     * Returns the new component's ID string once the status is complete and an empty string
     * otherwise; the status is fetched once for the test and again for the cast.
     */
    public String getCompletedCheckinCompID()
    throws EllebexException {
        String compID = "";
        if (getCompStatus() instanceof CompComplete) {
            CompComplete completeStatus =
                (CompComplete)getCompStatus();
            compID = completeStatus.getComponentID().toString();
        }
        return compID;
    }

}
