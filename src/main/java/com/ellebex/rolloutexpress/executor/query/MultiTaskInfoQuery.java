/*
 * Builds and runs queries for TaskInfo rows from one table and returns them as TaskInfo beans.
 * Static factories pass an optional condition to the private constructor and set start-ascending
 * order. getWhereCondition ANDs that condition with a test that leaves out the sentinel task ID,
 * so no query made here returns that task.
 */
package com.ellebex.rolloutexpress.executor.query;

import com.ellebex.rolloutexpress.executor.TaskID;
import com.ellebex.rolloutexpress.executor.TaskInfo;
import com.ellebex.rolloutexpress.executor.TaskInfoTable;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.HasObjectID;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.MultiObjectQueryImpl;
import com.ellebex.rolloutexpress.persist.query.MultiSelectableObjectQuery;
import com.ellebex.rolloutexpress.persist.query.ObjectOrder;
import com.ellebex.rolloutexpress.persist.query.builder.AndExp;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;

/**
 * Query for task info objects.
 */
public class MultiTaskInfoQuery extends MultiObjectQueryImpl
  implements MultiSelectableObjectQuery
{
  // ==========================================================================
  //                              Public
  // ==========================================================================

  /** Attribute: all */
  public static
  MultiTaskInfoQuery all()
  {
    // Both factories sort by task start ascending; this one passes no condition, so the sentinel
    // exclusion is the only filter this class adds.
    MultiTaskInfoQuery result = new MultiTaskInfoQuery(null);
    result.setObjectOrder(TaskInfoOrder.BY_START_ASC);
    return result;
  }


  /** Attribute: particular task info objects */
  public static
  MultiTaskInfoQuery byIDs(TaskID[] inIDs)
  {
    // A list of IDs that includes the sentinel ID still yields no row for it, because
    // getWhereCondition excludes that ID.
    MultiTaskInfoQuery result = new MultiTaskInfoQuery(
      TABLE.emptyIn(
        TABLE.ID,
        TABLE.rList(inIDs)
        )
      );
    result.setObjectOrder(TaskInfoOrder.BY_START_ASC);
    return result;
  }


  // ==========================================================================
  //                              Protected/Private
  // ==========================================================================

  private
  MultiTaskInfoQuery(ConditionalExpression inConditional)
  {
    super(TABLE, inConditional, TaskInfoOrder.FACTORY);
  }

  public
  void setObjectOrder(ObjectOrder inOrder)
  {
    // An order that is not a TaskInfoOrder throws ClassCastException here.
    super.setObjectOrder((TaskInfoOrder)inOrder);
  }

  public
  TaskInfo[] select()
    throws RPCException, PersistenceManagerException
  {
    // The TaskInfo Class sets the element type of the array that selectBeans builds, so the cast
    // holds.
    return (TaskInfo[])selectBeans(TaskInfo.class);
  }

  public HasObjectID[] selectObjects()
    throws RPCException, PersistenceManagerException
  {
    // The same array as select, typed for the MultiSelectableObjectQuery interface; this compiles
    // only because TaskInfo is a HasObjectID.
    return select();
  }

  protected
  ConditionalExpression getWhereCondition ()
  {
    AndExp where = TABLE.and ();

    ConditionalExpression parentalContribution = super.getWhereCondition ();
    if(null != parentalContribution)
    {
      where.add (parentalContribution);
    }

    // Filter out the sentinel task.
    where.add(
      TABLE.not(
        TABLE.equals(
          TABLE.ID,
          TaskID.TASK_SENTINEL_ID
        )
      )
    );

    return where;
  }

  // ==========================================================================
  //                              Private
  // ==========================================================================

  static final TaskInfoTable TABLE =
    new TaskInfoTable("tiT");
}
