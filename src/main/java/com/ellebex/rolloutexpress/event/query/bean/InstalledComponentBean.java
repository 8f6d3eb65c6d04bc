/*
 * Wraps one installed-component record and loads it and its related data on demand, caching each
 * piece. Setting an ID, or calling doLookup, queries the record and clears every cache derived
 * from an earlier record; target, task, plan, user and component beans are then created lazily
 * from IDs the record holds. Generated variable settings, the host created by the component and
 * the RA-local install path are fetched and cached on first request. Failures caught by the lookup
 * methods are logged and clear the valid flag instead of propagating, leaving the cached value
 * null so a later call tries again.
 */
package com.ellebex.rolloutexpress.event.query.bean;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.config.GeneratedVariableSettings;
import com.ellebex.rolloutexpress.config.GeneratedVariableSettingsID;
import com.ellebex.rolloutexpress.executor.TaskID;
import com.ellebex.rolloutexpress.executor.TaskInfo;
import com.ellebex.rolloutexpress.executor.target.SummaryTarget;
import com.ellebex.rolloutexpress.executor.target.Target;
import com.ellebex.rolloutexpress.executor.target.TargetID;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.persist.HasObjectID;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.UsingObject;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.NoResultsFoundException;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SummaryComponent;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.MachineInfo;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SingleHostQuery;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SummaryHost;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponent;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponentID;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanID;
import com.ellebex.rolloutexpress.systemmodel.plandb.SummaryExecutionPlan;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserID;

import java.util.Date;

public class InstalledComponentBean 
    extends ParentBean
    implements 
        RPCSerializable,
        InstalledComponentInterface, 
        HasObjectID,
        UsingObject {

    /**
     * Null before the first lookup or after a failed one; getInstalledComponent then queries again
     * on every call.
     */
    private InstalledComponent  mInstalledComponent = null;
    private InstalledComponentID mInstalledComponentID = null;
    private TargetBean          mTargetBean = null;
    private UserBean            mUserBean = null;
    private ExecutionPlanBean   mExecutionPlanBean = null;
    private TaskBean            mTaskBean = null;
    private ComponentBean      mComponentBean = null;
    private GeneratedVariableSettings           mSettings = null;
    // RA local install path, cached once computed
    private String mRAInstallPath = null;
    
    /**
     * The flag separates "not looked up yet" from "looked up, and no host was created", both of
     * which leave mCreatedTarget null.
     */
    private HostID              mCreatedTarget = null;
    private boolean             mCreatedTargetFetched = false;

    /**
     * mPreflightInUse stays false until setIsPreflight is called and is never cleared afterwards.
     */
    private boolean mIsPreflight;
    private boolean mPreflightInUse;

    /**
     * Constructs the bean from already loaded data so that
     * later calls to get these fields don't result in db lookups.
     */
    public InstalledComponentBean(InstalledComponent        inIC,
                                  UserBean                  inUserBean,
                                  ExecutionPlanBean         inPlanBean,
                                  ComponentBean             inComponentBean,
                                  GeneratedVariableSettings inGenVars,
                                  HostID                    inCreatedTarget,
                                  boolean                   inCreatedTargetFetched
                                  )
    {
        // inIC must be non-null since its ID is read here; any passed bean or settings object may
        // be null and is then built lazily. The target and task beans always start empty.
        mInstalledComponent = inIC;
        mInstalledComponentID = inIC.getID();
        setIsValid(true);
        mUserBean = inUserBean;
        mExecutionPlanBean = inPlanBean;
        mComponentBean = inComponentBean;
        mSettings = inGenVars;
        mCreatedTarget = inCreatedTarget;
        mCreatedTargetFetched = inCreatedTargetFetched;
    }

    /**
     * Leaves everything null; without a later setInstalledComponentID the lookup has no ID, fails,
     * and getInstalledComponent returns null with the bean marked invalid.
     */
    public InstalledComponentBean() {
        
    }

    /**
     * Constructs the bean for the given id and looks up
     * the installed component.
     */
    public InstalledComponentBean(InstalledComponentID inInstalledComponentID) {
        setInstalledComponentID(inInstalledComponentID);
    }
    
    public ObjectID getObjectID() {
        return getInstalledComponentID();
    }

    public InstalledComponentID getInstalledComponentID() {
        return mInstalledComponentID;
    }

    public void setInstalledComponentID(InstalledComponentID inInstalledComponentID) {
        // Null IDs are rejected; passing the current ID again skips the query, while a first or
        // different ID reloads the record and drops all caches.
        if (null == inInstalledComponentID) throw new NullPointerException();
        if (mInstalledComponentID == null || !inInstalledComponentID.equals(mInstalledComponentID)) {
            mInstalledComponentID = inInstalledComponentID;
            lookupInstalledComponent(null);
        }
    }

    public InstalledComponent getInstalledComponent() {
        if (null == mInstalledComponent) lookupInstalledComponent(null);
        return mInstalledComponent;
    }
    
    public String getComponentInstallPath() {
        if (null == mInstalledComponent) lookupInstalledComponent(null);
        // Returns null when the bean is marked invalid, for example after the record could not be
        // loaded.
        return (isValid()) ? getInstalledComponent().getInstallPath() : null;
    }

    /**
     * 
     * @return the RA local install path of the installed component.  
     *      Unlike getComponentInstallPath, the database does not know about
     *      this value.
     */
    public String getComponentRAInstallPath() 
    { 
        // if the value has been retrieved before, return it .. otherwise
        //  perform the usual lookup,convert to a path, cache it and return it.  

        if  ( mRAInstallPath != null ) return mRAInstallPath;

        // Only a computed path is cached; when any step yields null, the whole chain runs again on
        // the next call.
        String universalPath = getComponentInstallPath();
        if  ( universalPath == null )
            return null;
        
        Target t = this.getTarget();
        if ( t == null ) 
            return null;
        
        MachineInfo mi = t.getPhysicalHost().getMachineInfo();
        if ( mi == null )
            return null;
        
        mRAInstallPath = mi.toRAPath(universalPath);

        return mRAInstallPath;
        }


    public GeneratedVariableSettingsID getGeneratedVariableSettingsID() { return getInstalledComponent().getVariableSettingsID(); }
    public GeneratedVariableSettings getGeneratedVariableSettings() { 
        if (mSettings == null) lookupGeneratedVariableSettings(null);
        return mSettings;        
    }

    public TargetID getTargetID() { return getInstalledComponent().getTargetID(); }
    public Target getTarget() { return getTargetBean().getTarget(); }
    public void setTarget(Target t) { 
        // The target must match the record's target ID; otherwise the call fails with that
        // target's ID as the message and the cached bean is left unchanged.
        if (!t.getID().equals(getTargetID())) {
            throw new IllegalArgumentException(t.getID().toString());
        }
        getTargetBean().setTarget(t); 
    }
    /**
     * Built once from the record's target ID and reused until a new record is loaded; the task,
     * plan, user and component beans follow the same pattern.
     */
    private TargetBean getTargetBean() {
        if (mTargetBean == null) {
            mTargetBean = new TargetBean();
            mTargetBean.setTargetID(getTargetID());
        }
        return mTargetBean;
    }
    
    public HostID getCreatedTarget() {
        if (!mCreatedTargetFetched) lookupCreatedTarget();
        return mCreatedTarget;
    }
    
    public TaskID getTaskID() { return getInstalledComponent().getTaskID(); }
    /**
     * The host ID comes from the target's summary view, while getSummaryHost loads the full
     * Target; each returns null when the target bean yields null.
     */
    public HostID getHostID() { 
        SummaryTarget theSummaryTarget = getTargetBean().getSummaryTarget();
        if (theSummaryTarget == null) {
            return null;
        } else {
            return theSummaryTarget.getCurrentHostID();                
        }
    }
    public SummaryHost getSummaryHost() { 
        Target theTarget = getTargetBean().getTarget();
        if (theTarget == null) {
            return null;
        } else {
            return theTarget.getCurrentHost();
        }
    }
    public TaskInfo getTaskInfo() { return getTaskBean().getTaskInfo(); }
    private TaskBean getTaskBean() {
        if (mTaskBean == null) {
            mTaskBean = new TaskBean();
            mTaskBean.setTaskID(getTaskID());
        }
        return mTaskBean;
    }

    public boolean getIsPreflight() {
        return mIsPreflight;
    }

    public boolean preflightInUse() {
        return mPreflightInUse;
    }

    public void setIsPreflight(boolean isPreflight) {
        mIsPreflight = isPreflight;
        mPreflightInUse = true;
    }

    public ExecutionPlanID getExecutionPlanID() { return getInstalledComponent().getPlanID(); }
    public SummaryExecutionPlan getExecutionPlan() { return getExecutionPlanBean().getExecutionPlan(); }
    private ExecutionPlanBean getExecutionPlanBean() {
        if (mExecutionPlanBean == null) {
            mExecutionPlanBean = new ExecutionPlanBean();
            mExecutionPlanBean.setExecutionPlanID(getExecutionPlanID());
        }
        return mExecutionPlanBean;
    }

    public UserID getUserID() { return getUserBean().getUserID(); }
    public String getUsername() { return getUserBean().getUsername(); }
    private UserBean getUserBean() {
        // The user is not taken from the record but from the task's info, so this loads the task
        // bean first.
        if (mUserBean == null) {
            mUserBean = new UserBean();
            mUserBean.setUserID(getTaskInfo().getRoxUser());
        }
        return mUserBean;
    }

    public SummaryComponent getComponent() { return getComponentBean().getComponent(); }
    public ComponentID getComponentID() { return getInstalledComponent().getComponentID(); }
    private ComponentBean getComponentBean() {
        if (mComponentBean == null) {
            mComponentBean = new ComponentBean();
            mComponentBean.setComponentID(getComponentID());
        }
        return mComponentBean;
    }

    public Date getDate() {
        if (getInstalledComponent() == null) return null;
        return getInstalledComponent().getInstallDate(); 
    }
 
    /**
     * sets the settings ivar
     */
    private void lookupGeneratedVariableSettings(Application inApplication) {
        // On success the bean is marked valid again; on any failure the settings stay null, so the
        // next getGeneratedVariableSettings call retries.
        try {
            setApp(inApplication);
            mSettings = getApp().getConfigGenSubsystem().getVariableSettings(getGeneratedVariableSettingsID());
            setIsValid(true);
        } catch (Exception e) {
            logError(e);
            setIsValid(false);
            mSettings = null;
        }
    }

    /**
     * Looks up the host created by this installed component;
     * no result means there is none.
     */
    private void lookupCreatedTarget() {
        // A query with no result is a final answer, so the flag is set; persistence or RPC errors
        // leave the flag false so getCreatedTarget tries again.
        try {
            mCreatedTarget = 
                SingleHostQuery.byInstalledComponentID(mInstalledComponentID).selectSummaryView().getID();
            mCreatedTargetFetched = true;
        } catch (NoResultsFoundException e) {
            mCreatedTarget = null;
            mCreatedTargetFetched = true;
        } catch (PersistenceManagerException e) {
            logError(e);
            setIsValid(false);
            mCreatedTarget = null;
            mCreatedTargetFetched = false;
        } catch (RPCException e) {
            logError(e);
            setIsValid(false);
            mCreatedTarget = null;
            mCreatedTargetFetched = false;
        }
    }


    /**
     * sets the installed component ivar and clears the cached beans
     */
    private void lookupInstalledComponent(Application inApplication) {
        try {
            setApp(inApplication);
            // Caches are cleared only after the select returns, since each was derived from the
            // previous record.
            mInstalledComponent = mInstalledComponentID.getByIDQuery().select();
            mTaskBean = null;
            mUserBean = null;
            mRAInstallPath = null;
            mExecutionPlanBean = null;
            mTargetBean = null;
            mComponentBean = null;
            mSettings = null;
            mCreatedTarget = null;
            mCreatedTargetFetched = false;
            setIsValid(true);
        } catch (Exception e) {
            logError(e);
            setIsValid(false);
            mInstalledComponent = null;
        }
    }

    /**
     * will do the lookup of the installed component object
     * and its generated variable settings directly.
     */
    public void doLookup() {
        // The record has to load first, because the settings ID is read from it.
        lookupInstalledComponent(null);        
        lookupGeneratedVariableSettings(null);
    }
    
    /**
     * Returns the name of the underlying component
     */    
    public String getName() { return (null == getComponent()) ? "" : getComponent().getName(); }

    /**
     * Returns the description of the underlying component
     */
    public String getDescription() { return (null == getComponent()) ? "" : getComponent().getDescription(); }        
}
