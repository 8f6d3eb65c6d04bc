/*
 * Defines sort orders for TargetStatus queries, all registered with one shared factory. The
 * default order sorts rows by task ID and then by target ID, both ascending.
 */
package com.ellebex.rolloutexpress.event.query;

import com.ellebex.rolloutexpress.event.TargetStatusTable;
import com.ellebex.rolloutexpress.persist.query.ObjectOrder;
import com.ellebex.rolloutexpress.persist.query.ObjectOrderFactory;
import com.ellebex.rolloutexpress.persist.query.QueryContext;
import com.ellebex.rolloutexpress.persist.query.builder.OrderByList;

public abstract class TargetStatusOrder extends ObjectOrder {
  public static final ObjectOrderFactory FACTORY =
    new ObjectOrderFactory(1);

  public static final TargetStatusOrder DEFAULT_ORDER =
    new TargetStatusOrder("c_task_id+, c_target_id+") {
    public OrderByList getOrderByList(QueryContext qc){
      // The cast relies on the query's first table being a TargetStatusTable, as it is for the
      // queries built over TABLE.
      TargetStatusTable t = (TargetStatusTable) qc.getFirstTable();
      
      // Task ID is the leading sort key, so each task's rows stay together, ordered by target ID
      // within it.
      OrderByList result = TargetStatusTable.oList(TargetStatusTable.orderByAsc(t.TaskID));
      result.add(TargetStatusTable.orderByAsc(t.TargetID));
      return(result);
    }
  };

  TargetStatusOrder(String name) {
    super(name, FACTORY);
  }
}
