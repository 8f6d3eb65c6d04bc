/*
 * Builds a query that fetches one TargetStatus row, matched either by its own ID or by the pair of
 * task ID and target ID. The row comes back as a TargetStatus bean from select. Both forms share
 * one static table alias. The pair form builds its condition first and passes it to the private
 * condition constructor.
 */
package com.ellebex.rolloutexpress.event.query;

import com.ellebex.rolloutexpress.event.TargetStatus;
import com.ellebex.rolloutexpress.event.TargetStatusID;
import com.ellebex.rolloutexpress.event.TargetStatusTable;
import com.ellebex.rolloutexpress.executor.TaskID;
import com.ellebex.rolloutexpress.executor.target.TargetID;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.SingleObjectQueryImpl;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;

public class SingleTargetStatusQuery extends SingleObjectQueryImpl {
  private final static TargetStatusTable TABLE =
    new TargetStatusTable("TargetStatusT");

  //-------------------------------------------------------------------------
  // Constructors

  public SingleTargetStatusQuery(TargetStatusID ID) {
    super(TABLE, ID);
  }

  public SingleTargetStatusQuery(TaskID inTaskID, TargetID inTargetID){
    // Both the task and the target must match, so the two equality tests are joined with AND into
    // a single expression.
    this(TargetStatusTable.and(TargetStatusTable.equals(TABLE.TaskID, inTaskID),
                               TargetStatusTable.equals(TABLE.TargetID, inTargetID)));
  }

  private SingleTargetStatusQuery(ConditionalExpression exp) {
    super(TABLE, exp);
  }

  //-------------------------------------------------------------------------
  // Selection

  public TargetStatus select()
    throws RPCException,
           PersistenceManagerException{

    // The cast relies on selectBean producing a TargetStatus bean for this table.
    return((TargetStatus)selectBean());
  }
}
