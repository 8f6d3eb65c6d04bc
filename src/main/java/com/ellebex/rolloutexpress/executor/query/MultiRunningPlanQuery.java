package com.ellebex.rolloutexpress.executor.query;

import com.ellebex.rolloutexpress.event.ROXEventFactoryTable;
import com.ellebex.rolloutexpress.event.ROXTaskStartEvent;
import com.ellebex.rolloutexpress.event.query.bean.ExecutionPlanBean;
import com.ellebex.rolloutexpress.event.query.bean.RunningPlanBean;
import com.ellebex.rolloutexpress.event.query.bean.TaskBean;
import com.ellebex.rolloutexpress.executor.TaskID;
import com.ellebex.rolloutexpress.executor.TaskInfo;
import com.ellebex.rolloutexpress.executor.TaskInfoTable;
import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.HasObjectID;
import com.ellebex.rolloutexpress.persist.Visibility;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.MultiObjectQueryImplBase;
import com.ellebex.rolloutexpress.persist.query.MultiSelectableObjectQuery;
import com.ellebex.rolloutexpress.persist.query.QueryContext;
import com.ellebex.rolloutexpress.persist.query.ResultProcessor;
import com.ellebex.rolloutexpress.persist.query.builder.AndExp;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;
import com.ellebex.rolloutexpress.persist.query.builder.QueryBuilder;
import com.ellebex.rolloutexpress.persist.query.builder.SelectList;
import com.ellebex.rolloutexpress.persist.query.builder.TableList;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryID;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanImplTable;
import com.ellebex.rolloutexpress.systemmodel.plandb.PlanToCategoryLinkTable;
import com.ellebex.rolloutexpress.systemmodel.plandb.SummaryExecutionPlan;
import com.ellebex.util.logger.Logger;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Retrieves summary information about started plans and their tasks.
 * <P>
 * Returns a <code>RunningPlanBean[]</code>
 *
 */
public class MultiRunningPlanQuery extends MultiObjectQueryImplBase
  implements MultiSelectableObjectQuery  {

  /**
   * Null means no visibility condition is added in addFilterCondition.
   */
  private Visibility mVisibilityFilter;
  private CategoryID mCategoryFilter;
  /**
   * Null means no running/finished condition. TRUE keeps rows whose TaskComplete is null, and
   * FALSE keeps the rest.
   */
  private Boolean mRunningFilter;
  /**
   * Set only through byTaskIDs. It stays null for allPlans, and getWhereCondition then adds only
   * the join conditions.
   */
  private ConditionalExpression mQueryConditional = null;

  // ==========================================================================
  //                            Public Constructors
  // ==========================================================================

  /**
   * Attribute: all plans, ordered by date descending.
   *
   * @throws PersistenceManagerException
   */
  public static MultiRunningPlanQuery allPlans() throws PersistenceManagerException {
    MultiRunningPlanQuery mrpq = new MultiRunningPlanQuery();
    // Unfinished tasks come first, then the most recent by completion and start date (see
    // RunningPlanQueryOrder).
    mrpq.setObjectOrder(RunningPlanQueryOrder.BY_DATE_DSC);
    return mrpq;
  }

  /**
   * Create a query that will evaluate to the set of RunningPlans
   * designated by the taskIDs in the inTaskIDs parameter. No attempt
   * is made to remove duplicates or to sort the elements in the result set.
   *
   * @param inTaskIDs An array of task IDs for which to obtain running plan
   *        information.
   * @return query without ordering
   */
  public
  static
  MultiRunningPlanQuery byTaskIDs(TaskID[] inTaskIDs)
  {
    // No order is set here, so rows come back in whatever order the database returns them, and
    // duplicate IDs are kept.
    return new MultiRunningPlanQuery(
      mTask.emptyIn(
        mTask.ID,
        mTask.rList(inTaskIDs)
      )
    );
  }

  /**
   * Returns the same result as <code>{@link #select()}</code>.
   */
  public HasObjectID[] selectObjects()
    throws RPCException, PersistenceManagerException
  {
    return select();
  }

  /**
   * Retrieves summary information about the plans matching this query.
   */
  public RunningPlanBean[] select()
    throws RPCException, PersistenceManagerException
  {
    // Start time for the duration written to the info log below.
    long timer = System.currentTimeMillis();

    ResultProcessor rsp = new MultiRunningPlanQueryResultSetProcessor(
      mPlan, mEvent, mTask
      );

    // The Class object gives the element type of the returned array, so the cast to
    // RunningPlanBean[] holds.
    RunningPlanBean[] result =
        (RunningPlanBean[])selectArray(
          getSelectStatement(), rsp, RunningPlanBean.class);

    // Checked first so the message and the boxed duration are only built when info logging is on.
    if( Logger.isInfoEnabled(this) )
      Logger.info(
        ROXMessageManager.messageAsString(
          MSG_QUERY_DURATION,
          new Object[]{ "RunningPlanQuery", new Long(System.currentTimeMillis()-timer)}
        ),
        this
      );

    return result;
  }

  /**
   * Returns the visibilityFilter.
   * @return Visibility
   */
  public Visibility getVisibilityFilter()
  {
    return mVisibilityFilter;
  }



  /**
   * Sets the visibilityFilter.
   * @param visibilityFilter The visibilityFilter to set
   */
  public void setVisibilityFilter(Visibility visibilityFilter)
  {
    mVisibilityFilter = visibilityFilter;
  }



  /**
   * Returns the categoryFilter.
   * @return CategoryID
   */
  public CategoryID getCategoryFilter()
  {
    return mCategoryFilter;
  }



  /**
   * Sets the categoryFilter.
   * @param categoryFilter The categoryFilter to set
   */
  public void setCategoryFilter(CategoryID categoryFilter)
  {
    mCategoryFilter = categoryFilter;
  }

  /**
   * Tells whether to return only currently running plans, or only
   * plans that have finished.
   *
   * @return Boolean
   */
  public Boolean getRunningFilter(){
    return mRunningFilter;
  }

  /**
   * Sets whether to return only currently running plans, or only
   * plans that have finished.
   *
   * @param running whether to return running plans (true), or finished
   *                plans (false)
   */
  public void setRunningFilter(Boolean running){
    mRunningFilter = running;
  }

  /**
   * Each non-null filter is ANDed onto the parent's conditions. The sentinel exclusion is always
   * added, whatever the filters are.
   */
  protected void addFilterCondition(QueryContext ctx)
    throws RPCException, PersistenceManagerException {
    super.addFilterCondition(ctx);

    if(getVisibilityFilter() != null)
    {
      ctx.addAndWhereCondition(
        mPlan.equals(
          mPlan.cVisibility(),
          getVisibilityFilter()));
    }
    if(getCategoryFilter() != null)
    {
      ConditionalExpression matchesCat = LINK_T.matchesCategoryID(
          getCategoryFilter(), mPlan.ID
         );
      ctx.addAndWhereCondition(matchesCat);
    }

    // Filter for running or completed plans
    if (getRunningFilter() != null){
      // A task counts as running exactly when TaskComplete is null. processRow uses the same test
      // for setIsRunning.
      ConditionalExpression runningFilter = mTask.isNull(mTask.TaskComplete);
      if (! getRunningFilter()){
        runningFilter = mTask.not(runningFilter);
      }
      ctx.addAndWhereCondition(runningFilter);
    }

    // Exclude the sentinel task.
    ctx.addAndWhereCondition(
      mTask.not(
        mTask.equals(
          mTask.ID,
          TaskID.TASK_SENTINEL_ID
        )
      )
    );
  }


  // ==========================================================================
  //                                Private
  // ==========================================================================

  private

  MultiRunningPlanQuery()
  {
    super(RunningPlanQueryOrder.FACTORY);
  }

  private
  MultiRunningPlanQuery(ConditionalExpression inQueryConditional)
  {
    super(RunningPlanQueryOrder.FACTORY);
    mQueryConditional = inQueryConditional;
  }


  protected
  TableList getTableList()
  {
    // The three tables are joined through the conditions in getWhereCondition. Dropping one of
    // those conditions would yield a cross product.
    return QB.tList(mPlan, mTask, mEvent);
  }

  protected
  SelectList getSelectList()
  {
    // All columns of every table are selected because processRow rebuilds a full plan, task and
    // event from each row.
    return
      QB.sList(
        mTask.allColumns(),
        mPlan.allColumns(),
        mEvent.allColumns()
      );
  }

  protected
  ConditionalExpression
  getWhereCondition()
  {
    AndExp retval = QB.and();

    if (null != mQueryConditional) {
      retval.add(mQueryConditional);
    }

    // Joins each plan to its events.
    retval.add(
        QB.equals(
            mPlan.ID,
            mEvent.PlanID));

    // Keeps only task start events, matched by class name. Renaming or moving ROXTaskStartEvent
    // changes the matched string. Each row then pairs one task with its start event, which also
    // makes the cast in processRow hold.
    retval.add(QB.equals(mEvent.EventType, ROXTaskStartEvent.class.getName()));

    // Joins the start event to the task it started.
    retval.add(QB.equals(mEvent.TaskID, mTask.ID));

    return retval;
  }

  private static final String MSG_QUERY_DURATION = "event.QUERY_DURATION";

  //--------------------------------------------------------------------------
  // Constants and Members

  /** DB Table Aliases **/
  static final ExecutionPlanImplTable mPlan = new ExecutionPlanImplTable("ep");
  static final TaskInfoTable mTask = new TaskInfoTable("ti");
  static final ROXEventFactoryTable mEvent = new ROXEventFactoryTable("ef");
  static final PlanToCategoryLinkTable LINK_T = PlanToCategoryLinkTable.DEFAULT;


  /**
   * Order name given to RunningPlanQueryOrder.BY_DATE_DSC.
   */
  public static final String ORDERNAME_BY_DATE_DSC = "eventdate-";

  /**
   * Turns one joined row into a RunningPlanBean. The table aliases passed in must be the same ones
   * used in the select list.
   */
  private static final class MultiRunningPlanQueryResultSetProcessor
    extends ResultProcessor
  {

    //--------------------------------------------------------------------------
    // Constants and Members
    //

    private ExecutionPlanImplTable mPlanTable;
    private ROXEventFactoryTable   mEventTable;
    private TaskInfoTable          mTaskTable;

    //==========================================================================
    //                             public
    //==========================================================================

    public
    MultiRunningPlanQueryResultSetProcessor(
      ExecutionPlanImplTable inPlanTable,
      ROXEventFactoryTable   inEventTable,
      TaskInfoTable          inTaskTable)
    {
      mPlanTable = inPlanTable;
      mEventTable = inEventTable;
      mTaskTable = inTaskTable;
    }

    public
    Object
    processRow(ResultSet inResultSet)
      throws PersistenceManagerException, SQLException
    {
      SummaryExecutionPlan thePlan =
        SummaryExecutionPlan.createFromResultSet(mPlanTable, inResultSet);

      TaskInfo theTask = mTaskTable.retrieveObject(inResultSet);
      // The cast relies on the where condition restricting EventType to the ROXTaskStartEvent
      // class name.
      ROXTaskStartEvent theEvent =
        (ROXTaskStartEvent)mEventTable.retrieveObject(inResultSet).instantiate();

      RunningPlanBean result =
        new RunningPlanBean(new TaskBean(theTask), new ExecutionPlanBean(thePlan));
      result.setIsRunning(theTask.getTaskComplete() == null);
      return result;
    }

    public
    Vector
    getResults()
    {
      return mResults;
    }

  }
}
