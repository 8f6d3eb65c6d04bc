/*
 * Wraps one installed resource record for query clients, loading it by its ID and caching values
 * derived from it. Setting an ID runs a by-ID query only when the ID changes and clears the cached
 * component bean, resource info and RA path, while setInstalledResource takes a record directly
 * with no query. Component, host, target, task, plan and user getters all delegate to an
 * InstalledComponentBean built on first use from the record's installed component ID. Resource
 * info and the RA install path are fetched on first request and then cached. The valid flag
 * inherited from ParentBean is shared by both lookups, so a failed resource info query also makes
 * the record getters return null.
 */
package com.ellebex.rolloutexpress.event.query.bean;

import com.ellebex.rolloutexpress.config.GeneratedVariableSettingsID;
import com.ellebex.rolloutexpress.executor.TaskID;
import com.ellebex.rolloutexpress.executor.TaskInfo;
import com.ellebex.rolloutexpress.executor.target.Target;
import com.ellebex.rolloutexpress.executor.target.TargetID;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.resource.ResourceID;
import com.ellebex.rolloutexpress.resource.RsrcInfo;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SummaryComponent;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.MachineInfo;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SummaryHost;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponent;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponentID;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledResource;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledResourceID;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanID;
import com.ellebex.rolloutexpress.systemmodel.plandb.SummaryExecutionPlan;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserID;

import java.util.Date;

/**
 * This is a bean that contains information about
 * one specific Installed Resource, the ROX view
 * of a Resource.
 */
public class InstalledResourceBean extends ParentBean
    implements RPCSerializable, InstalledResourceInterface
{

    //
    // Instance Fields
    //

    private InstalledResource mInstalledResource = null;
    private InstalledResourceID mInstalledResourceID = null;
    /**
     * Null means the component bean is rebuilt from the current installed component ID on its next
     * use.
     */
    private InstalledComponentBean mInstalledComponentBean;
    private boolean mIsPreflight;
    /**
     * Becomes true once setIsPreflight is called, so an explicit false can be told apart from a
     * preflight value that was never set.
     */
    private boolean mPreflightInUse;
    /**
     * Null means the info is queried on the next getResourceInfo call.
     */
    private RsrcInfo mResourceInfo;
    /**
     * Cache for the converted path; it is cleared whenever the record changes so a stale path is
     * never returned.
     */
    private String mRAInstallPath = null;

    //
    // Constructor
    //

    public InstalledResourceBean() {
        super();
    }

    /**
     * Because no ID is held yet, setInstalledResourceID always queries the record here; a null ID
     * throws NullPointerException.
     */
    public InstalledResourceBean(InstalledResourceID installedResourceID) {
        super();
        setInstalledResourceID(installedResourceID);
    }

    /**
     * Uses an already-loaded record and info with no query, so the bean starts valid;
     * installedResource must be non-null because its ID is read at once.
     */
    public InstalledResourceBean(InstalledResource installedResource,
                                 RsrcInfo rsrcInfo,
                                 InstalledComponentBean installedComponentBean)
    {
        super();

        mInstalledResource = installedResource;
        mInstalledResourceID = installedResource.getID();
        setIsValid(true);
        // other parms that we already have
        mResourceInfo = rsrcInfo;
        mInstalledComponentBean = installedComponentBean;
    }

    //
    // Public Methods
    //

    public InstalledResourceID getInstalledResourceID() {
        return mInstalledResourceID;
    }

    /**
     * Sets the ID and looks up the installed resource
     * if the ID has changed.
     */
    public void setInstalledResourceID(InstalledResourceID inInstalledResourceID)
    {
        if (null == inInstalledResourceID) {
            throw new NullPointerException();
        }
        // Setting the same ID again keeps the loaded record and every cache as they are.
        if ( null == mInstalledResourceID ||
             !inInstalledResourceID.equals(mInstalledResourceID))
        {
            mInstalledResourceID = inInstalledResourceID;
            lookupInstalledResource();
        }
    }

    public void setInstalledResource(InstalledResource inInstalledResource)
    {
        if (null == inInstalledResource) {
            throw new NullPointerException();
        }
        // The ID is taken from the record so the two never disagree; cached info and path belong
        // to the old record and are dropped.
        mInstalledResource = inInstalledResource;
        mInstalledResourceID = inInstalledResource.getID();
        mResourceInfo = null;
        mRAInstallPath = null;

        mInstalledComponentBean =
            new InstalledComponentBean(inInstalledResource.getInstalledComponentID());

    }

    /**
     * On success the derived caches are cleared so they are rebuilt for the new record. With no ID
     * set, the query call throws a NullPointerException, which is caught and leaves the bean
     * invalid.
     */
    private void lookupInstalledResource() {
        try {
            mInstalledResource = getInstalledResourceID().getByIDQuery().select();
            mInstalledComponentBean = null;
            mResourceInfo = null;
            mRAInstallPath = null;
            setIsValid(true);
        } catch (Exception e) {
            logError(e);
            setIsValid(false);
            mInstalledResource = null;
        }
    }

    public InstalledResource getInstalledResource()
    {
        // After a failed lookup the record stays null, so each later call runs the query again.
        if (null == mInstalledResource) {
            lookupInstalledResource();
        }
        return mInstalledResource;
    }

    public InstalledComponentID getInstalledComponentID()
    {
        if (null == mInstalledResource) {
            lookupInstalledResource();
        }
        // When the lookup failed the record is null, and the isValid check keeps it from being
        // dereferenced.
        return (isValid()? mInstalledResource.getInstalledComponentID() : null);
    }

    public ResourceID getResourceID()
    {
        if (null == mInstalledResource) {
            lookupInstalledResource();
        }
        return (isValid()? mInstalledResource.getResourceID() : null);
    }

    public String getResourceInstallPath() {
        if (null == mInstalledResource) {
            lookupInstalledResource();
        }
        return (isValid()? mInstalledResource.getInstallPath() : null);
    }

    /**
     * Converts the stored install path into a path on the target's physical host through its
     * MachineInfo. Only a non-null result is cached, so a null from a missing path, target or
     * machine info is worked out again on the next call.
     */
    public String getResourceRAInstallPath() {
        if (mRAInstallPath != null) {
            return mRAInstallPath;
        }

        String universalPath = getResourceInstallPath();
        if (universalPath == null) {
            return null;
        }

        Target t = getTarget();
        if (t == null) {
            return null;
        }

        MachineInfo mi = t.getPhysicalHost().getMachineInfo();
        if (mi == null) {
            return null;
        }

        mRAInstallPath = mi.toRAPath(universalPath);
        return mRAInstallPath;
    }

    public InstalledComponent getInstalledComponent() {
        return getInstalledComponentBean().getInstalledComponent();
    }

    /**
     * If the record lookup failed, the component ID is null and the bean is built from that null
     * ID.
     */
    private InstalledComponentBean getInstalledComponentBean() {
        if (mInstalledComponentBean == null) {
            mInstalledComponentBean =
                new InstalledComponentBean(getInstalledComponentID());
        }
        return mInstalledComponentBean;
    }

    public HostID getHostID() {
        return getInstalledComponentBean().getHostID();
    }

    public SummaryHost getSummaryHost() {
        return getInstalledComponentBean().getSummaryHost();
    }

    public TargetID getTargetID() {
        return getInstalledComponentBean().getTargetID();
    }

    public void setTarget(Target t) {
        getInstalledComponentBean().setTarget(t);
    }

    public Target getTarget() {
        return getInstalledComponentBean().getTarget();
    }

    public TaskID getTaskID () {
        return getInstalledComponentBean().getTaskID();
    }

    public TaskInfo getTaskInfo () {
        return getInstalledComponentBean().getTaskInfo();
    }

    public GeneratedVariableSettingsID getGeneratedVariableSettingsID() {
        return getInstalledComponentBean().getGeneratedVariableSettingsID() ;
    }

    public String getComponentInstallPath() {
        return getInstalledComponentBean().getComponentInstallPath();
    }

    public String getComponentRAInstallPath() {
        return getInstalledComponentBean().getComponentRAInstallPath();
    }

    public SummaryComponent getComponent()  {
        return getInstalledComponentBean().getComponent();
    }

    public ComponentID getComponentID() {
        return getInstalledComponentBean().getComponentID();
    }
    
    public boolean getIsPreflight()
    {
        return mIsPreflight;
    }

    public boolean preflightInUse()
    {
        return mPreflightInUse;
    }    

    /**
     * Any call, even one passing false, marks the preflight value as set.
     */
    public void setIsPreflight(boolean isPreflight)
    {
        mIsPreflight = isPreflight;
        mPreflightInUse = true;
    }

    // From InstalledComponentInterface (Through InstalledResourceInterface)
    public ExecutionPlanID getExecutionPlanID() {
        return getInstalledComponentBean().getExecutionPlanID();
    }

    public SummaryExecutionPlan getExecutionPlan() {
        return getInstalledComponentBean().getExecutionPlan();
    }

    public UserID getUserID() {
        return getInstalledComponentBean().getUserID();
    }

    public String getUsername() {
        return getInstalledComponentBean().getUsername();
    }

    public RsrcInfo getResourceInfo() {
        if (mResourceInfo == null) {
            lookupResource();
        }
        return mResourceInfo;
    }

    /**
     * Uses getResourceID, which is null when the bean is invalid; the resulting
     * NullPointerException is caught and marks the bean invalid. A success sets the shared flag
     * back to valid.
     */
    private void lookupResource() {
        try {
            mResourceInfo = getResourceID().getByIDQuery().select();
            setIsValid(true);
        } catch (Exception e) {
            logError(e);
            setIsValid(false);
            mResourceInfo = null;
        }
    }

    public java.util.Date getDate() {
        // Both calls go through the same cached component bean, so the component is looked up
        // once.
        if (null == getInstalledComponent()) {
            return null;
        } else {
            return getInstalledComponent().getInstallDate();
        }
    }

    /**
     * Nothing is loaded here because every getter loads its own data when first needed.
     */
    public void doLookup() {
        // do nothing
    }
    
}
