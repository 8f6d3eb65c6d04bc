/*
 * Supplies named sort orders for difference job queries. Each constant hands its name and FACTORY
 * to ObjectOrder, and at query time getOrderByList(ctx) finds the job table in the query and
 * passes it to the constant's own ordering.
 */
package com.ellebex.rolloutexpress.difference.differencedb;

import com.ellebex.rolloutexpress.persist.query.ObjectOrder;
import com.ellebex.rolloutexpress.persist.query.ObjectOrderFactory;
import com.ellebex.rolloutexpress.persist.query.QueryContext;
import com.ellebex.rolloutexpress.persist.query.builder.OrderByList;

/**
 * Sort orders for difference job queries. Each constant is registered in FACTORY under its name
 * string.
 */
public abstract class DifferenceJobOrder extends ObjectOrder
{
  private static final long serialVersionUID = 1110310134140608399L;

  /**
   * Declared before BY_DATE_ASC because static fields initialize in textual order; otherwise the
   * constant's constructor would pass a null FACTORY.
   */
  public static final ObjectOrderFactory FACTORY = new ObjectOrderFactory();

  /**
   * Oldest start date first.
   */
  public static final DifferenceJobOrder BY_DATE_ASC =
    new DifferenceJobOrder("c_differencestart+") {
      protected OrderByList getOrderByList(DifferenceJobTable t, QueryContext ctx) {
        return DifferenceJobTable.oList( DifferenceJobTable.orderByAsc(t.DifferenceStart));
      }
    };

  private DifferenceJobOrder(String name) {
    super(name, FACTORY);
  }

  protected OrderByList getOrderByList(QueryContext ctx) {

    // The cast assumes the context holds a DifferenceJobTable.
    DifferenceJobTable t = (DifferenceJobTable) ctx.getTableOfType(DifferenceJobTable.class);
    return getOrderByList(t, ctx);
  }

  protected abstract OrderByList getOrderByList(DifferenceJobTable t,QueryContext ctx);
}
