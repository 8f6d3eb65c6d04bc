package com.ellebex.rolloutexpress.executor.query;

import com.ellebex.rolloutexpress.executor.TaskInfoTable;
import com.ellebex.rolloutexpress.persist.query.ObjectOrder;
import com.ellebex.rolloutexpress.persist.query.ObjectOrderFactory;
import com.ellebex.rolloutexpress.persist.query.QueryContext;
import com.ellebex.rolloutexpress.persist.query.builder.OrderByList;


/**
 * Order for <code>MultiRunningPlanQuery</code>.
 *
 * @see MultiRunningPlanQuery
 */
public
abstract
class RunningPlanQueryOrder
  extends ObjectOrder
{

  //--------------------------------------------------------------------------
  //
  // Constructors:
  //

  /** Prevent public instantiation */
  RunningPlanQueryOrder(String inOrderName)
  {
    // Package-private, so orderings are defined only here. Each ordering is created with FACTORY.
    super(inOrderName, FACTORY);
  }


  //--------------------------------------------------------------------------
  //
  // Factory:
  //

  public static
  final
  ObjectOrderFactory FACTORY = new ObjectOrderFactory(1);


  //--------------------------------------------------------------------------
  //
  // Orderings:
  //

  /** Unfinished tasks first, then by completion date and start date, descending. */
  public static
  final
  RunningPlanQueryOrder BY_DATE_DSC =
    new RunningPlanQueryOrder(MultiRunningPlanQuery.ORDERNAME_BY_DATE_DSC)
    {
      public
      OrderByList
      getOrderByList(
        QueryContext inQueryTemplate
        )
      {
        // Uses the query's own "ti" alias so the column references match its table list.
        TaskInfoTable ti = MultiRunningPlanQuery.mTask;
        // A null TaskComplete becomes 9999-12-31, later than any real date yet one the database
        // can store, so a running task sorts as the latest and comes first in descending order.
        // Ties are broken by TaskStart, newest first. For example, completions at 10:00 and 11:00
        // plus one running task give the order: running, 11:00, 10:00.
        return
          ti.
              oList(
                ti.
                  orderByDesc(
                    ti.
                      ifNull(
                        ti.
                          TaskComplete,
                        ti.
                          v(
                            java.sql.Timestamp.valueOf("9999-12-31 00:00:00")
                          )
                      )
                  ),
                ti.orderByDesc(
                  ti.
                    TaskStart
                  )
                );
      }

    };

}
