/*
 * Defines the fixed set of sort orders for execution plan queries, each an anonymous subclass
 * bound to one ordering method of ExecutionPlanSQLOps. Because the constructor is private, no
 * orders can be made outside this class, and each constant hands its name and the shared FACTORY
 * to the superclass. When a query is built, getOrderByList(ctx) finds the ExecutionPlanSQLOps
 * table in the query context and passes it to the constant's own override, which returns the ORDER
 * BY terms. Names end in + for ascending and - for descending; for example, "name-" is
 * BY_NAME_DESC.
 */
package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.persist.query.ObjectOrder;
import com.ellebex.rolloutexpress.persist.query.ObjectOrderFactory;
import com.ellebex.rolloutexpress.persist.query.QueryContext;
import com.ellebex.rolloutexpress.persist.query.builder.OrderByList;

/**
 * Sort orders for execution plan queries.
 */
public abstract class ExecutionPlanOrder extends ObjectOrder {
   private static final long serialVersionUID = 7490704025191243624L;

   /**
    * Shared by every constant and passed with each order name to the superclass constructor.
    */
   public final static ObjectOrderFactory FACTORY = new ObjectOrderFactory();

   private ExecutionPlanOrder(String name) {
      super(name, FACTORY);
   }

   /**
    * The context must already hold a table of type ExecutionPlanSQLOps, as the cast assumes; some
    * orderings, such as by name, also add a join to ctx.
    */
   protected OrderByList getOrderByList(QueryContext ctx) {
      ExecutionPlanSQLOps table =
         (ExecutionPlanSQLOps)ctx.getTableOfType(ExecutionPlanSQLOps.class);
      return getOrderByList(table,ctx);
   }

   protected abstract OrderByList getOrderByList(ExecutionPlanSQLOps table,
                                                 QueryContext ctx);

   /**
    * Sorts on whether a plan is running, then by folder path, name and version.
    */
   public final static ExecutionPlanOrder BY_ACTIVE_ASC =
      new ExecutionPlanOrder("active+") {
         protected OrderByList getOrderByList(ExecutionPlanSQLOps t, QueryContext ctx) {
            return t.orderByActiveAsc(ctx);
         }
      };

   public final static ExecutionPlanOrder BY_ACTIVE_DESC =
      new ExecutionPlanOrder("active-") {
         protected OrderByList getOrderByList(ExecutionPlanSQLOps t, QueryContext ctx) {
            return t.orderByActiveDesc(ctx);
         }
      };

   /**
    * Sorts by folder path, then name, then version.
    */
   public final static ExecutionPlanOrder BY_NAME_ASC =
      new ExecutionPlanOrder("name+") {
         protected OrderByList getOrderByList(ExecutionPlanSQLOps t, QueryContext ctx) {
            return t.orderByNameAsc(ctx);
         }
      };

   public final static ExecutionPlanOrder BY_NAME_DESC =
      new ExecutionPlanOrder("name-") {
         protected OrderByList getOrderByList(ExecutionPlanSQLOps t, QueryContext ctx) {
            return t.orderByNameDesc(ctx);
         }
      };

   public final static ExecutionPlanOrder BY_VERSION_ASC =
      new ExecutionPlanOrder("version+") {
         protected OrderByList getOrderByList(ExecutionPlanSQLOps t, QueryContext ctx) {
            return t.orderByVersionAsc(ctx);
         }
      };

   public final static ExecutionPlanOrder BY_VERSION_DESC =
      new ExecutionPlanOrder("version-") {
         protected OrderByList getOrderByList(ExecutionPlanSQLOps t, QueryContext ctx) {
            return t.orderByVersionDesc(ctx);
         }
      };

   public final static ExecutionPlanOrder BY_TIMESTAMP_ASC =
      new ExecutionPlanOrder("timestamp+") {
         protected OrderByList getOrderByList(ExecutionPlanSQLOps t, QueryContext ctx) {
            return t.orderByTimeStampAsc(ctx);
         }
      };

   public final static ExecutionPlanOrder BY_TIMESTAMP_DESC =
      new ExecutionPlanOrder("timestamp-") {
         protected OrderByList getOrderByList(ExecutionPlanSQLOps t, QueryContext ctx) {
            return t.orderByTimeStampDesc(ctx);
         }
      };

   public final static ExecutionPlanOrder BY_USERNAME_ASC =
      new ExecutionPlanOrder("username+") {
         protected OrderByList getOrderByList(ExecutionPlanSQLOps t, QueryContext ctx) {
            return t.orderByUsernameAsc(ctx);
         }
      };

   public final static ExecutionPlanOrder BY_USERNAME_DESC =
      new ExecutionPlanOrder("username-") {
         protected OrderByList getOrderByList(ExecutionPlanSQLOps t, QueryContext ctx) {
            return t.orderByUsernameDesc(ctx);
         }
      };
}
