package com.ellebex.rolloutexpress.ui.web.hosts;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.event.NotificationRPCInterface;
import com.ellebex.rolloutexpress.net.transport.RoxAddress;
import com.ellebex.rolloutexpress.persist.Visibility;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SummaryComponent;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.AppInstance;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.AppInstanceID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.AppType;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.ConnectionType;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostOrder;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetIDSet;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostType;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostTypeID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.MachineInfo;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.MultiHostQuery;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SingleHostQuery;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SummaryHost;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.UpdateIncompleteException;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponent;
import com.ellebex.rolloutexpress.ui.web.ApplicationResources;
import com.ellebex.rolloutexpress.ui.web.PermissionChecker;
import com.ellebex.rolloutexpress.ui.web.ServletBean;
import com.ellebex.rolloutexpress.ui.web.UIActionException;
import com.ellebex.rolloutexpress.ui.web.Util;
import com.ellebex.util.ArrayEdit;
import com.ellebex.util.logger.Logger;

import java.util.Vector;

import org.apache.struts.util.MessageResources;

/**
 * General purpose Big Bean for the Hosts Section.
 * Subordinate Beans are used for conglomerate lists such
 * as the Host SetList or the HostTypeList.
 *
 */
public class HostsBean extends ServletBean  {
    /**
     * The CONN_* strings are the form values that getStringAsConnectionType and
     * getConnectionTypeAsString translate.
     */
    public static final String CONN_NONE = "none";

    private static final String CONN_RAW = "raw";
    public static final String CONN_SSH = "ssh";
    private static final String CONN_SSL = "ssl";

    /** Message key for host-not-found errors. */
    private static final String
        MSG_ERROR_HOST_NOT_FOUND = "ui.web.error.hosts.hostnotfound";

    /** Notification interface handed to the host history bean. */
    private NotificationRPCInterface mNotInf = null;

    // JSP Object References
    protected HostHistoryBean mHistoryBean = null;

    // Vars for Form Values & Variants
    private String  mName = "";
    private String  mDescription = "";
    private String  mID = "";
    private boolean mIsNew = false;
    private boolean mPreviousIsNew = false;
    private boolean mIsHidden = false;
    private boolean mIsSupported = false;
    private int     mUpdateCount = 0;

    private String mMode = "";

    /**
     * Compared literally against "physical" and "virtual" in copySettingsIntoHost.
     */
    private String mHostPhysicality = "physical";
    private boolean mPrepareHost = false;
    private String mOSName = "";
    private String mOSVersion = "";
    private String mOSArchitecture = "";
    private String mLastPrepared = "";

    private String[] mChildrenNames = new String[0];
    private String[] mChildrenIDs   = new String[0];
    private String mParentHostName = "";

    private String mTypeID = "";
    private String mTypeName = "";

    private String mComponentName = null;
    private String mComponentID   = null;
    private String mInstalledComponentID = null;

    private String[] mAttrNames = new String[0];
    private String[] mAttrDefaults = new String[0];
    private boolean[] mAttrHighlights = new boolean[0];
    private String[] mAttrValues = new String[0];

    private String[] mHostTypeNames = new String[0];
    private String[] mHostTypeIDs   = new String[0];

    private String[] mHostSetNames = new String[0];
    private String[] mHostSetIDs   = new String[0];

    private String[] mOtherHostSetNames = new String[0];
    private String[] mOtherHostSetIDs   = new String[0];

    private boolean mIsRA = false;
    private boolean mIsLD = false;
    private boolean mIsMS = false;

    private String mMSappID = "";
    private String mLDappID = "";
    private String mRAappID = "";
    private int mLDUpdateCount = 0;
    private int mRAUpdateCount = 0;

    /**
     * Connection types stay none until a loaded instance sets them.
     */
    private String mLDConnectionType = CONN_NONE;
    private String mRAConnectionType = CONN_NONE;

    private String mMSIPAddress = "";
    private String mLDIPAddress = "";
    private String mRAIPAddress = "";
    private String mMSPort = "";
    private String mRAPort = "";
    private String mLDPort = "";

    /**
     * These defaults must equal an entry of getAllParentTypes.
     */
    private String mRAParentType = "Master Server";
    private String mLDParentType = "Master Server";

    private String[] mAllMSHostNames = new String[0];
    private String[] mAllLDHostNames = new String[0];

    private String mRAParentHost = "";
    private String mLDParentHost = "";

    private String mRAParams = "";
    private String mLDParams = "";

    /** value returned by getHasExecuteOnSystemFolder lookahead. */
    private boolean mHasExecuteOnSystemFolder = true;

    /** value returned by getHasWriteOnHosts lookahead. */
    private boolean mHasWriteOnHosts = true;


    //
    // Constructors & Factory Methods
    //

    public HostsBean(NotificationRPCInterface notInf) {
        mNotInf = notInf;
    }


    //
    // Getters [for jsp]
    //

    public String getID() {
        return mID;
    }

    public String getName() {
        return mName;
    }

    public String getDescription() {
        return mDescription;
    }

    public boolean getIsNew() {
        return mIsNew;
    }

    public boolean getPreviousIsNew() {
        return mPreviousIsNew;
    }

    public boolean getIsHidden() {
        return mIsHidden;
    }

    public int getUpdateCount() {
        return mUpdateCount;
    }

    public String getMode() {
        return mMode;
    }

    /**
     * Returns a fresh empty array on every call.
     */
    public String[] getNothing() {
        return new String[0];
    }

    public String getHostPhysicality() {
        return mHostPhysicality;
    }

    public boolean getPrepareHost() {
        return mPrepareHost;
    }

    public String getOSName() {
        return mOSName;
    }

    public String getOSVersion() {
        return mOSVersion;
    }

    public String getOSArchitecture() {
        return mOSArchitecture;
    }

    public String getLastPrepared() {
        return mLastPrepared;
    }

    public String getComponentName() {
        return mComponentName;
    }

    public String getComponentID() {
        return mComponentID;
    }

    public String getInstalledComponentID() {
        return mInstalledComponentID;
    }

    public boolean getIsSupported() {
    	return mIsSupported;
    }

    public String[] getChildrenNames() {
        return mChildrenNames;
    }

    public String[] getChildrenIDs() {
        return mChildrenIDs;
    }

    public String getParentHostName() {
        return mParentHostName;
    }

    public String getTypeID() {
        return mTypeID;
    }

    public String getTypeName() {
        return mTypeName;
    }

    public String[] getAttrNames() {
        return mAttrNames;
    }

    public String[] getAttrDefaults() {
        return mAttrDefaults;
    }

    public boolean[] getAttrHighlights() {
        return mAttrHighlights;
    }

    public String[] getAttrValues() {
        return mAttrValues;
    }

    public String[] getHostTypeNames() {
        return mHostTypeNames;
    }

    public String[] getHostTypeIDs() {
        return mHostTypeIDs;
    }

    public String[] getHostSetNames() {
        return mHostSetNames;
    }

    public String[] getHostSetIDs() {
        return mHostSetIDs;
    }

    public String[] getOtherHostSetNames() {
        return mOtherHostSetNames;
    }

    public String[] getOtherHostSetIDs() {
        return mOtherHostSetIDs;
    }

    public boolean getIsRemoteAgent() {
        return mIsRA;
    }

    public boolean getIsLocalDistributor() {
        return mIsLD;
    }

    public boolean getIsMasterServer() {
        return mIsMS;
    }


    public String[] getAllParentTypes() {
        // These values are compared literally by getAppID and written by fetchAppInstanceInfo.
        // Keep the same order as getAllParentTypeLabels.
        return new String[] {"Master Server", "Local Distributor"};
    }


    public String[] getAllParentTypeLabels() {
        MessageResources messages = ApplicationResources.getMessageResources();

        return new String[] {messages.getMessage("label.hostDetails.ms"),
                 messages.getMessage("label.hostDetails.ld")};
    }

    public String[] getAllConnectionTypes() {
        // Same order as getAllConnectionTypeLabels, where none has an empty label.
        return new String[] {CONN_NONE, CONN_RAW, CONN_SSH, CONN_SSL};
    }

    public String[] getAllConnectionTypeLabels() {
        MessageResources messages = ApplicationResources.getMessageResources();

        return new String[] {"",
                 messages.getMessage("label.hostDetails.raw"),
                 messages.getMessage("label.hostDetails.ssh"),
                 messages.getMessage("label.hostDetails.ssl")};
    }

    public String getMasterServerAppID() {
        return mMSappID;
    }

    public String getLocalDistributorAppID() {
        return mLDappID;
    }

    public String getRemoteAgentAppID() {
        return mRAappID;
    }

    public int getLDUpdateCount() {
        return mLDUpdateCount;
    }

    public int getRAUpdateCount() {
        return mRAUpdateCount;
    }

    public String getLocalDistributorConnectionType() {
        return mLDConnectionType;
    }

    public String getRemoteAgentConnectionType() {
        return mRAConnectionType;
    }

    public String getMasterServerIPAddress() {
        return mMSIPAddress;
    }

    public String getLocalDistributorIPAddress() {
        return mLDIPAddress;
    }

    public String getRemoteAgentIPAddress() {
        return mRAIPAddress;
    }

    public String getMasterServerPort() {
        return mMSPort;
    }

    public String getLocalDistributorPort() {
        return mLDPort;
    }

    public String getRemoteAgentPort() {
        return mRAPort;
    }

    public String getRemoteAgentParentType() {
        return mRAParentType;
    }

    public String getRemoteAgentParentHost() {
        return mRAParentHost;
    }

    public String getRemoteAgentParams() {
        return mRAParams;
    }

    public String getLocalDistributorParentType() {
        return mLDParentType;
    }

    public String getLocalDistributorParentHost() {
        return mLDParentHost;
    }

    public String getLocalDistributorParams() {
        return mLDParams;
    }

    public String[] getAllMSHostNames() {
        return mAllMSHostNames;
    }

    public String[] getAllLDHostNames() {
        return mAllLDHostNames;
    }


    /** @return true if the user running gui has execute permission on System folder. */
    public boolean getHasExecuteOnSystemFolder() {
        return mHasExecuteOnSystemFolder;
    }


    /** @return true if the user running gui has write permission on Hosts list. */
    public boolean getHasWriteOnHosts() {
        return mHasWriteOnHosts;
    }

    
    /**
     * Hands off the HostHistoryBean for servicing the HostHistory JSPs.
     *
     * @return the host history bean.
     */
    public HostHistoryBean getHostHistoryBean() {
        // Created lazily once, then reused until fetchHostHistoryInfo replaces it.
        if (mHistoryBean == null) {
            mHistoryBean = new HostHistoryBean(mNotInf);
        }
        return mHistoryBean;
    }


    //
    // Setters [for jsp]
    //
    public void setName(String inName) {
        mName = inName;
    }

    public void setDescription(String inDescription) {
        mDescription = inDescription;
    }

    public void setID(String in) {
        mID = in;
    }

    public void setIsNew(boolean isNew) {
        mIsNew = isNew;
    }

    public void setPreviousIsNew(boolean previousIsNew) {
        mPreviousIsNew = previousIsNew;
    }

    public void setIsHidden(boolean in) {
        mIsHidden = in;
    }

    public void setUpdateCount(int in) {
        mUpdateCount = in;
    }

    public void setMode(String mode) {
        mMode = mode;
    }

    public void setHostPhysicality(String in) {
        mHostPhysicality = in;
    }

    public void setPrepareHost(boolean prepareHost) {
        mPrepareHost = prepareHost;
    }

    public void setOSName(String OSName) {
        mOSName = OSName;
    }

    public void setOSVersion(String OSVersion) {
        mOSVersion = OSVersion;
    }

    public void setOSArchitecture(String OSArchitecture) {
        mOSArchitecture = OSArchitecture;
    }

    public void setIsSupported(boolean IsSupported) {
    	mIsSupported = IsSupported;
    }

    public void setLastPrepared(String lastPrepared) {
        mLastPrepared = lastPrepared;
    }

    public void setComponentName(String componentName) {
        mComponentName = componentName;
    }

    public void setInstalledComponentID(String installComponentID) {
        mInstalledComponentID = installComponentID;
    }

    public void setParentHostName(String in) {
        mParentHostName = in;
    }

    public void setTypeID(String inTypeID) {
        mTypeID = inTypeID;
    }

    public void setAttrNames(String[] inNames) {
        mAttrNames = inNames;
    }

    public void setAttrDefaults(String[] in) {
        mAttrDefaults = in;
    }

    public void setAttrHighlights(boolean[] in) {
        mAttrHighlights = in;
    }

    public void setAttrValues(String[] in) {
        mAttrValues = in;
    }

    public void setHostSetIDs(String[] hostSetIDs) {
        mHostSetIDs = hostSetIDs;
    }

    public void setIsRA(boolean in) {
        mIsRA = in;
    }

    public void setIsLD(boolean in) {
        mIsLD = in;
    }

    public void setIsMS(boolean in) {
        mIsMS = in;
    }

    public void setMasterServerAppID(String in) {
        mMSappID = in;
    }

    public void setLocalDistributorAppID(String in) {
        mLDappID = in;
    }

    public void setRemoteAgentAppID(String in) {
        mRAappID = in;
    }

    public void setLDUpdateCount(int in) {
        mLDUpdateCount = in;
    }

    public void setRAUpdateCount(int in) {
        mRAUpdateCount = in;
    }

    public void setLocalDistributorConnectionType(String in) {
        mLDConnectionType = in;
    }

    public void setRemoteAgentConnectionType(String in) {
        mRAConnectionType = in;
    }

    public void setMasterServerIPAddress(String in) {
        mMSIPAddress = in;
    }

    public void setLocalDistributorIPAddress(String in) {
        mLDIPAddress = in;
    }

    public void setRemoteAgentIPAddress(String in) {
        mRAIPAddress = in;
    }

    public void setMasterServerPort(String in) {
        mMSPort = in;
    }

    public void setLocalDistributorPort(String in) {
        mLDPort = in;
    }

    public void setRemoteAgentPort(String in) {
        mRAPort = in;
    }

    public void setRemoteAgentParentType(String in) {
        mRAParentType = in;
    }

    public void setRemoteAgentParentHost(String in) {
        mRAParentHost = in;
    }

    public void setRemoteAgentParams(String in) {
        mRAParams = in;
    }

    public void setLocalDistributorParentType(String in) {
        mLDParentType = in;
    }

    public void setLocalDistributorParentHost(String in) {
        mLDParentHost = in;
    }

    public void setLocalDistributorParams(String in) {
        mLDParams = in;
    }

    public void setHasExecuteOnSystemFolder(boolean in) {
        mHasExecuteOnSystemFolder = in;
    }

    public void setHasWriteOnHosts(boolean in) {
        mHasWriteOnHosts = in;
    }


    /**
     * Prepare for creation of a new host.
     */
    public void createHost(String name,
        String description, String typeID)
        throws EllebexException {
        mName            = name;
        mDescription     = description;
        // An empty mID is how loadPermissionLookaheads recognizes a host not yet stored.
        mID              = "";
        mIsNew           = true;
        mIsHidden        = false;
        mUpdateCount     = 0;
        mHostPhysicality = "physical";
        mOSName          = "";
        mOSVersion       = "";
        mOSArchitecture  = "";
        mIsSupported	 = false;
        // New hosts start out not prepared, with preparation offered.
        mLastPrepared    = ApplicationResources.getMessage("label.hosts.notprepared"); 
        mPrepareHost	 = true;
        mChildrenNames   = new String[0];
        mChildrenIDs     = new String[0];
        mParentHostName  = "";
        mIsMS            = false;
        mIsLD            = false;
        mIsRA            = false;
        mComponentName   = null;
        mComponentID     = null;
        mInstalledComponentID = null;
        fetchHostTypeInfo(new HostTypeID(typeID).getByIDQuery().select());
        // An empty HostSetIDSet puts every host set in the "other" list.
        fetchHostSetInfo(new HostSetIDSet());
        fetchHostsWithParentApps();
    }


    /**
     * Called when an existing host is being edited.
     *
     * Loads all the host information into the Bean.
     */
    public void fetchHost(String id) throws EllebexException {
        Host host = new HostID(id).getByIDQuery().select();

        mName = host.getName();
        mDescription = host.getDescription();
        mID = id;
        mIsNew = false;

        mIsHidden = (host.getVisibility()).equals(Visibility.HIDDEN);
        mUpdateCount = host.getUpdateCount();
        mHostPhysicality = ((host.isVirtual()) ? "virtual" : "physical");
        if (host.isVirtual()) {
            mParentHostName = host.getParentHostID().getByIDQuery().selectSummaryView().getName();
        } else {
            mParentHostName = "";
        }

        // Runs after mID is assigned so the execute check applies to this host.
        loadPermissionLookaheads();

        // Hosts without an installed component leave the three component fields as they were.
        if (host.getInstalledComponentID() != null) {
            mInstalledComponentID = host.getInstalledComponentID().toString();

            InstalledComponent targetComp = host.getInstalledComponentID().getByIDQuery().select();
            mComponentID = targetComp.getComponentID().toString();
            SummaryComponent targetableInstComp =
                targetComp.getComponentID().getByIDQuery().selectSummaryView();
            mComponentName = targetableInstComp.getFullName();
        }

        // Order matters here. fetchAppInstanceInfo sets mIsRA, which fetchMachineInfo reads.
        // fetchHostTypeInfo fills the attribute arrays that fetchOverrideValues then indexes.
        fetchChildrenInfo(id);
        fetchAppInstanceInfo(host);
        fetchHostTypeInfo(host.getHostType());
        fetchHostSetInfo(host.getHostSetIDSet());
        fetchOverrideValues(host);
        fetchHostsWithParentApps();
        fetchMachineInfo(host);
    }


    /**
     * Called when an existing host's history is being edited
     * Loads the entire Host History Bean with the host's history.
     */
    public void fetchHostHistoryInfo() throws EllebexException {
        // Always replaces any bean cached by getHostHistoryBean. It loads history for mID, so the
        // host must have been fetched or saved first.
        mHistoryBean = new HostHistoryBean(mNotInf);
        mHistoryBean.loadHostHistory(mID);
    }

    /**
     * Called when host typeID changes in jsp.
     */
    public void updateHostTypeInfo()  throws EllebexException {
        HostType newType = (new HostTypeID(mTypeID)).getByIDQuery().select();
        fetchHostTypeInfo(newType);
    }

    /**
     * Called when user changes which Host Sets the Host belongs to.
     */
    public void updateHostSetInfo()  throws EllebexException {
        HostSetIDSet setSet = convertToHostSetSet(mHostSetIDs);
        fetchHostSetInfo(setSet);
    }


    /**
     * Loads all the children Hosts of the supplied host.
     */
    public void fetchChildrenInfo(String id) throws EllebexException {
        // A null or empty ID, or "---", gives empty child lists without a query.
        if (id == null || id.equals("") || id.equals("---")) {
            mChildrenNames = new String[0];
            mChildrenIDs   = new String[0];
            return;
        }

        SummaryHost children[] = null;
        children = (new HostID(id)).getVirtualChildHostsQuery().selectSummaryView();
        mChildrenNames = new String[children.length];
        mChildrenIDs   = new String[children.length];
        for (int i=0; i<children.length; i++) {
            mChildrenNames[i] = children[i].getName();
            mChildrenIDs[i] = children[i].getID().toString();
        }
    }


    /**
     * Finds all Hosts which could be parent hosts to LD and RA Instances
     */
    public void fetchHostsWithParentApps()
    throws EllebexException {
        /* MASTER SERVER */
        SummaryHost master = getSummaryHostByID(Host.MASTER_SERVER_ID);
        // Only the master server host is ever offered as an MS parent.
        mAllMSHostNames = new String[]{ master.getName() };

        /* LOCAL DISTRIBUTOR */
        MultiHostQuery query = MultiHostQuery.all();
        query.setAppTypeFilter(new AppType[]{AppType.LD});
        query.setObjectOrder(HostOrder.BY_NAME_ASC);
        SummaryHost[] hostsWithLDs = query.selectSummaryView();
        // With no LD hosts the list holds one empty name, so the parent selector always has an
        // entry.
        if (hostsWithLDs.length > 0) {
            mAllLDHostNames = new String[hostsWithLDs.length];
            for (int i=0; i<hostsWithLDs.length; i++) {
                mAllLDHostNames[i] = hostsWithLDs[i].getName();
            }
        } else {
            mAllLDHostNames = new String[]{""};
        }
    }


    /**
     * Loads all MachineInfo of the supplied host.
     */
    private void fetchMachineInfo(Host host) throws EllebexException {
        // Cleared first so OS details from a previously loaded host never remain when this host
        // has no machine info.
        mOSName = "";
        mOSVersion = "";
        mOSArchitecture = "";
        mIsSupported = false;
        mLastPrepared = ApplicationResources.getMessage("label.hosts.notprepared");
        
        // Reads mIsRA, so fetchAppInstanceInfo must have run for this host first. Without a remote
        // agent the host cannot be prepared and shows as not available.
        if (!mIsRA) {
            mLastPrepared = ApplicationResources.getMessage("label.hosts.notavailable"); 
        	mPrepareHost = false;
        	return;
		}

        //default mPrepareHost to true 
        mPrepareHost = true;
        MachineInfo machineInfo = host.getMachineInfo();
        if (machineInfo != null) {
            mOSName = machineInfo.getOSName();
            mOSVersion = machineInfo.getOSVersion();
            mOSArchitecture = machineInfo.getOSArch();
            mIsSupported = host.getID().isSupported();
            // Preparation stays offered until the host reports prepared. A host with machine info
            // that is not prepared keeps the not-prepared label, and mPrepareHost stays true.
            if (host.isPrepared()) {
                mLastPrepared = Util.formatDate(host.getMachineInfoTimestamp());
                mPrepareHost = false;
            }
        }
    }


    /**
     * This is the main action invoked when the user presses the Save Button.
     * This examines mIsNew to see whether it should create a new host or
     * add to an existing one.
     */
    public void saveHost() throws EllebexException {
        Host host;
        if (mIsNew) {
            host = new Host();
        } else {
            host = (new HostID(mID)).getByIDQuery().select();
        }

        //copy all the values into the host
        copySettingsIntoHost(host);

        //try to save it
        try {
            host.save();

        } catch (UpdateIncompleteException uie) {
            //Make sure the UI has the latest update counts,
            //then let the UI try again
            syncUpdateCounts(host);
            throw uie;
        }

        //the host is saved--populate the bean again.  This is to keep the
        // bean in sync with the newly added host.
        mID = host.getID().toString();

        //we have to store the app instance ids in case the user
        //tries to save multiple times
        AppInstance tmpMS = host.getAppMS();
        if (tmpMS != null) {
            mMSappID = tmpMS.getID().toString();
            if (Logger.isDebugEnabled(this)) Logger.debug("MS ID is: " + mMSappID, this);
        }
        AppInstance tmpRA = host.getAppRA();
        if (tmpRA != null) {
            mRAappID = tmpRA.getID().toString();
            if (Logger.isDebugEnabled(this)) Logger.debug("RA ID is: " + mRAappID, this);
        }
        AppInstance tmpLD = host.getAppLD();
        if (tmpLD != null) {
            mLDappID = tmpLD.getID().toString();
            if (Logger.isDebugEnabled(this)) Logger.debug("LD ID is: " + mLDappID, this);
        }
    }


    //
    // UTILITY
    //

    /**
     * Loads a SummaryHost for the specified name.
     */
    public static SummaryHost getSummaryHostByName(String name)
        throws EllebexException {
        try {
        	// Any persistence failure, not only a missing host, is reported as host-not-found,
        	// with the name as the message argument.
        	return SingleHostQuery.byName(name).selectSummaryView();
        }  catch (PersistenceManagerException ex) {
        	throw new UIActionException(MSG_ERROR_HOST_NOT_FOUND,
        			new String[] {name});
        }
    }

    /**
     * Loads a Host for the specified name.
     */
    public static Host getHostByName(String name)
        throws EllebexException {
        try {
        	return SingleHostQuery.byName(name).select();
        }  catch (PersistenceManagerException ex) {
        	throw new UIActionException(MSG_ERROR_HOST_NOT_FOUND,
        			new String[] {name});
        }
    }


    /**
     * Loads a SummaryHost for the specified id.
     */
    public static SummaryHost getSummaryHostByID(HostID id)
        throws EllebexException {
        return id.getByIDQuery().selectSummaryView();
    }


    /**
     * Loads a SummaryHost for the specified id.
     */
    public static SummaryHost getSummaryHostByID(String id)
        throws EllebexException {
        return getSummaryHostByID(new HostID(id));
    }


    /**
     * Loads all the Host's appInstance beans.
     */
    private void fetchAppInstanceInfo(Host host) throws EllebexException {
        AppInstance tmpMS = host.getAppMS();
        // When an instance is absent only its flag changes; its address, port, ID and parent
        // fields keep earlier values. The LD and RA branches below behave the same way.
        if (tmpMS == null) {
            mIsMS = false;
        } else {
            mIsMS = true;
            mMSIPAddress = tmpMS.getIPAddress();
            mMSPort = "" + tmpMS.getPort();
            mMSappID = tmpMS.getID().toString();
        }

        AppInstance tmpLD = host.getAppLD();
        if (tmpLD == null) {
            mIsLD = false;
        } else {
            mIsLD = true;

            mLDappID = tmpLD.getID().toString();
            mLDConnectionType = getConnectionTypeAsString(tmpLD.getConnectionType());
            mLDIPAddress = tmpLD.getIPAddress();
            mLDPort = "" + tmpLD.getPort();
            mLDParams = tmpLD.getParameters();
            mLDUpdateCount = tmpLD.getUpdateCount();

            //now fill out the parent info
            AppInstance parent = tmpLD.getParentID().getByIDQuery().select();
            //determine the type
            if (parent.getType().equals(AppType.LD)) {
                // Any parent type other than LD shows as Master Server. These labels must match
                // getAllParentTypes and the comparison in getAppID.
                mLDParentType = "Local Distributor";
            } else {
                mLDParentType = "Master Server";
            }
            //determine the host name
            mLDParentHost = getSummaryHostByID(parent.getHostID()).getName();
        }

        AppInstance tmpRA = host.getAppRA();
        if (tmpRA == null) {
            mIsRA = false;

        } else {
            mIsRA = true;

            mRAappID = tmpRA.getID().toString();
            mRAConnectionType = getConnectionTypeAsString(tmpRA.getConnectionType());
            mRAIPAddress = tmpRA.getIPAddress();
            mRAPort = "" + tmpRA.getPort();
            mRAParams = tmpRA.getParameters();
            mRAUpdateCount = tmpRA.getUpdateCount();

            //now fill out the parent info
            AppInstance parent = tmpRA.getParentID().getByIDQuery().select();
            //determine the type
            if (parent.getType().equals(AppType.LD)) {
                mRAParentType = "Local Distributor";
            } else {
                mRAParentType = "Master Server";
            }
            //determine the host name
            mRAParentHost = getSummaryHostByID(parent.getHostID()).getName();
        }
    }


    /**
     * Loads the JSP/jBean with the list of all possible HostTypes
     * for this Host.
     */
    private void fetchHostTypeInfo(HostType hostType) throws EllebexException {
        HostTypesListBean typesList = new HostTypesListBean();
        typesList.fetchAllHostTypes();
        mHostTypeNames = typesList.getHostTypeNames();
        mHostTypeIDs   = typesList.getHostTypeIDs();
        mTypeID = hostType.getID().toString();
        mTypeName = hostType.getName();

        //put this host type at the front of the list
        mHostTypeIDs =(String[]) ArrayEdit.prepend(mHostTypeIDs, mTypeID, false);
        mHostTypeNames =(String[]) ArrayEdit.prepend(mHostTypeNames, mTypeName, false);

        loadHostTypeAttributes(hostType);
    }


    /**
     * Load all the specified HostType's variables into the
     * bean.
     *
     * If there's an override to that variable, use it.
     * Defaults come from the HostType.
     */
    private void loadHostTypeAttributes(HostType hostType) {
        //load the new values into the array
        int numVars = hostType.getVarNames().length;
        // These four arrays stay parallel and as long as the type's variable list, since
        // copyHostTypeAttributeOverrides and the JSPs index them together.
        String[] newNames = new String[numVars];
        String[] newDefaults = new String[numVars];
        String[] newValues = new String[numVars];
        boolean[] newHighlights = new boolean[numVars];

        for (int i=0; i<numVars; i++) {
            newNames[i] = hostType.getVarNames()[i];
            newDefaults[i] = hostType.getVarValue(newNames[i]);

            //see if we're in the middle of editing it
            int pos = Util.indexOf(hostType.getVarNames()[i], mAttrNames);
            // A value the user edited survives a host type change only if it was highlighted and a
            // variable of the same name exists in the new type. For example, names [a, b] with
            // highlights [false, true] and values [x, y], moved to a type with [b, c], give b the
            // value y, still highlighted, and give c its default, unhighlighted.
            if (pos != -1 && mAttrHighlights[pos]) {
                //if so, that's the value to use
                newValues[i] = mAttrValues[pos];
                newHighlights[i] = true;
            } else {
                //otherwise, it's the default
                newValues[i] = newDefaults[i];
                newHighlights[i] = false;
            }
        }

        //now copy everything into class vars, which is
        // what the jsp's will look at.
        mAttrNames = newNames;
        mAttrDefaults = newDefaults;
        mAttrValues = newValues;
        mAttrHighlights = newHighlights;
    }


    /**
     * Populate the bean with all the HostSets this host belongs to and all
     * those it doesn't.  These lists are used to build the two scrollers in
     * the jsp.
     */
    private void fetchHostSetInfo(HostSetIDSet hostSets) throws EllebexException {
        Vector memberIDs = new Vector();
        Vector memberNames = new Vector();
        Vector otherIDs = new Vector();
        Vector otherNames = new Vector();

        HostSetsListBean setsList = new HostSetsListBean();
        setsList.loadAllHostSets();
        String[] allNames = setsList.getNames();
        String[] allIDs = setsList.getIDs();

        for (int i=0; i<allIDs.length; i++) {
            // Splits the full list in its loaded order. The names and IDs from HostSetsListBean
            // must be parallel for each name to stay with its ID.
            if (hostSets.contains(new HostSetID(allIDs[i]))) {
                memberIDs.add(allIDs[i]);
                memberNames.add(allNames[i]);
            } else {
                otherIDs.add(allIDs[i]);
                otherNames.add(allNames[i]);
            }
        }

        mHostSetNames = (String[])memberNames.toArray(new String[0]);
        mHostSetIDs   = (String[])memberIDs.toArray(new String[0]);
        mOtherHostSetNames = (String[])otherNames.toArray(new String[0]);
        mOtherHostSetIDs   = (String[])otherIDs.toArray(new String[0]);
    }


    /**
     * Scans through Host Type Variables to see which
     * ones are being overridden by the Host.
     */
    private void fetchOverrideValues(Host host) {
        String[] overrideNames = host.getOverrideVarNames();
        for (int i=0; i<overrideNames.length; i++) {
            int pos = Util.indexOf(overrideNames[i], mAttrNames);
            // Relies on fetchHostTypeInfo having filled mAttrNames with the host type's variables
            // first, because each override is written at that variable's index in the parallel
            // attribute arrays.
            mAttrHighlights[pos] = true;
            mAttrValues[pos] = host.getOverrideVarValue(overrideNames[i]);
        }
    }


    /**
     * Copy all variables from the bean into the supplied host.
     */
    private void copySettingsIntoHost(Host host) throws EllebexException {

        // System Host copies less information
        if (host.getInstalledComponentID() == null) {
            host.setName(mName);
            host.setDescription(mDescription);
            host.setVisibility(((mIsHidden) ? Visibility.HIDDEN : Visibility.VISIBLE));
            // The update count read when the host was loaded goes back with it. After an
            // UpdateIncompleteException, saveHost refreshes this value from the host before
            // rethrowing.
            host.setUpdateCount(mUpdateCount);

            if (mHostPhysicality.equals("virtual")) {
                // The parent is looked up by the name shown in the form. An unknown name ends the
                // save with the host-not-found UIActionException.
                host.setParentHostID(getSummaryHostByName(mParentHostName).getID());
            } else {
                host.setParentHostID(null);
            }

            //update the hostset ids
            HostSetIDSet setSet = convertToHostSetSet(mHostSetIDs);
            host.setHostSetIDSet(setSet);

            //We need to determine which apps are still valid, and what
            //values they should now have.
            if (mHostPhysicality.equals("physical")) {
                // Only physical hosts get LD and RA changes. For a virtual host the existing app
                // instances are left as they are.
                copyAppInstanceInfoIntoHost(host);
            }

            //Now we copy in the HostType data
            copyHostTypeInfoIntoHost(host);

        } else {
            // A host with an installed component keeps its name, parent, type and app instances.
            // Only description, visibility, update count, host sets and variable overrides are
            // written.
            host.setDescription(mDescription);
            host.setVisibility(((mIsHidden) ? Visibility.HIDDEN : Visibility.VISIBLE));
            host.setUpdateCount(mUpdateCount);

            //update the hostset ids
            HostSetIDSet setSet = convertToHostSetSet(mHostSetIDs);
            host.setHostSetIDSet(setSet);

            //copy host type override variables
            copyHostTypeAttributeOverrides(host);
        }

    }


    /**
     * Get each of the editable app instances (LD, RA) and update
     * their values as specified by the bean.  If we now need an app
     * instance and there's no old one, we'll create one.  If we now
     * don't need an old one, we'll remove it.
     */
    private void copyAppInstanceInfoIntoHost(Host host) throws EllebexException {
        //get the old values
        AppInstance oldLD = host.getAppLD();
        if (oldLD == null) {
            //if there was no value, create a fresh one
            if (mIsLD) {
                //if we need it, create a new LD
                AppInstance newLD = new AppInstance(AppType.LD);
                copyLDValuesIntoApp(newLD);
                host.addAppInstance(newLD);
            }
            //if we don't need it, do nothing;

        } else {
            if (mIsLD) {
                //if we have an OLD one and still need it, update the values
                copyLDValuesIntoApp(oldLD);
                // The old instance is added back after its fields change, using the same call that
                // attaches a new one.
                host.addAppInstance(oldLD);
            } else {
                //if we have an OLD one but don't need it anymore, remove it
                host.removeAppInstance(AppType.LD);
            }
        }

        //do the same thing for RA
        AppInstance oldRA = host.getAppRA();
        if (oldRA == null) {
            if (mIsRA) {
                //if we need it, create a new RA
                AppInstance newRA = new AppInstance(AppType.RA);
                copyRAValuesIntoApp(newRA);
                host.addAppInstance(newRA);
            }
        } else {
            if (mIsRA) {
                copyRAValuesIntoApp(oldRA);
                host.addAppInstance(oldRA);
            } else {
                host.removeAppInstance(AppType.RA);
            }
        }
    }


    /**
     * Change all the LD values on the specified LD Instance.
     */
    private void copyLDValuesIntoApp(AppInstance app) throws EllebexException {
        app.setConnectionType(getStringAsConnectionType(mLDConnectionType));
        app.setParameters(mLDParams);
        // The parent ID is null when the named parent host has no instance of the chosen type.
        app.setParentID(getAppID(mLDParentHost, mLDParentType));
        // The port form value must be a decimal integer string. Integer.parseInt throws
        // NumberFormatException on the empty default or on any other text.
        app.setRoxAddress(new RoxAddress(mLDIPAddress,
                Integer.parseInt(mLDPort)));
        app.setUpdateCount(mLDUpdateCount);
    }


    /**
     * Change all the RA values on the specified RA Instance.
     */
    private void copyRAValuesIntoApp(AppInstance app) throws EllebexException {
        app.setConnectionType(getStringAsConnectionType(mRAConnectionType));
        app.setParameters(mRAParams);
        app.setParentID(getAppID(mRAParentHost, mRAParentType));
        // Same port rule as for the LD above.
        app.setRoxAddress(new RoxAddress(mRAIPAddress,
                Integer.parseInt(mRAPort)));
        app.setUpdateCount(mRAUpdateCount);
    }


    /**
     * Sets the specified host's HostType and copies in
     * the attribute overrides.
     */
    private void copyHostTypeInfoIntoHost(Host host) throws EllebexException {
        // The type is reloaded from mTypeID at save time, not taken from the bean's cached lists.
        HostType newType = (new HostTypeID(mTypeID)).getByIDQuery().select();
        host.setHostType(newType);
        copyHostTypeAttributeOverrides(host);
    }


    /**
     * Uses the values in the bean to set all the supplied
     * host's HostType atrribute overrides.
     */
    private void copyHostTypeAttributeOverrides(Host host) throws EllebexException {
        //now set all the override values that the user has chosen
        host.removeAllOverrideVarValues();

        // Only highlighted entries become overrides. All overrides were removed just before, so
        // un-highlighting a variable drops its override.
        for (int i=0; i<mAttrNames.length; i++) {
            //if it's highlighted, it's an override
            if (mAttrHighlights[i]) {
                host.setOverrideVarValue(mAttrNames[i], mAttrValues[i]);
            }
        }
    }


    /**
     * Searches for and returns a matching app instance id
     * of a parent of this host.
     */
    private AppInstanceID getAppID(String parentHostName, String parentType) throws EllebexException {
        AppInstanceID parentID = null;
        Host    parentHost = null;

        // Throws the host-not-found UIActionException if no host has this name.
        parentHost = getHostByName(parentHostName);

        // Must match the literal from getAllParentTypes. Any other string is treated as a local
        // distributor parent.
        if (parentType.equals("Master Server")) {
            if (parentHost.getAppMS() == null) {
                parentID = null;
            } else {
                parentID = parentHost.getAppMS().getID();
            }
        } else {
            if (parentHost.getAppLD() == null) {
                parentID = null;
            } else {
                parentID = parentHost.getAppLD().getID();
            }
        }
        return parentID;
    }


    /**
     * Converts a simple array of Strings to a
     * HostSetIDSet of the appropriate type.
     */
    private HostSetIDSet convertToHostSetSet(String[] hostSetIDs) {
        Vector ids = new Vector();
        // A null array throws NullPointerException. An empty one gives an empty set.
        for (int i=0; i<hostSetIDs.length; i++) {
            ids.add(new HostSetID(hostSetIDs[i]));
        }
        return new HostSetIDSet(ids);
    }


    private void syncUpdateCounts(Host host) {
        // Refreshes only the ID and update counts, so the user's other edits stay in the bean for
        // the retry.
        mID = host.getID().toString();
        mUpdateCount = host.getUpdateCount();

        // LD and RA counts change only when those instances exist on the host.
        AppInstance tmpLD = host.getAppLD();
        if (tmpLD != null) {
            mLDUpdateCount = tmpLD.getUpdateCount();
        }

        AppInstance tmpRA = host.getAppRA();
        if (tmpRA != null) {
            mRAUpdateCount = tmpRA.getUpdateCount();
        }
    }


    /**
     * Receives the ConnectionType value of an Instance
     * and gets the String representation.
     */
    private String getConnectionTypeAsString(ConnectionType ct) {
        // Anything other than RAW or SSH, null included, maps to ssl, so a loaded instance never
        // shows as none.
        if (ConnectionType.RAW.equals(ct)) {
            return CONN_RAW;
        } else if (ConnectionType.SSH.equals(ct)) {
            return CONN_SSH;
        } else {
            return CONN_SSL;
        }
    }

    /**
     * Converts String representation of a ConnectionType
     * into the corresponding ConnectionType.
     */
    ConnectionType getStringAsConnectionType(String s) {
        // Throws NullPointerException when s is null. Any value other than raw or ssh, CONN_NONE
        // included, maps to SSL.
        if (s.equals(CONN_RAW)) {
            return ConnectionType.RAW;
        } else if (s.equals(CONN_SSH)) {
            return ConnectionType.SSH;
        } else {
            return ConnectionType.SSL;
        }
    }


    /**
     * Loads permission values used by the UI.
     */
    void loadPermissionLookaheads() {
        // A new host has an empty mID, so the execute flag keeps its earlier value, which is true
        // by default.
        if (!mID.equals("")) {
            mHasExecuteOnSystemFolder =
                    PermissionChecker.hasExecuteOnSystemFolderForHost(new HostID(mID));
        }
        mHasWriteOnHosts = PermissionChecker.hasWriteOnHosts();
    }
}
