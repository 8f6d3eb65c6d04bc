/*
 * Defines the fixed set of sort orders for difference settings queries, each a constant whose
 * anonymous subclass builds an order-by list. When a query asks for its ordering, the base method
 * finds the settings table in the query context and passes it to the constant's override. That way
 * the columns refer to the table the query actually uses. The two active orders sort on whether
 * the settings have an unfinished job, then by name.
 */
package com.ellebex.rolloutexpress.difference.differencedb;

import com.ellebex.rolloutexpress.persist.query.ObjectOrder;
import com.ellebex.rolloutexpress.persist.query.ObjectOrderFactory;
import com.ellebex.rolloutexpress.persist.query.QueryContext;
import com.ellebex.rolloutexpress.persist.query.builder.OrderByList;

public abstract class DifferenceSettingsOrder extends ObjectOrder
{
  private static final long serialVersionUID = -6346472002512239412L;

  /**
   * Shared by every order constant; each constructor call passes its name string along with this
   * factory to the superclass.
   */
  public static final ObjectOrderFactory FACTORY = new ObjectOrderFactory();

  public static final DifferenceSettingsOrder BY_NAME_ASC =
    new DifferenceSettingsOrder("name+") {
      protected OrderByList getOrderByList(DifferenceSettingsTable t, QueryContext ctx) {
        return DifferenceSettingsTable.dictOrderAsc(t.Name);
      }
    };

  public static final DifferenceSettingsOrder BY_NAME_DESC =
    new DifferenceSettingsOrder("name-") {
      protected OrderByList getOrderByList(DifferenceSettingsTable t, QueryContext ctx) {
        return DifferenceSettingsTable.dictOrderDesc(t.Name);
      }
    };

  public static final DifferenceSettingsOrder BY_VERSION_ASC =
    new DifferenceSettingsOrder("version+") {
      protected OrderByList getOrderByList(DifferenceSettingsTable t, QueryContext ctx) {
        return t.orderByVersionAsc(ctx);
      }
    };

  public static final DifferenceSettingsOrder BY_VERSION_DESC =
    new DifferenceSettingsOrder("version-") {
      protected OrderByList getOrderByList(DifferenceSettingsTable t, QueryContext ctx) {
        return t.orderByVersionDesc(ctx);
      }
    };

  /**
   * Name ascending first, then version descending within the same name; two rows named A at
   * versions 1 and 2 come out as A v2, then A v1.
   */
  public static final DifferenceSettingsOrder BY_NAME_VERSION_DESC =
    new DifferenceSettingsOrder("name+,version-") {
      protected OrderByList getOrderByList(DifferenceSettingsTable t, QueryContext ctx) {
        OrderByList o = DifferenceSettingsTable.oList();
        o.add(DifferenceSettingsTable.orderByAsc(t.Name));
        o.add(t.orderByVersionDesc(ctx));
        return o;
      }
    };

  public static final DifferenceSettingsOrder BY_ACTIVE_ASC =
    new DifferenceSettingsOrder("active+") {
      protected OrderByList getOrderByList(DifferenceSettingsTable t, QueryContext ctx) {

        // The job table gets its own alias so the correlated subquery's columns stay distinct from
        // the outer settings table t.
        DifferenceJobTable inner = new DifferenceJobTable("innerDJT");

        // The sort key is an EXISTS subquery that holds when some job row points at this settings
        // row and has a null DifferenceComplete, so settings with an unfinished job are grouped
        // apart from those without.
        OrderByList result =  DifferenceSettingsTable.oList(
            DifferenceSettingsTable.orderByAsc(
              DifferenceSettingsTable.exists(
                DifferenceJobTable.select(
                  DifferenceJobTable.sList(inner.ID),
                  DifferenceJobTable.tList(inner),
                  DifferenceJobTable.where(
                    DifferenceJobTable.and(
                      DifferenceJobTable.equals(t.ID, inner.DifferenceSettingsID),
                      DifferenceJobTable.isNull(inner.DifferenceComplete))
            )))));

          // Within each group, ties are broken by name in ascending dictionary order.
          result.add(DifferenceSettingsTable.dictOrderAsc(t.Name));

          return result;
        }
      };

  public static final DifferenceSettingsOrder BY_ACTIVE_DESC =
    new DifferenceSettingsOrder("active-") {
      protected OrderByList getOrderByList(DifferenceSettingsTable t, QueryContext ctx) {

        DifferenceJobTable inner = new DifferenceJobTable("innerDJT");

        // Same EXISTS key as the ascending version but sorted descending; the name tie-break stays
        // ascending.
        OrderByList result =  DifferenceSettingsTable.oList(
            DifferenceSettingsTable.orderByDesc(
              DifferenceSettingsTable.exists(
                DifferenceJobTable.select(
                  DifferenceJobTable.sList(inner.ID),
                  DifferenceJobTable.tList(inner),
                  DifferenceJobTable.where(
                    DifferenceJobTable.and(
                      DifferenceJobTable.equals(t.ID, inner.DifferenceSettingsID),
                      DifferenceJobTable.isNull(inner.DifferenceComplete))
            )))));

          result.add(DifferenceSettingsTable.dictOrderAsc(t.Name));

          return result;
        }
      };

  /**
   * Private, so the seven constants above are the only instances.
   */
  private DifferenceSettingsOrder(String name) {
    super(name, FACTORY);
  }

  protected OrderByList getOrderByList(QueryContext ctx) {

    // Uses the settings table instance the query registered, so the constant's columns match that
    // query's alias.
    DifferenceSettingsTable t = (DifferenceSettingsTable) ctx.getTableOfType(DifferenceSettingsTable.class);
    return getOrderByList(t, ctx);
  }

  /**
   * Each constant implements this against the resolved table; the context is passed on for the
   * version orders, which need it.
   */
  protected abstract OrderByList getOrderByList(DifferenceSettingsTable t,QueryContext ctx);
}
