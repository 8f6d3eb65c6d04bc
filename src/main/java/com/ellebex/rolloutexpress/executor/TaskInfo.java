package com.ellebex.rolloutexpress.executor;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.ConfigurationException;
import com.ellebex.rolloutexpress.UnsupportedSubsystemException;
import com.ellebex.rolloutexpress.config.VariableSettingsHolder;
import com.ellebex.rolloutexpress.event.TargetStatus;
import com.ellebex.rolloutexpress.event.TargetStatusID;
import com.ellebex.rolloutexpress.event.TargetStatusTable;
import com.ellebex.rolloutexpress.event.query.MultiTargetStatusQuery;
import com.ellebex.rolloutexpress.executor.query.MultiSubplanInfoQuery;
import com.ellebex.rolloutexpress.executor.target.HostResolver;
import com.ellebex.rolloutexpress.executor.target.Target;
import com.ellebex.rolloutexpress.executor.target.TargetID;
import com.ellebex.rolloutexpress.executor.virtual.VirtualAgentManager;
import com.ellebex.rolloutexpress.net.rpc.CommandException;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.persist.PersistentObject;
import com.ellebex.rolloutexpress.persist.ReEntrantTransaction;
import com.ellebex.rolloutexpress.persist.UsingObject;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.builder.IDColumn;
import com.ellebex.rolloutexpress.persist.query.builder.QueryBuilder;
import com.ellebex.rolloutexpress.persist.query.builder.Select;
import com.ellebex.rolloutexpress.persist.query.builder.WhereClause;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostIDSet;
import com.ellebex.rolloutexpress.systemmodel.installdb.InMemoryInstallDBContext;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstallDBContext;
import com.ellebex.rolloutexpress.systemmodel.installdb.PersistentInstallDBContext;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecNativeStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanID;
import com.ellebex.rolloutexpress.systemmodel.plandb.SummaryExecutionPlan;
import com.ellebex.rolloutexpress.systemmodel.userdb.JobInfo;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserID;
import com.ellebex.util.Util;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.threads.ResourceID;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 * A <code>TaskInfo</code> contains the information necessary to
 * asynchronously execute a {@link CompiledPlan} and record its results,
 * including the {@link CompiledPlan}, the user it will run as, the
 * {@link RunLevel} it will run at, the max time allotted for execution,
 * the {@link TargetStatus} of each target during the plan's run and the
 * {@link SubplanInfo}s the plan executed with.
 *
 */
public class TaskInfo extends PersistentObject implements RPCSerializable,
                                                          PlanExecutorMessages,
                                                          UsingObject,
                                                          JobInfo {
    //////////////////////////////////////////////////////////////////
    //
    // Persistent member variables needed to save to database
    //
    //////////////////////////////////////////////////////////////////

    private CompiledPlan mPlan;

    private RunLevel mRunLevel;

    private UserID mRoxUser; // the user running the task

    private int mPlanTimeoutSecs;

    private int mNativeCallTimeoutSecs; // duplicate from TaskDescriptor

    /** The string representation of the default user to run as Native
     * steps as specified when creating the task descriptor. */
    private String mDefaultUserToRunAs;

    private ExecutionPlanID mPlanID;

    private Date mTaskStart, mTaskComplete;

    //////////////////////////////////////////////////////////////////
    //
    // Package members
    //
    //////////////////////////////////////////////////////////////////


    /**
     * Default constructor.
     */
    TaskInfo()
    {
    }

    /**
     * Create a <CODE>TaskInfo</CODE> for a non-plan task.
     *
     * @param inPS the plan subsystem
     */
    public static TaskInfo createNonPlanTaskInfo(PlanSubsystem inPS,
                                                 HostResolver inResolver)
        throws PlanExecutionException
    {
        // The task starts with a persistent context, but initialize replaces it with an in-memory
        // one.
        return new TaskInfo(inPS, inResolver, new PersistentInstallDBContext());
    }

    public InstallDBContext getInstallDBContext()
    {
        return mInstallDBContext;
    }

    public void setInstallDBContext(InstallDBContext context)
    {
        mInstallDBContext = context;
    }

    /**
     * Internal constructor for a non-plan task.
     *
     * @param inPS the plan subsystem.
     */
    private TaskInfo(PlanSubsystem inPS, HostResolver inResolver, 
                     InstallDBContext inContext)
        throws PlanExecutionException
    {
        mHostResolver = inResolver;
        // Non-plan tasks start with an empty host table that getHostData fills as hosts are asked
        // for.
        mHostDataTable = new Hashtable();

        mInstallDBContext = inContext;
        mPlanSubsystem = inPS;
        mfNonPlan = true;

        try {
            // Both timeouts come from configuration. A configuration error becomes a
            // PlanExecutionException.
            setNativeCallTimeoutSecs(inPS.getConfigNonPlanExecNativeTimeout());
            setPlanTimeoutSecs(inPS.getConfigDefaultPlanTimeout());
        } catch (ConfigurationException ex) {
           throw new PlanExecutionException(ex);
        }
    }

    /**
     * Create a new <code>TaskInfo</code> from the specified descriptor
     * and plan subsystem.
     *
     * @param inTaskDescriptor the descriptor for the task to create.
     * @param inApplication the associated application.
     * @param inResolver HostResolver used to look up hosts.
      */
    public TaskInfo(TaskDescriptor inTaskDescriptor,
                    Application inApplication,
                    HostResolver inResolver)
        throws PlanExecutionException
    {
        // The descriptor is validated before any of its values are copied.
        inTaskDescriptor.validate();
        mDescriptor = inTaskDescriptor;
        mApplication = inApplication;
        mPlan = inTaskDescriptor.getCompiledPlan();
        setRunLevel(inTaskDescriptor.getRunLevel());
        mRoxUser = inTaskDescriptor.getRoxUser();
        mDefaultUserToRunAs = inTaskDescriptor.getDefaultUserToRunAs();
        mPlanTimeoutSecs = inTaskDescriptor.getPlanTimeoutSecs();
        mNativeCallTimeoutSecs = inTaskDescriptor.getNativeCallTimeoutSecs();
        mPlanThrottle = inTaskDescriptor.getPlanThrottle();
        mDetailedPreflight = inTaskDescriptor.getDetailedPreflight();

        mPlanParamValues = inTaskDescriptor.getPlanParameterValues();
        mHostResolver = inResolver;

        try {
            mPlanSubsystem = inApplication.getPlanSubsystem();
        } catch (UnsupportedSubsystemException ex) {
            throw new PlanExecutionException(ex);
        }
    }


    /**
     * Create steps and set their initial status in the TaskInfo by
     * traversing the compiled plan.
     */
    protected void createSteps() 
        throws PlanExecutionException
    {
        StepCreationTraverser stepCreator = new StepCreationTraverser(this);

        // Steps come from the descriptor's compiled plan, not mPlan, so this needs a
        // descriptor-built task.
        mDescriptor.getCompiledPlan().traversePlan(stepCreator);
    }

    /**
     * Prepares a TaskInfo for execution.
     *
     * @param fVerifySystemServices whether the creator want system services
     *        verification to be attempted.
     */
    public synchronized void initialize(boolean fVerifySystemServices, 
                                        boolean inRunProcessors) 
        throws PlanExecutionException
    {
        /*
         * Need ID to start with.
         */
        if (null == getID()) {
            throw new NullPointerException();
        }

        // cache this task so it can be looked up by ID.
        addTaskToCache(this);

        // Preprocessing and step creation run only when the resolver, descriptor and application
        // are all present. A non-plan task has no descriptor or application, so it skips this
        // block without error.
        if (inRunProcessors) {
            if (null != mHostResolver) {
                if (null != mDescriptor) {
                    if (null != mApplication) {

                        // plan-specific
                        PlanPreprocessor planPreprocessor =
                                new PlanPreprocessor(mHostResolver,
                                                     mDescriptor.getSubplanPrompts(),
                                                     mApplication, this);
                        // run the PlanPreprocessor.
                        mDescriptor.getCompiledPlan().traversePlan(planPreprocessor);

                        // Verification comes before createSteps, so an unprepared host stops
                        // initialization with HostsUnpreparedException before any step exists.
                        if (fVerifySystemServices) {
                            verifySystemServices(planPreprocessor.getPhysicalHosts());
                        }

                        mShouldVerifySystemServices = fVerifySystemServices;
                        createSteps();
                    }
                }
            }
        }

        mTaskWasAborted = false;
        // This is read from configuration again on every initialize.
        mfNoPhysicalHostLocking = mPlanSubsystem.getConfigSkipLockingOfPhysicalHosts();

        try {
            // Target statuses must be stored before initHostData, which builds the host table from
            // them.
            initTargetStatus();
        }
        catch (PersistenceManagerException pme) {
            throw new PlanExecutionException(pme);
        }
        initHostData();
    }

    public void initialize(boolean fVerifySystemServices)
        throws PlanExecutionException
    {
        initialize(fVerifySystemServices, true);
    }

    /**
     * How many msec since the Epoch when the object was created.
     * 
     * @return msec 
     */
    public long getStartMillis()
    {
        return mStartMillis;
    }

    //******************************************************************
    //****************access and query methods**************************
    //**********************************************************************

    /**
     * @see JobInfo#getTaskID()
     */
    public TaskID getTaskID()
    {
        return (TaskID) getObjectID();
    }

    /**
     * An alternate abstraction for getTaskID.
     */
    public TaskID getID()
    {
        return getTaskID();
    }

    /**
     * Get the name of this task.
     *
     * @return the name of this task.
     */
    public String getName()
    {
        try {
            SummaryExecutionPlan plan = getPlanID().getByIDQuery().selectSummaryView();
            // A missing plan or a failed lookup gives an empty string instead of an exception.
            return (null == plan) ? "" : plan.getName();
        } catch (CommandException ce) {
            return "";
        }
    }

    /**
     * Get the description of this task.
     *
     * @return the description of this task.
     */
    public String getDescription()
    {
        try {
            SummaryExecutionPlan plan = getPlanID().getByIDQuery().selectSummaryView();
            // Same fallback as getName: a missing plan or failed query gives "".
            return (null == plan) ? "" : plan.getDescription();
        } catch (CommandException ce) {
            return "";
        }
    }


    public CompiledPlan getCompiledPlan()
    {
        return mPlan;

    }

    public RunLevel getRunLevel()
    {
        return mRunLevel;
    }

    public UserID getRoxUser()
    {
        return mRoxUser;
    }

    /**
     * @see JobInfo#getTaskOwner()
     */
    public UserID getTaskOwner()
    {
        return getRoxUser();
    }

    public int getPlanTimeoutSecs()
    {
        return mPlanTimeoutSecs;
    }

    public int getNativeCallTimeoutSecs()
    {
        return mNativeCallTimeoutSecs;
    }



    public int getPlanThrottle ()
    {
        return mPlanThrottle;
    }

    public boolean getDetailedPreflight()
    {
        return mDetailedPreflight;
    }

    public SubplanInfo[] getSubplanInfos()
        throws PlanExecutionException
    {
        try {
            return MultiSubplanInfoQuery.byTaskID(getID()).select();
        } catch (CommandException ce) {
            throw new PlanExecutionException(ce);
        }
    }

    public ExecutionPlanID getPlanID()
    {
        // The compiled plan's top-level plan takes priority. mPlanID is used only when no compiled
        // plan or top-level plan is present.
        if (mPlan != null && mPlan.getTopLevelPlan() != null) {
            return mPlan.getTopLevelPlan().getID();
        } else {
            return mPlanID;
        }
    }

    public java.util.Date getTaskStart()
    {
        return mTaskStart;
    }


    public java.util.Date getTaskComplete()
    {
        return mTaskComplete;
    }



    /**
     * Get the status of all targets in the task.
     *
     * @return all targets status
     */
    public TargetStatus[] getAllTargetsStatus()
        throws PlanExecutionException
    {
        try {
            return MultiTargetStatusQuery.byTaskID(getID()).select();
        } catch (CommandException ce) {
            throw new PlanExecutionException(ce);
        }
    }

    /**
     * Get a vector of Hosts on which no failures were encountered.
     *
     * @return the host IDs on which no failures were encountered
     */
    public Vector getAllSuccessfulHosts()
        throws PlanExecutionException
    {
        Vector theSuccessfulHosts = new Vector();
        TargetStatus[] allTargetsStatus = getAllTargetsStatus();

        for (int i=0; i < allTargetsStatus.length; i++) {

            TargetStatus currStatus = allTargetsStatus[i];
            // Only targets whose stored status is exactly 1 are collected. The vector holds host
            // IDs, not targets.
            if (currStatus.getStatus() == TargetStatus.SUCCESS) {
                theSuccessfulHosts.add(currStatus.getHostID());
            }
        }
        return theSuccessfulHosts;
    }

    /**
     * returns number of failed targets
     */
    public int getNumberFailedHosts()
        throws PlanExecutionException
    {
        int count = 0;
        TargetStatus[] allTargetsStatus = getAllTargetsStatus();
        for (int i=0; i < allTargetsStatus.length; i++) {
            // Counting follows TargetStatus.failed(), not a status number compared here.
            if (allTargetsStatus[i].failed()) {
                count++;
            }
        }
        return count;

    }
    /**
     * Get the status of a single target by this id.
     */
    public TargetStatus getTargetStatus(TargetID inTargetID) 
        throws PlanExecutionException
    {
        // A null target gives null without querying.
        if (inTargetID == null) {
            return null;
        }
        try {
            return TargetStatusID.getByTaskAndTarget(getID(), inTargetID).select();
        } catch (CommandException ce) {
            throw new PlanExecutionException(ce);
        }
    }

    /** Sets the InstallDBContext for this Task to a PersistentInstallDBContext.
     */
    public void prepareForActual()
    {
        mInstallDBContext = new PersistentInstallDBContext();

    }
    /**
     * Get the HostData object for a particular host identified by
     *  inHostID.
     */
    public HostData getHostData(HostID inHostID)
        throws PersistenceManagerException,
               RPCException,
               PlanExecutionException
    {
        if (inHostID == null) {
            return null;
        }

        // Locking the table makes lookup and insert one step, so concurrent callers for a host get
        // the same HostData. Host resolution also happens inside the lock.
        synchronized (mHostDataTable) {
            HostData theData = (HostData) mHostDataTable.get(inHostID);

            // we'll add the HostData to the table and cache here.
            if (theData == null) {
                // A host missing from the table is resolved and added here, so the table grows on
                // demand.
                Host theHost = getHostResolver().getHost(inHostID);
                if (Logger.isDebugEnabled(this)) {
                    Logger.debug("inserting a new hostData for host "
                                 + theHost.getName(), this);
                }
                theData = new HostData(theHost);
                mHostDataTable.put(inHostID, theData);
            }
            return theData;
        }
    }

    /**
     * Return whether the current execution was aborted.
     * This is a transient value (not persisted).
     * @return true is the execution was manually aborted, false otherwise.
     */
    public boolean getTaskWasAborted()
    {
        return mTaskWasAborted;
    }


    /**
     * Returns the VirtualAgentManager associated with this TaskInfo.
     */
    public VirtualAgentManager getVirtualAgentManager()
    {
        return mVAMgr;
    }



    /**
     * Given a host, return the resourceID it will be mapped to
     * during locking.
     *
     */
    public ResourceID getHostLockMapping(Host inHost)
    {
        // Non-plan tasks never map hosts to lock resources.
        if (mfNonPlan)
          return null;

        return mPlanSubsystem.getHostLockMapping(inHost);
    }


    public boolean getIsNonPlanTaskInfo()
    {
      return mfNonPlan;
    }

    public boolean getSkipPhysicalHostLocking()
    {
      return mfNoPhysicalHostLocking;
    }

    /******************************************************************
     ****************Mutator methods***********************************
     *****************************************************************/
    void setCompiledPlan(CompiledPlan inPlan)
    {
        mPlan = inPlan;
    }

    public void setRunLevel(RunLevel inRunLevel)
    {
        mRunLevel = inRunLevel;
    }

    public void setRoxUser(UserID inRoxUser)
    {
        mRoxUser = inRoxUser;
    }

    public void setPlanTimeoutSecs(int inPlanTimeout)
    {
        mPlanTimeoutSecs = inPlanTimeout;
    }

    public void setNativeCallTimeoutSecs(int inNativeCallTimeout)
    {
        mNativeCallTimeoutSecs = inNativeCallTimeout;
    }


    public void setPlanThrottle(int inPlanThrottle)
    {
        mPlanThrottle = inPlanThrottle;
    }

    public void setDetailedPreflight(boolean inDetailedPreflight)
    {
        mDetailedPreflight = inDetailedPreflight;
    }

    //************Members for converting from String to enumeration type***********
    private void setRunLevelAsString(String inRunLevel)
    {

        // Any casing of "Actual" is rewritten to the exact name the factory knows, because the
        // database holds it as "ACTUAL". Every other run level name must already match a factory
        // name exactly.
        if (inRunLevel.equalsIgnoreCase("Actual")) {
            inRunLevel = "Actual";  // special case for Actual capitalization
        }

        mRunLevel = RunLevel.FACTORY.get(inRunLevel);
    }

    private String getRunLevelAsString()
    {
        // Only Actual is written in capitals, and setRunLevelAsString maps that stored form back.
        if (mRunLevel.toString().equals("Actual")) {
            // special case here because we want our RDB view to be in ALL CAPS.
            return "ACTUAL";
        }
        return mRunLevel.toString();
    }

    private void setTaskStatusAsString(String inTaskStatus)
    {
        // The stored string must be one TaskStatus.FACTORY accepts, so whatever
        // getTaskStatusAsString writes must read back unchanged.
        mTaskStatus = TaskStatus.FACTORY.get(inTaskStatus);
    }

    private String getTaskStatusAsString()
    {
        return mTaskStatus.toString();
    }


    public void setTaskStatus(TaskStatus inTaskStatus)
    {
        mTaskStatus = inTaskStatus;
    }

    public void setPendingTaskStatus(TaskStatus inTaskStatus)
    {
        // The new status is combined with the previous pending status through chooseStatus rather
        // than simply replacing it. The pending status starts as COMPLETE.
        mPendingTaskStatus = TaskStatus.chooseStatus(inTaskStatus,mPendingTaskStatus);
    }

    /**
     * Sets the status of the task to the pending task status.
     */
    public void setTaskStatusToPending()
    {
        setTaskStatus(getPendingTaskStatus());
    }

    public TaskStatus getPendingTaskStatus()
    {
        return mPendingTaskStatus;
    }

    public TaskStatus getTaskStatus()
    {
        return mTaskStatus;
    }


    public void setPlanID(ExecutionPlanID inPlanID)
    {
        mPlanID = inPlanID;
    }

    public void setTaskStart(java.util.Date inTaskStart)
    {
        mTaskStart = inTaskStart;
    }

    public void setTaskComplete(java.util.Date inTaskComplete)
    {
        mTaskComplete = inTaskComplete;
    }

    /**
     * Sets and saves the status of the specified target, unless the
     * target has already failed.
     *
     */
    public synchronized void setTargetStatusKeepFailure(
        TargetID inTargetID, int inStatus)
        throws PlanExecutionException
    {
        if (inTargetID == null) {
            throw new IllegalArgumentException();
        }

        TargetStatus currStatus = getTargetStatus(inTargetID);
        if (currStatus == null ||
            currStatus.getStatus() == TargetStatus.FAILURE) {
            return;  // not allowed to reset status to something else
        }
        currStatus.setStatus(inStatus);
        try {
            currStatus.save();
        } catch (PersistenceManagerException pme) {
            throw new PlanExecutionException(pme);
        }
    }

    /**
     * Get the TargetStatus of a target and set its status.
     * Optionally save it.
     *
     */
    public synchronized void setTargetStatus(TargetID inTargetID,
                                             int inStatus,
                                             boolean inSave)
        throws PlanExecutionException
    {
        if (inTargetID == null) {
            throw new IllegalArgumentException();
        }

        TargetStatus theStatus = getTargetStatus(inTargetID);
        if (theStatus != null) {
            theStatus.setStatus(inStatus);
        }

        if (inSave && theStatus != null) {
            try {
                theStatus.save();
            } catch (PersistenceManagerException pme) {
                throw new PlanExecutionException(pme);
            }
        }
    }


    public void setTargetStatus(TargetID inTargetID, int inStatus)
        throws PlanExecutionException
    {
        setTargetStatus(inTargetID, inStatus, true);
    }

    public void setTaskWasAborted()
    {
        mTaskWasAborted = true;
    }

    /**
     * Deletes all TargetStatuses for this TaskInfo
     *
     */
    private void deleteAllTargetStatus()
        throws PersistenceManagerException
    {
        TargetStatusTable t = TargetStatusTable.DEFAULT;
        TargetStatusTable.execute(
                        TargetStatusTable.delete(
                        t, TargetStatusTable.where(
                           TargetStatusTable.equals(t.TaskID, getID()))
                             ));
    }

    /**
     * Removes all old TargetStatus objects for this task and, if
     * inCreateNew is true, creates new ones in the database with a
     * pending status.
     */
    public void initTargetStatus(boolean inCreateNew)
        throws PersistenceManagerException, PlanExecutionException
    {
        // clear all TargetStatus elements from the db with this task id
        // and then create a new array
        SubplanInfo[] infos = getSubplanInfos();
        // Subplan infos are read before the delete. Old statuses are removed even when inCreateNew
        // is false, so initTargetStatus(false) leaves the task with no target statuses.
        deleteAllTargetStatus();
        if (infos == null || !inCreateNew) return;

        int nPrompts = infos.length;
        // Keyed by target ID, so a target listed in several subplans gets one TargetStatus. The
        // capacity is the subplan count and is only a sizing hint.
        HashMap hostMap = new HashMap(nPrompts);

        for (int i=0; i < nPrompts; i++) {
            Target[] allTargets = infos[i].getTargets();
            for (int j=0; j < allTargets.length; j++) {
                hostMap.put(allTargets[j].getID(), allTargets[j]);
            }
        }

        // create and save all the TargetStatus objects
        for (Iterator it = hostMap.values().iterator(); it.hasNext();) {
            Target currTarget = (Target) it.next();
            // Every target starts with the same initial status value 3, tied to this task's ID.
            TargetStatus status =
                new TargetStatus(currTarget,
                                 TargetStatus.INPROGRESS,
                                 getID());
            // save it now
            status.save();
        }
    }

    public void initTargetStatus()
        throws PersistenceManagerException, PlanExecutionException
    {
        initTargetStatus(true);
    }

    private void initHostData()
        throws PlanExecutionException
    {
        // use an in memory InstallDBContext.
        mInstallDBContext = new InMemoryInstallDBContext();

        TargetStatus[] allTargetsStatus = getAllTargetsStatus();
        // With no target statuses, the existing host table is left untouched.
        if (allTargetsStatus == null || allTargetsStatus.length == 0) return;

        int nTargets = allTargetsStatus.length;
        // The table is rebuilt, dropping entries getHostData added earlier. It is keyed by each
        // target's current host, so two targets on one host share one entry and the later one
        // wins.
        mHostDataTable = new Hashtable(nTargets);

        for (int i = 0; i < nTargets; i++) {
            Host host = null;
            try {
                host = allTargetsStatus[i].getTarget().getCurrentHost();
            } catch (CommandException ce) {
                throw new PlanExecutionException(ce);
            }
            mHostDataTable.put(host.getID(),
                               new HostData(host));
        }

    }
    /**
     * Returns the all unprepared hosts.
     */
    public HostIDSet getUnpreppedHostIDSet(Host[] inPhysicalHosts)
        throws PlanExecutionException 
    {
        HostIDSet unPreppedHostIDSet = new HostIDSet();
        try {
            for (int i = 0; i < inPhysicalHosts.length; i++) {
                // Each check may reach persistence or RPC. The first failure stops the whole
                // check, and only its message is carried into the new exception.
                if (!inPhysicalHosts[i].isPrepared()) {
                    unPreppedHostIDSet.add(inPhysicalHosts[i].getID());
                }
            }
            return unPreppedHostIDSet;
        } catch (PersistenceManagerException ex) {
            throw new PlanExecutionException(ex.getMessage());
        } catch (RPCException ex) {
            throw new PlanExecutionException(ex.getMessage());
        }
    }


    /**
     * Throws HostsUnpreparedException if any of the given hosts are
     * unprepared at the current time.
     */
    private void verifySystemServices(Host[] inPhysicalHosts)
        throws HostsUnpreparedException, PlanExecutionException
    {
        HostIDSet unpreppedHostsSet = new HostIDSet();

        unpreppedHostsSet = getUnpreppedHostIDSet(inPhysicalHosts);

        // The exception carries every unprepared host found, not just the first.
        if (unpreppedHostsSet.size() > 0) {
            throw new HostsUnpreparedException(unpreppedHostsSet);
        }
    }

    public String toString()
    {
        StringBuffer buf = new StringBuffer(1024);

        buf.append("{ TaskID: ").append(getObjectID()).append(", ");
        buf.append("CompiledPlan: ").append(mPlan);
        buf.append("mRunLevel: ").append(mRunLevel).append(", ");
        buf.append("mTaskStatus: ").append(mTaskStatus).append(", ");
        if (mRoxUser != null) {
            buf.append("RoxUser: ").append(mRoxUser).append(", ");
        }
        buf.append("PlanTimeout: ").append(mPlanTimeoutSecs).append(" ");
        buf.append("ExecNativeTimeout: ").append(mNativeCallTimeoutSecs).append(" ");
        try {
            // These parts query the database. If either query fails, the failed part and anything
            // after it in this block are silently left out of the string.
            buf.append("TargetStatus: [")
                .append(Util.getStringFromArray(getAllTargetsStatus(),",")).append("] ");
            buf.append("SubplanInfos [")
                .append(Util.getStringFromArray(getSubplanInfos(),",")).append("] }");
        } catch (PlanExecutionException pee) {
        }

        if (mDefaultUserToRunAs!=null) {
            buf.append("DefaultUserToRunAs: ").append(mDefaultUserToRunAs);
        }
        buf.append("TaskStart: ").append(mTaskStart).append(",");
        buf.append("TaskComplete: ").append(mTaskComplete).append(",");
        buf.append(" }");
        return buf.toString();
    }


    /**
     * Determines the user that will be used to execute a step on a
     * target.  A step may specify a user in its description; if it
     * does not, the task's default user to run as is used.  If no
     * user is specified anywhere, null is returned.
     *
     * @param inStep  The step for which user to run as should
     * be determined.
     *
     * @return a String containing the user that will run the step's
     * native call, or null to use the current user.
     */
    public String getUserToRunAs(ExecNativeStep inStep)
    {

        if (Logger.isDebugEnabled(this)) {
            Logger.debug("Determining user to run as for step " + inStep, this);
        }

        String user = getDefaultUserToRunAs();

        // A null step counts as naming the empty user. That overrides the default and ends as
        // null, the current user. A step whose own user is null keeps the task default. A step
        // naming "" also overrides the default and ends as null.
        String stepUser = (inStep==null) ? "" : inStep.getUserToRunAs();

        if (stepUser!=null) {
            if (Logger.isDebugEnabled(this)) {
                Logger.debug("Step specifies user " + stepUser, this);
            }
            user = stepUser;
        }

        // Null and the empty string both mean the native call runs as the current user.
        if (null ==user || "".equals(user)) {
            return null;  // signify we should use current user
        }
        if (Logger.isDebugEnabled(this)) {
            Logger.debug("Step will be run as user " + user, this);
        }
        return user;
    }


    public String getDefaultUserToRunAs()
    {
        return mDefaultUserToRunAs;
    }


    public void setDefaultUserToRunAs(String inUser)
    {
        mDefaultUserToRunAs = inUser;
    }



    /**
     * This wraps safeSaveMS so retryOnDeadlock can run the whole save again as one unit.
     */
    private static class ReEntrantSave implements ReEntrantTransaction
    {
        private TaskInfo mInfo;
        ReEntrantSave(TaskInfo info)
        {
            mInfo = info;
        }

        public Object execute()
            throws PersistenceManagerException
        {
            mInfo.safeSaveMS(null);
            return null;
        }
    }


    /**
     * Saves the object in the persistent layer, retrying on deadlock.
     *
     * @exception PersistenceManagerException Thrown if there is an
     * exception while persisting the object.
     */
    public synchronized void save()
        throws PersistenceManagerException
    {
        // The method is synchronized, so two saves of the same task cannot interleave.
        retryOnDeadlock(new ReEntrantSave(this));
    }


    /**
     * Returns a select of all tasks that have not completed, restricted
     * to the given plan column if it is not null.
     */

    public static Select getSelectForRunningPlans(IDColumn inPlanColumn)
    {

        RunningTaskFinder finder = new RunningTaskFinder(inPlanColumn);
        return finder.getResults();
    }



    private static class RunningTaskFinder extends QueryBuilder
    {
        Select mResults = null;

        protected RunningTaskFinder(IDColumn inPlanColumn)
        {
            // The select is built once, in the constructor, and getResults always returns that
            // same object.
            mResults = getRunningTasks(inPlanColumn);

        }
        protected Select getRunningTasks(IDColumn inPlanColumn)
        {
            TaskInfoTable tasks = TaskInfoTable.DEFAULT;

            WhereClause where = null;

            // A task counts as running only while TaskComplete is null. With a null plan column,
            // every unfinished task is selected.
            if (null == inPlanColumn) {
                where = where(isNull(tasks.TaskComplete));
            } else {
                where = where(and(isNull(tasks.TaskComplete),
                                  equals(tasks.PlanID, inPlanColumn)));
            }

            return select(tasks.allColumns(),
                          tList(tasks),
                          where);
        }

        protected Select getResults()
        {
            return mResults;
        }

    }

    public void setPreflightFailed(boolean inPreflightFailed)
    {
        mPreflightFailed = inPreflightFailed;
    }

    public boolean getPreflightFailed()
    {
        return mPreflightFailed;
    }

    public void setAbortRequested(boolean inAbortRequested)
    {
        mAbortRequested = inAbortRequested;
    }

    public boolean getAbortRequested()
    {
        return mAbortRequested;
    }


    public void setErrorCount(int inErrorCount)
    {
        mErrorCount = inErrorCount;
    }

    public int getErrorCount()
    {
        return mErrorCount;
    }

    public void setWarningCount(int inWarningCount)
    {
        mWarningCount = inWarningCount;
    }

    public int getWarningCount()
    {
        return mWarningCount;
    }

    /**
     * Returns the next host step number for the target at the given
     * run level, starting at 1.
     */
    public int assignHostStepMap(TargetID inTargetID, RunLevel inRunLevel)
    {
      // Any run level other than PREFLIGHT shares the actual counter. Numbering is per target and
      // per run level, so preflight calls never advance actual numbers.
      Hashtable counterTable = (inRunLevel.equals(RunLevel.PREFLIGHT)) ? mHostStepCounterTablePreflight : mHostStepCounterTableActual;

      if (null==counterTable) {
        counterTable = new Hashtable();
      }

      // For a target seen for the first time, the call returns 1 and stores 2. The next call
      // returns 2 and stores 3, and so on.
      Integer result = (Integer)counterTable.get(inTargetID);

      if (result==null) {
        result=new Integer(1);
      }

      counterTable.put(inTargetID, new Integer(result.intValue()+1));

      return result.intValue();
    }

    public boolean getShouldVerifySystemServicesInstalled()
    {
        return mShouldVerifySystemServices;
    }

    public HostResolver getHostResolver()
    {
        return mHostResolver;
    }

    VariableSettingsHolder getPlanParamValues()
    {
      return mPlanParamValues;
    }

    /** The status of this task.  Actually stored as a String in
     * the database, defaults to NOT_STARTED. */
    private TaskStatus mTaskStatus = TaskStatus.NOT_STARTED;

    private TaskStatus mPendingTaskStatus = TaskStatus.COMPLETE;
    private boolean mPreflightFailed;
    private boolean mAbortRequested;

    private int mErrorCount;
    private int mWarningCount;

    /**
     * Number of hosts that should be attacked at once.
     */
    private int mPlanThrottle;

    /**
     * Whether preflight should be detailed.
     */
    private boolean mDetailedPreflight;

    //******************TRANSIENT MEMBER VARIABLES**********************************
    private transient HostResolver mHostResolver;
    // whether the execution was manually aborted.
    private transient boolean mTaskWasAborted;

    // mapping of full host IDs to host data objects
    private transient Hashtable mHostDataTable;

    private transient InstallDBContext mInstallDBContext;

    /**
     * Separate counters keep preflight and actual step numbering independent.
     */
    private transient Hashtable mHostStepCounterTableActual = new Hashtable();
    private transient Hashtable mHostStepCounterTablePreflight = new Hashtable();


    // contains agent data which is defined on a per-execution basis
    private transient VirtualAgentManager mVAMgr = new VirtualAgentManager();

    // Hash of StepIDs and StepInfos for this task.
    private Hashtable mActualSteps;
    private Hashtable mPreflightSteps;

    // Hash of StepIDs and the StepStatus each step will have when it completes.
    private transient Hashtable mPendingStepStatus = new Hashtable();

    // Mapping of stepIDs to sets of TargetIDs that represent the targets
    // that failed at that step in the plan.
    private transient Hashtable mStepFailuresByStepIDPreflight = new Hashtable();
    private transient Hashtable mStepFailuresByStepIDActual = new Hashtable();

    // mapping of SubplanInfo IDs to ComponentsInstallDataLists for them.
    private transient Hashtable mInstallData = new Hashtable();

    // whether system services were verified for all hosts.
    private transient boolean mShouldVerifySystemServices;

    /** How many msec since epoch when this object was created. */
    private transient long mStartMillis = System.currentTimeMillis();


    private transient PlanSubsystem mPlanSubsystem;

    /**
     * Only the non-plan constructor sets this to true.
     */
    private transient boolean mfNonPlan = false;

    private transient boolean mfNoPhysicalHostLocking;

    private transient Application mApplication;

    private transient TaskDescriptor mDescriptor;

    private transient VariableSettingsHolder mPlanParamValues;

    private transient ArrayList mCleanupTasks = new ArrayList();


    //******************************************************************
    //**********Step-accessing methods *****************************
    //******************************************************************
    /**
     * Adds the <code>StepInfo</code> to this <CODE>TaskInfo</CODE> instance,
     * setting this task as its parent if it has none.
     *
     * The step will be added to the list of preflight or actual steps depending on the runLevel of the step.
     */
    public synchronized void addStep(StepInfo inStep)
    {
        // An existing parent task is kept, not overwritten.
        if (inStep.getTaskInfo()==null) {
            inStep.setTaskInfo(this);
        }

        // Any run level other than PREFLIGHT goes to the actual map. A step with an existing step
        // ID replaces the earlier one.
        if (inStep.getRunLevel().equals(RunLevel.PREFLIGHT)) {
            if (null==mPreflightSteps) {
                mPreflightSteps=new Hashtable();
            }

            mPreflightSteps.put(inStep.getStepID(), inStep);
        } else {
            if (null==mActualSteps) {
                mActualSteps = new Hashtable();
            }

            mActualSteps.put(inStep.getStepID(), inStep);

        }
    }

    /**
     * Gets all of the preflight steps associated with this <code>TaskInfo</code>
     * from the database or an internal list of steps if available.
     *
     * @return A <code>StepInfo[]</code> representing the preflight steps of this <code>TaskInfo</code>
     */
    public StepInfo[] getPreflightSteps()
        throws PersistenceManagerException, RPCException
    {
        return getSteps(RunLevel.PREFLIGHT);
    }

    /**
     * Fetches all of the steps from the database.  If inRefresh,
     * then clear the cached steps and re-read them from db.  Otherwise
     * use cached steps if available.
     *
     */
    public StepInfo[] getPreflightSteps(boolean inRefresh)
        throws PersistenceManagerException, RPCException
    {
        return getSteps(RunLevel.PREFLIGHT, inRefresh);
    }

    /**
     * Gets all of the actual steps associated with this <code>TaskInfo</code>
     * from the database or an internal list of steps if available.
     *
     * @return A <code>StepInfo[]</code> representing the actual steps of this <code>TaskInfo</code>
     */
    public StepInfo[] getActualSteps()
        throws PersistenceManagerException, RPCException
    {
        return getActualSteps(false);
    }

    /**
     * Fetches all of the steps from the database.  If inRefresh,
     * then clear the cached steps and re-read them from db.  Otherwise
     * use cached steps if available.
     *
     */
    public StepInfo[] getActualSteps(boolean inRefresh)
        throws PersistenceManagerException, RPCException
    {
        return getSteps(RunLevel.ACTUAL, inRefresh);
    }

    /**
     * Gets all of the steps associated with this <code>TaskInfo</code>
     * and runLevel from the database or an internal list of steps if available
     *
     * @return A <code>StepInfo[]</code> representing the steps of this <code>TaskInfo</code>
     */
    public StepInfo[] getSteps(RunLevel inRunLevel)
        throws PersistenceManagerException, RPCException
    {
        return getSteps(inRunLevel, false);
    }

    public synchronized StepInfo[] getSteps(RunLevel inRunLevel, boolean inRefresh)
        throws PersistenceManagerException, RPCException
    {
        // Either cache being null forces a full reload, not only inRefresh. If addStep filled just
        // one run level, the other map is still null, so the next call clears both maps and
        // replaces them with exactly what the database returns for this task.
        if (inRefresh || mActualSteps==null || mPreflightSteps==null) {

            MultiStepStatusQuery mssq
                = MultiStepStatusQuery.childrenOfThisTask(getTaskID());
            StepStatusBean results[] = mssq.select();

            if (null==mPreflightSteps) {
                mPreflightSteps = new Hashtable();
            } else {
                mPreflightSteps.clear();
            }

            if (null==mActualSteps) {
                mActualSteps = new Hashtable();
            } else {
                mActualSteps.clear();
            }

            if (null!=results) {
                for (int index = 0; index < results.length; index++) {
                    StepInfo info = results[index].getStepInfo();

                    // connect the StepInfo to this TaskInfo.
                    info.setTaskInfo(this);

                    if (info.getRunLevel().equals(RunLevel.PREFLIGHT)) {
                        mPreflightSteps.put(info.getStepID(), info);
                    } else {
                        mActualSteps.put(info.getStepID(), info);
                    }
                }
            }
        }

        List output = new Vector();
        // The values are copied into a fresh list, so sorting and the returned array never change
        // the cached maps.
        output.addAll((inRunLevel.equals(RunLevel.PREFLIGHT)) ? mPreflightSteps.values() : mActualSteps.values());


        // Steps are kept in Hashtables with no order, so this sort is what gives callers a fixed
        // order. findStep returns the first match in this order.
        Collections.sort(output, StepInfo.RUNLEVELSTEPMAPHOSTSTEPMAP_COMPARATOR);

        return (StepInfo[])output.toArray(new StepInfo[0]);

    }

    /**
     * Searches through all StepInfos both preflight and actual steps and find which steps have this StepMap
     *
     * @return An array of StepInfos that have step maps like the requested StepMap.
     */
    public StepInfo[] findSteps(int inStepMap)
        throws PlanExecutionException
    {
        StepInfo[] preflightSteps = findSteps(inStepMap, RunLevel.PREFLIGHT);
        StepInfo[] actualSteps = findSteps(inStepMap, RunLevel.ACTUAL);

        Vector results = new Vector();
        // Preflight matches come before actual matches in the result.
        results.addAll(Arrays.asList(preflightSteps));
        results.addAll(Arrays.asList(actualSteps));
        return (StepInfo[])results.toArray(new StepInfo[0]);
    }

    /**
     * Searches through all runLevel specific steps to find all steps with the step map inStepMap
     *
     * @return An array of StepInfos that have step maps like the requested StepMap.
     */
    public StepInfo[] findSteps(int inStepMap, RunLevel inRunLevel)
        throws PlanExecutionException
    {
        return findSteps(inStepMap, inRunLevel, false);
    }

    /**
     * Searches through all runLevel specific steps to find all steps with the step map inStepMap
     *
     * @return An array of StepInfos that have step maps like the requested StepMap.
     */
    public StepInfo[] findSteps(int inStepMap, RunLevel inRunLevel, boolean inRefresh)
        throws PlanExecutionException
    {
        try {
            StepInfo[] steps = null;
            LinkedList stepsToReturn = new LinkedList();
            // inRefresh is passed through, so a refresh here reloads both run levels from the
            // database.
            steps = (inRunLevel.equals(RunLevel.PREFLIGHT)) ? getPreflightSteps(inRefresh) : getActualSteps(inRefresh);

            for (int index = 0; index < steps.length; index++) {
                StepInfo currentStep = steps[index];

                if (currentStep.getStepMap()==inStepMap) {
                    stepsToReturn.add(currentStep);
                }
            }
            return (StepInfo[])stepsToReturn.toArray(new StepInfo[0]);
        }
        catch (PersistenceManagerException ex) {
            throw new PlanExecutionException(ex);
        }
        catch (RPCException ex) {
            throw new PlanExecutionException(ex);
        }
    }

    /**
     * Attempts to find the StepInfo with the matching parameters inside the
     * steps for this <code>TaskInfo</code>.
     *
     * @return A <code>StepInfo</code> with the matching parameters from the
     * more specific StepInfos or <code>null</code> if the step is not found.
     */
    public StepInfo findStep(int inStepMap, TargetID inTarget, RunLevel inRunLevel)
        throws PlanExecutionException
    {
        if (Logger.isDebugEnabled(this)) {
            Logger.debug("Looking up step " + inStepMap + " for target "
                         + inTarget + " with runLevel " + inRunLevel , this);
        }
        return findStep(inStepMap, inTarget, inRunLevel, false);
    }

    /**
     * Attempts to find the StepInfo with the matching parameters inside the
     * steps for this <code>TaskInfo</code>.
     *
     * @return A <code>StepInfo</code> with the matching parameters from the
     * more specific StepInfos or <code>null</code> if the step is not found.
     */
    public StepInfo findStep(int inStepMap, TargetID inTarget, RunLevel inRunLevel, boolean inRefresh)
        throws PlanExecutionException
    {
        try {
            StepInfo[] steps = null;
            steps = (inRunLevel.equals(RunLevel.PREFLIGHT)) ? getPreflightSteps(inRefresh) : getActualSteps(inRefresh);

            for (int index = 0; index < steps.length; index++) {
                StepInfo currentStep = steps[index];

                // Only steps matching both target and step map count. A null inTarget never
                // matches, so the result is null.
                if (currentStep.getTargetID().equals(inTarget) && currentStep.getStepMap()==inStepMap) {
                    return currentStep;
                }
            }
            return null;
        }
        catch (PersistenceManagerException ex) {
            throw new PlanExecutionException(ex);
        }
        catch (RPCException ex) {
            throw new PlanExecutionException(ex);
        }
    }

    /** Stores the StepStatus that this step will be when it completes. */
    public void setPendingStepStatus(StepInfo inStepInfo, StepStatus inStatus)
    {
        // Entries are keyed by step ID alone, without the run level.
        mPendingStepStatus.put(inStepInfo.getStepID(), inStatus);
    }

    /** Gets the StepStatus that this step will be when it completes. */
    public StepStatus getPendingStepStatus(StepInfo inStepInfo)
    {
        return (StepStatus)mPendingStepStatus.get(inStepInfo.getStepID());
    }

    /**
     * Mark the specified <code>Target</code> as having failed during
     * the specified <code>Step</code>.
     *
     * @param inStepID The id of the step that failed.
     * @param inTargetID The id of the target that failed.
     * @param inRunLevel the run level of the failure.
     */
    public void setStepFailed(int inStepID, TargetID inTargetID, RunLevel inRunLevel)
    {
        if (Logger.isDebugEnabled("executor.eventhandlers")) {
            Logger.debug("Setting target " + inTargetID + " to failed on step " + inStepID
                         + " at runlevel " + inRunLevel ,
                         "executor.eventhandlers");
        }

        HashSet targets = null;
        // Any run level other than PREFLIGHT is recorded under actual failures.
        if (inRunLevel.equals(RunLevel.PREFLIGHT)) {
            // Keys are boxed step IDs. The set keeps each target once, so a target failing the
            // same step twice counts once.
            targets = (HashSet)mStepFailuresByStepIDPreflight.get(new Integer(inStepID));
        } else {
            targets = (HashSet)mStepFailuresByStepIDActual.get(new Integer(inStepID));
        }

        if (null==targets) {
            targets = new HashSet();
            if (inRunLevel.equals(RunLevel.PREFLIGHT)) {
                mStepFailuresByStepIDPreflight.put(new Integer(inStepID), targets);
            } else {
                mStepFailuresByStepIDActual.put(new Integer(inStepID), targets);
            }
        }

        targets.add(inTargetID);
    }

    /**
     * Returns the count of targets that failed during this step.
     *
     */
    public int getFailedTargetCountForStep(int inStepID, RunLevel inRunLevel)
    {
        HashSet targets = null;
        if (inRunLevel.equals(RunLevel.PREFLIGHT)) {
            targets = (HashSet)mStepFailuresByStepIDPreflight.get(new Integer(inStepID));
        } else {
            targets = (HashSet)mStepFailuresByStepIDActual.get(new Integer(inStepID));
        }

        if (null==targets) {
            // A step with no recorded failure counts as 0.
            return 0;
        }
        return targets.size();
    }

    /** sets the install data for this task for this subplan. */
    void putInstallData(SubplanInfo inSubplanInfo, ComponentsInstallDataList inInstallData)
    {
        mInstallData.put(inSubplanInfo.getID(), inInstallData);
    }


    /** gets the install data for this task for this subplan. */
    public ComponentsInstallDataList getInstallData(SubplanInfo inSubplanInfo)
    {
        return (ComponentsInstallDataList)mInstallData.get(inSubplanInfo.getID());
    }
    //********************Manage caching of TaskInfos********************************


    //****************static *by ID mapping ****************************************
    static void addTaskToCache(TaskInfo inTaskInfo)
    {
        if (null==inTaskInfo || null==inTaskInfo.getTaskID()) {
            return;
        }

        // An earlier task with the same ID is replaced.
        sTasksByID.put(inTaskInfo.getTaskID(), inTaskInfo);
    }

    public static TaskInfo getTaskFromCache(TaskID inTaskID)
    {
        if (null == inTaskID) {
            return null;
        }

        return (TaskInfo)sTasksByID.get(inTaskID);

    }

    static void removeTaskFromCache(TaskInfo inTaskInfo)
    {
        if (null==inTaskInfo || null==inTaskInfo.getTaskID()) {
            return;
        }

        sTasksByID.remove(inTaskInfo.getTaskID());
    }



    /**
     * This is static and shared by every task in the process. Entries stay until
     * removeTaskFromCache is called.
     */
    private static transient Hashtable sTasksByID = new Hashtable();




    public void addCleanupTask(PETransaction inTransaction)
    {
        mCleanupTasks.add(inTransaction);
    }

    PETransaction[] getCleanupTasks()
    {
        // Returns a snapshot, so later addCleanupTask calls do not change an array already handed
        // out.
        return (PETransaction[]) mCleanupTasks.toArray(new PETransaction[0]);
    }

}
