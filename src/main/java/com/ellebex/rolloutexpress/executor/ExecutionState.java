/*
 * Holds the state of one compiled subplan's execution. At construction it takes the application's
 * subsystems and the default parent-dir owner and group. Executing code later sets and reads
 * mutable slots: the current config generators, plan-targeted context, plan recorder, runner,
 * failure exception and working-dir override. Three raw stacks track nesting. Installed components
 * and callers are pushed and popped together. Component install data has a stack of its own. The
 * top of each stack describes what is running now, and an empty stack means top-level execution,
 * which getCaller handles by falling back to the subplan's execution plan. Each push should be
 * matched by a pop in reverse order.
 */
package com.ellebex.rolloutexpress.executor;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.ConfigurationException;
import com.ellebex.rolloutexpress.UnsupportedSubsystemException;
import com.ellebex.rolloutexpress.config.ConfigGenSubsystem;
import com.ellebex.rolloutexpress.config.ConfigGenerator;
import com.ellebex.rolloutexpress.event.NotificationManager;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.NetSubsystem;
import com.ellebex.rolloutexpress.resource.ResourceSubsystem;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstallDBSubsystem;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponent;
import com.ellebex.rolloutexpress.systemmodel.plandb.Caller;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanData;
import com.ellebex.rolloutexpress.systemmodel.plandb.InstallStep;
import com.ellebex.util.logger.Logger;

import java.util.Stack;

/**
 * The state for an execution.
 */
public class ExecutionState {
    //#########################################
    //# CONSTRUCTION
    //#########################################

    /**
     * Create a new execution state
     */
    public ExecutionState(Application inApp,
                          CompiledSimpleSubplan inPlan, TaskInfo inTaskInfo,
                          RunLevel inRunLevel)
        throws UnsupportedSubsystemException
    {
        //no toplevelsession or toplevel passsafesession, use the subsystem's ones...
        this(inApp, inPlan, inTaskInfo, inRunLevel, null, null);
    }

    /**
     * Both top-level generators may be null; each null is replaced by a generator from the
     * config-gen subsystem. If reading the install user or group fails, construction fails.
     */
    public ExecutionState(Application inApp,
                          CompiledSimpleSubplan inPlan, TaskInfo inTaskInfo,
                          RunLevel inRunLevel, ConfigGenerator topLevelSessionCG,
                          ConfigGenerator topLevelPassSafeCG)
        throws UnsupportedSubsystemException
    {
        //get pointers to all the app objects we'll be needing
        mApp = inApp;
        mSubplan = inPlan;
        mTaskInfo = inTaskInfo;
        mRunLevel = inRunLevel;
        // The runner and plan-targeted context stay null until setPER and setPlanTargetedCtx are
        // called.
        mPER = null;
        // All three stacks start empty, so getCurrCID and getCurrInstalledComponent return null
        // and getCaller takes its top-level path until something is pushed.
        mICompStack = new Stack();
        mCIDStack = new Stack();
        mCallerStack = new Stack();
        mPlanTargetedCtx = null;
        mNotificationManager = mApp.getNotificationManager();
        mNet = mApp.getNetSubsystem();
        mRsrcMgr = mApp.getResourceSubsystem();
        mInstallDB = mApp.getInstallDBSubsystem();

        mCGMgr = mApp.getConfigGenSubsystem();
        // Each null argument gets its own getConfigGenerator call; a passed generator is kept as
        // given.
        mTopLevelSessionConfig = (topLevelSessionCG == null) ?
                mCGMgr.getConfigGenerator() : topLevelSessionCG;
        mTopLevelPassSafeSessionConfig = (topLevelPassSafeCG == null) ?
                mCGMgr.getConfigGenerator() : topLevelPassSafeCG;

        //get the default owner user and group for parent dirs
        PlanSubsystem planSub = mApp.getPlanSubsystem();
        // The install user and group are read once here. A ConfigurationException from either is
        // wrapped in UnsupportedSubsystemException, the only checked exception this constructor
        // declares.
        try {
            mDefaultParentDirUser =
                planSub.getConfigInstallUser();
            mDefaultParentDirGroup =
                planSub.getConfigInstallGroup();
        } catch (ConfigurationException ex) {
            //convert to the exception type this constructor declares
            throw new UnsupportedSubsystemException(ex);
        }
    }


    //#########################################
    //# PUBLIC ACCESS TO PRIVATE DATA
    //#########################################

    public Application getApp() {
        return mApp;
    }

    public RunLevel getRunLevel() {
        return mRunLevel;
    }

    public Exception getFailureException() {
        return mFailureException;
    }

    public ExecutionPlanData getPlan() {
        return mSubplan.getPlanData();
    }

    public CompiledSimpleSubplan getCompiledSubplan() {
        return mSubplan;
    }

    NotificationManager getNotificationManager() {
        return mNotificationManager;
    }

    public NetSubsystem getNetSubsystem() {
        return mNet;
    }

    public ResourceSubsystem getResourceSubsystem() {
        return mRsrcMgr;
    }

    public InstallDBSubsystem getInstallDB() {
        return mInstallDB;
    }

    public ConfigGenSubsystem getConfigGenMgr() {
        return mCGMgr;
    }

    public PlanRecorder getPlanRecorder() {
        return mPlanRecorder;
    }

    public TaskID getTaskID() {
        return mTaskInfo.getTaskID();
    }

    /**
     * Starts at 1 and only ever grows by one per incrementSnapshotInstallOrder call; nothing
     * resets it.
     */
    public int getSnapshotInstallOrder() {
        return mSnapshotInstallOrder;
    }

    public void incrementSnapshotInstallOrder() {
        mSnapshotInstallOrder++;
    }


    public PlanExecutionRunner getPER() {
        return mPER;
    }


    /**
     * Reads the ComponentInstallData attached to the step as client data and returns what its
     * cloneForHost yields. With no data attached it throws NullPointerException carrying the
     * pe.ERR_NO_CID_STEP message and the step's string form. Client data of another type fails the
     * cast.
     */
    public ComponentInstallData getCurrPlanInitiatedInstallStepCID(InstallStep inStep) {
        ComponentInstallData outCID =
            (ComponentInstallData) inStep.getClientData();
        if (outCID == null) {
            ROXMessage msg = new ROXMessage(
                "pe.ERR_NO_CID_STEP", inStep.toString());
            throw new NullPointerException(msg.toString());
        }
        return outCID.cloneForHost();
    }

    /**
     * @return the TaskInfo for the current task
     */
    public TaskInfo getTaskInfo() {
        return mTaskInfo;
    }

    //#########################################
    //# PUBLIC MUTATION OF PRIVATE DATA
    //#########################################
    public void setPER(PlanExecutionRunner inPER) {
        mPER = inPER;
    }

    public void setFailureException(Exception inEx) {
        mFailureException = inEx;
    }

    public void setPlanRecorder(PlanRecorder inPlanRecorder) {
        mPlanRecorder = inPlanRecorder;
    }

    /**
     * Set a working Dir override to override the default working dir.
     */
    public void setWorkingDirOverride(String inOverride) {
        mWorkingDirOverride = inOverride;
    }

    /**
     * Push the given installed component and caller onto their stacks;
     * popInstalledCompAndCaller removes them again.
     */
    public void pushInstalledCompAndCaller(InstalledComponent inInstalledComponent,
        Caller inCaller) {
        // The guard skips building the message string when debug logging is off.
        if (Logger.isDebugEnabled(this))
            Logger.debug("Pushing on callStack " + inCaller, this);
        // Both stacks are pushed in the same call, so their depths stay equal as long as only
        // popInstalledCompAndCaller removes entries.
        mICompStack.push(inInstalledComponent);
        mCallerStack.push(inCaller);
    }

    public void popInstalledCompAndCaller() {
        // Stack.pop throws EmptyStackException on an empty stack, so a pop without a matching push
        // fails here.
        mICompStack.pop();
        mCallerStack.pop();
    }

    public InstalledComponent getCurrInstalledComponent() {
        // Returns null for an empty stack instead of letting peek throw EmptyStackException.
        if (mICompStack.empty())
            return null;
        return (InstalledComponent)mICompStack.peek();
    }

    /**
     * @return the currently executing CID,
     * or null if we're not executing a cid
     */
    public ComponentInstallData getCurrCID() {
        if (mCIDStack.empty()) {
            return null;
        } else {
            return (ComponentInstallData) mCIDStack.peek();
        }
    }

    /**
     * mCIDStack is independent of the component and caller stacks; its depth need not match
     * theirs.
     */
    public void pushCID(ComponentInstallData inCID) {
        mCIDStack.push(inCID);
    }

    /**
     * Throws EmptyStackException if nothing was pushed.
     */
    public ComponentInstallData popCID() {
        return (ComponentInstallData) mCIDStack.pop();
    }

    public void setPlanTargetedCtx(PlanTargetedConfigContext inCtx) {
        mPlanTargetedCtx = inCtx;
    }

    public PlanTargetedConfigContext getCurrPlanTargetedCtx() {
        return mPlanTargetedCtx;
    }

    /**
     * Unlike the top-level generators, the current and password-safe generators are not defaulted:
     * both are null until their setters run.
     */
    public ConfigGenerator getCurrConfigGenerator() {
        return mCurrCG;
    }

    public ConfigGenerator getCurrPasswdSafeConfigGenerator() {
        return mNoPasswdCG;
    }

    public void setCurrPasswdSafeConfigGenerator(ConfigGenerator inCG) {
        mNoPasswdCG = inCG;
    }


    public void setCurrConfigGenerator(ConfigGenerator inCG) {
        mCurrCG = inCG;
    }

    public String getDefaultParentDirUser() {
        return mDefaultParentDirUser;
    }

    public String getDefaultParentDirGroup() {
        return mDefaultParentDirGroup;
    }

    public String getWorkingDirOverride() {
        return mWorkingDirOverride;
    }


    public ConfigGenerator getTopLevelSessionConfigGen() {
        return mTopLevelSessionConfig;
    }

    public ConfigGenerator getTopLevelPassSafeSessionConfigGen() {
        return mTopLevelPassSafeSessionConfig;
    }

    /**
     * Example: with nothing pushed, the caller comes from the subplan's execution plan via
     * toCaller. After pushInstalledCompAndCaller(comp, null), the caller is null but a component
     * is present, so a NullPointerException naming that component is logged at debug and thrown.
     */
    public Caller getCaller() {
        Caller theCaller = getCurrCaller();
        if (theCaller == null) {
            InstalledComponent iComp = getCurrInstalledComponent();
            if (iComp == null) {
                //This is probably being executed at the top-level,
                //so grab the caller from the subplan's execution plan
                return getCompiledSubplan().getExecutionPlan()
                                           .toCaller();
            }
        }

        // Reached with a null caller only when an installed component is on the stack.
        if (theCaller == null) {
            NullPointerException ex =
                new NullPointerException("got an NPE caller while " +
                   "installedcomponent is " + getCurrInstalledComponent());
            if (Logger.isDebugEnabled(this))
                Logger.debug("got an NPE", ex, this);
            throw ex;
        }
        // This message dereferences the caller's actual and declared components, but only when
        // debug logging is on.
        if (Logger.isDebugEnabled(this))
            Logger.debug("Returning caller " +
                      theCaller.getActualComponent().getName() +
                      ", declaring: " +
                      theCaller.getDeclaredComponent().getName(),
                      this);
        return theCaller;
    }

    /**
     * Peeks without removing; null when the stack is empty.
     */
    private Caller getCurrCaller() {
        if (mCallerStack.empty())
            return null;
        return (Caller)mCallerStack.peek();
    }

    //#########################################
    //# PRIVATE DATA MEMBERS
    //#########################################
    private Application mApp;
    //the install order for the snapshots we take
    private int mSnapshotInstallOrder = 1;
    /**
     * mICompStack holds InstalledComponent entries matched one-to-one with Caller entries in
     * mCallerStack. mCIDStack holds ComponentInstallData. The stacks are raw, so reads cast.
     */
    private Stack mICompStack, mCIDStack;
    private Stack mCallerStack;
    private PlanTargetedConfigContext mPlanTargetedCtx;

    private CompiledSimpleSubplan mSubplan;

    private NotificationManager mNotificationManager;
    private NetSubsystem mNet;
    private ResourceSubsystem mRsrcMgr;
    private InstallDBSubsystem mInstallDB;
    private ConfigGenSubsystem mCGMgr;
    /**
     * Per-step generators set by executing code; compare the top-level ones fixed in the
     * constructor.
     */
    private ConfigGenerator mCurrCG, mNoPasswdCG;
    private String mDefaultParentDirUser, mDefaultParentDirGroup;

    private RunLevel mRunLevel;
    private PlanRecorder mPlanRecorder;
    //information about the current task
    private TaskInfo mTaskInfo;

    /**
     * Used to override the default working dir selection.
     */
    private String mWorkingDirOverride = null;

    //current PER
    private PlanExecutionRunner mPER;

    /**
     * Null until setFailureException is called.
     */
    private Exception mFailureException;

    /**
     * Assigned only in the constructor, from the argument or the subsystem; there are no setters.
     */
    private ConfigGenerator mTopLevelSessionConfig;
    private ConfigGenerator mTopLevelPassSafeSessionConfig;
}
