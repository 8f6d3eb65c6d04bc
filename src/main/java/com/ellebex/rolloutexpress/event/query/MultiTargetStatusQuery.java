package com.ellebex.rolloutexpress.event.query;

import com.ellebex.rolloutexpress.event.TargetStatus;
import com.ellebex.rolloutexpress.event.TargetStatusID;
import com.ellebex.rolloutexpress.event.TargetStatusTable;
import com.ellebex.rolloutexpress.executor.TaskID;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.HasObjectID;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.MultiSelectableObjectQuery;
import com.ellebex.rolloutexpress.persist.query.MultiStandardObjectQueryImpl;
import com.ellebex.rolloutexpress.persist.query.ObjectOrder;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;

/**
 * Query for many TargetStatus rows, built only through the static factories below; each factory
 * sets the default task-then-target order.
 */
public class MultiTargetStatusQuery extends MultiStandardObjectQueryImpl
  implements MultiSelectableObjectQuery
{
  /**
   * Shared aliased table for every instance of this query. Its alias differs from the one used by
   * SingleTargetStatusQuery.
   */
  final static TargetStatusTable TABLE =
    new TargetStatusTable("tsT");

  /**
   * Same text as the name given to TargetStatusOrder.DEFAULT_ORDER.
   */
  final static String DEFAULTORDER_NAME =
    "c_task_id+, c_target_id+";

  // -----------------------------------------------------------------------
  // Static Factory Methods

  /**
   * Returns a multi-query which will match any row in the TargetStatus table.
   */
  public static MultiTargetStatusQuery all(){
    // The cast is required because a bare null would match both private constructors and fail to
    // compile. A null condition matches every row.
    MultiTargetStatusQuery result = new MultiTargetStatusQuery((ConditionalExpression) null);

    // Each factory sets the order explicitly, so results always come back sorted by task ID, then
    // target ID.
    result.setObjectOrder(TargetStatusOrder.DEFAULT_ORDER);

    return(result);
  }

  /**
   * Returns a query for finding all TargetStatus rows with the given targetStatusIDs.
   * @param IDs the IDs to look for
   */
  public static MultiTargetStatusQuery byIDs(TargetStatusID[] IDs) {
    MultiTargetStatusQuery result = new MultiTargetStatusQuery(IDs);

    result.setObjectOrder(TargetStatusOrder.DEFAULT_ORDER);

    return(result);
  }

  /**
   * Retrieves the TargetStatuses for the Task with the given ID
   * @param inTaskID The ID of the task for which to retrieve the TargetStatuses
   * @return {@link MultiTargetStatusQuery} The resulting query
   */
  public static MultiTargetStatusQuery byTaskID(TaskID inTaskID){
    // Matches only rows whose task ID equals the given one.
    MultiTargetStatusQuery result =
      new MultiTargetStatusQuery(TargetStatusTable.equals(TABLE.TaskID, inTaskID));

    result.setObjectOrder(TargetStatusOrder.DEFAULT_ORDER);
    return(result);
  }

  // -----------------------------------------------------------------------
  // CONSTRUCTORS

  private MultiTargetStatusQuery(ConditionalExpression condition) {
    super(TABLE, condition, TargetStatusOrder.FACTORY);
  }

  private MultiTargetStatusQuery(TargetStatusID[] IDs) {
    super(TABLE, IDs, TargetStatusOrder.FACTORY);
  }

  /**
   * Sets the object ordering.
   */
  public void setObjectOrder(ObjectOrder order) {
    // Only TargetStatusOrder instances are accepted; any other ObjectOrder throws
    // ClassCastException here.
    super.setObjectOrder((TargetStatusOrder) order);
  }

  // -----------------------------------------------------------------------
  // Selection methods

  public TargetStatus[] select() throws RPCException, PersistenceManagerException{
    // The cast succeeds only if selectBeans builds an array whose component type is TargetStatus.
    return((TargetStatus[]) selectBeans(TargetStatus.class));
  }

  /**
   * Returning TargetStatus[] as HasObjectID[] relies on Java array covariance.
   */
  public HasObjectID[] selectObjects() throws RPCException, PersistenceManagerException{
    return(select());
  }
}
