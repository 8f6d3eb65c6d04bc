package com.ellebex.rolloutexpress.executor;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.UnsupportedSubsystemException;
import com.ellebex.rolloutexpress.command.stickydata.BagID;
import com.ellebex.rolloutexpress.config.ConfigGenException;
import com.ellebex.rolloutexpress.config.ConfigGenManager;
import com.ellebex.rolloutexpress.config.ConfigGenerator;
import com.ellebex.rolloutexpress.config.VariableSettingsHolder;
import com.ellebex.rolloutexpress.config.VariableSettingsSource;
import com.ellebex.rolloutexpress.event.NotificationManager;
import com.ellebex.rolloutexpress.event.ROXEvent;
import com.ellebex.rolloutexpress.event.ROXTaskEvent;
import com.ellebex.rolloutexpress.event.TargetStatus;
import com.ellebex.rolloutexpress.executor.eventhandlers.EventHandlerTaskListener;
import com.ellebex.rolloutexpress.executor.target.Target;
import com.ellebex.rolloutexpress.executor.task.TaskExecutor;
import com.ellebex.rolloutexpress.executor.virtual.VACreationData;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.rolloutexpress.persist.PersistenceManager;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;
import com.ellebex.rolloutexpress.systemmodel.plandb.DisplayMode;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionMode;
import com.ellebex.rolloutexpress.systemmodel.plandb.PromptParam;
import com.ellebex.rolloutexpress.systemmodel.plandb.PromptParamList;
import com.ellebex.rolloutexpress.systemmodel.userdb.SessionManager;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserDBSubsystem;
import com.ellebex.util.Util;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.rwlock.LockContext;
import com.ellebex.util.threads.Context;
import com.ellebex.util.threads.ContextThread;
import com.ellebex.util.threads.ContextThrottleMonitor;
import com.ellebex.util.threads.RunnableContext;

import java.util.Vector;

public class CompiledPlanExecutor extends RunnableContext
    implements PlanExecutorMessages {


    /**
     * This value replaces PASSWORD display-mode parameter values in the password-safe config
     * generator.
     */
    public static final String HIDE_PASSWORD_VALUE = "*****";

    private Application         mApp;
    private NotificationManager mNotificationMgr;
    private PlanSubsystem       mPlanSubsystem;
    private ConfigGenManager    mCGMgr;
    private UserDBSubsystem     mUserDB;
    private PersistenceManager  mPM;
    private CompiledPlan        mPlan;
    protected ConfigGenerator mTopLevelCG;
    protected ConfigGenerator mTopLevelPasswdSafeCG;

    private TaskInfo mTaskInfo;
    /**
     * This starts at PREFLIGHT, so a failure before the actual phase is reported as a preflight
     * failure.
     */
    private RunLevel mCurrentRunLevel = RunLevel.PREFLIGHT;

    private boolean mSentPreflightComplete = false;
    private Throwable mFailureException;

    private EventHandlerTaskListener    mTaskListener;
    private HeartbeatPinger             mHbtPinger;

    private ConfigGenerator mTopLevelSessionCG;
    private ConfigGenerator mTopLevelPassSafeSessionCG;


    public CompiledPlanExecutor(TaskInfo inTaskInfo,
                                Context  inParentContext,
                                Application inApp)
        throws UnsupportedSubsystemException
    {
        // The task ID string is used as the context name.
        super(inTaskInfo.getTaskID().toString(), inParentContext);

        mApp = inApp;
        mTaskInfo = inTaskInfo;
        mPlan = mTaskInfo.getCompiledPlan();

        mNotificationMgr = mApp.getNotificationManager();
        mPlanSubsystem = mApp.getPlanSubsystem();
        mCGMgr = mApp.getConfigGenSubsystem();
        mUserDB = mApp.getUserDBSubsystem();
        mPM = mApp.getPMSubsystem();
        // The pinger is only created here. Its thread is started in safeRun.
        mHbtPinger = new HeartbeatPinger(this,
                                         mApp.getNetSubsystem().
                                         getTransport().getControl());
    }

    /**
     * Adds an host to the heartbeat
     * @param inHost - the host to add
     */
    protected void addHeartbeatHost(Host inHost) {
        mHbtPinger.addPingHost(inHost);
    }

    /**
     * Removes an host from the heartbeat
     * @param inHost - the host to remove
     */
    protected void removeHeartbeatHost(Host inHost) {
        mHbtPinger.removePingHost(inHost);
    }

    /**
     * Aborts the executor.
     */
    public void abort() {
        // The flag is set before super.abort(), so release() sees it when it picks the final
        // status and events.
        mTaskInfo.setTaskWasAborted();
        if (Logger.isDebugEnabled(this)) {
            Logger.debug("received abort call", this);
        }
        super.abort();
    }

    /**
     * Records the failure so that it is reported when the executor is
     * released.
     *
     * @param inException An exception related to the failure which occurred.
     */
    public void failed(Throwable inException) {
        // The exception is kept so that release() can report it in the failed event, unless an
        // abort replaces it.
        super.failed(inException);
        mFailureException = inException;
    }

    /**
     * Releases the context: updates the target statuses, sends the final
     * task events, runs the cleanup tasks and removes this executor from
     * the plan subsystem.
     *
     * @throws Exception when there is a error releasing this context.
     */
    public void release() throws Exception {

        // The heartbeat pinger is stopped first so that no more pings go out while the final
        // statuses and events below are being written.
        mHbtPinger.abort();

        try {
            int newStatus = TargetStatus.FAILURE;
            if (mTaskInfo.getTaskWasAborted()) {
                newStatus = TargetStatus.ABORTED;
            }
            // Every target still at status 3 is moved to 2, or to 4 if the task was aborted.
            // Targets at any other status keep it.
            setTargetsToStatus(mTaskInfo, TargetStatus.INPROGRESS,
                               newStatus);
            try {
                mTaskInfo.save();
            }
            finally {
                // safeRun sets this flag just before sending its own preflightComplete, so this
                // one, with 4, is only sent when the run ended before preflight finished and no
                // second preflightComplete goes out.
                if (!mSentPreflightComplete) {
                    sendNotification(
                            ROXTaskEvent.preflightComplete(
                                    ROXEvent.ERROR,
                                    mTaskInfo.getTaskID(),
                                    mPlan.getTopLevelPlan().getID()), true);
                }

                // if the task was aborted, send the abort event and report
                // the abort as the failure of the task
                if (mTaskInfo.getTaskWasAborted()) {
                    sendNotification(ROXTaskEvent.abort(
                        mTaskInfo.getTaskID(), mPlan.getTopLevelPlan().getID(),
                        TaskExecutor.isPreflightRunLevel(mCurrentRunLevel)),
                                     true);
                    // An abort replaces any failure recorded by failed(), so an aborted task is
                    // always reported as PLAN_ABORTED, never as the earlier exception.
                    mFailureException =
                        new PlanExecutionException(
                            new ROXMessage(
                                "pe.PLAN_ABORTED"));
                }

                int numFailedHosts = mTaskInfo.getNumberFailedHosts();
                if (Logger.isDebugEnabled(this)) {
                    Logger.debug("got " + numFailedHosts +" failed hosts",
                                 this);
                }

                // Only one failed event is sent. A recorded exception takes precedence over the
                // failed host count, and the host count is reported only when there was no
                // exception.
                if (mFailureException != null) {
                    PlanExecutionException eToSend = null;
                    if (mFailureException instanceof PlanExecutionException) {
                        eToSend = (PlanExecutionException) mFailureException;
                    }
                    else {
                        eToSend = new PlanExecutionException(
                                            "pe.TASK_FAILED_WITH_EXCEPTION",
                           new Object[] { mFailureException.getMessage(),
                                          mPlan.getTopLevelPlan().getFullName()
                        });
                    }

                    sendNotification(
                       ROXTaskEvent.failed(
                             ROXEvent.ERROR,
                             mTaskInfo.getTaskID(),
                             mPlan.getTopLevelPlan().getID(),
                             TaskExecutor.isPreflightRunLevel(mCurrentRunLevel),
                             eToSend),
                             true);
                }
                else if (numFailedHosts > 0) {
                    sendNotification(
                       ROXTaskEvent.failed(
                             ROXEvent.ERROR,
                             mTaskInfo.getTaskID(),
                             mPlan.getTopLevelPlan().getID(),
                             TaskExecutor.isPreflightRunLevel(mCurrentRunLevel),
                             new PlanExecutionException(
                                "pe.TASK_FAILED_MSG",
                   new Object[] { new Integer(numFailedHosts),
                                  mPlan.getTopLevelPlan().getFullName() })),
                                         true);
                }

                if (Logger.isDebugEnabled(this)) {
                    Logger.debug("Sending \"all over\" final completion event", this);
                }
                // The complete event is always sent last. It is tagged from the run level
                // requested in mTaskInfo, while the abort and failure events above use
                // mCurrentRunLevel, the phase actually reached.
                sendNotification(
                         ROXTaskEvent.complete(mTaskInfo.getTaskID(),
                                               mPlan.getTopLevelPlan().getID(),
                                               TaskExecutor
                                                    .isPreflightRunLevel(
                                                    mTaskInfo.getRunLevel()
                                               )
                         ),
                         true);
            }
        }
        finally {
            // The nested finally blocks make sure the executor is removed from the plan subsystem,
            // the task cache and the notification listeners even if a save, an event or a cleanup
            // task throws.
            try {
                taskCompleted(mTaskInfo);
            }
            finally {
                if (Logger.isDebugEnabled(this))
                    Logger.debug("RemovingPE for:"+mTaskInfo, this);
                mPlanSubsystem.removePEFromList(mTaskInfo.getTaskID());
                TaskInfo.removeTaskFromCache(mTaskInfo);
                removeListeners();
                mTaskInfo.save();
            }
        }
        // This runs only when everything above completed without throwing.
        super.release();
    }

    /**
     * Executes the main body of this context: runs the preflight phase
     * and, if it passed and the run level is actual, the actual phase.
     *
     * @exception Exception if there is a problem running.
     *
     */
    protected void safeRun() throws Exception {

        // the whole run is executed while holding a read lock on the
        // system lock object
        LockContext lockContext = new LockContext() {
            public Object execute() throws Exception {

                int[] subplanTargetsPassedCount = null;

                // Listeners are registered before the start event is sent, so the task listener
                // receives it. removeListeners() in release() undoes this.
                registerListeners();

                // post event that we've started
                sendNotification(
                  ROXTaskEvent.start(mTaskInfo.getTaskID(),
                                     mPlan.getTopLevelPlan().getID(),
                                     mTaskInfo.getRoxUser(),
                                     TaskExecutor
                                        .isPreflightRunLevel(
                                                mTaskInfo.getRunLevel()
                                     )
                  ),
                  true);

                // A failed save is only logged as a warning here and does not stop the run.
                try {
                    mTaskInfo.save();
                }
                catch (PersistenceManagerException pme) {
                    if (Logger.isWarnEnabled(this))
                        Logger.warn("Warning: ", pme, this);
                }

                taskStarted(mTaskInfo);

                // check for a break flag so we fail nicely
                testFlow();

                SessionManager localSessionManager =
                    mApp.getUserDBSubsystem().getLocalSessionManager();
                mTopLevelSessionCG = mCGMgr.getConfigGenerator().
                    newSessionScope(localSessionManager, false);

                mTopLevelPassSafeSessionCG = mCGMgr.getConfigGenerator().
                    newSessionScope(localSessionManager, true);

                // mTopLevelCG holds the real plan parameter values. createPasswdSafeCG must run
                // after both session scopes exist, because it builds on
                // mTopLevelPassSafeSessionCG.
                mTopLevelCG = mTopLevelSessionCG.newCallScope(
                                        mPlan.getTopLevelPlan().getParams(),
                                        mTaskInfo.getPlanParamValues());
                mTopLevelPasswdSafeCG = createPasswdSafeCG();

                long startMillis = mTaskInfo.getStartMillis();
                long maxTimeLimitMillis =
                    mTaskInfo.getPlanTimeoutSecs() * 1000;

                // start a thread for the heartbeats
                ContextThread heartT = mUserDB.getSessionTable().
                                            createThreadForCurrentSession(mHbtPinger);

                // The heartbeat thread is started before preflight and is stopped by
                // mHbtPinger.abort() in release().
                heartT.start();

                if (Logger.isDebugEnabled(this)) {
                    Logger.debug("PE starting a preflight for top level plan: " +
                                  mPlan.getTopLevelPlan().getFullName(),
                                  this);
                }

                subplanTargetsPassedCount = runPreflight(maxTimeLimitMillis);

                // Entries for subplans that were never run stay 0 after an early stop in
                // runSubplans, so this is false whenever execution bailed out.
                boolean preflightPassed = allSubplansHaveAtLeastOneSucessfulHost(
                                                subplanTargetsPassedCount);

                // Set before sending so that release() does not send its own preflightComplete,
                // even if this send throws.
                mSentPreflightComplete = true;

                sendNotification(ROXTaskEvent.preflightComplete(
                                     (preflightPassed ? ROXEvent.INFO :
                                                        ROXEvent.ERROR),
                                      mTaskInfo.getTaskID(),
                                      mPlan.getTopLevelPlan().getID()),
                                      true);

                try {
                    mTaskInfo.save();
                }
                catch (PersistenceManagerException pme) {
                    if (Logger.isWarnEnabled(this))
                        Logger.warn("Warning: ", pme, this);
                }

                // The time left is measured from the task start, so the preflight duration counts
                // against the plan timeout. For example, with a limit of 600000 ms and a preflight
                // that ends 150000 ms after the start, the actual phase gets 450000 ms.
                long timeLeft = getTimeLeftFromMax(maxTimeLimitMillis,
                                                   startMillis,
                                                   System.currentTimeMillis());

                if (timeLeft < 0) {
                    if (Logger.isDebugEnabled(this)) {
                        Logger.debug("Plan ran out of time between preflight and actual",
                                     this);
                    }

                    // This timeout is sent without waiting for processing and is always tagged as
                    // preflight, because the actual phase has not started.
                    sendNotification(
                        ROXTaskEvent.timeout(mTaskInfo.getTaskID(),
                                             mTaskInfo.getPlanID(),
                                             true));
                    throw new PlanTimeoutException();
                }
                else if (preflightPassed &&
                         mTaskInfo.getRunLevel().equals(RunLevel.ACTUAL) )
                {
                    // check for a break flag so we fail nicely
                    testFlow();

                    // The task info is prepared for the actual phase before any subplan runs in
                    // it.
                    mTaskInfo.prepareForActual();
                    subplanTargetsPassedCount = runActual(timeLeft);
                } // if

                return null;
            } // execute
        };

        // The whole run executes inside this read lock on the system lock object, and the lock is
        // released when execute() returns or throws.
        mPM.getSystemLockObject().
            readLock(ROXMessageManager.messageAsString("pe.RUN_PLAN_LOCK_MESSAGE",
                        new Object[] { mPlan.getTopLevelPlan().getName() }),
                    lockContext);

    }//end safeRun()

    /**
     * Returns a config generator that with all password parameters
     * scrubbed (readied for displays).
     *
     * @return ConfigGenerator
     * @throws ConfigGenException
     */
    private ConfigGenerator createPasswdSafeCG() throws ConfigGenException{
        // hide the password values
        PromptParamList params = mPlan.getTopLevelPlan().getParams();
        VariableSettingsHolder values = mTaskInfo.getPlanParamValues();
        values = hidePasswordValues(params, values);
        return mTopLevelPassSafeSessionCG.newCallScope(params, values);
      }

    /**
     * Replaces the password values in the VariableSettingsSource with *****.
     *
     * @param inParams the params for the plan to scrub.
     * @param inValues the values given for the plan.
     * @return VariableSettingsHolder
     */
    static VariableSettingsHolder hidePasswordValues(PromptParamList inParams,
                                                     VariableSettingsSource inValues)
    {
        // A null value source gives null. inParams must not be null.
        if (inValues != null) {
            // build a VarSettingsHolder based on the passed values, scrubbing passwords
            VariableSettingsHolder values = new VariableSettingsHolder(inValues);
            String[] names = inParams.getVarNames();
            if (names != null) {
                for (int i = 0; i < names.length; i++) {
                    PromptParam prompt = inParams.getParam(names[i]);
                    // Names with no PromptParam, and params whose display mode is not PASSWORD,
                    // keep their given values.
                    if (prompt != null) {
                        if (DisplayMode.PASSWORD.
                                    equals(prompt.getDisplayMode())) {
                            values.setVarValue(names[i], HIDE_PASSWORD_VALUE);
                        }
                    }
                }
            }
            return values;
        }
        return null;
    }

    /**
     * Returns true iff all of the subplans have at least 1 successful
     * host.
     *
     * @param inSubplanTargetsPassedCount
     * @return boolean - whether this is true or not
     */
    private boolean allSubplansHaveAtLeastOneSucessfulHost(
                                        int[] inSubplanTargetsPassedCount)
    {
        // An empty array gives true.
        for (int i = 0; i < inSubplanTargetsPassedCount.length; i++) {
            if (inSubplanTargetsPassedCount[i] == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runs the preflight phase for the task at hand
     */
    private int[] runPreflight(long inTimeLimit)
                throws InterruptedException,
                       PlanTimeoutException,
                       PlanExecutionException
    {
        // Recorded before the run so that release() tags abort and failure events with this phase.
        mCurrentRunLevel = RunLevel.PREFLIGHT;
        try {
            return runSubplans(RunLevel.PREFLIGHT, inTimeLimit);
        }
        finally {
            // The virtual agent manager is reset even on timeout or exception, so the next phase
            // starts with none left over.
            mTaskInfo.getVirtualAgentManager().reset();
        }
    }


    /**
     * Runs the actual phase for the task at hand.
     */
    private int[] runActual(long inTimeLimit) throws InterruptedException,
                                                     PlanTimeoutException,
                                                     PlanExecutionException
    {
        mCurrentRunLevel = RunLevel.ACTUAL;
        if (Logger.isDebugEnabled(this)) {
            Logger.debug("starting ACTUAL phase", this);
        }
        try {
            return runSubplans(RunLevel.ACTUAL, inTimeLimit);
        }
        finally {
            // As in runPreflight, the reset runs however the phase ends.
            mTaskInfo.getVirtualAgentManager().reset();
        }
    }

    /**
     * Run all the sub plans and return the status.
     * Runs the subplans sequentially going down the chain, stopping
     * if one of the subplans has no successful hosts; the hosts of the
     * remaining subplans are then set to failure.
     *
     * @param inRunLevel the level of the run.
     * @param inTimeLimit the total time to allocate for running.
     * @return the number of successful hosts for each subplan.
     */
    private int[] runSubplans(RunLevel inRunLevel,
                              long inTimeLimit)
                throws InterruptedException,
                       PlanTimeoutException,
                       PlanExecutionException
    {
        int[] subplanTargetsPassedCount = new int[mPlan.getNumSimpleSubplans()];
        SubplanInfo[] theSubplanInfos = mTaskInfo.getSubplanInfos();
        for (int i=0; i < mPlan.getNumSimpleSubplans(); i++) {
            // The budget is checked before each subplan. A subplan that overruns makes the next
            // iteration time out and fail all remaining hosts, including those of subplan i. An
            // overrun in the last subplan is caught only by the monitor in runOneSubplan.
            if (inTimeLimit < 0) {
                if (Logger.isDebugEnabled(this))
                    Logger.debug("Ran out of time, timing out", this);
                setRemainingSubplanHostsToFailure(i,
                        mPlan.getNumSimpleSubplans());
                sendNotification(
                    ROXTaskEvent.timeout(mTaskInfo.getTaskID(),
                                         mTaskInfo.getPlanID(),
                                         TaskExecutor
                                            .isPreflightRunLevel(inRunLevel)));
                throw new PlanTimeoutException();
            }

            SubplanInfo theInfo = theSubplanInfos[i];
            CompiledSimpleSubplan cSubplan = mPlan.getSimpleSubplan(i);

            long subplanStartTime = System.currentTimeMillis();

            // run the subplan and record the number of surviving hosts
            // for that subplan
            subplanTargetsPassedCount[i] =
                runOneSubplan(inRunLevel,cSubplan,theInfo,inTimeLimit);

            // Each subplan's duration is subtracted from the budget. For example, 300000 ms minus
            // a subplan that took 120000 ms leaves 180000 ms for the next one.
            inTimeLimit = getTimeLeftFromMax(inTimeLimit,
                                             subplanStartTime,
                                             System.currentTimeMillis());

            if (Logger.isDebugEnabled(this)) {
                Logger.debug("subplan " + i + " finished with nSuccessfulHosts: " +
                             subplanTargetsPassedCount[i], this);
            }

            if (subplanTargetsPassedCount[i] == 0) {
                // this means that no hosts made it through the run.
                // we don't need to continue from here down the chain.
                if (Logger.isDebugEnabled(this)) {
                    Logger.debug("Subplan "+i+" failed on all hosts. Bailing out "
                                + "of exectution, all remaining hosts will be set "
                                + "to FAILURE", this);
                }
                // Hosts of subplan i itself are left unchanged. Only the hosts of the subplans
                // that will never run are set to 2.
                setRemainingSubplanHostsToFailure(i+1,mPlan.getNumSimpleSubplans());
                return subplanTargetsPassedCount;
            }
        } // for

        // every subplan had at least one surviving host
        return subplanTargetsPassedCount;
    }

    /**
     * Runs one subplan on all of its hosts and waits for them to finish.
     *
     * @param inRunLevel the level of the run, used for sending
     * notifications.
     * @param inSubplan the subplan to run
     * @param inSubplanInfo
     * @param inTimeLimit the total time to wait for this subplan before timing out
     * @return int - the number of hosts that survived.
     * @exception InterruptedException - if an exception is thrown when waiting
     * @exception PlanTimeoutException - if the plan timed out when running
     * @exception PlanExecutionException
     */
    private int runOneSubplan(RunLevel inRunLevel,
                               CompiledSimpleSubplan inSubplan,
                               SubplanInfo inSubplanInfo,
                               long        inTimeLimit)
                throws InterruptedException,
                       PlanTimeoutException,
                       PlanExecutionException
    {
        //store the PlanExecutionRunners in this vector
        Vector runners = new Vector();
        ContextThrottleMonitor monitor = new ContextThrottleMonitor();

        createVAinitPERsForHosts(inSubplanInfo, inSubplan, inRunLevel,
                 runners, monitor);

        if (Logger.isDebugEnabled(this))
            Logger.debug("PE: Starting to wait for completion", this);

        try {
            if (Logger.isDebugEnabled(this)) {
                Logger.debug("PE: starting a timer for " + inTimeLimit / 1000.0 +
                          " secs", this);
            }
            // Waits up to inTimeLimit ms, checking every 1000 ms, with at most the throttle's
            // number of runners active at once. It returns the names of the runners still running
            // when time ran out.
            String[] stillRunning = monitor.monitor(inTimeLimit,
                                               1000,
                                               getPlanThrottle(inSubplan));

            monitor.join();

            // Any runner still running counts as a timeout for the whole plan, and no host count
            // is returned.
            int nTimeouts = stillRunning.length;
            if (nTimeouts > 0) {
                if (Logger.isDebugEnabled(this)) {
                    Logger.debug("PE: some PERs timed out: " +
                              Util.getStringFromArray(stillRunning,","),
                              this);
                }
                sendNotification(
                        ROXTaskEvent.timeout(mTaskInfo.getTaskID(),
                                             mTaskInfo.getPlanID(),
                                             TaskExecutor
                                                .isPreflightRunLevel(
                                                        inRunLevel)));
                throw new PlanTimeoutException(nTimeouts);
            }
            if (Logger.isDebugEnabled(this))
                Logger.debug("PE: finished waiting for completion", this);
        }
        catch (InterruptedException ex) {
            if (Logger.isDebugEnabled(this)) {
                Logger.debug("PE: aborted while waiting for all PERs "+
                          "to complete, manully forcing child timeout", ex, this);
            }
            // tell the monitor to stop now (manually force the timeout)
            monitor.monitor(0,
                            0,
                            mTaskInfo.getPlanThrottle());
            monitor.join();
            // force the flow test so it will call abort()
            testFlow();
        }

        return countSuccessfulPERs(runners);

    }

    /**
     * Returns the number of PERs that finished without a plan halting
     * exception.
     *
     * @param inRunners vector of PERs that were created and run
     * @return int number of PERs that were successful
     */
    private int countSuccessfulPERs(Vector inRunners) {
        int nErrors = 0;
        int nRunners = inRunners.size();
        int nSuccessfulPERs = 0;

        // check for exceptions
        for (int i = 0; i < nRunners; i++) {
            PlanExecutionRunner aRunner = (PlanExecutionRunner)inRunners.get(i);

            Throwable thisRunnerEx = aRunner.getTerminationException();
            // A runner with no termination exception, or with only a
            // PlanExecutionPreflightWarning, counts as successful.
            if (thisRunnerEx != null && isPlanHaltingException(thisRunnerEx)) {
                nErrors++;
                if (Logger.isDebugEnabled(this)) {
                    Logger.debug("PER for " + aRunner.getTargetID() +
                          " had ex: " + thisRunnerEx.getClass().getName(), this);
                }
            }
            else {
                nSuccessfulPERs++;
            }
        }

        if (nErrors > 0 && Logger.isDebugEnabled(this)) {
            Logger.debug("PE finished with " + nErrors + " individual failed hosts",
                      this);
        }
        return nSuccessfulPERs;
    }

    /**
     * Every throwable except a preflight warning halts the plan for that host.
     */
    private boolean isPlanHaltingException(Throwable inEx) {
        if (inEx instanceof PlanExecutionPreflightWarning) {
            return false;
        }
        return true;
    }

    /**
     * Notify the event to the notification manager.
     *
     * @param inEvent the event to notify.
     * @param inWait if true, wait for processing.
     * @see NotificationManager
     */
    private void sendNotification(ROXEvent inEvent, boolean inWait) {
        // When inWait is true, the call blocks until the event has been processed.
        if (inWait) {
            mNotificationMgr.notifyAndWait(inEvent);
        } else {
            mNotificationMgr.notify(inEvent);
        }
    }

    private void sendNotification(ROXEvent inEvent) {
        sendNotification(inEvent, false);
    }

    /**
     * For any target whose status is inStatusToModify, sets it to
     * inFinalStatus.
     * @param ioTaskInfo
     * @param inStatusToModify - the status to convert to inFinalStatus
     * @param inFinalStatus - the status to use
     * @throws PersistenceManagerException
     * @throws PlanExecutionException
     */
    private void setTargetsToStatus(TaskInfo ioTaskInfo,
                                    int inStatusToModify,
                                    int inFinalStatus)
            throws PersistenceManagerException, PlanExecutionException
    {

        TargetStatus[] targetStatuses;
        targetStatuses = ioTaskInfo.getAllTargetsStatus();
        // Each changed status is saved on its own. A failed save leaves the statuses saved before
        // it in place.
        for (int i = 0; i < targetStatuses.length; i++) {
            if (targetStatuses[i].getStatus() == inStatusToModify) {
                targetStatuses[i].setStatus(inFinalStatus);
                targetStatuses[i].save();
            }
        }
    }

    /**
     * get the throttle value to use for a given subplan.
     *
     * @param inPlan the plan to get the throttle for.
     * @return int the throttle value
     */
    private int getPlanThrottle(CompiledSimpleSubplan inPlan) {
        boolean isParalell =
                inPlan.getSubplanExecutionMode().equals(
                    ExecutionMode.PARALLEL);
        // A serial subplan gets a throttle of 1, so its hosts run one at a time. Parallel subplans
        // use the task's throttle.
        int throttle = (isParalell ? mTaskInfo.getPlanThrottle() : 1);
        if (Logger.isDebugEnabled(this))
            Logger.debug("Plan throttle for subplan " + inPlan.getName() +
                      " is " + throttle, this);
        return throttle;
    }

    /**
     * Creates the <i>virtual agent initializers</i> and the <i>agent plan
     * executors</i> for a given subplan.  The one restriction is that if
     * a host's status is poisoned (status value 2), then a PER will
     * not be created for it.  Also the <i>monitor</i> is appended with
     * the threads that need statuses.
     *
     * @param inSubplanInfo the subplan info containing the hosts to create
     * 						VAs and PERs for.
     * @param inPlan the subplan to create things for.
     * @param inRunLevel the level of the run.
     * @param ioRunners vector of agent plan executors, all that are created
     * 			stick in here.
     * @param inMonitor a monitor that is appended with the threads which
     * 			are created.
     * @throws PlanExecutionException
     */
    protected void createVAinitPERsForHosts(SubplanInfo inSubplanInfo,
                                            CompiledSimpleSubplan inPlan,
                                            RunLevel inRunLevel,
                                            Vector ioRunners,
                                            ContextThrottleMonitor inMonitor)
            throws PlanExecutionException
    {

        if (Logger.isDebugEnabled(this)) {
            Logger.debug("Creating " + inSubplanInfo.getTargets().length +
                       " PERs for plan " + inPlan.getName(), this);
        }

        Target[] allTargets = inSubplanInfo.getTargets();
        ExecStep stepToUse = inPlan.getInvokingStep();
        // With no invoking step the map is 3. With a step map of 4 it is 7.
        int permissionMap = 3 + ((stepToUse == null) ? 0 : stepToUse.getStepMap());

        // get all target objects for the hosts that have made it this far
        //create a collection of executors
        for (int i=0; i < allTargets.length; i++) {
            // Targets at status 2 get no runner. This is the same value that
            // setRemainingSubplanHostsToFailure writes.
            if (mTaskInfo.getTargetStatus(allTargets[i].getID()).getStatus() !=
                TargetStatus.FAILURE)
            {
                if (Logger.isDebugEnabled(this)) {
                    Logger.debug("creating a PER for non-poisoned host " +
                              allTargets[i].getPhysicalHost().getName(),
                              this);
                }
                createPlanExecutionRunner(allTargets[i],inPlan,inRunLevel,
                        ioRunners, permissionMap);
            }
            else {
                if (Logger.isDebugEnabled(this)) {
                    Logger.debug("Ignoring host " +
                                 allTargets[i].getPhysicalHostID() +
                                 " b/c it's \"poisoned\"",
                              this);
                }
            }
        }

        if (Logger.isDebugEnabled(this)) {
            Logger.debug("got "+ioRunners.size()+" PERs, about to start them",this);
        }

        // Threads are made for every runner in ioRunners, so the caller must pass an empty vector,
        // as runOneSubplan does.
        PlanExecutionRunner[] persToStart = (PlanExecutionRunner[])
                                ioRunners.toArray(new PlanExecutionRunner[0]);

        for (int i = 0; i < persToStart.length; i++) {
            // Each runner thread is bound to the current session before it is added to the
            // monitor.
            ContextThread t = mUserDB.getSessionTable().
                                createThreadForCurrentSession(persToStart[i]);
            inMonitor.addThread(t);
        }
    }

    private void createPlanExecutionRunner(Target inTarget,
                                      CompiledSimpleSubplan inPlan,
                                      RunLevel inRunLevel,
                                      Vector inRunners,
                                      int inPermissionMap)
    {

        ExecutionState runnerState = null;
        try {
            // A new ExecutionState is made for each target, and each one is set on inPlan, so
            // inPlan ends up holding the state of the last target created.
            runnerState = new ExecutionState(mApp, inPlan, mTaskInfo,inRunLevel,
                                             mTopLevelSessionCG, mTopLevelPassSafeSessionCG);
            inPlan.setExecutionState(runnerState);
        }
        catch (UnsupportedSubsystemException ex) {
            if (Logger.isErrorEnabled(this)) {
                Logger.error(ex.getROXMessage().toString(), ex, this);
            }
            return;
        }

        runnerState.setPlanRecorder(new BasicPlanRecorder(runnerState,mTaskInfo));

        // All targets of a task share a BagID built from the task ID.
        BagID thisTaskIDBagID = new BagID(mTaskInfo.getTaskID().toString());
        VACreationData vaData = new VACreationData(inTarget, mTopLevelCG,
                                mTopLevelPasswdSafeCG, mCGMgr, thisTaskIDBagID);

        PlanExecutionRunner runner = new PlanExecutionRunner(this,
            runnerState, vaData, inPermissionMap);
        // The state and its runner refer to each other.
        runnerState.setPER(runner);
        inRunners.add(runner);
    }

    /**
     * This method subtracts the difference between inEnd and inStart
     * from inMax.  Ostensibly this number should be positive, but this method
     * makes no guarantees of that at the moment.
     *
     * @param  inMax the time of the longest event.
     * @param  inStart the start time of a composing event.
     * @param  inEnd the end time of a composing event.
     *
     * @return long - the appropriate time left
     */

    protected long getTimeLeftFromMax(long inMax, long inStart, long inEnd) {
        // For example, inMax 60000, inStart 1000 and inEnd 21000 give a duration of 20000 and
        // 40000 left. The result can be negative once the budget is spent.
        long duration = inEnd - inStart;
        long timeLeft = inMax - duration;
        if (Logger.isDebugEnabled(this)) Logger.debug("duration: " + duration + " " +
                                                      "timeLeft: " + timeLeft, this);
        return timeLeft;
    }

    private void setRemainingSubplanHostsToFailure(int inStartSubplan,
                                                   int inTotalSubplans)
        throws PlanExecutionException
    {

        for (int i = inStartSubplan; i < inTotalSubplans; i++) {
            SubplanInfo planInfo = mTaskInfo.getSubplanInfos()[i];
            if (Logger.isDebugEnabled(this)) {
                Logger.debug("subplan " + planInfo.getSubplanName() + " was skipped, " +
                         "setting all of its hosts to FAILURE", this);
            }
            Target[] allTargets = planInfo.getTargets();
            for (int j = 0; j < allTargets.length; j++) {
                mTaskInfo.setTargetStatus(allTargets[j].getID(),
                                          TargetStatus.FAILURE);
            }
        }
    }

    protected void registerListeners() {
        // set up the event handlers
        mTaskListener = new EventHandlerTaskListener(mTaskInfo, mPM);
        mNotificationMgr.addListener(mTaskListener,
                                     mTaskListener);
    }

    protected void removeListeners() {
        // remove the event handlers
        mNotificationMgr.removeListener(mTaskListener);
    }

    /**
     * Runs the cleanup tasks of the task.
     * @param inTask - the completed task
     */
    protected void taskCompleted(TaskInfo inTask) throws PlanExecutionException {

        // clean up for this job ...
        PETransaction[] tasks = inTask.getCleanupTasks();
        try {
            // The first failing cleanup transaction stops the remaining ones, and its throwable is
            // wrapped in a PlanExecutionException.
            for (int i = 0; i < tasks.length; i++) {
                PersistenceManager.getInstance().getTransactionManager().
                    transact(tasks[i]);
            }
        }
        catch(Throwable t) {
            throw new PlanExecutionException(t);
        } // catch
    }

    /**
     * This is an empty hook. safeRun calls it after the start event and the first save.
     */
    protected void taskStarted(TaskInfo inTask) {
    }

}
