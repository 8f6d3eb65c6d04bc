package com.ellebex.rolloutexpress.executor;

import com.ellebex.rolloutexpress.event.ROXEvent;
import com.ellebex.rolloutexpress.executor.target.TargetID;
import com.ellebex.rolloutexpress.net.rpc.CommandException;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.persist.HasObjectID;
import com.ellebex.rolloutexpress.persist.PersistentObject;
import com.ellebex.rolloutexpress.persist.ReEntrantTransaction;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecStep;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanID;
import com.ellebex.rolloutexpress.systemmodel.plandb.LabeledStep;

import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.Vector;

/**
 * Represents the run-time information for an execution step within a task
 * execution.
 */
public class StepInfo extends PersistentObject implements RPCSerializable, Comparable, HasObjectID
{
    private static final long serialVersionUID = 3333801038145766126L;

    /**
     * The ID for the TaskID containing this step
     */
    private TaskID            mTaskID;

    /**
     * the TaskInfo object for this task, {@link #getTaskInfo}
     */
    private TaskInfo          mTaskInfo;

    /**
     * The Execution Plan ID for this step, {@link #getExecutionPlanID}
     */
    private ExecutionPlanID   mExecutionPlanID;

    /**
     * The target ID for this step, {@link #getTargetID}
     */
    private TargetID          mTargetID;

    /**
     * The step map for this step, {@link #getStepMap}
     */
    private int               mStepMap;

    /**
     * The host step map for this step, {@link #getHostStepMap}
     */
    private int               mHostStepMap;

    /**
     * The step type indicating the specific execution step being run
     */
    private int               mStepType;

    /**
     * The nesting level for this step, {@link #getNestingLevel}
     */
    private int               mNestingLevel = 0;

    /**
     * If true the step can be mapped over targets, {@link #getMappable}
     */
    private boolean           mMappable = true;

    /**
     * If true the childen of this step can be mapped
     */
    private boolean           mChildrenMappable = true;

    /**
     * The runlevel, {@link #getRunLevel}
     */
    private RunLevel          mRunLevel = RunLevel.PREFLIGHT;

    /**
     * The step status, {@link #getStepStatus}
     */
    private StepStatus        mStepStatus = StepStatus.NOT_STARTED;

    /**
     * If true, this step has been pre-empted from running, {@link #getSkipped}.
     */
    private boolean           mSkipped = false;

    /**
     * Number of results expected for this step: 1 for a non-mappable step, or the parent's count
     * for a mappable child.
     */
    private int               mTargetCount = 0;

    /**
     * Filled as 0 or 1 by setCountersFromStatus, which counts a single host.
     */
    private int               mHostsStarted = 0;

    private int               mHostsCompleted = 0;

    private int               mHostsFailed = 0;

    /**
     * The start date for this step, {@link #getStartDate}
     */
    private Date              mStartDate;

    /**
     * The completion date for this step, {@link #getCompleteDate}
     */
    private Date              mCompleteDate;

    /**
     * The description for this step, {@link #getDescription}
     */
    private String            mDescription;

    /**
     * The exception, stored as a string.
     */
    private String            mExceptionDescription;

    /**
     * The severity for the step in case there is an exception.
     */
    private int               mSeverity;

    /**
     * Used in assigning substep maps, {@link #assignSubstepCounter}
     */
    private int               mSubstepCounter;

    /**
     * The step ID for the parent step, {@link #getParentStepID}
     */
    private StepID            mParentStepID;

    /**
     * If true, do not allow steps to be skipped.
     */
    private boolean           mMandatoryStep;

    /**
     * The direct child steps for this step. This value is loaded into
     * memory after {@link #getChildSteps} is called.
     */
    private Vector            mChildren;

    /**
     * The worst case severity reported for the child steps of this step,
     * {@link #getChildSeverity}.
     */
    private transient int     mChildSeverity = 0;
    /**
     * Exception from the child that reported the currently kept severity; it is replaced on ties,
     * see setChildSeverity.
     */
    private transient CommandException mChildException;

    /**
     * Set once an execution result for this step has been processed, so
     * that repeated handling of the same step can be skipped.
     */
    private boolean           mHandled;

    /**
     * The label for a labeled step, {@link #getLabel}
     */
    private String            mLabel;

    //--------------------------------------------------------
    // Accessors
    //

    /**
     * The date that execution of the step began
     * @return The start date
     */
    public Date   getStartDate()                  { return mStartDate; }

    /**
     * The date that execution of the step completed
     * @return The date the step completed
     */
    public Date   getCompleteDate()               { return mCompleteDate; }

    /**
     * The description of the step
     * @return The description
     */
    public String getDescription()                { return mDescription; }

    /**
     * If there was an exception, the string describing it
     * @return The exception description
     */
    public String getExceptionDescription()       { return mExceptionDescription; }

    /**
     * The severity of the step
     * @return The severity
     */
    public int    getSeverity()                   { return mSeverity; }

    /**
     * The step ID
     * @return The ID that uniquely identifies the step
     */
    public StepID getStepID()                     { return (StepID)getObjectID(); }

    /**
     * Alias for getStepID
     * @return The ID that uniquely identifies the step
     */
    public StepID getID()                         { return getStepID(); }

    /**
     * The ID that uniquely identifies the task
     * @return The task identifier
     */
    public TaskID getTaskID()                     { return mTaskID; }

    /**
     * The ID that uniquely identifies the execution plan tree containing this
     * step.
     * @return The execution plan identifier
     */
    public ExecutionPlanID getExecutionPlanID()   { return mExecutionPlanID; }

    /**
     * The ID for the target being acted on in this step.
     * @return The target identifier
     */
    public TargetID getTargetID()                 { return mTargetID; }

    /**
     * The step map for this step.  The step map is a combination of the
     * step structure in the execution plan and the number of targets the
     * execution plan is acting on to determine the specific step to operate.
     * @return The step map that can retrieve a step out of the execution plan
     */
    public int      getStepMap()                  { return mStepMap; }

    /**
     * The host step map for this step.  The host step map combinds the step map
     * and the target identifier to get an overall number that represents the
     * execution order of all the host steps in the task.
     * @return The host step map
     */
    public int      getHostStepMap()              { return mHostStepMap; }

    /**
     * The nesting level for this step.  The nesting level is how many levels
     * of complex steps the step is nested within.
     * @return The nesting level
     */
    public int      getNestingLevel()             { return mNestingLevel; }

    /**
     * The step type for this step, see {@link ExecStep#getStepType()}
     * @return The step type
     */
    public int    getStepType()                   { return mStepType; }

    /**
     * If a step is mappable, it means the step should be run once for every
     * target in the task.
     * @return If true the step will be mapped over all targets
     */
    public boolean getMappable()                  { return mMappable; }

    /**
     * The step ID for the parent step for the current step.
     * @return The step identifier for the parent step
     */
    public StepID getParentStepID()               { return mParentStepID; }

    /**
     * @return true if this step has been skipped
     */
    public boolean getSkipped()                   { return mSkipped; }

    /**
     * Indicates that a step has been preempted.
     * @param inSkipped true if this step has been skipped
     */
    public void    setSkipped(boolean inSkipped)  { mSkipped = inSkipped; }


    //--------------------------------------------------------
    // Constructors
    //

    /**
     * Required by PersistentObject, not used by application logic
     */
    StepInfo() {}

    /**
     * Load the specified step out of the database
     * @param inStepID The step ID to load
     * @exception PersistenceManagerException Failure loading from db
     */
    public StepInfo(StepID inStepID)
        throws PersistenceManagerException
    {
        // The object ID must be set before retrieve so the matching step is loaded. The task ID
        // filled in by retrieve is what loads the TaskInfo next.
        setObjectID(inStepID);
        retrieve();
        // then we also need to retrieve the Task that we're in.
        TaskInfo taskInfo = new TaskInfo();
        taskInfo.setObjectID(getTaskID());
        taskInfo.retrieve();
        // now that we've retrieved the TaskInfo, we'd better set it
        // properly so that bidirectional references will work.
        setTaskInfo(taskInfo);
    }

    /**
     * Create a step based on an execution step without a parent step
     * @param inExecStep The execution step to create
     * @param inTaskInfo The task info for this step
     * @param inExecutionPlanID The exec plan tree containing this step
     * @param inTargetID The current target for this step
     * @param inRunLevel The run level for this step
     */
    public StepInfo(ExecStep       inExecStep,
                    TaskInfo       inTaskInfo,
                    ExecutionPlanID   inExecutionPlanID,
                    TargetID       inTargetID,
		    RunLevel       inRunLevel)
    {
        setStepType(inExecStep.getStepType());
        setStepMap(inExecStep.getStepMap());
        // Each constructed step draws one host step map from the task info for this target and run
        // level. inTaskInfo must not be null, since it is used before setTaskInfo checks it.
        setHostStepMap(inTaskInfo.assignHostStepMap(inTargetID, inRunLevel));
	setTargetID(inTargetID);
	setTaskInfo(inTaskInfo);
	setExecutionPlanID(inExecutionPlanID);
        setRunLevel(inRunLevel);

        // Only labeled execution steps carry a label; all others keep a null label.
        if (inExecStep instanceof LabeledStep)
        {
            setLabel(((LabeledStep) inExecStep).getLabel());
        }
    }

    /**
     * Create a step based on an execution step without a parent step
     * @param inStepType The step type of the step to create
     * @param inStepMap The step map of the step to create
     * @param inTaskInfo The task info for this step
     * @param inExecutionPlanID The exec plan tree containing this step
     * @param inTargetID The current target for this step
     * @param inRunLevel The run level for this step
     */
    public StepInfo(int            inStepType,
                    int            inStepMap,
                    TaskInfo       inTaskInfo,
                    ExecutionPlanID   inExecutionPlanID,
                    TargetID       inTargetID,
		    RunLevel       inRunLevel)
    {
        setStepType(inStepType);
        setStepMap(inStepMap);
        setHostStepMap(inTaskInfo.assignHostStepMap(inTargetID, inRunLevel));
	setTargetID(inTargetID);
	setTaskInfo(inTaskInfo);
	setExecutionPlanID(inExecutionPlanID);
        setRunLevel(inRunLevel);    }

    /**
     * Create a nested step based on an existing parent step
     * @param inStepType The step type of the step to create
     * @param inParent The parent for the step being created
     */
    public StepInfo(int            inStepType,
                    StepInfo       inParent)
    {
        // The nested step runs on the parent's target with the parent's step map and run level.
        // addChild then copies the remaining settings from the parent.
        this(inStepType,
             inParent.getStepMap(),
             inParent.getTaskInfo(),
             inParent.getExecutionPlanID(),
             inParent.getTargetID(),
             inParent.getRunLevel());
        inParent.addChild(this);
    }

    /**
     * Create a nested step based on an existing parent step and on a specific
     * target ID.
     * @param inStepType The step type of the step to create
     * @param inParent The parent for the step being created
     * @param inTargetID The target to set for this step which may differ
     * from the parent target
     */
    public StepInfo(int            inStepType,
                    StepInfo       inParent,
                    TargetID       inTargetID)
    {
        this(inStepType,
             inParent.getStepMap(),
             inParent.getTaskInfo(),
             inParent.getExecutionPlanID(),
             inTargetID,
             inParent.getRunLevel());
        inParent.addChild(this);

        // The host step map is drawn again from the parent's target and run level. It replaces the
        // one the delegated constructor drew for inTargetID, so this step sorts with the parent's
        // host steps while it runs on inTargetID. assignHostStepMap is called twice for this one
        // step.
        setHostStepMap(inParent.getTaskInfo().assignHostStepMap(inParent.getTargetID(), inParent.getRunLevel()));
    }


    /**
     * Create a nested step based on an existing parent step
     * @param inStepType The step type of the step to create
     * @param inStepMap The step map for the nested step
     * @param inParent The parent for the step being created
     */
    public StepInfo(int            inStepType,
                    int            inStepMap,
                    StepInfo       inParent)
    {
        // The caller supplies the step map, but target and run level still come from the parent.
        this(inStepType,
             inStepMap,
             inParent.getTaskInfo(),
             inParent.getExecutionPlanID(),
             inParent.getTargetID(),
             inParent.getRunLevel());
        inParent.addChild(this);
    }

    /**
     * Create a nested step based on an existing parent step
     * @param inExecStep The execution step to create
     * @param inParent The parent for the step being created
     */
    public StepInfo(ExecStep       inExecStep,
                    StepInfo       inParent)
    {
        this(inExecStep,
             inParent.getTaskInfo(),
             inParent.getExecutionPlanID(),
             inParent.getTargetID(),
	     inParent.getRunLevel());
        // addChild runs after the delegated constructor, so its values win. It replaces the task
        // info and plan ID with the parent's and takes mappable from the parent's
        // children-mappable flag. It also sets the nesting level, target count and parent ID. The
        // step map choice below depends on the mappable value it leaves.
        inParent.addChild(this);
        // we call this here since addChild may set it false
        if (getMappable())
        {
            // then this might be the first step to be mapped, so we define its
            // step map
            setStepMap(inExecStep.getStepMap());
        }
        else
        {
            // then we're definitely in a mappable step, and therefore our step
            // map can be the same value as the parent.
            setStepMap(inParent.getStepMap());
        }
    }
    //--------------------------------------------------------
    // StepInfo Bean Creation
    //

    /**
     * Create a step that's not nested
     * @param inTaskInfo The task info object for the operating task
     * @param inExecutionPlanID The tree step info for operating steps
     * @param inStepType The step type of the step to create
     * @param inStepMap The step map for the step to create
     * @param inTarget The current target to run the step on
     * @param inRunLevel  The run level for the step to create
     * @param inTargetCount The number of steps that should be properly
     * processed before advancing to more steps in the execution plan.
     * @param inDescription Optional description
     * @param inMandatoryStep true if this step should not be skipped
     * @return The new step bean
     * @exception PersistenceManagerException Unable to save step to db
     */
    public static StepInfo createStep(TaskInfo          inTaskInfo,
                                      ExecutionPlanID      inExecutionPlanID,
                                      int               inStepType,
                                      int               inStepMap,
                                      TargetID          inTarget,
				      RunLevel          inRunLevel,
                                      int               inTargetCount,
                                      String            inDescription,
                                      boolean           inMandatoryStep)
        throws PersistenceManagerException
    {
        StepInfo bean = new StepInfo(inStepType,
                                     inStepMap,
                                     inTaskInfo,
                                     inExecutionPlanID,
                                     inTarget,
				     inRunLevel);
        // The number of results this step expects before the plan advances. The shorter overloads
        // pass 1.
        bean.setTargetCount(inTargetCount);
        bean.setMandatoryStep(inMandatoryStep);
        // we check since we don't want to set it to null
        if (null != inDescription)
            bean.setDescription(inDescription);
        // Saved before addStep so the step already has its ID when the task info records it.
        bean.save();
        inTaskInfo.addStep(bean);
        return bean;
    }

    /**
     * Create a step that's not nested
     * @param inTaskInfo The task info object for the operating task
     * @param inExecutionPlanID The tree step info for operating steps
     * @param inStepType The step type of the step to create
     * @param inStepMap The step map for the step to create
     * @param inTarget The current target to run the step on
     * @param inRunLevel  The run level for the step to create
     * @return The new step bean
     * @exception PersistenceManagerException Unable to save step to db
     */
    public static StepInfo createStep(TaskInfo          inTaskInfo,
                                      ExecutionPlanID      inExecutionPlanID,
                                      int               inStepType,
                                      int               inStepMap,
                                      TargetID          inTarget,
				      RunLevel          inRunLevel)
        throws PersistenceManagerException
    {
        // Defaults are one expected result, no description, and not mandatory.
        return createStep(inTaskInfo,
                          inExecutionPlanID,
                          inStepType,
                          inStepMap,
                          inTarget,
			  inRunLevel,
                          1,
                          null,
                          false);
    }

    /**
     * Create a step that's not nested
     * @param inTaskInfo The task info object for the operating task
     * @param inExecutionPlanID The tree step info for operating steps
     * @param inExecStep The execution step being created
     * @param inTarget The current target to run the step on
     * @param inRunLevel  The run level for the step to create
     * @return The new step bean
     * @exception PersistenceManagerException Unable to save step to db
     */
    public static StepInfo createStep(TaskInfo          inTaskInfo,
                                      ExecutionPlanID      inExecutionPlanID,
                                      ExecStep          inExecStep,
                                      TargetID          inTarget,
				      RunLevel          inRunLevel)
        throws PersistenceManagerException
    {
        // Defaults are one expected result and not mandatory.
        return createStep(inTaskInfo,
                          inExecutionPlanID,
                          inExecStep,
                          inTarget,
			  inRunLevel,
                          1,
                          false);
    }

    /**
     * Create a step that's not nested
     * @param inTaskInfo The task info object for the operating task
     * @param inExecutionPlanID The tree step info for operating steps
     * @param inExecStep The execution step being created
     * @param inTarget The current target to run the step on
     * @param inRunLevel  The run level for the step to create
     * @param inTargetCount The number of steps that should be properly
     * processed before advancing to more steps in the execution plan.
     * @param inMandatoryStep true if this step should not be skipped
     * @return The new step bean
     * @exception PersistenceManagerException Unable to save step to db
     */
    public static StepInfo createStep(TaskInfo          inTaskInfo,
                                      ExecutionPlanID      inExecutionPlanID,
                                      ExecStep          inExecStep,
                                      TargetID          inTarget,
				      RunLevel          inRunLevel,
                                      int               inTargetCount,
                                      boolean           inMandatoryStep)
        throws PersistenceManagerException
    {
        StepInfo bean = new StepInfo(inExecStep, inTaskInfo,
                                     inExecutionPlanID, inTarget,
				     inRunLevel);
        bean.setTargetCount(inTargetCount);
        bean.setMandatoryStep(inMandatoryStep);
        bean.save();
        inTaskInfo.addStep(bean);
        return bean;
    }

    /**
     * Create a new nested step from an existing step
     * @param inStepType The step type of the step to create
     * @param inParentStepInfo The parent step info for the step
     * @return The new step bean
     * @throws PersistenceManagerException Unable to save to db
     */
    public static StepInfo createStep(int         inStepType,
                                      StepInfo    inParentStepInfo)
        throws PersistenceManagerException
    {
        // Nested steps made this way are not mandatory.
        return createStep(inStepType, inParentStepInfo, false);
    }

    /**
     * Create a new nested step from an existing step
     * @param inStepType The step type of the step to create
     * @param inParentStepInfo The parent step info for the step
     * @param inMandatoryStep true if this step should never be skipped
     * @return The new step bean
     * @throws PersistenceManagerException Unable to save to db
     */
    public static StepInfo createStep(int         inStepType,
                                      StepInfo    inParentStepInfo,
                                      boolean     inMandatoryStep)
        throws PersistenceManagerException
    {
        StepInfo bean =
            new StepInfo(inStepType,
                         inParentStepInfo);
        bean.setMandatoryStep(inMandatoryStep);
        // need to save first so that bean gets an ID that we can use in the
        // task info collection.
        bean.save();
        inParentStepInfo.getTaskInfo().addStep(bean);
        return bean;
    }

    /**
     * Create a nested step with a specific step map
     * @param inStepType The step type for the step being created
     * @param inStepMap The step map of the new step
     * @param inParentStepInfo The parent step info for the new step
     * @return The new step
     * @throws PersistenceManagerException Unable to save to db
     */
    public static StepInfo createStep(int      inStepType,
                                      int      inStepMap,
                                      StepInfo inParentStepInfo)
        throws PersistenceManagerException
    {
        // No description and not mandatory.
        return createStep(inStepType, inStepMap, inParentStepInfo, null, false);
    }

    /**
     * Create a nested step with a specific step map
     * @param inStepType The step type for the step being created
     * @param inStepMap The step map of the new step
     * @param inParentStepInfo The parent step info for the new step
     * @param inDescription The hard coded step description
     * @param inMandatoryStep true if this step should never be skipped
     * @return The new step
     * @throws PersistenceManagerException Unable to save to db
     */
    public static StepInfo createStep(int      inStepType,
                                      int      inStepMap,
                                      StepInfo inParentStepInfo,
                                      String   inDescription,
                                      boolean  inMandatoryStep)
        throws PersistenceManagerException
    {
        StepInfo bean =
            new StepInfo(inStepType,
                         inStepMap,
                         inParentStepInfo);
        // A null description leaves the existing description untouched.
        if (null != inDescription)
        {
            bean.setDescription(inDescription);
        }
        bean.setMandatoryStep(inMandatoryStep);
        bean.save();
        inParentStepInfo.getTaskInfo().addStep(bean);
        return bean;
    }

    /**
     * Create a nested step from an existing step
     * @param inExecStep The execution step to create
     * @param inParentStepInfo The parent step info for the new step
     * @param inMandatoryStep true if this step should never be skipped
     * @return The new step
     * @throws PersistenceManagerException Unable to save to db
     */
    public static StepInfo createStep(ExecStep inExecStep,
                                      StepInfo inParentStepInfo,
                                      boolean  inMandatoryStep)
        throws PersistenceManagerException
    {
        // The mandatory flag is set before save, so it goes out with the first save.
        StepInfo bean = new StepInfo(inExecStep, inParentStepInfo);
        bean.setMandatoryStep(inMandatoryStep);
        // need to save first so that bean gets an ID that we can use in
        // the task info collection.
        bean.save();
        inParentStepInfo.getTaskInfo().addStep(bean);
        return bean;
    }

    /**
     * Create a nested step from an existing step
     * @param inExecStep The execution step to create
     * @param inParentStepInfo The parent step info for the new step
     * @param inTargetID the targetId of the step to be created
     * @return The new step
     * @throws PersistenceManagerException Unable to save to db
     */
    public static StepInfo createStep(ExecStep inExecStep,
                                      StepInfo inParentStepInfo,
                                      TargetID inTargetID)
        throws PersistenceManagerException
    {
        StepInfo bean = new StepInfo(inExecStep, inParentStepInfo);
        // The target is set after construction, so the host step map and the values from addChild
        // were all worked out for the parent's target. Only mTargetID changes, and it is changed
        // before save, so the new target is stored.
        bean.setTargetID(inTargetID);
        // need to save first so that bean gets an ID that we can use in
        // the task info collection.
        bean.save();
        inParentStepInfo.getTaskInfo().addStep(bean);
        return bean;
    }
    //--------------------------------------------------------
    // PersistentObject Implementation
    //

    public void save()
        throws PersistenceManagerException
    {
        // The save runs through retryOnDeadlock. The helper's execute only saves this step and
        // keeps no other state, so running it again repeats the same save.
        retryOnDeadlock(new ReEntrantSave(this));
    }

    /**
     * a local helper class used for doing Re-entrant saves.
     */
    private static class ReEntrantSave implements ReEntrantTransaction {
        private StepInfo mInfo;

        ReEntrantSave(StepInfo inInfo) {
            mInfo = inInfo;
        }

        public Object execute() throws PersistenceManagerException {
            mInfo.safeSaveMS(null);
            return null;
        }
    }


    //--------------------------------------------------------
    // Internal Implementation
    //

    /**
     * Initialize members in the step so that they're consistent with the
     * parent step that's creating this one.
     * @param inStep The step being added to as a child
     */
    protected void addChild(StepInfo inStep)
    {
        // The parent should already be saved, because its step ID is recorded in the child as the
        // parent ID. The task info and plan ID the child's constructor set are overwritten here
        // with the parent's.
        inStep.setTaskInfo(getTaskInfo());
        inStep.setExecutionPlanID(getExecutionPlanID());
        // A false value also clears the child's own children-mappable flag. So once a step is not
        // mappable, every step created beneath it through addChild is not mappable either.
        inStep.setMappable(getChildrenMappable());
        // Top-level steps stay at 0 and each addChild adds one, so a grandchild of a top-level
        // step has level 2.
        inStep.setNestingLevel(getNestingLevel() + 1);
        if (inStep.getMappable())
        {
            // we don't want to set the stepMap yet, since we don't know what
            // the mapping should be based on the targets.
            // since this is a static step that will map over all targets,
            // we take the parent's target counts
            inStep.setTargetCount(getTargetCount());
        }
        else
        {
            // since we're not going to map, then we only have one
            // instance, so we set the target count to 1
            inStep.setTargetCount(1);
        }
        // we must know our relationship to the parent step
        inStep.setParentStepID(getStepID());
    }

    /**
     * Turn the step bean into the actual step.
     * @param inExecStep The execution step to save information about
     */
    protected void setExecStep(ExecStep inExecStep)
    {
        if (null == inExecStep)
            throw new NullPointerException();
        int stepType = inExecStep.getStepType();
        setStepType(stepType);
        // we don't want to set the stepMap yet, since we don't know what
        // it should be yet.
    }

    //--------------------------------------------------------
    // Attribute Mutators
    //

    /**
     * Set the step map for this step
     * @param inStepMap The step map for the step being set
     */
    public void setStepMap(int inStepMap)
    {
        mStepMap = inStepMap;
    }

    public void setHostStepMap(int inHostStepMap)
    {
        mHostStepMap = inHostStepMap;
    }

    /**
     * Set the nesting level for the step being set
     * @param inNestingLevel The nesting level for the step being set
     */
    protected void setNestingLevel(int inNestingLevel)
    {
        mNestingLevel = inNestingLevel;
    }

  /**
     * Allow manual override of mappable setting. For example, if the
     * plan was optimized to remove a loop step */
    public void setChildrenMappable(boolean inChildrenMappable)
    {
        mChildrenMappable = inChildrenMappable;
    }

    /**
     * Get the child mappable status
     */
    public boolean getChildrenMappable()
    {
        return mChildrenMappable;
    }

    /**
     * Allow manual override of mappable setting. For example, if the
     * plan was optimized to remove a loop step */
    protected void setMappable(boolean inMappable)
    {
        // Clearing mappable also clears children-mappable. Setting mappable to true leaves
        // children-mappable unchanged.
        mMappable = inMappable;
        if (!mMappable)
            setChildrenMappable(false);
    }

    void setTaskID(TaskID inTaskID)
    {
        if (null == inTaskID)
            throw new NullPointerException();
        mTaskID = inTaskID;
    }

    /**
     * Must be set before save is called
     */
    void setTaskInfo(TaskInfo inTaskInfo)
    {
        if (null == inTaskInfo)
            throw new NullPointerException();
        mTaskInfo = inTaskInfo;
        // Setting the task info also sets the task ID, so the two always agree. A TaskInfo whose
        // task ID is null is rejected by setTaskID.
        setTaskID(mTaskInfo.getTaskID());
    }

    /**
     * Must be set before save is called
     */
    public void setExecutionPlanID(ExecutionPlanID inExecutionPlanID)
    {
        if (null == inExecutionPlanID)
            throw new NullPointerException();
        mExecutionPlanID = inExecutionPlanID;
    }

    /**
     * sets the targetID of the step
     */
    private void setTargetID(TargetID inTargetID)
    {
        if(inTargetID == null)
            throw new NullPointerException();
        mTargetID = inTargetID;
    }

    /**
     * Set the step being represented
     * @param inStepType The step type that specifies what step to run
     */
    void setStepType(int inStepType)
    {
        mStepType = inStepType;
        // The step type decides whether children can be mapped. A type whose class is a
        // TargetVariableStep makes children non-mappable, and an unknown type leaves them
        // mappable. Constructors set the type first, so a later setMappable(false) from addChild
        // can still clear the flag.
        setChildrenMappable(! isDynamicStep());
    }

    /**
     * Determine whether the current step is a dynamic step or not.
     */
    private boolean isDynamicStep()
    {
        // A step type with no known class counts as not dynamic.
        Class stepTypeClass =
            ExecStep.getStepClassForType(getStepType());
        if (null == stepTypeClass)
            return false;
        else
            return com.ellebex.rolloutexpress.systemmodel.plandb.TargetVariableStep.class.isAssignableFrom(stepTypeClass);
    }


    public boolean canHaveChildren()
    {
        // Only AggregateStep types can have children; an unknown type cannot.
        Class stepTypeClass =
            ExecStep.getStepClassForType(getStepType());
        if (null == stepTypeClass)
            return false;
        else
            return com.ellebex.rolloutexpress.systemmodel.plandb.AggregateStep.class.isAssignableFrom(stepTypeClass);
    }

    private void setStepStatusAsString(String inStepStatus)
    {
        mStepStatus = StepStatus.FACTORY.get(inStepStatus);
    }

    private String getStepStatusAsString()
    {
        // Throws NullPointerException if the status is null; setStepStatus rejects null, but the
        // factory lookup does not check.
        return mStepStatus.toString();
    }

    /**
     * If applicable set the step ID of the step above in the chain.
     * @param inStepID The ID of the parent step
     */
    protected void setParentStepID(StepID inStepID)
    {
        mParentStepID = inStepID;
    }

    void setRunLevel(RunLevel inRunLevel)
    {
        // Null is not rejected here, unlike the ID setters.
        mRunLevel = inRunLevel;
    }

    public RunLevel getRunLevel()
    {
        return mRunLevel;
    }

    private void setRunLevelAsString(String inRunLevel)
    {
        mRunLevel = RunLevel.FACTORY.get(inRunLevel);
    }

    private String getRunLevelAsString()
    {
        // Throws NullPointerException if the run level is null; setRunLevel accepts null.
        return mRunLevel.toString();
    }

    public int getHostsStarted()
    {
        return mHostsStarted;
    }

    public int getHostsCompleted()
    {
        return mHostsCompleted;
    }

    public int getHostsFailed()
    {
        return mHostsFailed;
    }

    public int getTargetCount()
    {
        return mTargetCount;
    }

    public void setHostsStarted(int inHostsStarted)
    {
        mHostsStarted = inHostsStarted;
    }

    public void setHostsCompleted(int inHostsCompleted)
    {
        mHostsCompleted = inHostsCompleted;
    }

    public void setHostsFailed(int inHostsFailed)
    {
        mHostsFailed = inHostsFailed;
    }
    /**
     * Allows the target count to be set to cover a number of messages that
     * will be received for this step.
     */
    void setTargetCount(int inTargetCount)
    {
        // Called by addChild with the parent's count for mappable children and 1 otherwise.
        mTargetCount = inTargetCount;
    }

    /**
     * For steps that start executing, this is a record of when.
     * @param inStartDate Timestamp of when started
     */
    public void setStartDate(Date inStartDate)
    {
        mStartDate = inStartDate;
    }

    /**
     * For completed steps, this is the moment when the step is done.
     * @param inCompleteDate Timestamp for when the step completed
     */
    public void setCompleteDate(Date inCompleteDate)
    {
        mCompleteDate = inCompleteDate;

    }

    /**
     * If the step wasn't just the class name, this is the place to describe
     * what it meant to do.
     * @param inDescription Textual description of the step
     */
    public void setDescription(String inDescription)
    {
        mDescription = inDescription;
    }

    /**
     * If the step had a fatal exception or exceptions that built up on
     * complex steps, this is the place to remember what happened.
     * @param inExceptionDescription The textual description of the error
     */
    public void setExceptionDescription(String inExceptionDescription)
    {
        mExceptionDescription = inExceptionDescription;
    }

    /**
     * Where the step errors, this is how we remember that severity
     * @param inSeverity The computed error severity
     */
    public void setSeverity(int inSeverity)
    {
        mSeverity = inSeverity;
    }

    /**
     * To make mapping targets easier, we need a quick way to assign substep
     * maps.  The first call returns the step map plus 10, each later call
     * adds another 10.
     * @return The new substep counter assigned to the substep
     */
    int assignSubstepCounter()
    {
        // Zero means no counter has been assigned yet. With step map 100 the calls return 110,
        // 120, 130. With step map -10 the first value is 0, so every call starts over and returns
        // 0. The counter is not reset if the step map changes later.
        if (mSubstepCounter == 0)
        {
            // The first substep counter is based on the step map at the time of the first call.
            mSubstepCounter = getStepMap() + 10;
        }
        else
        {
            mSubstepCounter += 10;
        }
        return mSubstepCounter;
    }

    /**
     * Retrieve direct descendent steps that are housed by the current step.
     * @return The substeps that run from this step
     * @throws PersistenceManagerException Unable to query the database
     * @throws RPCException Unable to contact the database
     */
    public Collection getChildren()
        throws PersistenceManagerException, RPCException
    {
        return getChildren(false);
    }

    /**
     * Retrieve direct descendent steps that are housed by the current step.
     * Allows forcing the reload of the cache.
     * @param inRefresh Reloads steps from the database
     * @return The substeps that run from this step
     * @throws PersistenceManagerException Unable to query the database
     * @throws RPCException Unable to contact the database
     */
    public Collection getChildren(boolean inRefresh)
        throws PersistenceManagerException, RPCException
    {
        // if we don't already have the child steps available, then we
        // run a query to retrieve them.  Otherwise, we return the chlid
        // steps immediately.
        if (inRefresh || mChildren == null)
        {
            MultiStepStatusQuery mssq = MultiStepStatusQuery.childrenOfThisStep(getStepID());
            StepStatusBean[] results = mssq.select();
            // The same Vector is reused on refresh, so a collection returned earlier sees the
            // cleared and reloaded content. Callers receive the cached Vector itself. A null or
            // empty result still leaves a non-null Vector, so later calls without refresh do not
            // query again.
            if (null == mChildren)
            {
                mChildren = new Vector();
            }
            else
            {
                mChildren.clear();
            }
            if (null != results)
            {
                for (int i = 0; i < results.length; ++i)
                {
                    // Each loaded child gets this step's TaskInfo, so all children share one task
                    // object.
                    StepInfo childStep = (results[i].getStepInfo());
                    // child steps share this step's TaskInfo
                    childStep.setTaskInfo(getTaskInfo());
                    // Children are kept in query result order.
                    mChildren.add(childStep);
                }
            }
        }
        return mChildren;
    }

    /**
     * Retrieve direct descendent steps that are housed by the current step.
     * @return The substeps that run from this step
     * @throws PersistenceManagerException Unable to query the database
     * @throws RPCException Unable to contact the database
     */
    public StepInfo[] getChildSteps()
        throws PersistenceManagerException, RPCException
    {
        return getChildSteps(false);
    }

    /**
     * Retrieve direct descendent steps that are housed by the current step.
     * Allows forcing the reload of the cache.
     * @param inRefresh Reloads steps from the database
     * @return The substeps that run from this step
     * @throws PersistenceManagerException Unable to query the database
     * @throws RPCException Unable to contact the database
     */
    public StepInfo[] getChildSteps(boolean inRefresh)
        throws PersistenceManagerException, RPCException
    {
        // The array is a fresh copy, so changing it does not change the cached children.
        return (StepInfo[])getChildren(inRefresh).toArray(new StepInfo[0]);
    }

    /**
     * By setting all the ID's to null, we can do a save on this object and
     * it becomes a brand new step.
     */
    public void sanitize()
    {
        // With no object ID the next save stores a new step. Task ID, plan ID, step type, step
        // map, status, severity, description, mandatory flag, label, handled flag, substep counter
        // and host counters are all kept.
        setObjectID(null);
        // Assigned directly because setTargetID rejects null.
        mTargetID = null;
        // -1 sorts before any non-negative host step map in compareTo and in the comparator.
        mHostStepMap = -1;
        mStartDate = null;
        mCompleteDate = null;
        mParentStepID = null;
        mChildren = null;
    }

    //--------------------------------------------------------
    // Implementation of Object specific functionality
    //

    public boolean equals(Object inObj)
    {
        if (!(inObj instanceof StepInfo))
        {
            return false;
        }
        StepInfo otherStep = (StepInfo) inObj;
        // Equality rests on the step ID alone. Two steps that have not been saved yet, both with
        // no ID, are equal to each other.
        if (getStepID() == null)
        {
            return otherStep.getStepID() == null;
        }
        else
        {
            return (getStepID().equals(otherStep.getStepID()));
        }

    }

    /**
     * Compares the step map, and then the host step map.
     *
     * @param inObj  the static step we're comparing with.
     * @return -1 iff this StepInfo comes before inObj, 0 iff they
     * are equal, and +1 iff this StepInfo comes after inObj.
     */
    public int compareTo(Object inObj)
    {
        // handle null in case a collection, such as a TreeMap, contains nulls.
        if (null == inObj) { return 1; }

        // Null and non-step objects sort before every step.
        if (! (inObj instanceof StepInfo))
        {
            return 1;
        }

        StepInfo otherStep = (StepInfo) inObj;
        // Run level and step ID play no part here. Two distinct steps with the same step map and
        // host step map compare as 0, so a TreeSet or TreeMap using this order keeps only one of
        // them, even though equals tells them apart.
        if (otherStep.getStepMap() == getStepMap())
        {
            if (otherStep.getHostStepMap() == getHostStepMap())
            {
                return 0;
            }
            else
            {
                return (otherStep.getHostStepMap() < getHostStepMap()) ? 1 : -1;
            }
        }
        else
        {
            return (otherStep.getStepMap() < getStepMap()) ? 1 : -1;
        }
    }

    /**
     * A string is built that describes the contents of this stepInfo in order
     * to make debugging easier.
     */
    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        // step type handling, just in case the built in fails.  We don't want
        // to throw exceptions in the toString though.
        String stepDesc = Integer.toString(getStepType());
        // The numeric type stays in the output when no string form exists, so toString does not
        // throw for unknown types.
        try
        {
            stepDesc = ExecStep.getStepTypeStringRepresentation(getStepType());
        }
        catch (UnrecognizedStepException use)
        {
            // we just want the stepDesc to be the number
        }
        buf.append(getDescription()).append("|").append(getStepID());
        buf.append("|").append(getStepMap()).append("|");
        buf.append(getHostStepMap()).append("|").append(getMappable());
        buf.append("|").append(getChildrenMappable()).append("|");
        buf.append(getMandatoryStep()).append("|");
        buf.append(getTaskID()).append("|").append(getTargetID());
        buf.append("|").append(getRunLevel()).append("|");
        buf.append(stepDesc).append("|");
        buf.append(getStepStatus());
        return buf.toString();
    }

    //--------------------------------------------------------
    // Internal Implementation
    //

    /**
     * This returns the step status only.  It does NOT refresh from the DB
     * first.
     */
    public StepStatus getStepStatus()
    {

        return mStepStatus;
    }

    /**
     * Sets the step status to a new status, overwriting any previous status.
     *
     * @param inStepStatus the status which to set the step to.
     */
    public void setStepStatus(StepStatus inStepStatus)
    {
        if (null == inStepStatus)
            throw new NullPointerException();
        // Overwrites any earlier status without checking the order of transitions.
        mStepStatus = inStepStatus;
    }

    /**
     * Check if this step completed with an exception
     *
     * @return true iff this step failed to complete
     * normally and an exception is recorded for it.
     */
    public boolean stepFailed()
    {
        // Failure is judged only by the presence of an exception description, not by the step
        // status.
        return (null != getExceptionDescription());
    }

    /**
     * Return the TaskInfo which contains this StepInfo.
     *
     * @return the task info containing this step
     */
    public TaskInfo getTaskInfo()
    {
        return mTaskInfo;
    }

    /**
     * Key made of the task, plan, target, step map, step type and run level
     * of a step, which can be matched against a {@link StepStatusBean}.
     */
    public static class StepInfoKey
    {
        private TaskID          mTaskID;
        private ExecutionPlanID mPlanID;
        private TargetID        mTargetID;
        private int             mStepMap;
        private int             mStepType;
        private RunLevel        mRunLevel;

        public StepInfoKey(TaskID inTaskID,
                           ExecutionPlanID inPlanID,
                           TargetID inTargetID,
                           int inStepMap,
                           int inStepType,
                           RunLevel inRunLevel)
        {
            mTaskID = inTaskID;
            mPlanID = inPlanID;
            mTargetID = inTargetID;
            mStepMap = inStepMap;
            mStepType = inStepType;
            mRunLevel = inRunLevel;
        }

        public TaskID getTaskID()                    { return mTaskID; }
        public ExecutionPlanID getPlanID()                      { return mPlanID; }
        public TargetID getTargetID()                { return mTargetID; }
        public int getStepMap()                      { return mStepMap; }
        public int getStepType()                     { return mStepType; }
        public RunLevel getRunLevel()                { return mRunLevel; }

        /**
         * Host step map is not compared, so all host steps with the same task, plan, target, step
         * map, type and run level match one key. The bean's step must have non-null task ID, plan
         * ID, target ID and run level. A null field in the key gives false instead of throwing.
         */
        public boolean equalsBean(StepStatusBean bean)
        {
            return
                bean.getStepInfo().getTaskID().equals(mTaskID) &&
                bean.getStepInfo().getExecutionPlanID().equals(mPlanID) &&
                bean.getStepInfo().getTargetID().equals(mTargetID) &&
                bean.getStepInfo().getStepMap() == mStepMap &&
                bean.getStepInfo().getStepType() == mStepType &&
                bean.getStepInfo().getRunLevel().equals(mRunLevel);
        }

        public String toString()
        {
            StringBuffer out = new StringBuffer();
            // Starts with a newline and a header row of column names; the values follow on one row
            // ending in a newline.
            out.append("\n").append("TaskID | PlanID | TargetID | StepMap | StepType | RunLevel").append("\n");
            // Falls back to the numeric type when there is no string form, so toString never
            // throws for an unknown type.
            String stepDesc = Integer.toString(mStepType);
            try
            {
                stepDesc = ExecStep.getStepTypeStringRepresentation(mStepType);
            }
            catch (UnrecognizedStepException use)
            {
                // we just want the stepDesc to be the number
            }
            out.append(mTaskID).append("|").append(mPlanID);
            out.append("|").append(mTargetID).append("|");
            out.append(mStepMap).append("|");
            out.append(stepDesc).append("|").append(mRunLevel).append("\n");
            return out.toString();
        }
    }

    /**
     * Shared instance; the comparator holds no state.
     */
    public static final RunLevelStepmapHostStepmapComparator RUNLEVELSTEPMAPHOSTSTEPMAP_COMPARATOR =
        new RunLevelStepmapHostStepmapComparator();


    /**
     * Simple Comparator for Steps.  Compares the runlevel, steppmap and host stepmap
     * of two stepinfo objects and throws an NPE if either passed-in object is is null.
     */
    public static class RunLevelStepmapHostStepmapComparator
        implements Comparator
    {
        /**
         * Every instance imposes the same order, so any two instances of this comparator are
         * equal.
         */
        public boolean equals(Object o) {
            return o instanceof RunLevelStepmapHostStepmapComparator;
        }

        /**
         * Orders by run level first, then step map, then host step map. compareTo ignores run
         * level entirely.
         */
        public int compare(Object lhs, Object rhs)
        {
            // A non-step argument throws ClassCastException and a null argument throws
            // NullPointerException. The left step's run level must not be null, since equals is
            // called on it.
            StepInfo left  = (StepInfo) lhs;
            StepInfo right = (StepInfo) rhs;

            RunLevel leftRL  = left.getRunLevel();
            RunLevel rightRL = right.getRunLevel();

            int leftMap  = left.getStepMap();
            int rightMap = right.getStepMap();

            int leftHostMap  = left.getHostStepMap();
            int rightHostMap = right.getHostStepMap();

            // gather that all that data up

            if( !leftRL.equals(rightRL) )
            {
                // Only PREFLIGHT is ranked. When the run levels differ and the left step is
                // PREFLIGHT, it comes first. Every other differing pair returns 1, whichever side
                // each step is on.
                if (leftRL.equals(RunLevel.PREFLIGHT))
                {
                    return -1;
                }
                else
                {
                    return 1;
                }
            }
            // now the stepmap comparison
            if (leftMap != rightMap)
            {
                return (leftMap < rightMap ? -1 : 1);
            }

            // and finally, the host stepmap
            if (leftHostMap != rightHostMap)
            {
                return (leftHostMap < rightHostMap ? -1 : 1);
            }

            // this means that they are equal
            return 0;

        }

    }

    /**
     * Records the worst case severity reported by child steps, keeping the
     * exception that goes with that severity.
     *
     * @param inSeverity the severity value from the step which completed.
     * @param inException if not null the exception which caused the failure.
     */
    public void setChildSeverity(int inSeverity, CommandException inException)
    {
        mChildSeverity = ROXEvent.chooseSeverity(mChildSeverity, inSeverity);
        // When the kept severity equals the incoming one, the incoming exception replaces the
        // stored one. Among children with the same worst severity, the last one reported wins, and
        // a null exception at that severity clears the stored one. Both fields are transient, so
        // Java serialization does not carry them.
        if (mChildSeverity == inSeverity)
        {
            mChildException = inException;
        }
    }

    /**
     * Returns the exception which caused the worst case severity.
     *
     * @return the exception of the child command that failed.
     */
    public CommandException getChildException()
    {
        return mChildException;
    }

    /**
     * This method returns the severity of the problem if any of the direct
     * or indirect child steps of this step failed.
     *
     * @see com.ellebex.rolloutexpress.event.ROXEvent
     * @return The severity of the errors generated by any child steps
     */
    public int getChildSeverity()
    {
        return mChildSeverity;
    }

    /** Sets the local counters from the status of this step, where the
     * count is implied by the status.
     */
    public void setCountersFromStatus() {

        StepStatus status = getStepStatus();

        // Each status maps to counts for a single host, so every counter ends up 0 or 1. A status
        // not listed leaves the counters unchanged. PREFLIGHT_ERROR and PRIOR_ERROR count as
        // failed without having started.
        if (status.equals(StepStatus.NOT_STARTED)) {

          setHostsStarted(0);
          setHostsCompleted(0);
          setHostsFailed(0);
        }
        if (status.equals(StepStatus.PREFLIGHT_RUNNING) ||
            status.equals(StepStatus.DEPLOYMENT_RUNNING)) {

          setHostsStarted(1);
          setHostsCompleted(0);
          setHostsFailed(0);
        }
        if (status.equals(StepStatus.COMPLETE) ||
            status.equals(StepStatus.COMPLETE_WARNING)) {

          setHostsStarted(1);
          setHostsCompleted(1);
          setHostsFailed(0);
        }
        if (status.equals(StepStatus.INCOMPLETE_ERROR)) {

          setHostsStarted(1);
          setHostsCompleted(0);
          setHostsFailed(1);
        }
        if (status.equals(StepStatus.PREFLIGHT_ERROR) ||
            status.equals(StepStatus.PRIOR_ERROR)) {

          setHostsStarted(0);
          setHostsCompleted(0);
          setHostsFailed(1);
        }
    }

    /**
     * Returns true if this step may not be skipped.
     */
    public boolean getMandatoryStep()
    {
        return mMandatoryStep;
    }

    /**
     * Marks this step as one which must not be skipped.
     * @param inMandatoryStep true if this step should not be skipped
     */
    public void setMandatoryStep(boolean inMandatoryStep)
    {
        mMandatoryStep = inMandatoryStep;
    }

    /**
     * Return true if an execution result for this StepInfo has been
     * processed.  See setHandled(boolean) for further description.
     *
     * @return true if this step has been processed.
     */
    public boolean getHandled()
    {
        return mHandled;
    }

    /**
     * Set to true once an execution result for this StepInfo has been
     * processed.
     *
     * @param inHandled sets whether or not this step has been processed or not.
     */
    public void setHandled(boolean inHandled)
    {
        // Nothing in this class reads the flag; callers use it to skip a repeated result.
        mHandled = inHandled;
    }

    /**
     * Get the label of this step.  The label is only set for steps created
     * from a labeled execution step.
     *
     * @return the label for this step
     */
    public String getLabel()
    {
        return mLabel;
    }

    /**
     * Sets the label for this step.
     */
    private void setLabel(String inLabel)
    {
        mLabel = inLabel;
    }

}
