package com.ellebex.rolloutexpress.executor;

import com.ellebex.rolloutexpress.event.EmptyQueryException;
import com.ellebex.rolloutexpress.executor.query.AutogenPlanRunHistoryBean;
import com.ellebex.rolloutexpress.executor.task.ExecNativeOutput;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCInterface;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.NamedBlockType;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostIDSet;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanID;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserID;

import java.util.Vector;

/**
 * Remote plan execution API. Every method declares RPCException because calls may cross the RPC
 * boundary. getTaskErrorsAndWarnings returns nothing and fills the two Vectors passed in, so
 * callers must supply non-null Vectors to read results. generatePlanText and
 * queryAutoComponentPlansAllVersions each have two overloads: one takes NamedBlockType values and
 * the other int values for several step types. getExecOutput has a single-step form and an array
 * form. refreshTaskDescriptor expects a descriptor from generateTaskDescriptorForPlan, and the
 * refreshed descriptor should be used after run mode or halt settings change.
 */
public interface PlanInterface
    extends RPCInterface
{

    /**
     * Execute a plan (get persisted record of all steps and target above the
     * subplan that describe who to run the subplan on, run it on them and
     * update all persisted records as we go through it).
     *
     * @param inTaskArgs a pointer to all the static data used to execute the
     *                   task.
     *
     * @exception PlanExecutionException if the plan execution cannot begin.
     */
    public TaskID runPlan(TaskDescriptor inTaskArgs)
        throws PlanExecutionException, RPCException;

    /**
     * Generate a task description for a plan.
     *
     * @param inPlanID The ID of the plan to generate the task description for.
     * @return a new fully populated task description.
     */
    public TaskDescriptor generateTaskDescriptorForPlan( ExecutionPlanID inPlanID )
        throws PlanExecutionException, RPCException;

    /**
     * Used to rebuild a task descriptor that exists on the object side. For
     * instance the run mode and halt status can be specified by the user.
     * After changing those variables the task descriptor on the object side is
     * not usable until it is refreshed.
     *
     * @param inTD A shallow task descriptor, one created from
     * generateTaskDescriptorForPlan().
     */
    public TaskDescriptor refreshTaskDescriptor( TaskDescriptor inTD )
        throws PlanExecutionException, RPCException;

    /**
     * Returns a special TaskInfo object that contains only the
     * information in the given TaskID.
     *
     * @exception NoSuchTaskException
     *     if the specifed task id is unknown to the server.
     */
    public TaskInfo getTaskInfoForTaskID(TaskID inTaskID)
        throws NoSuchTaskException, RPCException;


    /**
     * This method will halt (suspend or abort) the currently running task
     * (the specified task).
     *
     * Then the task ends, a halt will first be requested. If the halt is not
     * fully complete when the task finishes (after almost all steps are done
     * the halt will be responded to, this can result in failure, not a halt if
     * the current step also fails.
     */
    public boolean requestHalt(TaskID inTaskID)
        throws RPCException;

    /**
     * This method runs host preflight checks on a set of hosts. It is called by
     * remote plan execution clients to run preflight checks after a plan has
     * been initiated on a plan agent.
     */
    public TaskID prepHosts(HostIDSet inHostIDSet, UserID inUser)
        throws PlanExecutionException, RPCException;

    /**
     * This method returns the output of executed native code primitive
     */
    public ExecNativeOutput getExecOutput(StepID stepID)
        throws PlanExecutionException, RPCException;

    /**
     * This method returns the output of executed native code primitive
     */
    public ExecNativeOutput[] getExecOutput(
        StepDescriptionContainer[] stepIDs)
        throws PlanExecutionException, RPCException;

    /**
     * Query the power DB for the status of a task and various important status
     * bits.
     *
     * @param inID The TaskID of the task to get status for.
     *
     * @exception PersistenceManagerException
     */
    public TaskStatusBean taskStatusQuery(TaskID inID)
        throws PersistenceManagerException, RPCException;

    /**
     * Query the errors (if any) and pass them back in the Vector.
     *
     * @param inTaskStatus The task status bean for the status of this task.
     *
     * @param inRequestedRunLevel greater than 0 if task's run level higher
     * than that should not be retrieved
     *
     * @exception PersistenceManagerException
     */
    public void getTaskErrorsAndWarnings(TaskStatusBean inTaskStatus,
                                         RunLevel inRequestedRunLevel,
                                         Vector outWarnings,
                                         Vector outErrors)
        throws PersistenceManagerException, RPCException;

    /**
     * Query the power DB for the step (a step of a running plan or component)
     * and various important status bits.  Status always implies the completion
     * status of a step so since the last query.  A NotFoundException implies a
     * step is either pending, or has been completed and acknowledge previous to
     * the last call - see expectedNext.
     *
     * @param inID The StepID of the step to get status for.
     *
     * @return the summary state of the given step.
     *
     * @exception EmptyQueryException   if there is no status.
     * @exception  PersistenceManagerException
     */
    public StepStatusBean stepStatusQuery(StepID inID) throws
        com.ellebex.rolloutexpress.event.EmptyQueryException,
        PersistenceManagerException,
        RPCException;

    /**
     * Returns an ExecutionPlanID for the component, as uninstallComponent and callComponent do. It
     * throws PlanExecutionException when no plan can be returned. inPropertySet is passed in as a
     * name, not an object.
     */
    public ExecutionPlanID installComponent(ComponentID inID,
                                            String inPropertySet)
        throws PlanExecutionException, RPCException;

    /**
     * This method should be called to uninstall a component.
     *
     * @param inID The component to uninstall (NOT ROLLBACK)
     * @param inUninstallPropertyGroupName The name of the uninstall property
     * group to use to call the uninstall method.  If null will use the default
     * uninstall property group.
     * @return The ID of the plan that uninstalls left.
     * @exception PlanExecutionException to signal that the plan could not be
     * generated.
     */
    public ExecutionPlanID uninstallComponent( ComponentID inID, String inUninstallPropertyGroupName,
                                               String[] inSubplanParams )
        throws PlanExecutionException, RPCException;


    /**
     * Generate a plan id for a component parameter method.
     *
     * @param inID The component to call the method on.
     * @param inMethodName The exact name of the method to call.
     * @param inSubplanParams name of the compiled subplan used to execute this method on, if
     * this is null, this is the last subplan of the plan where the method was defined.
     *
     * @return The ID of the generated plan.
     * @exception PlanExecutionException to signal that the plan could not be
     * generated.
     */
    public ExecutionPlanID callComponent( ComponentID inID, String inMethodName,
                                          String[] inSubplanParams )
        throws PlanExecutionException, RPCException;

    /**
     * The preferred API for getting a component plan in text form.
     * It will attempt to locate and organize the plan's complete plan text
     * hierarchy and return it as one easily readable String for viewing by
     * a human.
     *
     * @param inID The component to operate on.
     * @param inMethodNames The exact names of the methods.
     * @param inSpecifiedTypes Types to return, the preferred way to direct the plan retrevial.
     *
     * @return plan text that consists of a hierarchical organization of the plan's
     * complete plan code.
     * @exception PlanExecutionException
     */
    public String generatePlanText(
            ComponentID inID, String[] inMethodNames, NamedBlockType[] inSpecifiedTypes )
        throws PlanExecutionException, RPCException;

    /**
     * Return all autogenerated component plan versions defined for the
     * component mapped to <code>inID</code>.
     *
     * @param inID The component to operate on.
     * @param inMethodName The exact name of the method.
     * @param inSpecifiedTypes specifies what level primitive text should be returned
     * (None is basic, some is common).
     * @return list of AutogenComponentPlanBeans one for each available version of the
     * plan for the component mapped to <code>inID</code>.
     * @exception PlanExecutionException if the specified component does not exist.
     */
    public Vector queryAutoComponentPlansAllVersions(
            ComponentID inID, String inMethodName, NamedBlockType inSpecifiedTypes)
        throws PlanExecutionException, RPCException;


    /**
     * Get the execution history of all the old autogenerated plans for a component.
     *
     * @param inID The component to operate on.
     * @return list of AutogenPlanRunHistoryBeans each representing a past
     * execution of an autogen plan ordered in ascendening order by creation time.
     * @exception PlanExecutionException if the specified component does not exist.
     */
    public AutogenPlanRunHistoryBean[] queryAutogenRunHistory(
            ComponentID inID)
        throws PlanExecutionException, RPCException;

    /**
     * Query the power DB for all host status' of a task and various important status
     * bits.
     *
     * @param inID The TaskID of the task to get status for.
     *
     * @exception PlanExecutionException
     */
    public TaskHostStatusBean[] taskStatusByHostQuery(TaskID inID)
        throws PlanExecutionException, RPCException;

    /**
     *
     * Identical to generatePlanText(), however this one allows for retrieval
     * of multiple steps types at each specified code generation level.
     */
    public String generatePlanText(
            ComponentID inID, String[] inMethodNames, int[] inSpecifiedTypes )
        throws PlanExecutionException, RPCException;

    /**
     *
     * Identical to queryAutoComponentPlansAllVersions(), however this one allows for
     * retrieval of multiple steps types at each specified code generation level.
     */
    public Vector queryAutoComponentPlansAllVersions(
            ComponentID inID, String inMethodName, int inSpecifiedTypes)
        throws PlanExecutionException, RPCException;

    /**
     * Return the default plan execution throttle spcecified in the config file.
     */
    public int getConfigDefaultPlanThrottle() throws PlanExecutionException, RPCException;

    /**
     * Return the default value of the detailed preflight flag.
     */
    public boolean getDefaultDetailedPreflight() throws RPCException;

}
