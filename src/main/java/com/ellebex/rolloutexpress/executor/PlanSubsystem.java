/*
 * Runs deployment plans and ad-hoc step lists against hosts, and answers status, output and
 * configuration queries about those runs. Each run path builds an anonymous LockContext and hands
 * it to the persistence manager's system lock through readLock, so the actual work happens inside
 * that lock. Full plans are stored as TaskInfo records and started as background subsystem tasks
 * keyed by the task ID string, which is the same key that halt, suspend and removal use. Non-plan
 * and snapshot steps get a session-scoped ExecutionState and a runner thread that the caller
 * joins. enforceConsistency rewrites tasks, steps and target statuses left unfinished in the
 * database into failed, completed ones.
 */
package com.ellebex.rolloutexpress.executor;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.CannotEnforceException;
import com.ellebex.rolloutexpress.ConfigurationException;
import com.ellebex.rolloutexpress.ConsistencyEnforcer;
import com.ellebex.rolloutexpress.DefaultConfiguration;
import com.ellebex.rolloutexpress.InconsistencyFixException;
import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.Subsystem;
import com.ellebex.rolloutexpress.SubsystemID;
import com.ellebex.rolloutexpress.UnsupportedSubsystemException;
import com.ellebex.rolloutexpress.command.exceptions.CommandExecutionErrorException;
import com.ellebex.rolloutexpress.command.rpcinterfaces.NativePlatformIntegrationInterface;
import com.ellebex.rolloutexpress.config.ConfigGenManager;
import com.ellebex.rolloutexpress.config.ConfigGenerator;
import com.ellebex.rolloutexpress.event.EmptyQueryException;
import com.ellebex.rolloutexpress.event.NotificationManager;
import com.ellebex.rolloutexpress.event.NotificationManagerException;
import com.ellebex.rolloutexpress.event.ROXEvent;
import com.ellebex.rolloutexpress.event.ROXPreflightCompleteEvent;
import com.ellebex.rolloutexpress.event.ROXStepEvent;
import com.ellebex.rolloutexpress.event.ROXStepStartEvent;
import com.ellebex.rolloutexpress.event.ROXTaskEvent;
import com.ellebex.rolloutexpress.event.TargetStatus;
import com.ellebex.rolloutexpress.event.TargetStatusTable;
import com.ellebex.rolloutexpress.event.query.MultiEventQuery;
import com.ellebex.rolloutexpress.event.query.MultiTargetStatusQuery;
import com.ellebex.rolloutexpress.executor.eventhandlers.EventHandlerTaskListener;
import com.ellebex.rolloutexpress.executor.query.AutogenPlanRunHistoryBean;
import com.ellebex.rolloutexpress.executor.query.MultiAutoGenPlanQuery;
import com.ellebex.rolloutexpress.executor.query.MultiTaskInfoQuery;
import com.ellebex.rolloutexpress.executor.query.SingleExecNativeOutputQuery;
import com.ellebex.rolloutexpress.executor.snapshot.CleanupStepGatherer;
import com.ellebex.rolloutexpress.executor.snapshot.PrepareStepGatherer;
import com.ellebex.rolloutexpress.executor.snapshot.SnapshotPurgeData;
import com.ellebex.rolloutexpress.executor.snapshot.SnapshotStepsContext;
import com.ellebex.rolloutexpress.executor.snapshot.StepGatherer;
import com.ellebex.rolloutexpress.executor.target.HostResolver;
import com.ellebex.rolloutexpress.executor.target.NoRAOnHostException;
import com.ellebex.rolloutexpress.executor.target.Target;
import com.ellebex.rolloutexpress.executor.task.ExecNativeOutput;
import com.ellebex.rolloutexpress.executor.task.PauseTaskExecutor;
import com.ellebex.rolloutexpress.executor.task.SnapshotUtil;
import com.ellebex.rolloutexpress.executor.virtual.RealAgent;
import com.ellebex.rolloutexpress.executor.virtual.VACreationData;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.rolloutexpress.net.rpc.CommandException;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCManager;
import com.ellebex.rolloutexpress.persist.PersistenceManager;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.NoResultsFoundException;
import com.ellebex.rolloutexpress.persist.query.ObjectFilter;
import com.ellebex.rolloutexpress.persist.query.QueryContext;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentSelector;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentSelectorManager;
import com.ellebex.rolloutexpress.systemmodel.componentdb.NamedBlockType;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostIDSet;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SummaryHost;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponent;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponentID;
import com.ellebex.rolloutexpress.systemmodel.installdb.MultiSnapshotQuery;
import com.ellebex.rolloutexpress.systemmodel.installdb.Snapshot;
import com.ellebex.rolloutexpress.systemmodel.installdb.SnapshotID;
import com.ellebex.rolloutexpress.systemmodel.plandb.Caller;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlan;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanID;
import com.ellebex.rolloutexpress.systemmodel.plandb.PauseStep;
import com.ellebex.rolloutexpress.systemmodel.plugindb.SystemPluginConstants;
import com.ellebex.rolloutexpress.systemmodel.userdb.FolderPermission;
import com.ellebex.rolloutexpress.systemmodel.userdb.SessionManager;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserDBSubsystem;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserID;
import com.ellebex.util.Util;
import com.ellebex.util.collections.CollectionUtil;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.rwlock.LockContext;
import com.ellebex.util.threads.ActiveDetector;
import com.ellebex.util.threads.Context;
import com.ellebex.util.threads.ContextThread;
import com.ellebex.util.threads.FIFOQueue;
import com.ellebex.util.threads.ResourceID;

import java.security.AccessControlException;
import java.security.AccessController;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Stack;
import java.util.Vector;

/**
 * Besides running plans, the instance is registered with the RPC manager as the PlanInterface
 * service and acts as the consistency enforcer for plan and target records.
 */
public class PlanSubsystem extends Subsystem implements PlanInterface, PlanExecutorMessages,
                                                         StringConstants, ConsistencyEnforcer {
    /**
     * Built from the fully qualified class name and passed to the superclass constructor as this
     * subsystem's identity.
     */
    public static final SubsystemID CLASS_SUBSYSTEM_ID = new SubsystemID(PlanSubsystem.class.getName());

    /**
     * Returned by getConfigurationPropertyPrefix; the configuration getters below look up their
     * names under this prefix.
     */
    private static final String CONFIG_PREFIX = "pe";

    /**
     * These four collaborators are fetched once in the constructor; if any lookup fails,
     * construction aborts and no context or lock detector is created.
     */
    private NotificationManager mNotMgr;
    private UserDBSubsystem mUserDB;
    private PersistenceManager mPM;
    /**
     * Shared Context in which the per-host FIFO queues are registered; every CompiledPlanExecutor
     * built by runPlan receives this same context.
     */
    private Context mGlobalContext;
    private ConfigGenManager mCfgMgr;
    /**
     * Plain flag kept by the getter and setter below; it starts false.
     */
    private boolean mPauseDuringPreflight = false;

    /**
     * The application passed to the constructor; RealAgent, ExecutionState and PauseTaskExecutor
     * are built with it.
     */
    private Application mApp;
    /**
     * One detector shared by every per-host FIFOQueue created in getHostLockMapping.
     */
    private ActiveDetector mLockDetector;
    /**
     * Read and written only inside the synchronized getHostLockMapping; nothing in this class
     * removes entries, so a host keeps its queue for the life of the subsystem.
     */
    private Hashtable mHostToQueueLockMap;
    /**
    * Construct a PlanSubsystem
    */
    private PlanSubsystem() {}

    /**
     * Calls super first, then resolves the user, config-generation, notification and persistence
     * subsystems from the application before creating the global context and lock detector.
     */
    public PlanSubsystem(Application inApp) throws ConfigurationException {
        super(inApp, CLASS_SUBSYSTEM_ID);

        try {
            mApp = inApp;
            mUserDB = inApp.getUserDBSubsystem();
            mCfgMgr = inApp.getConfigGenSubsystem();
            mNotMgr = inApp.getNotificationManager();
            mPM = inApp.getPMSubsystem();

        } catch (UnsupportedSubsystemException ex) {
            // A missing subsystem is logged with the cause and rethrown as a
            // ConfigurationException in pass-through wrapping mode.
            ROXMessage msg = new ROXMessage("pe.NO_SUBSYSTEM");
            if(Logger.isErrorEnabled(this)) {
                Logger.error(msg.toString(),ex , this);
            }
            throw new ConfigurationException(msg, ex, EllebexException.WRAPPING_MODE_PASS_THROUGH);
        }

        // Created only after all lookups succeed.
        mGlobalContext = new Context("PlanSubsystem_Context");
        mLockDetector = new ActiveDetector();

        // Maps each host ID to the resource ID of the queue context registered
        // for that host in the global context.
        mHostToQueueLockMap = new Hashtable(100);
    }

    /**
    * Runs the plan described by a task descriptor
    *
    * @param   inTaskDescriptor  the descriptor of the plan to run
    * @exception PlanExecutionException if the task could not be stored or started.
    */

    public TaskID runPlan(final TaskDescriptor inTaskDescriptor)
    throws PlanExecutionException {
        // Verification of system services follows getShouldVerifySystemServices, which is true
        // unless overridden, and each run gets a fresh HostResolver; prepHosts instead calls the
        // private overload with verification off and its own resolver.
        return runPlan(inTaskDescriptor, this.getShouldVerifySystemServices(), new HostResolver());

    }

    /**
     * Does the storing and starting inside a LockContext run under the system read lock, and
     * returns the new task's ID once the executor thread has been started, without waiting for it
     * to finish.
     */
    private TaskID runPlan(final TaskDescriptor inTaskDescriptor,
                          final boolean fVerifySystemServices,
                          final HostResolver inResolver)
    throws PlanExecutionException {

        // Everything in execute runs while the read lock is held, so storing the record and
        // launching the executor happen together under one acquisition.
        LockContext lockContext = new LockContext() {
            public Object execute() throws PlanExecutionException {
                // First obtain a TaskInfo object for the task
                // and save it in the database.
                TaskInfo theTaskInfo = new TaskInfo(inTaskDescriptor, mApplication, inResolver);
                // storeTaskInfo saves and returns the same object; saving comes before initialize,
                // so a failure in initialize or in building the executor still leaves the saved
                // task record in the database.
                theTaskInfo = storeTaskInfo(theTaskInfo);

                // Initialize the task and create an executor for it.
                theTaskInfo.initialize(fVerifySystemServices);
                CompiledPlanExecutor executor = null;
                try {
                    // The executor is given the shared global context, so it works in the same
                    // context where the per-host queues are registered.
                    executor = new CompiledPlanExecutor(theTaskInfo,
                                                        getGlobalContext(),
                                                        mApplication);
                } catch (UnsupportedSubsystemException ex) {
                    // A subsystem missing at executor construction is reported under its own
                    // message key rather than wrapped generically.
                    throw new PlanExecutionException("pe.FAIL_EXEC_NO_SUBSYSTEM", ex);
                }

                // Start it as another thread.
                try {
                    // The task is registered under its task ID string; getRunningTask,
                    // stopSubsystemTask and subsystemTaskComplete elsewhere in this class use that
                    // same string.
                    startSubsystemTask(executor);
                } catch (EllebexException e) {
                    throw new PlanExecutionException(e);
                }

                return theTaskInfo.getTaskID();
            }
        };

        try {
            // The lock message names the top-level plan; execute's return value comes back as
            // Object and is cast to the TaskID produced inside the lock.
            return (TaskID) mPM.getSystemLockObject().readLock(
                    ROXMessageManager.messageAsString("pe.RUN_PLAN_LOCK_MESSAGE",
                    new Object[] {inTaskDescriptor.getCompiledPlan().getTopLevelPlan().getName()}),
                    lockContext);
        } catch (PlanExecutionException e) {
            // PlanExecutionException is rethrown unchanged so its message key survives; every
            // other exception from the lock call is wrapped.
            throw e;
        } catch (Exception e) {
            throw new PlanExecutionException(e);
        }
    }

    /**
    * Compiles the given plan and builds a task descriptor for it with the
    * configured defaults.
    */
    public TaskDescriptor generateTaskDescriptorForPlan(ExecutionPlanID inPlanID)
    throws PlanExecutionException {
        // Load the plan
        ExecutionPlan plan = null;
        // Loads the plan, compiles it, collects its subplan prompts with a traverser, then reads
        // the default user, timeouts and throttle from configuration to build an ACTUAL-level
        // descriptor.
        CompiledPlan theCPlan = null;
        SubplanPrompt[] thePrompts;
        String userToRunAs;
        try {
            // If select itself throws, plan stays null and the error message falls back to the
            // plan ID string.
            plan = inPlanID.getByIDQuery().select();

            PlanCompiler theCompiler = new PlanCompiler();
            theCPlan = theCompiler.compilePlan(plan);

            PromptCollectorCompiledPlanTraverser theTraverser =
                                new PromptCollectorCompiledPlanTraverser(theCPlan);
            // The traverser walks the compiled plan and accumulates every subplan prompt it finds;
            // getPrompts returns them afterwards.
            theCPlan.traversePlan(theTraverser);

            thePrompts = theTraverser.getPrompts();
            // Try to get a standard user to run as
            userToRunAs = null;
        } catch (CommandException ex) {
            // plan is null when loading failed before compilation, so the ID is used as the name
            // in that case.
            String planName = (plan != null ? plan.getFullName() : inPlanID.toString());

            ROXMessage msg = new ROXMessage("pe.UNABLE_LOAD_PLAN", new String[] {planName});
            if(Logger.isErrorEnabled(this)) {
                Logger.error(msg.toString(), ex, this);
            }
            throw new PlanExecutionException("pe.UNABLE_LOAD_PLAN", ex, planName);
        }
        // A missing or unreadable default user is only a warning; the descriptor is then built
        // with a null user.
        try {
            userToRunAs = getConfigUserToRunAs();
        } catch (ConfigurationException ce) {
            if(Logger.isWarnEnabled(this)) {
                Logger.warn("pe.DEFAULT_USER_MISSING", ce, this);
            }
        }

        int planTimeout;
        int nativeTimeout;
        int planThrottle;
        // Any ConfigurationException from the two timeouts aborts the call; the throttle getter
        // already throws PlanExecutionException itself, so its failure passes straight through.
        try {
            planTimeout = getConfigDefaultPlanTimeout();
            nativeTimeout = getConfigNonPlanExecNativeTimeout();
            planThrottle = getConfigDefaultPlanThrottle();
        } catch (ConfigurationException ex) {
            throw new PlanExecutionException(ex);
        }

        // With the shipped defaults this yields a plan timeout of 1800 seconds, a non-plan native
        // timeout of 600 seconds, a throttle of 10 hosts and detailed preflight off.
        return new TaskDescriptor(theCPlan, RunLevel.ACTUAL,
                                  thePrompts, null, userToRunAs,
                                  planTimeout,
                                  nativeTimeout, planThrottle,
                                  getDefaultDetailedPreflight());
   }

    /**
    * Refreshes a task descriptor to behave as if the self settings and variable completions had just performed
    * on all of the prompts inside.
    * <BR><B>Note:</B> the inTaskDescriptor parameter is passed by reference.
    * @param inTaskDescriptor an existing task descriptor
    * @return the refreshed task descriptor
    */
    public TaskDescriptor refreshTaskDescriptor(TaskDescriptor inTaskDescriptor)
    throws PlanExecutionException {
        // Gathers the component selectors of every prompt, in prompt order, into one array and
        // refreshes them with a single call; the descriptor itself is returned, changed only
        // through its selectors.
        SubplanPrompt[] allPrompts = inTaskDescriptor.getSubplanPrompts();
        int nPrompts = allPrompts.length;
        // The capacity is only an initial size; the Vector grows if prompts hold more than three
        // selectors each.
        Vector selectorVector = new Vector(3*nPrompts);
        ComponentSelectorManager compSelMgr = new ComponentSelectorManager();

        for (int i = 0; i < nPrompts; i++) {
            SubplanPrompt curPrompt = allPrompts[i];
            int nSelectors = curPrompt.getNumComponentSelectors();

            // Example: two prompts with 1 and 3 selectors give a four-element array, the first
            // prompt's selector at index 0; no prompts give an empty array.
            for (int j = 0; j < nSelectors; j++) {
                ComponentSelector curSelector = curPrompt.getComponentSelector(j);
                selectorVector.add(curSelector);
            }
        }

        // mapClass turns the untyped Vector into a ComponentSelector array for the manager call.
        ComponentSelector[] allSelectors = (ComponentSelector[]) CollectionUtil
                                                        .mapClass(selectorVector, ComponentSelector.class);
        try
        {
            // Both persistence and RPC failures are wrapped into PlanExecutionException, so
            // callers see one exception type.
            compSelMgr.refreshVariableSettingsSelectors(allSelectors);
            return inTaskDescriptor;
        }
        catch (PersistenceManagerException ex)
        {
            throw new PlanExecutionException(ex);
        }
        catch (RPCException ex)
        {
            throw new PlanExecutionException(ex);
        }
    }

    /**
     * Loads the step record by ID; any failure in setting the ID or retrieving is reported as
     * NoSuchTaskException carrying the step ID.
     */
    public StepInfo getStepInfoForStepID(StepID inStepID) throws NoSuchTaskException {
        StepInfo result = new StepInfo();
        try {
            result.setObjectID(inStepID);
            result.retrieve();
            return result;
        } catch (Exception ex) {
            throw new NoSuchTaskException(ex, inStepID);
        }
    }

    /**
     * Looks in the task cache first; with inRunningOnly a cached task that already has a
     * completion value counts as absent, and a running-only lookup never falls back to the
     * database.
     */
    public TaskInfo getTaskInfoForTaskID(TaskID inTaskID, boolean inRunningOnly) throws NoSuchTaskException {
        TaskInfo result = TaskInfo.getTaskFromCache(inTaskID);

        // Example: inRunningOnly is true and the cached task has TaskComplete set, so result
        // becomes null and the call ends in NoSuchTaskException.
        if (inRunningOnly && null != result) {
            if (null != result.getTaskComplete()) {
                result = null;
            }
        }

        // If not found in cache, then do a database lookup
        if (null == result) {
            boolean inaccessible = false;
            if (inRunningOnly) {
                inaccessible = true;
            } else {
                // Database path: the record is retrieved, then its plan is loaded and recompiled
                // so the returned TaskInfo carries a compiled plan like a cached one.
                result = new TaskInfo();
                try {
                    result.setObjectID(inTaskID);
                    result.retrieve();

                    ExecutionPlanID id = result.getPlanID();
                    ExecutionPlan plan = id.getByIDQuery().select();

                    PlanCompiler theCompiler = new PlanCompiler();
                    CompiledPlan theCPlan = theCompiler.compilePlan(plan);
                    result.setCompiledPlan(theCPlan);

                } catch (Exception ex) {
                    // Any failure in retrieving or compiling is logged and turned into
                    // NoSuchTaskException with the task ID.
                    if(Logger.isErrorEnabled(this)) {
                        Logger.error(ROXMessageManager.messageAsString("pe.UNABLE_RETR_TASK", new Object[] {inTaskID}), ex, this);
                    }
                    inaccessible = true;
                }
            }

            if (inaccessible) {
                throw new NoSuchTaskException(inTaskID);
            }
        }

        return result;
    }

    /**
     * Returns the resource ID of the host's queue, creating and registering the queue on first
     * request; synchronized so two callers asking for the same new host cannot register two
     * queues.
     */
    public synchronized ResourceID getHostLockMapping(Host inHost) {
        ResourceID hostLockID =  (ResourceID)mHostToQueueLockMap.get(inHost.getID());

        if(hostLockID == null)  {
            // Create a FIFO queue for this host, sharing the subsystem's lock detector.
            FIFOQueue hostQ = new FIFOQueue(mLockDetector, inHost.getName());

            // Register this queue context in the system global context
            hostLockID = getGlobalContext().register(hostQ);

            if(Logger.isDebugEnabled(this)) {
                Logger.debug(new StringBuffer().append("registeringLocks: host ").append(inHost.getName())
                             .append(" with ID ").append(hostLockID).toString(), this);
            }

             // Keyed by host ID, so later calls for the same host return this ID without
             // registering again.
             mHostToQueueLockMap.put(inHost.getID(), hostLockID);

        }

        return hostLockID;

    }


    /**
     * Same lookup without the running-only restriction, so completed tasks are loaded from the
     * database when not cached.
     */
    public TaskInfo getTaskInfoForTaskID(TaskID inTaskID) throws NoSuchTaskException {
        return getTaskInfoForTaskID(inTaskID, false);
    }

    /**
     * Posts the abort-requested event before stopping the task, so listeners see the request even
     * when the task is no longer running; the result is stopSubsystemTask's answer for the task ID
     * string.
     */
    public boolean requestHalt(TaskID inTaskID) {
        if(Logger.isDebugEnabled(this)) {
            Logger.debug(new StringBuffer().append("Halting ").append(inTaskID).toString(), this);
        }

        mNotMgr.notify(ROXTaskEvent.abortRequested(inTaskID));

        return stopSubsystemTask(inTaskID.toString());
    }

    /**
     * Returns false when no executor is registered under the task ID string, for example after it
     * has finished; otherwise suspends it and returns true.
     */
    public boolean suspend(TaskID inTaskID) {

        CompiledPlanExecutor executor =  (CompiledPlanExecutor)getRunningTask(inTaskID.toString());

        if(executor == null) {
            if(Logger.isDebugEnabled(this)) {
                Logger.debug(new StringBuffer().append("Unable to Suspend ").append(inTaskID)
                             .append(" since it's no longer running").toString(),
                             this);
            }

            return false;
        }
        else {
            executor.suspend();
            return true;
        }
    }

    /**
     * Register RPC interface with the given manager.  The PE simply needs to register the
     * Plan Executor Interface.
     */
    public void registerRPCInterfaces(RPCManager inRPCManager) throws RPCException {
        // Exposes this instance as the PlanInterface implementation.
        inRPCManager.registerService(PlanInterface.class, this);
    }

    /**
     * @see Subsystem#getDefaultConfiguration
     */
    protected DefaultConfiguration[] getDefaultConfiguration() {
        // Returns the shared static table of names, defaults and descriptions below.
        return sDefaultConfiguration;
    }

    /**
     * Configuration names read by the getters below under the subsystem's property prefix.
     */
    protected static final String CONFIG_VARNAME_DEFAULT_USER_TO_RUN_AS = "defaultUserToRunAs";
    protected static final String CONFIG_VARNAME_DEFAULT_INSTALL_USER = "defaultDeployedFileUser";
    protected static final String CONFIG_VARNAME_DEFAULT_INSTALL_GROUP = "defaultDeployedFileGroup";
    protected static final String CONFIG_VARNAME_MAX_OUTPUT_SNAPSHOT_BYTES = "maxOutputSnapshotBytes";
    protected static final String CONFIG_VARNAME_NON_PLAN_EXEC_NATIVE_TIMEOUT = "nonPlanExecNativeTimeout";
    protected static final String CONFIG_VARNAME_DEFAULT_PLAN_TIMEOUT = "defaultPlanTimeout";
    protected static final String CONFIG_VARNAME_ARCHIVE_SUFFIXES = "archiveSuffixes";
    protected static final String CONFIG_VARNAME_DEFAULT_PLAN_THROTTLE = "defaultMaxSimultaneousHosts";
    protected static final String CONFIG_VARNAME_REBOOT_INTERVAL = "rebootWaitInterval";
    protected static final String CONFIG_VARNAME_LOCK_PHYSICAL_HOST = "lockPhysicalHost";

    /**
     * These three have null defaults, so nothing is supplied unless configured.
     */
    protected static final String DEFAULT_CONFIG_DEFAULT_USER_TO_RUN_AS = null;
    protected static final String DEFAULT_CONFIG_DEFAULT_INSTALL_USER = null;
    protected static final String DEFAULT_CONFIG_DEFAULT_INSTALL_GROUP = null;

    /**
    * This is the default maximum output snapshot size for the exec native step
    */
    protected static final String DEFAULT_MAX_OUTPUT_SNAPSHOT_BYTES = "10240";

    /**
    * This is the timeout (in seconds) for exec native steps executed outside a plan
    */
    protected static final String DEFAULT_NON_PLAN_EXEC_NATIVE_TIMEOUT = "600";

    /**
    * This is the default timeout (in seconds) for plans
    */
    protected static final String DEFAULT_PLAN_TIMEOUT = "1800";

    /**
     * Comma-separated; getConfigArchiveSuffixes splits it, giving four suffixes with this default.
     */
    protected static final String DEFAULT_ARCHIVE_SUFFIXES = ".jar,.war,.ear,.zip";

    /**
    * This is the  number of hosts that are allowed to run simultaneously for a given plan
    */
    protected static final String DEFAULT_CONFIG_DEFAULT_PLAN_THROTTLE = "10";

    /**
    * This is the number of seconds that the master server will wait before probing
    * a remote agent who is in the process of rebooting their machine.
    */
    protected static final String DEFAULT_CONFIG_REBOOT_INTERVAL = "5";

    /**
    * This is the default detailed preflight behavior
    */
    protected static final boolean DEFAULT_DETAILED_PREFLIGHT = false;

    /**
    * This is the default setting for wether or nor to lock physical host during plan run
    */
    protected static final boolean DEFAULT_CONFIG_LOCK_PHYSICAL_HOST = true;

    /**
     * Each entry pairs a configuration name with its default value and a description;
     * getDefaultConfiguration hands this array to the superclass.
     */
    private static DefaultConfiguration[] sDefaultConfiguration = {
        new DefaultConfiguration(CONFIG_VARNAME_DEFAULT_USER_TO_RUN_AS, DEFAULT_CONFIG_DEFAULT_USER_TO_RUN_AS,
                                 "The system user name as whom to execute native commands"),
        new DefaultConfiguration(CONFIG_VARNAME_DEFAULT_INSTALL_USER, DEFAULT_CONFIG_DEFAULT_INSTALL_USER,
                                 "The system user name who will own installed resources if not specified by the Plan"),
        new DefaultConfiguration(CONFIG_VARNAME_DEFAULT_INSTALL_GROUP, DEFAULT_CONFIG_DEFAULT_INSTALL_GROUP,
                                 "The system group name who will own installed resources if not specified by the Plan"),
        new DefaultConfiguration(CONFIG_VARNAME_MAX_OUTPUT_SNAPSHOT_BYTES, DEFAULT_MAX_OUTPUT_SNAPSHOT_BYTES,
                                 "This is the default maximum output snapshot size for the exec native step"),
        new DefaultConfiguration(CONFIG_VARNAME_NON_PLAN_EXEC_NATIVE_TIMEOUT, DEFAULT_NON_PLAN_EXEC_NATIVE_TIMEOUT,
                                 "This is the timeout (in seconds) for exec native steps executed outside a plan"),
        new DefaultConfiguration(CONFIG_VARNAME_ARCHIVE_SUFFIXES, DEFAULT_ARCHIVE_SUFFIXES,
                                 "Comma separated list of acceptable archive suffixes"),
        new DefaultConfiguration(CONFIG_VARNAME_DEFAULT_PLAN_TIMEOUT, DEFAULT_PLAN_TIMEOUT,
                                 "This is the default timeout (in seconds) for all the plnas."),
        new DefaultConfiguration(CONFIG_VARNAME_DEFAULT_PLAN_THROTTLE, DEFAULT_CONFIG_DEFAULT_PLAN_THROTTLE,
                                "This is the default number of hosts that are allowed to run simultaneously."),
        new DefaultConfiguration(CONFIG_VARNAME_REBOOT_INTERVAL, DEFAULT_CONFIG_REBOOT_INTERVAL,
                                        "This is the time interval (in seconds) the master server waits between pings " +
                                        "to a remote agent who is in the process of rebooting."),
        new DefaultConfiguration(CONFIG_VARNAME_LOCK_PHYSICAL_HOST, DEFAULT_CONFIG_LOCK_PHYSICAL_HOST,
                                 "This specifies whether or not to lock physical hosts during plan run. " +
                                 "By default all hosts are locked.")};

    /**
     * Throws ConfigurationException when the value cannot be read; generateTaskDescriptorForPlan
     * treats that as a warning only.
     */
    public String getConfigUserToRunAs() throws ConfigurationException {
        return getConfigurationAsString(CONFIG_VARNAME_DEFAULT_USER_TO_RUN_AS);
    }

    public String getConfigInstallUser() throws ConfigurationException {
        return getConfigurationAsString(CONFIG_VARNAME_DEFAULT_INSTALL_USER);
    }

    public String getConfigInstallGroup() throws ConfigurationException {
        return getConfigurationAsString(CONFIG_VARNAME_DEFAULT_INSTALL_GROUP);
    }

    /**
     * Read as an int; the default allows 10240 bytes.
     */
    public int getConfigMaxOutputSnapshotBytes() throws ConfigurationException {
        return getConfigurationAsInt(CONFIG_VARNAME_MAX_OUTPUT_SNAPSHOT_BYTES);
    }

    /**
     * Default 1800 seconds, that is 30 minutes.
     */
    public int getConfigDefaultPlanTimeout() throws ConfigurationException {
       return getConfigurationAsInt(CONFIG_VARNAME_DEFAULT_PLAN_TIMEOUT);
    }

    /**
     * Default 600 seconds, that is 10 minutes.
     */
    public int getConfigNonPlanExecNativeTimeout() throws ConfigurationException {
        return getConfigurationAsInt(CONFIG_VARNAME_NON_PLAN_EXEC_NATIVE_TIMEOUT);

    }

    /**
     * Unlike the getters above, wraps ConfigurationException into PlanExecutionException.
     */
    public int getConfigDefaultPlanThrottle() throws PlanExecutionException {
        try {
            return getConfigurationAsInt(CONFIG_VARNAME_DEFAULT_PLAN_THROTTLE);
        }
        catch (ConfigurationException ex) {
            throw new PlanExecutionException(ex);
        }
    }

    /**
     * Inverts the lockPhysicalHost setting: with the default true this returns false, meaning
     * physical hosts are locked.
     */
    public boolean getConfigSkipLockingOfPhysicalHosts() throws PlanExecutionException {
        try {
            return !getConfigurationAsBoolean(CONFIG_VARNAME_LOCK_PHYSICAL_HOST);
        }
        catch (ConfigurationException ex) {
            throw new PlanExecutionException(ex);
        }
    }

    /**
     * Default 5 seconds; configuration errors are wrapped into PlanExecutionException.
     */
    public int getConfigRebootInterval() throws PlanExecutionException {
        try {
            return getConfigurationAsInt(CONFIG_VARNAME_REBOOT_INTERVAL);
        } catch (ConfigurationException ex) {
            throw new PlanExecutionException(ex);
        }
    }

    /**
     * Static cache shared by all instances: the first successful call splits the configured value
     * and stores it, and later calls return that same array without reading configuration again.
     */
    private static String[] sConfigArchiveSuffixes = null;
    public String[] getConfigArchiveSuffixes()
    throws ConfigurationException {
        if (sConfigArchiveSuffixes == null) {
             // Example: ".jar,.war,.ear,.zip" split on commas gives four entries; a failed read
             // throws before anything is cached, so the next call tries again.
             sConfigArchiveSuffixes = Util.splitString(getConfigurationAsString(CONFIG_VARNAME_ARCHIVE_SUFFIXES),
                                                      ",");
        }
        // The cached array itself is returned, so a caller that changes an element changes what
        // every later caller sees.
        return sConfigArchiveSuffixes;
    }

    /**
     * Returns the flag last set by setPauseDuringPreflight, false by default.
     */
    public boolean getPauseDuringPreflight() {
        return mPauseDuringPreflight;
    }

    public void setPauseDuringPreflight(boolean inPause) {
        mPauseDuringPreflight = inPause;
    }

    protected String getConfigurationPropertyPrefix() {
        return CONFIG_PREFIX;
    }

    /**
     * Package-private; marks the subsystem task registered under the task ID string as complete,
     * the same key runPlan used when starting it.
     */
    void removePEFromList(TaskID inTaskID) throws EllebexException {
         subsystemTaskComplete(inTaskID.toString());

        if(Logger.isDebugEnabled(this)) {
            Logger.debug(new StringBuffer().append("Removed ").append(inTaskID).append(" from list of active PEs").toString(),this);
        }
    }

    /**
     * Saves the record and returns the same object; any save failure is logged with the record and
     * reported under a single message key.
     */
    private TaskInfo storeTaskInfo(TaskInfo inTaskInfo) throws PlanExecutionException {
        try {
            inTaskInfo.save();

            if(Logger.isDebugEnabled(this)) {
                Logger.debug(new StringBuffer().append("Stored TaskInfo ").append(inTaskInfo.getTaskID()).toString(),this);
            }
            return inTaskInfo;
        } catch (Exception ex) {
            if(Logger.isErrorEnabled(this)) {
                Logger.error(new StringBuffer().append("Unable to save taskInfo ").append(inTaskInfo).toString(), ex, this);
            }
            throw new PlanExecutionException("pe.UNABLE_SAVE_INFO", ex);
        }
    }

    /**
     * Fixed name string returned for this subsystem.
     */
    public String getSubsystemName() {
        return "PlanSubsystem";
    }

    // Posts failed and complete events for all tasks and steps that were left
    // incomplete in the database, then saves the tasks.
    private void enforceRunningPlanConsistency() throws RPCException, PersistenceManagerException,
                                                          UnsupportedSubsystemException, CannotEnforceException,
                                                          NotificationManagerException {
        // Finds every task whose completion column is null and, for each, posts the events a
        // normal end would have produced, then saves the task.
        NotificationManager nManager = mApplication.getNotificationManager();

        // Get all the incomplete tasks.
        MultiTaskInfoQuery taskQuery = MultiTaskInfoQuery.all();
        // The filter adds a TaskComplete IS NULL condition to the query on the task table.
        taskQuery.addFilter(new ObjectFilter() {
            public void addFilterCondition(QueryContext ctx) {
                TaskInfoTable t = (TaskInfoTable)ctx.getFirstTable();
                ctx.addAndWhereCondition(TaskInfoTable.isNull(t.TaskComplete));
            }
        });

        TaskInfo [] incompleteTasks = taskQuery.select();
        // With no incomplete tasks nothing is posted and the persistence manager is not fetched.
        if (incompleteTasks.length > 0) {
            PersistenceManager pm = mApplication.getPMSubsystem();

            // One exception instance is created and reused as the cause of every failure event
            // posted in this pass.
            InconsistencyFixException ife = new InconsistencyFixException();
            Vector incompleteSteps = null;
            Enumeration steps = null;
            for (int i = 0; i < incompleteTasks.length; i++) {
                  TaskInfo theTask = incompleteTasks[i];
                  // get all the incomplete steps from the step table.
                  EventHandlerTaskListener listener = new EventHandlerTaskListener(theTask, pm);

                  // A task-specific listener is registered for the duration of this task's events
                  // so it can record them for that task; the finally block removes it even when
                  // posting fails.
                  nManager.addListener(listener);

                  try {
                      // Only step-start events without a matching end are returned; each is
                      // answered with a failed event followed by a complete event.
                      incompleteSteps = nManager.queryIncompleteStepEvents(theTask.getID());

                      if (!incompleteSteps.isEmpty()) {
                          steps = incompleteSteps.elements();
                          while(steps.hasMoreElements()) {
                              ROXStepStartEvent stepEvent = (ROXStepStartEvent)steps.nextElement();

                              if(Logger.isInfoEnabled(this)) {
                                  Logger.info(new StringBuffer().append("Posting step failed and complete events for taskID:")
                                               .append(theTask.getID()).append(":stepID:")
                                               .append(stepEvent.getStepID()).append(":hostID:")
                                               .append(stepEvent.getHostID()).append(":isPreflight:")
                                               .append(stepEvent.getIsPreflight()).toString(), this);
                              }
                              // A StepInfo built from the step ID is enough to describe the step
                              // in the events; the subplan index is copied from the start event.
                              StepInfo step = new StepInfo(stepEvent.getStepID());
                              notifyForConsistency(nManager, ROXStepEvent.failed(ROXEvent.ERROR, step, ife, stepEvent.getSubPlanIndex()));
                              notifyForConsistency(nManager, ROXStepEvent.complete(step, stepEvent.getSubPlanIndex()));
                          }
                      }

                      // check if the preflight event exists
                      MultiEventQuery eventQuery = MultiEventQuery.byTaskID(theTask.getID());
                      eventQuery.setTypeFilter(ROXPreflightCompleteEvent.class);
                      if (!eventQuery.selectExists()) {
                          if(Logger.isInfoEnabled(this)) {
                              Logger.info(new StringBuffer().append("Posting preflight complete event for taskID:")
                                           .append(theTask.getID()).toString(), this);
                          }
                          notifyForConsistency(nManager, ROXTaskEvent.preflightComplete(ROXEvent.ERROR, theTask.getID(), theTask.getPlanID()));
                      }

                      if(Logger.isInfoEnabled(this)) {
                          Logger.info(new StringBuffer().append("Posting failed and complete events for taskID:")
                                       .append(theTask.getID()).toString(), this);
                      }
                      // The preflight flag in both task events is true only when the task's run
                      // level is PREFLIGHT.
                      notifyForConsistency(nManager, ROXTaskEvent.failed(ROXEvent.ERROR, theTask.getID(), theTask.getPlanID(),
                                                                         theTask.getRunLevel().equals(RunLevel.PREFLIGHT),
                                                                         ife));

                      // Posted after the failure event so listeners see failed, then complete, as
                      // at a normal end.
                      notifyForConsistency(nManager, ROXTaskEvent.complete(theTask.getID(), theTask.getPlanID(),
                                                                           theTask.getRunLevel().equals(RunLevel.PREFLIGHT)));
                  } finally {
                      // Removed before saving; if any notify call throws, the exception leaves the
                      // loop after this removal, so the save and the remaining tasks are skipped.
                      nManager.removeListener(listener);
                  }

                  // Saved only after every event for this task was handled synchronously.
                  theTask.save();
             }
        }
    }

    /**
     * Marks every target status still INPROGRESS or NONE as FAILURE and saves each one
     * individually.
     */
    private void enforceTargetStatusConsistency() throws RPCException, PersistenceManagerException {
        MultiTargetStatusQuery query = MultiTargetStatusQuery.all();
        query.addFilter(new ObjectFilter() {
            public void addFilterCondition(QueryContext ctx) {
                TargetStatusTable t = (TargetStatusTable)ctx.getFirstTable();
                // The OR condition selects both the in-progress and the not-started statuses in
                // one query.
                ctx.addAndWhereCondition(
                        TargetStatusTable.or(
                            TargetStatusTable.equals(t.Status, TargetStatus.INPROGRESS),
                            TargetStatusTable.equals(t.Status, TargetStatus.NONE))
                );
            }
        });

        TargetStatus[] statusObjs = query.select();
        for (int i = 0; i < statusObjs.length; i++) {
            statusObjs[i].setStatus(TargetStatus.FAILURE);
            statusObjs[i].save();
        }
    }

    /**
     * Running plans are handled before target statuses; any exception from either step, including
     * from the first so that the second never runs, becomes a CannotEnforceException.
     */
    public void enforceConsistency() throws CannotEnforceException {
        try {
            enforceRunningPlanConsistency();
            enforceTargetStatusConsistency();
        } catch (Exception e) {
            throw new CannotEnforceException(new ROXMessage("pe.ERR_ENFORCE_CONSISTENCY"), e);
        }
    }

    /**
     * Uses the waiting form of notify so each event is processed before the next is posted; a
     * false result aborts enforcement with CannotEnforceException.
     */
    private static void notifyForConsistency(NotificationManager nManager, ROXEvent event) throws CannotEnforceException {
        if (!nManager.notifyAndWait(event, true)) {
            throw new CannotEnforceException(new ROXMessage("pe.ERR_SYNC_NOTIFY"));
        }
    }

    // how many times the live exec native output is polled
    // while waiting for the step to produce it
    private static final int NUM_RETRIES_ENATIVE_OUTPUT = 300;

    /**
    * Gets the output of an ExecNative step
    *
    * @param inStepID the ID of the step
    * @return ExecNativeOutput the output of inStepID
    * @throws NoOutputForExecStepException if no output was generated
    */
    public ExecNativeOutput getExecOutput(StepID inStepID) throws PlanExecutionException, RPCException {
        if (inStepID == null) {
            throw new MalformedStepDescriptionException(new ROXMessage("pe.ENATIVE_ERR_GET_OUTPUT"));
        }
        ExecNativeOutput[] output = getExecOutput(new StepDescriptionContainer[] { new StepDescriptionContainer(inStepID) }, true);
        // Example: an ID that resolves to no steps passes the strict helper without error but
        // returns an empty array, which is reported here as no output.
        if (output.length > 0) {
            return output[0];
        } else {
            throw new NoOutputForExecStepException(new ROXMessage("pe.ENATIVE_ERR_WAIT_OUTPUT"));
        }
    }

    /**
    * Gets the output of one or more ExecNative step
    * Note: method will return only those ExecNative steps which have valid output available
    *
    * @param inLabels the steps descriptions either by step ID or direct step reference
    *        ignores null entries
    * @return ExecNativeOutput[] the available outputs, possibly empty
    */
    public ExecNativeOutput[] getExecOutput(StepDescriptionContainer[] inLabels) throws PlanExecutionException, RPCException {
        // Lenient form: bad or missing entries are logged as warnings and left out of the result.
        return getExecOutput(inLabels, false);
    }

    /**
    * Get the output of the ExecNative steps
    * @param inLabels set of StepIDs or StepInfos
    * @param inThrowOnError whether or not exceptions should be thrown for failed lookups
    * @return array of ExecNativeOutput objects. length is >= 0 (but not nec. inLabels.length)
    * @throws RPCException if there is a failure during lookup of remote steps
    * @throws PlanExecutionException if a lookup fails and inThrowOnError is set
    */
    protected ExecNativeOutput[] getExecOutput(StepDescriptionContainer[] inLabels, boolean inThrowOnError)
    throws RPCException, PlanExecutionException {
        // A null array yields an empty result in both modes.
        if (inLabels == null) return new ExecNativeOutput[0];
        // Works in two passes: first every label is resolved into StepInfo objects, then output is
        // fetched for each resolved step; the result can be shorter or longer than inLabels.
        LinkedList output = new LinkedList();
        // resolve labels
        LinkedList steps = new LinkedList();
        for (int i = 0; i < inLabels.length; i++) {
            if (inLabels[i] == null) {
                if (inThrowOnError) {
                    throw new MalformedStepDescriptionException(new ROXMessage("pe.ENATIVE_ERR_GET_OUTPUT"));
                } else {
                    if(Logger.isWarnEnabled(this)) {
                        Logger.warn(new ROXMessage("pe.ENATIVE_ERR_GET_OUTPUT").getMessageString(), this);
                    }
                }
            } else {
                try {
                    // A label may resolve to several steps; example: labels {null, one resolving
                    // to 2 steps} in lenient mode give a warning and up to 2 outputs.
                    steps.addAll(Arrays.asList(inLabels[i].resolve()));
                } catch (PersistenceManagerException e) {
                    if (inThrowOnError) {
                        throw new PlanExecutionException(new ROXMessage("pe.ENATIVE_ERR_GET_OUTPUT"), e);
                    } else {
                        if(Logger.isWarnEnabled(this)) {
                            Logger.warn(new ROXMessage("pe.ENATIVE_ERR_GET_OUTPUT").getMessageString(), e, this);
                        }
                    }
                }
            }
        }

        // get output
        Iterator stepIt = steps.iterator();
        while (stepIt.hasNext()) {
            StepInfo step = (StepInfo)stepIt.next();
            // Steps whose type produces no exec output throw in strict mode and are skipped with a
            // warning otherwise.
            if (!ExecNativeOutput.isOutputStep(step)) {
                if (inThrowOnError) {
                    throw new InvalidExecStepTypeException(new ROXMessage("pe.ENATIVE_INCORRECT_STEP_TYPE"));
                } else {
                    if(Logger.isWarnEnabled(this)) {
                        Logger.warn(new ROXMessage("pe.ENATIVE_INCORRECT_STEP_TYPE").getMessageString(), this);
                    }
                }
            } else {
                // A null result means no output could be found; strict mode throws, lenient mode
                // skips the step.
                ExecNativeOutput eno = fetchExecOutput(step);
                if (eno == null) {
                    if (inThrowOnError) {
                        throw new NoOutputForExecStepException(new ROXMessage("pe.ENATIVE_ERR_WAIT_OUTPUT"));
                    } else {
                        if(Logger.isWarnEnabled(this)) {
                            Logger.warn(new ROXMessage("pe.ENATIVE_ERR_WAIT_OUTPUT").getMessageString(), this);
                        }
                    }
                } else {
                    output.add(eno);
                }
            }
        }

        // The list holds only non-null outputs, in resolution order.
        return (ExecNativeOutput[]) output.toArray(new ExecNativeOutput[0]);

    }

    /**
    * Attempts to retrieve the output associated with a step
    * @param inStep the step serving as the lookup parameter
    */
    private ExecNativeOutput fetchExecOutput(StepInfo inStep) throws PlanExecutionException {
        // Running steps are read live from the host's agent, finished steps from the database;
        // command failures and interruption are both wrapped into PlanExecutionException.
        ExecNativeOutput eno = null;
        try {
            if (inStep.getStepStatus().running()) {
                eno = fetchLiveExecNativeOutput(inStep);
            } else {
                eno = fetchDBExecNativeOutput(inStep.getID());
            }

            return eno;

        } catch (CommandException e) {
            throw new PlanExecutionException(new ROXMessage("pe.ENATIVE_ERR_GET_OUTPUT"), e);
        } catch (InterruptedException e) {
            throw new PlanExecutionException(new ROXMessage("pe.ENATIVE_ERR_GET_OUTPUT"), e);
        }
    }

    /**
    * Gets the persisted record of an ExecNative step execution
    *
    * @param inStepID the unique identifier of the actual step reference in a task
    * @return ExecNativeOutput the persisted record of the ExecNative step's output
    *         returns null for non-existant ExecNative step output
    */
    private ExecNativeOutput fetchDBExecNativeOutput(StepID inStepID) throws PersistenceManagerException, RPCException {
        // Returns the stored record for the step, or null when the query finds none.
        try {
            return SingleExecNativeOutputQuery.byStepID(inStepID).select();
        } catch (NoResultsFoundException e) {
            return null;
        }
    }

    /**
    * Gets a live reference of an ExecNative step execution.
    * Will fall back to DB lookup for non-existant step.
    *
    * @param inStep the step whose output is fetched
    * @return ExecNativeOutput a live accessor to the current ExecNative task output
    */
    private ExecNativeOutput fetchLiveExecNativeOutput(StepInfo inStep)
    throws RPCException, PersistenceManagerException, CommandExecutionErrorException, InterruptedException {
        // The agent is reached through the physical host behind the step's target, using that
        // host's agent address.
        Host theHost = inStep.getTargetID().getByIDQuery().select().getPhysicalHost();
        NativePlatformIntegrationInterface npii = (NativePlatformIntegrationInterface)
                mApplication.getRPCInterface(theHost.getRARoxAddress(),
                                             NativePlatformIntegrationInterface.class);
        ExecNativeOutput output = null;
        // try set number of times before giving up
        for (int i = 0; (output == null && i < NUM_RETRIES_ENATIVE_OUTPUT); i++) {
            // first, attempt to get output from remote agent
            output = npii.getExecOutput(inStep.getTaskID(), inStep.getID());
            // second, as fall back strategy, try to get output from db
            if (output == null) {
                output = fetchDBExecNativeOutput(inStep.getID());
            }

            if (output == null) {
                Thread.sleep(1000);
            }
        }

        // Null when all attempts found nothing; callers treat null as no output.
        return output;
    }

    /**
    * Generate and run a plan that will prepare a set of hosts for use
    * @param inHosts - the hosts to prepare
    * @param inUserID - UserID that is making this request
    * @throws PlanExecutionException if a host is virtual or the plan cannot be run
    */
    public TaskID prepHosts(final HostIDSet inHosts, final UserID inUserID ) throws PlanExecutionException, RPCException {
        // Checks that every host is physical, then runs the system prep-hosts plan on them under
        // the system read lock; runPlan takes the read lock again inside this one.
        LockContext lockContext = new LockContext() {
            public Object execute() throws PlanExecutionException, RPCException, PersistenceManagerException {
                // Build a descriptor for the prep hosts plan
                HostResolver resolver = new HostResolver();
                Vector nonPhysicalHosts = new Vector();

                // Every host is checked before failing, so the error lists all virtual hosts at
                // once rather than only the first.
                HostID[] hostIDs = inHosts.toIDArray(new HostID[inHosts.size()]);
                for (int i=0; i< hostIDs.length; i++) {
                    try {
                        Host theHost = resolver.getHost(hostIDs[i]);

                        if (theHost.isVirtual()) {
                            if(Logger.isDebugEnabled(this)) {
                                Logger.debug(new StringBuffer().append("adding virtual host ")
                                                .append(theHost.getName()).append(" to bad list").toString(),this);
                            }

                            nonPhysicalHosts.add(theHost.getName());
                        }
                    } catch(CommandException ex) {
                        throw new PlanExecutionException(ex);
                    }
                }

                // Example: hosts a and b both virtual give one exception naming "a,b" and no plan
                // is started.
                if (nonPhysicalHosts.size() > 0) {
                    throw new PlanExecutionException("pe.HOSTS_TO_PREP_NOT_PHYSICAL", Util.getStringFromArray(
                                             (String[])nonPhysicalHosts.toArray(new String[nonPhysicalHosts.size()]), ","));
                }

                // The descriptor starts from the configured defaults; then the first subplan
                // prompt receives all requested hosts as its targets and the requesting user is
                // set.
                TaskDescriptor desc = generateTaskDescriptorForPlan(SystemPluginConstants.getInstance().PREP_HOSTS_PLAN_ID);
                SubplanPrompt[] allPrompts = desc.getSubplanPrompts();
                // A fresh array is built here rather than reusing hostIDs.
                allPrompts[0].setInitialTargets(inHosts.toIDArray(new HostID[inHosts.size()]));
                desc.setSubplanPrompts(allPrompts);
                desc.setRoxUser(inUserID);
                if(Logger.isDebugEnabled(this)) {
                    Logger.debug("About to run prepHostsPlan", this);
                }

                try {
                    // Service verification is off for this plan, and the resolver that already
                    // loaded the hosts is reused.
                    return runPlan(desc, false, resolver);
                } catch(NoRAOnHostException ex) {
                    // A host without an agent is reported by what its physical host carries: the
                    // LD message first, the MS message next, and otherwise the original exception.
                    Host pHost = ex.getPhysicalHost();

                    if(pHost.getAppLD() != null) {
                        throw new PlanExecutionException("pe.NO_PREP_ON_LD", pHost.getName());
                    }
                    else if ( pHost.getAppMS() != null) {
                        throw new PlanExecutionException("pe.NO_PREP_ON_MS", pHost.getName());
                    }
                    else {
                        throw ex;
                    }
                }
            }
        };

        try {
            // The lock message names only the number of hosts.
            return (TaskID) mPM.getSystemLockObject().readLock( ROXMessageManager.messageAsString("pe.PREP_HOSTS_LOCK_MESSAGE",
                                                                               new Object[] {new Integer(inHosts.size())}),
                                                               lockContext);
        }
        catch (PlanExecutionException e) {
            throw e;
        }
        catch (Exception e) {
            throw new PlanExecutionException(e);
        }
    }

    /**
     * Runs the given steps once on one host, outside any stored plan, and blocks until they
     * finish; the work happens inside the system read lock.
     */
    public void execNonPlanSteps(final ExecStep[] inSteps, final HostID inHostID,
                                final Context inParent, final String inWorkingDirOverride,
                                final FolderID inFolderID)
    throws PlanExecutionException, InterruptedException {

        LockContext lockContext = new LockContext() {
            public Object execute() throws PlanExecutionException, InterruptedException {
                // Set up a new config generator with a session directory scope.
                // Run the steps
                try {
                    // HostData wraps the loaded host; resolveTargets on a single host ID yields
                    // one target, which is taken directly.
                    HostData hostData = new HostData(inHostID.getByIDQuery().select());
                    HostResolver resolver = new HostResolver();
                    Target target = PlanPreprocessor.resolveTargets(new HostID[] {inHostID},resolver,null)[0];

                    // The state is session-scoped and carries the optional working-directory
                    // override.
                    ExecutionState execState = getNonPlanExecState(resolver, inSteps, hostData);
                    execState.setWorkingDirOverride(inWorkingDirOverride);

                    VACreationData vaData = new VACreationData(target, null, null, null, null);
                    // The runner is created under the caller's parent context with index 0 and no
                    // virtual-agent details beyond the target.
                    PlanExecutionRunner thePER = new PlanExecutionRunner(inParent, execState, vaData, 0);
                    // Permission checks use the target's current host and the requested host as
                    // the physical one.
                    runNonPlanSteps(execState, thePER, inFolderID,
                                    target.getCurrentHostID(),
                                    target.getCurrentHostID().getByIDQuery().selectSummaryView().getName(),
                                    inHostID, hostData.getHostName());
                } catch (PlanExecutionException pex) {
                    // PlanExecutionException keeps its specific message; other EllebexExceptions
                    // are handled below.
                    throw pex;
                }   catch (EllebexException vace) {
                    ROXMessage msg = new ROXMessage("pe.ERR_EXEC_NON_PLAN_STEPS");
                    if(Logger.isErrorEnabled(this)) {
                            Logger.error(msg.getMessageString(), vace, this);
                        }

                    // Other EllebexExceptions are replaced by a generic message. Their cause
                    // appears only in the log above.
                    throw new PlanExecutionException(new ROXMessage("pe.ERR_EXEC_NON_PLAN_STEPS"));
                }

                return null;
            }
        };

        try {
            // The host summary is loaded before taking the lock so the lock message can name the
            // host and the step count.
            SummaryHost h = inHostID.getByIDQuery().selectSummaryView();
            mPM.getSystemLockObject().readLock( ROXMessageManager.messageAsString("pe.NON_PLAN_LOCK_MESSAGE",
                                                                new Object[] {new Integer(inSteps.length), h.getName()}),
                                                                lockContext);
        } catch (PlanExecutionException e) {
            throw e;
        } catch (InterruptedException e) {
            // Interruption passes through unchanged so callers see it as InterruptedException.
            throw e;
        } catch (Exception e) {
            throw new PlanExecutionException(e);
        }

    }

    public void executeSnapshotSteps(final Snapshot inSnapshot, final boolean fPrepare,
                                     final Context inParent, final FolderID inFolderID)
    throws PlanExecutionException, InterruptedException {
        // Loads the installed component, its component, the target and the target's current host
        // before taking the lock; any failure there is wrapped like a failure inside.
        try {
            //retrieve snapshot objects
            InstalledComponent iComp = inSnapshot.getInstalledComponentID().getByIDQuery().select();
            Component comp = iComp.getComponentID().getByIDQuery().select();
            // theHost is the target's current host, used for HostData and the lock message; the
            // physical host is taken from theTarget for the permission check.
            final Host theHost = inSnapshot.getInstalledComponentID().getByIDQuery().select().getTargetID().getByIDQuery().select().getCurrentHost();
            final Target theTarget = iComp.getTargetID().getByIDQuery().select();

            //lock
            LockContext lockContext = new LockContext() {
                public Object execute() throws PlanExecutionException, InterruptedException {
                    try {
                        //create the proper step gatherer
                        StepGatherer gatherer = fPrepare ? (StepGatherer) new PrepareStepGatherer()
                                                        : (StepGatherer) new CleanupStepGatherer();

                        //get/create data to run with
                        HostResolver resolver = new HostResolver();
                        HostData theData = new HostData(theHost);
                        // No steps are passed in, because the steps to run come from the
                        // gatherer's root context after traversal.
                        ExecutionState state = getNonPlanExecState(resolver, new ExecStep[] { }, theData);

                        //set  the installed component stack
                        String extendsType = inSnapshot.getCreatorExtendsTypeName();
                        // The creating component is the ancestor matching the snapshot's extends
                        // type name; it goes into the caller pushed with the installed component.
                        Component creatingComp = comp.getAncestorByExtendsTypeName(extendsType);
                        Caller caller = new Caller(iComp, comp, creatingComp);
                        state.pushInstalledCompAndCaller(iComp, caller);

                        //create a target-specific PTCC
                        RealAgent agent = new RealAgent(mApp, theData, theTarget, null);
                        // A configuration context bound to a real agent for this target is
                        // attached before traversal.
                        state.setPlanTargetedCtx(new PlanTargetedConfigContext(agent, state));

                        //run snapshot traversal, filling up the gatherer
                        PauseTaskExecutor inTE = new PauseTaskExecutor(mApp, new PauseStep(1));
                        SnapshotUtil.doSnapshotTraversal(state, comp, agent, inTE,
                                                            inSnapshot.getName(), gatherer) ;

                        //run the gathered steps
                        VACreationData vaData = new VACreationData(theTarget, null, null, null, null);
                        SnapshotStepsContext rootContext = gatherer.getRootContext();
                        // This runner executes the gathered steps from the root context rather
                        // than the state's own step list.
                        NonPlanExecutionRunner thePER = new NonPlanExecutionRunner(inParent, state,
                                                                                   vaData, rootContext, inTE, agent);
                        runNonPlanSteps(state, thePER, inFolderID,
                                        theTarget.getCurrentHostID(), theHost.getName(),
                                        theTarget.getPhysicalHostID(),
                                        theTarget.getPhysicalHostID().getByIDQuery().selectSummaryView().getName());
                    } catch (PlanExecutionException e) {
                        throw e;
                    } catch (EllebexException ex) {
                        throw new PlanExecutionException(ex);
                    }
                    return null;
                }
            };
            //get the system wide lock
            mPM.getSystemLockObject().readLock( ROXMessageManager.messageAsString("pe.EXEC_SNAPSHOT_LOCK_MESSAGE",
                                                                new Object[] {inSnapshot.getName(), theHost.getName() }),
                                                lockContext);
        } catch (PlanExecutionException e) {
            throw e;
        } catch (Exception e) {
            throw new PlanExecutionException(e);
        }
    }

    /**
     * Wraps the steps in an unsaved ExecutionPlan and non-plan TaskInfo, and builds an
     * ACTUAL-level state whose config generators are session scopes of the main generator.
     */
    protected ExecutionState getNonPlanExecState(HostResolver inResolver,
                                               ExecStep[] inSteps, HostData inHostData)
    throws PlanExecutionException {
        ExecutionPlan theExecPlan = new ExecutionPlan();
        theExecPlan.setExecSteps(inSteps);
        TaskInfo taskInfo = TaskInfo.createNonPlanTaskInfo(this, inResolver);
        ExecutionState execState;
        ConfigGenerator sessionCG, sessionPassSafeCG;

        try {
            SessionManager localSessionManager = mUserDB.getLocalSessionManager();
            // Two session scopes come from the local session manager, one with the flag false and
            // one with it true; they become the state's current generator and current
            // password-safe generator.
            sessionCG = mCfgMgr.getConfigGenerator().newSessionScope(localSessionManager, false);
            sessionPassSafeCG = mCfgMgr.getConfigGenerator().newSessionScope(localSessionManager, true);
            // A simple compiled subplan over the synthetic plan, with an empty stack and index 0,
            // gives the state its plan structure.
            CompiledSimpleSubplan theCSPlan = new CompiledSimpleSubplan(new SubplanInvoker(theExecPlan, null, null), new Stack(), 0);
            execState = new ExecutionState(mApp, theCSPlan, taskInfo,
                                           RunLevel.ACTUAL,
                                           sessionCG, sessionPassSafeCG);
            // A no-trace recorder is installed for these runs.
            execState.setPlanRecorder(new NoTracePlanRecorder());
            execState.setCurrConfigGenerator(sessionCG);
            execState.setCurrPasswdSafeConfigGenerator(sessionPassSafeCG);
            return execState;
        } catch(EllebexException ex) {
            throw new PlanExecutionException(ex);
        }
    }

    /**
     * Checks execute permission on the folder for the current host, and for the physical host only
     * when it differs; a null folder skips every check.
     */
    protected void runNonPlanSteps(ExecutionState inState, PlanExecutionRunner inPER,
                                   FolderID inFolderID, HostID inCurrentHostID,
                                   String inCurrentHostName, HostID inPhysicalHostID,
                                   String inPhysicalHostName)
    throws PlanExecutionException, InterruptedException {
        if (inFolderID != null) {
            try {
                AccessController.checkPermission(FolderPermission.createExecutePermission(inFolderID,
                                                                       inCurrentHostID));
            } catch (AccessControlException e) {
                throw new PlanPermissionException(inCurrentHostID, inCurrentHostName);
            }
            // Example: current host A and physical host B need two checks; when both IDs are
            // equal, only one check is made.
            if (inPhysicalHostID != null && !inPhysicalHostID.equals(inCurrentHostID)) {
                try {
                    AccessController.checkPermission(FolderPermission.createExecutePermission(inFolderID,
                                                                           inPhysicalHostID));
                } catch (AccessControlException e) {
                    throw new PlanPermissionException(inPhysicalHostID, inPhysicalHostName);
                }
            }
        }

        // The runner is attached to the state before its thread starts.
        inState.setPER(inPER);
        // The thread is created for the caller's current session, then joined, so this call
        // returns only after the runner ends; an interrupt during join propagates.
        ContextThread thread = mUserDB.getSessionTable().createThreadForCurrentSession(inPER);
        thread.start();
        thread.join();

        // A runner that ended with an exception is reported as a PlanExecutionException carrying
        // that exception.
        if (inPER.getTerminationException() != null) {
            throw new PlanExecutionException(new ROXMessage("pe.ERR_EXEC_NON_PLAN_STEPS"),
                                             inPER.getTerminationException());
        }
    }


    /**
    * Gets information about the status of a deployment
    * @param inTaskID the deployment to get task information for
    */
    public TaskStatusBean taskStatusQuery(TaskID inTaskID) throws PersistenceManagerException {
        // Delegates to the bean's static query.
        return TaskStatusBean.taskStatusQuery(inTaskID);
    }

    /**
    * Given a TaskStatusBean retrieved from executor.taskStatusQuery(), get all errors &
    * warnings, and return them in the last two arguements of this method.
    * @param inTaskStatusBean TaskStatusBean of task to gather warnings and errors for
    * @param inRunLevel run level of task
    * @param outWarnings this Vector will be populated with warnings on return from method
    * @param outErrors this Vector will be populated with errors on return from method
    */
    public void getTaskErrorsAndWarnings(TaskStatusBean inTaskStatusBean,
                                         RunLevel inRunLevel,
                                         Vector outWarnings,
                                         Vector outErrors)
    throws PersistenceManagerException {
        // Fills the two caller-supplied vectors in place.
        inTaskStatusBean.getErrorsAndWarnings(inRunLevel,
                                             outWarnings,
                                             outErrors);
    }

    /**
    * Gets information about the status of an individual step in a deployment.
    * @param inStepID the step Id to get information for
    */
    public StepStatusBean stepStatusQuery(StepID inStepID)
    throws EmptyQueryException, PersistenceManagerException, RPCException {
        // Returns the first bean found; a null or empty result raises EmptyQueryException.
        MultiStepStatusQuery query = MultiStepStatusQuery.allSteps(inStepID);
        StepStatusBean[] results = query.select();
        if (null != results && results.length != 0)
        {
            return results[0];
        }
        else
        {

            throw new EmptyQueryException("pe.STEP_NOT_FOUND");
        }
    }

  ////////////////////////////////////////////////////////////////////////////////////////
  //  Methods to support ROX Component Manager                                          //
  ////////////////////////////////////////////////////////////////////////////////////////

    public ExecutionPlanID installComponent(ComponentID inComponentID, String inProcedureName)
    throws PlanExecutionException, RPCException {
        // Each component-manager call uses a new PlanAutoGenerator, so no generator state is kept
        // between calls.
        PlanAutoGenerator generator = new PlanAutoGenerator();
        return generator.installComponent(inComponentID, inProcedureName);
    }

    public ExecutionPlanID uninstallComponent(ComponentID inComponentID, String inProcedureName, String[] inProcedureTargets)
    throws PlanExecutionException, RPCException {
        PlanAutoGenerator generator = new PlanAutoGenerator();
        return generator.uninstallComponent(inComponentID, inProcedureName, inProcedureTargets);
    }

    public ExecutionPlanID callComponent(ComponentID inComponentID, String inProcedureName, String[] inProcedureTargets)
    throws PlanExecutionException, RPCException {
        PlanAutoGenerator generator = new PlanAutoGenerator();
        return generator.callComponent(inComponentID, inProcedureName, inProcedureTargets);
    }

    /**
    * a method used to generate a plan using the plan to text generator.
    * The int procedure types are mapped to NamedBlockType values.
    */
    public String generatePlanText(ComponentID inComponentID, String[] inProcedureNames, int[] inProcedureTypes)
    throws PlanExecutionException, RPCException {
        // Converts the int step types to NamedBlockType before generating: INSTALL_STEP to
        // INSTALL, UNINSTALL_STEP to UNINSTALL, CALL_STEP to CONTROL.
        PlanAutoGenerator generator = new PlanAutoGenerator();
        // A null type array fails with NullPointerException before any mapping.
        if (null == inProcedureTypes)
        {
          throw new NullPointerException();
        }

        NamedBlockType[] modifiedTypes = new NamedBlockType[inProcedureTypes.length];
        // Example: {INSTALL_STEP, CALL_STEP} becomes {INSTALL, CONTROL}; any other value throws
        // IllegalArgumentException and nothing is generated.
        for (int i=0; i < inProcedureTypes.length; i++)
        {
                switch (inProcedureTypes[i])
                {
                    case ExecStep.INSTALL_STEP:
                        modifiedTypes[i] = NamedBlockType.INSTALL;
                        break;
                    case ExecStep.UNINSTALL_STEP:
                        modifiedTypes[i] = NamedBlockType.UNINSTALL;
                        break;
                    case ExecStep.CALL_STEP:
                        modifiedTypes[i] = NamedBlockType.CONTROL;
                        break;
                    default:
                        throw new IllegalArgumentException (ROXMessageManager.messageAsString("pe.AUTOGENERATION_BADSTEP"));
                }
        }
        return generator.generatePlanText(inComponentID, inProcedureNames, modifiedTypes);
    }

    /**
    * a method used to generate a plan using the plan to text generator.
    * this should be prefered to the version that takes in int's
    */
    public String generatePlanText(ComponentID inComponentID, String[] inProcedureNames, NamedBlockType[] inProcedureTypes)
    throws PlanExecutionException, RPCException {
        // Passes the types through without mapping.
        PlanAutoGenerator generator = new PlanAutoGenerator();
        return generator.generatePlanText(inComponentID, inProcedureNames, inProcedureTypes);
    }

    /**
    * a method used to find plans related to a particular component that are system plans and
    * auto generated......these plans are listed over every version.
    * @param inComponentID the component you are trying to find plans for
    * @param inProcedureName the name of the procedure you are looking for within that component
    * @param inProcedureType the type of the procedure: install, uninstall or control; any other value
    *        raises an IllegalArgumentException
    * @return a Vector of the auto generated plans
    */
    public Vector queryAutoComponentPlansAllVersions(ComponentID inComponentID, String inProcedureName, int inProcedureType)
    throws PlanExecutionException, RPCException {
        // Same int-to-NamedBlockType mapping as generatePlanText; an unknown value throws before
        // any query runs.
        NamedBlockType modifiedType = null;
                switch (inProcedureType)
                {
                    case ExecStep.INSTALL_STEP:
                        modifiedType = NamedBlockType.INSTALL;
                        break;
                    case ExecStep.UNINSTALL_STEP:
                        modifiedType = NamedBlockType.UNINSTALL;
                        break;
                    case ExecStep.CALL_STEP:
                        modifiedType = NamedBlockType.CONTROL;
                        break;
                    default:
                        throw new IllegalArgumentException (ROXMessageManager.messageAsString("pe.AUTOGENERATION_BADSTEP"));
                }
        try
        {
            //throws PersistenceManagerException
            MultiAutoGenPlanQuery magpq = MultiAutoGenPlanQuery.autoGenPlansForComponent(inComponentID, inProcedureName, modifiedType);
            // The query results are copied into a new Vector.
            return new Vector(Arrays.asList(magpq.select()));
        } catch (PersistenceManagerException pme) {
            throw new PlanExecutionException(pme);
        }
    }

    /**
    * a method used to find plans related to a particular component that are system plans and
    * auto generated......these plans are listed over every version.
    * @param inComponentID the component you are trying to find plans for
    * @param inProcedureName the name of the procedure you are looking for within that component
    * @param inProcedureType the type of the procedure
    * @return a Vector of the auto generated plans
    */
    public Vector queryAutoComponentPlansAllVersions(ComponentID inComponentID, String inProcedureName, NamedBlockType inProcedureType)
    throws PlanExecutionException, RPCException {
        try
        {
            //throws PersistenceManagerException
            MultiAutoGenPlanQuery magpq = MultiAutoGenPlanQuery.autoGenPlansForComponent(inComponentID, inProcedureName, inProcedureType);
            return new Vector(Arrays.asList(magpq.select()));
        } catch (PersistenceManagerException pme) {
            throw new PlanExecutionException(pme);
        }
    }

    //***************************** Old Non API Methods *******************************
    /**
    * Whether the PlanSubsystem verifies the system services on a deployment.
    * Always true here; subclasses may override.
    */
    protected boolean getShouldVerifySystemServices() {
        // runPlan's public entry reads this to decide whether to verify services.
        return true;
    }

    /**
    * The TaskDescriptor has a flag that allows a developer to conduct a detailed preflight
    * or not to do a detailed preflight.  This gets the default behavior of the flag.
    */
    public boolean getDefaultDetailedPreflight() {
        return DEFAULT_DETAILED_PREFLIGHT;
    }

    /**
     * Every exception from the history query, RPCException included, is wrapped into
     * PlanExecutionException.
     */
    public AutogenPlanRunHistoryBean[] queryAutogenRunHistory(ComponentID inComponentID) throws PlanExecutionException, RPCException {
        try {
            return AutogenPlanRunHistoryBean.queryAutogenRunHistory(inComponentID);
        }
    	catch (Exception e){
        	throw new PlanExecutionException(e);
        }
    }

    /**
    * @param inTaskID the task to query statuses for
    * @returns an array of TaskHostStatusBeans
    */
    public TaskHostStatusBean[] taskStatusByHostQuery(TaskID inTaskID)
    throws PlanExecutionException, RPCException {
        try {
            // Persistence failures are wrapped; the result is one bean per host as returned by the
            // query.
            return TaskHostStatusBean.taskStatusByHostQuery(inTaskID);
        } catch (PersistenceManagerException pme)
        {
            throw new PlanExecutionException(pme);
        }
    }


    /**
     * Generated once per instance; with the counter below it identifies each purge request.
     */
    private final ServerBootID mSnapshotRequestServerBootID = ServerBootID.generateServerBootID();
    /**
     * Starts at 0, so the first request gets number 1; guarded by the lock object below.
     */
    private long mSnapshotRequestID = 0;
    /**
     * Guards only the counter and the building of the purge data.
     */
    private final Object SNAP_REQUEST_LOCK = new Object();

    /**
    * creates a snapshot request for a given hostid, tagged with a request
    * number and this server's boot ID.
    */
    public SnapshotPurgeData createSnapshotPurgeDataForHost(HostID inHostID)
    throws PersistenceManagerException, RPCException {
        // Collects every snapshot ID on the host and the set of distinct installed-component IDs
        // they belong to; the query runs outside the lock.
        MultiSnapshotQuery query = MultiSnapshotQuery.byHostID(inHostID);

        Snapshot[] snapshots = query.select();
        SnapshotID[] snapIDs = new SnapshotID[snapshots.length];
        HashSet installedCompIDs = new HashSet();
        for (int i=0; i < snapshots.length; i++)
        {
            snapIDs[i] = snapshots[i].getID();
            // The HashSet drops duplicates; example: three snapshots, two on the same installed
            // component, give three snapshot IDs and two component IDs, in no set order.
            installedCompIDs.add(snapshots[i].getInstalledComponentID());
        }

        SnapshotPurgeData data;
        synchronized (SNAP_REQUEST_LOCK)
        {
            // Incremented under the lock so concurrent calls never receive the same request
            // number.
            mSnapshotRequestID++;
            data = new SnapshotPurgeData(mSnapshotRequestID, mSnapshotRequestServerBootID,
                                        (InstalledComponentID[]) installedCompIDs.toArray(new InstalledComponentID[installedCompIDs.size()]),
                                        snapIDs);
        }
        return data;
    }

    /**
     * Accessor used by runPlan and getHostLockMapping so both refer to the one shared context.
     */
    private Context getGlobalContext() {
        return mGlobalContext;
    }

}
