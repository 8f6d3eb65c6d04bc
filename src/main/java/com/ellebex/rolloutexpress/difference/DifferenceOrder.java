/*
 * Defines named sort orders for queries over difference records. Each order is an anonymous
 * subclass that builds its ORDER BY list from the DifferenceTable found in the query context.
 * BY_TYPE_ASC, the only order declared, sorts ascending on the Type column.
 */
package com.ellebex.rolloutexpress.difference;

import com.ellebex.rolloutexpress.persist.query.ObjectOrder;
import com.ellebex.rolloutexpress.persist.query.ObjectOrderFactory;
import com.ellebex.rolloutexpress.persist.query.QueryContext;
import com.ellebex.rolloutexpress.persist.query.builder.OrderByList;

/**
 * Ordering for persistent difference objects.
 *
 */
public abstract class DifferenceOrder extends ObjectOrder {

  /**
   * All DifferenceOrder instances pass this one factory to the ObjectOrder constructor.
   */
  public static final ObjectOrderFactory FACTORY =
    new ObjectOrderFactory();


  /**
   * "type+" is the name this order is created under.
   */
  public static final DifferenceOrder BY_TYPE_ASC = new DifferenceOrder("type+") {
    protected OrderByList getOrderByList(DifferenceTable t, QueryContext ctx) {
      return DifferenceTable.oList(DifferenceTable.orderByAsc(t.Type));
    }
  };


  /**
   * Being private, this constructor lets new orders exist only as constants declared inside this
   * class.
   */
  private DifferenceOrder(String name) {
    super(name, FACTORY);
  }

  /**
   * Implements abstract method in {@link ObjectOrder}.
   */
  protected OrderByList getOrderByList(QueryContext ctx) {
    // Assumes the query context holds a DifferenceTable; the lookup result is cast and handed to
    // the subclass's order builder.
    DifferenceTable t = (DifferenceTable) ctx.getTableOfType(DifferenceTable.class);
    return getOrderByList(t, ctx);
  }

  /**
   * Subclasses must implement this method to return their order list.
   */
  protected abstract OrderByList getOrderByList(DifferenceTable t, QueryContext ctx);
}
