/*
 * Builds persistence queries over the native execution output table, aliased "enoT", and runs them
 * to return ExecNativeOutput objects. Callers obtain a query only through the static factories,
 * which pass either an equality condition on one column or an array of IDs to the superclass. The
 * condition-based factories also apply the default ordering and restrict results to visible rows
 * before returning. byIDs sets neither an order nor a visibility filter itself. select and
 * selectObjects then fetch the matching rows as typed objects.
 */
package com.ellebex.rolloutexpress.executor.query;

import com.ellebex.rolloutexpress.executor.StepID;
import com.ellebex.rolloutexpress.executor.TaskID;
import com.ellebex.rolloutexpress.executor.task.ExecNativeOutput;
import com.ellebex.rolloutexpress.executor.task.ExecNativeOutputID;
import com.ellebex.rolloutexpress.executor.task.ExecNativeOutputTable;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.HasObjectID;
import com.ellebex.rolloutexpress.persist.Visibility;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.MultiSelectableObjectQuery;
import com.ellebex.rolloutexpress.persist.query.MultiStandardObjectQueryImpl;
import com.ellebex.rolloutexpress.persist.query.ObjectOrder;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;

/**
 * Queries for native execution output.
 */
public class MultiExecNativeOutputQuery
  extends MultiStandardObjectQueryImpl
  implements MultiSelectableObjectQuery
{
  //////////////////////////////////////////////////////////////////////////////
  // Static Constants and Methods
  //////////////////////////////////////////////////////////////////////////////

  /**
   * Table reference.
   */
  static final ExecNativeOutputTable TABLE =
    new ExecNativeOutputTable("enoT");

  /**
   * Default ordering name.
   */
  static final String DEFAULTORDER_NAME =
    "c_task_id+, c_target_id+, c_step_id+";


  // GET

  /**
   * Creates and returns a query object that returns all objects.
   */
  public static MultiExecNativeOutputQuery all()
  {
    // The cast picks the condition constructor, because a bare null would match both private
    // constructors.
    MultiExecNativeOutputQuery result =
        new MultiExecNativeOutputQuery((ConditionalExpression) null);
    // Order and visibility are set after construction, so every caller of all receives the same
    // default order and visible rows.
    result.setObjectOrder(ExecNativeOutputOrder.DEFAULT_ORDER);
    result.setVisibilityFilter(Visibility.VISIBLE);
    return result;
  }

  /**
   * Returns a query for the specified native output objects.
   */
  public static MultiExecNativeOutputQuery byIDs(ExecNativeOutputID[] IDs)
  {
    // Only the ID array reaches the superclass here; no order or visibility filter is applied in
    // this method.
    return new MultiExecNativeOutputQuery(IDs);
  }

  /**
   * Returns a query for the specified task
   */
  public static MultiExecNativeOutputQuery byTaskID(TaskID inTaskID)
  {
    // The query matches rows whose task ID column equals inTaskID.
    MultiExecNativeOutputQuery result =
        new MultiExecNativeOutputQuery(
            ExecNativeOutputTable.equals(TABLE.TaskID, inTaskID));
    result.setObjectOrder(ExecNativeOutputOrder.DEFAULT_ORDER);
    result.setVisibilityFilter(Visibility.VISIBLE);
    return result;
  }

  /**
   * Returns a query for the specified step
   */
  public static MultiExecNativeOutputQuery byStepID(StepID inStepID)
  {
    // Same pattern as byTaskID, but the equality test is on the step ID column.
    MultiExecNativeOutputQuery result =
        new MultiExecNativeOutputQuery(
            ExecNativeOutputTable.equals(TABLE.StepID, inStepID));
    result.setObjectOrder(ExecNativeOutputOrder.DEFAULT_ORDER);
    result.setVisibilityFilter(Visibility.VISIBLE);
    return result;
  }
 

  //////////////////////////////////////////////////////////////////////////////
  // Constructors
  //////////////////////////////////////////////////////////////////////////////

  /**
   * Private constructor.  External classes should call an static
   * constructor.
   */
  private MultiExecNativeOutputQuery(ConditionalExpression condition)
  {
    // The order factory is given to the superclass along with the table and condition.
    super(TABLE, condition, ExecNativeOutputOrder.FACTORY);
  }

  private MultiExecNativeOutputQuery(ExecNativeOutputID[] IDs)
  {
    super(TABLE, IDs, ExecNativeOutputOrder.FACTORY);
  }


  //////////////////////////////////////////////////////////////////////////////
  // Inherited Methods
  //////////////////////////////////////////////////////////////////////////////

  /**
   * Set the order for this query.
   */
  public void setObjectOrder(ObjectOrder order)
  {
    // A non-ExecNativeOutputOrder argument fails this cast with ClassCastException, so the query
    // only ever holds orders for this table.
    super.setObjectOrder((ExecNativeOutputOrder) order);
  }


  
  //////////////////////////////////////////////////////////////////////////////
  // Public Methods
  //////////////////////////////////////////////////////////////////////////////

  /**
   * Selects all objects that match the constraints in this query.
   */
  public ExecNativeOutput [] select()
      throws RPCException, PersistenceManagerException
  {
    // The array cast succeeds only if selectBeans returns an array whose runtime type is
    // ExecNativeOutput[].
    return (ExecNativeOutput[]) selectBeans(ExecNativeOutput.class);
  }

  public HasObjectID[] selectObjects()
      throws RPCException, PersistenceManagerException
  {
    // Delegates so that untyped callers get the same rows as the typed select.
    return select();
  }
}
