package com.sun.n1.sps.model.plan;

import com.sun.n1.sps.model.PluginMember;
import com.sun.n1.sps.model.VersionNumber;
import com.sun.n1.sps.model.Visibility;
import com.sun.n1.sps.model.category.CategoryIDSet;
import com.sun.n1.sps.model.folder.FolderID;
import com.sun.n1.sps.model.user.UserID;
import com.sun.n1.sps.model.util.PromptParamList;
import com.sun.n1.util.vars.VariableSettingsSource;

import java.io.OutputStream;
import java.util.Date;

/**
 * Identifies a plan that can be executed.  An ExecutionPlan contains one or more Tasks.
 * Each Task references either a task configuration or another ExecutionPlan.  This relationship can be
 * visualized as a tree structure of tasks and plans:
 *
 *                                    ExecutionPlan (0)
 *                                          |
 *                          --------------------------------------
 *                          |              |            |          |
 *                    ExecutionPlan (1)    |      ExecutionPlan (2)
 *                          |              |            |
 *       ----------------------------      |            |
 *       |                  |         |   |            |
 *   ExecutionPlan (3)      |         |   |            |
 *       |                  |         |   |            |
 *   ---------              |         |   |            |
 *   |       |              |         |   |            |
 * ExecutionPlan (4)        |         |   |            |
 *      |                   |         |   |            |
 * -------------            |         |   |            |
 * |           |            |         |   |            |
 * |         Task (0)    Task (1)   Task(2) Task(3)    Task (4)
 * |           |            |         |        |           |                 Task(depends on Task 7)
 * |           |            |         |        |           |                  |
 * Task(5)    Task(6)       |      Task(7)     Task(8)    Task(9)
 *   |          |           |         |        |
 *  ----------------------------------------------------------
 *                   Task(10)      (output)     (input)
 *
 * This example shows a tree where the root ExecutionPlan (0) has three direct
 * ExecutionPlan references and five direct task references.  Task(2) references another
 * set of tasks: Task(5),  Task(6)  and Task(7).  Task (10) combines the input of
 * Task(3) and the output of Task(4).  However Task (9) can begin executing even if
 * Tasks (0), (1), (2), (3) and (4) have not begun executing.  This is an example
 * of how the structure and Task dependencies can restrict execution ordering and
 * allow some tasks to execute as soon as possible.  The previous example is obviously
 * a simplification.  In a more complex example, one could see multiple plans with ancestors
 * that are reached by multiple branches.  This a plan can be referenced in multiple
 * contexts.
 *
 * Each of the Tasks that reference ExecutionPlans will also define a context for
 * communicating variable settings into the plan. The root Plan will also refer to
 * the variables defined in the ExecutionPlanVariableSettings for the plan.
 * All Tasks will refer to either TaskVariableSettings or ExecutionPlanVariableSettings
 * depending on whether the Task references a plan or a TaskConfiguration respectively.
 *
 * To execute a particular composite Task in a given Plan, one must bind the task to a
 * particular HostSet.  For example, the following Task might be defined in the
 * Plan referenced by the Tasks (2), (3) and (4):
 *
 *   Task(5) --> HostSet(H0)        Execute Task(5) on host set H0
 *   Task(6) --> HostSet(H_$(10))   Execute Task(6) on all Hosts in the HostSet with the specified DotName
 *
 * Each ExecutionPlan is identified by a FolderID, Name and Version tuple.
 * An ExecutionPlan can be any one of the following types:
 *    - COMMAND - Executes a single command on one or more Hosts in a given HostSet.
 *    - FILE_SYSTEM - Copies one or more files from a given source HostSet to a destination HostSet.
 *    - COMPOSITE - Executes a set of Tasks on one or more Hosts according to the relationship expressed
 *      in the execution plan.
 */
public interface ExecutionPlan
    extends PluginMember
{

    /**
     * Gets the plan-level <code>ExecutionPlanID</code>.  There is a one-to-one relationship between IDs
     * and <code>ExecutionPlans</code>.  Thus if <code>getID</code> is called twice on
     * the same instance, then the same instance will be returned in both cases.
     *
     * @return The <code>ExecutionPlanID</code> of the <code>ExecutionPlan</code>.
     */
    ExecutionPlanID getID();

    /**
     * Gets the FolderID that represents a logical position in the folder system.  It is a relation to the
     * id of the representation in the folder tree table.
     *
     * @return The FolderID of the plan.
     */
    FolderID getPath();

    /**
     * Convenience method. Returns the Fully Qualified name of the component, which consists
     * of the folder path plus the component name.
     * @return the fully-qualified name of the component
     */
    String getFullName();

    /**
     * Returns the name of the <code>ExecutionPlan</code>
     * The name is user-defined and is not required to be unique in exactly the same
     * way that a filename within a filesystem is not required to be unique.
     *
     * @return The name of the ExecutionPlan
     */
    String getName();

    /**
     * Returns the description of the <code>ExecutionPlan</code>, if one is available.
     *
     * @return The description of the ExecutionPlan, null if no description exists.
     */
    String getDescription();

    /**
     * Returns the UserID of the user that created this ExecutionPlan.
     *
     * @return The UserID of the user that created this plan
     */
    UserID getUserID();

    /**
     * Returns the time stamp for the creation of the ExecutionPlan
     * @return The time stamp of the ExecutionPlan
     */
    java.util.Date getTimeStamp();

    /**
     * Returns the VersionNumber of the <code>ExecutionPlan</code>.
     *
     * @return The VersionNumber of the ExecutionPlan
     */
    VersionNumber getVersionNumber();

    /**
     * Returns the set of host(s), in "dot notation", on which this planCDX Plan can be
     * executed.
     *
     * @return the set of hosts, in "dot notation", on which this plan can be executed.
     */
    String getLimitToHostSet();

    /**
     * Gets the root ExecutionPlanID that represents the top-level Plan as it is exported to a plugin.
     * Copies of the plan may exist in the plan system after install, but they are invisible to the plan user.
     *
     * @return The root <code>ExecutionPlanID</code> of the root <code>ExecutionPlan</code>.
     */
    ExecutionPlanID getRootID();

    /**
     * Returns the version of the XML Schema that this ExecutionPlan
     * conforms to.
     * This field is set when the plan is written out as an XML document and
     * read back in.
     *
     * @return the version of the XML Schema that this ExecutionPlan conforms to
     */
    String getSchemaVersion();

    /**
     * Returns the local variable settings of the <code>ExecutionPlan</code>.
     * ExecutionPlanCIs, TaskConfigs, and other plans all have methods to retrieve
     * an <code>ExecutionPlan's</code> variable settings.  At any particular level in the variable
     * scope chain, there are three VariableSettings: one that may be set directly during
     * configuration, and two more that are merged into the local variable settings during
     * variable substitution.  The scope chain looks like this:
     *     Global Scope     (variables typed into Variable Scope screen)
     *       |
     *       |- File Helper Scope
     *       |
     *       |- Config Scope      (variables typed into plan configure screen)
     *          |
     *          |- Local Scope
     *          |
     *          |- Server Scope
     *          |
     *          |- Plan Scope    (variables set during plan building)
     *             |
     *             |- Local Scope
     *             |
     *             |- Server Scope
     *             |
     *             |- Task Scope
     *                |
     *                |- Local Scope
     *                |
     *                |- Server Scope
     *                |
     *                |- Plan Scope
     *
     * The comments by each scope in the previous diagram indicate the method where
     * that scope is used.  Global Scope has no local, server or other scopes.
     * It represents default values in the system that exist without any creation
     * of a variable scope.  getGlobalVariableSettings() from PlanCI should retrieve
     * variable settings at the Global Scope.
     *
     * The File Helper Scope is different from regular scopes in the sense that
     * it mainly contains underlying variables that will be used by plan builders to
     * construct their plans. These variables are useful for collecting some values that
     * are required for helping the plan builders to create their plans. However these variables
     * cannot be used by plan users as it does not contain values which can be supplied at the
     * time of plan execution. These variables are persisted in the metadata of the plan.
     * getFileHelperVariableSettings() retrieves variables at the File Helper Scope.
     *
     * A Config Scope includes a Local, Server and Inherited Scope.  They correspond
     * to the the getLocalVars(), getServerVars() and inherited variable settings respectively.
     * The
     * getLocalVars() method of PlanCI would be retrieving variables from the displayed
     * Config screen we see when we configure the plan.  The actual values are
     * displayed in the "Define Files and Variables" page of the Global Variable
     * settings.  getServerVars() method does not exist for PlanCI but it may be useful
     * for conformity.  Inherited variable settings are not available in the Config UI
     * page, but knowing their value can be useful when checking the existence of variables.
     * "Effective variables" refers to a superset of all the variables from the Local, Server
     * and Inherited Scopes.
     *
     * When a plan is built, another scope called the Plan Scope gets added.  All users
     * including plan builders and plan users will be able to see and modify the variables
     * in Plan Scope during plan execution.  The plan variable settings are stored in
     * ExecutionPlanVariableSettings.  getPlanVars() returns the local variables of the Plan
     * Scope level.  ExecutionPlanVariableSettings also have Local, Server and Inherited
     * Scopes.
     *
     * Within a plan, multiple tasks are also defined.  Variable settings get inherited
     * into each tasks and are held in TaskVariableSettings.  The getLocalVars() method
     * of the TaskVariableSettings would roughly correspond to the variables at the
     * Local Scope of the task.
     *
     * This method returns the Local Variable Settings for this Execution Plan.
     *
     *
     * @return A VariableSettingsSource containing the local variable settings.
     */
    VariableSettingsSource getLocalVars();

    /**
     * Returns true if the plan is a composite plan, false otherwise.
     * @return true if the plan is a composite plan, false otherwise.
     */
    boolean isCompositePlan();

    /**
     * Returns true if the plan is a simple plan, false otherwise.
     * @return true if the plan is a simple plan, false otherwise.
     */
    boolean isSimplePlan();

    /**
     * Returns the set of Categories (typically 0,1 or 2) that may be used
     * by a geographically sensitive plan to resolve to the nearest matching plan.
     *
     * @return The set of Categories (typically 0,1 or 2) that may be used
     *      by a geographically sensitive plan to resolve to the nearest matching plan.
     */
    CategoryIDSet getCategories();

    /**
     * Write the plan out as an xml document to the specified OutputStream
     *
     * @param outStream OutputStream to write to
     */
    void writeToXML(OutputStream outStream);

    /**
     * Get parameters needed to for plan GUI entry
     */
    PromptParamList getParams();

    /**
     * Gets the ExecutionMode (SERIAL or PARALLEL) of the ExecutionPlan.
     * The execution mode will affect how the sub-tasks of composite tasks
     * get executed.  The mode will only be used if the referenced ExecutionPlan
     * allows non-SERIAL execution.
     *
     * For SERIAL mode, the composite children are executed serially
     * in their user-defined order.  No other tasks in this plan will be
     * executed while a plan of execution-mode=SERIAL is executing, and this
     * plan must wait for all other children of tasks related to this plan to
     * complete before this plan can start.
     *
     * For PARALLEL mode, composite children are executed in parallel, if each
     * child of the plan allows.
     *
     * @return SERIAL or PARALLEL mode
     *
     * @see Task
     * @see TaskConfig
     */
    public ExecutionMode getExecutionMode();

    /**
     * Gets the Visibility of the <code>ExecutionPlan</code>.
     * Visibility is a value that indicates the ability of an object to be viewed by a user or group.
     *
     * @return The Visibility of the <code>ExecutionPlan</code>.
     */
    public Visibility getVisibility();
}
