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

    // The table class is loaded by name on first use and cached in a static field. A missing class
    // becomes NoClassDefFoundError.
    DifferenceJobTable t = (DifferenceJobTable) ctx.getTableOfType(differenceJobTableClass != null?differenceJobTableClass:(differenceJobTableClass=loadClass("com.ellebex.rolloutexpress.difference.differencedb.DifferenceJobTable")));
    return getOrderByList(t, ctx);
  }

  protected abstract OrderByList getOrderByList(DifferenceJobTable t,QueryContext ctx);

static Class differenceJobTableClass;


static Class loadClass(String className) {
      try {
        return Class.forName(className);
      } catch(ClassNotFoundException e) {
        throw (NoClassDefFoundError) (new NoClassDefFoundError().initCause(e));
      }
    }
}
