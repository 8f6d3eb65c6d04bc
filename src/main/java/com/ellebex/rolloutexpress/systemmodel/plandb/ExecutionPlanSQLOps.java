/*
 * Extends the plan table with SQL building blocks for plan queries: conditions on version, on
 * category, and on path plus name plus version, along with the ORDER BY lists that
 * ExecutionPlanOrder uses. Name ordering joins the folder table under alias fT so it can sort on
 * the folder's full path. The active orderings build on name ordering, so they pull in the same
 * join. Each ordering method both adds to the query context and returns its terms, so it changes
 * the context it is given.
 */
package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.executor.TaskInfo;
import com.ellebex.rolloutexpress.persist.query.QueryContext;
import com.ellebex.rolloutexpress.persist.query.VersionRange;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;
import com.ellebex.rolloutexpress.persist.query.builder.OrderByList;
import com.ellebex.rolloutexpress.persist.query.builder.Table;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryID;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderImplTable;

class ExecutionPlanSQLOps extends ExecutionPlanImplTable {
   public ExecutionPlanSQLOps(String inAlias) {
      super(inAlias);
   }

   private ExecutionPlanSQLOps() {
      this(null);
   }

   /**
    * Shared unaliased instance, returned by instance().
    */
   final public static ExecutionPlanSQLOps DEFAULT = new ExecutionPlanSQLOps();



   public Table instance() {
      return DEFAULT;
   }

   /**
    * Gives a separate copy under the given alias.
    */
   public Table instance(String inAlias) {
      return new ExecutionPlanSQLOps(inAlias);
   }

   public ConditionalExpression matchesVersion(VersionRange inRange) {
      return inRange.getConditional(Version);
   }

   /**
    * Category membership comes from the plan-to-category link table, matched against this table's
    * ID column.
    */
   public ConditionalExpression matchesCat(CategoryID inCatID) {
      return PlanToCategoryLinkTable.DEFAULT.matchesCategoryID(inCatID,ID);
   }

   /**
    * All three must hold: same folder ID, same name and a version match.
    */
   public ConditionalExpression isFullNameAndVersion(FolderID inPathID,String inName,
                                                     String inVersion) {
      return
         and(
            and(
               equals(PathID, inPathID),
               equals(Name,inName)),
            matchesVersion(inVersion));
   }

   /**
    * Order by active, then name, then version
    */
   public OrderByList orderByActiveAsc(QueryContext ctx) {
      // The first key is whether the running-plans subquery finds a row for this plan's ID; ties
      // fall back to the name ordering, which brings its folder join along.
      OrderByList result = oList(orderByAsc(exists(TaskInfo.getSelectForRunningPlans(ID))));
      result.add(orderByNameAsc(ctx));
      return result;
   }

   /**
    * Order by active, then name, then version
    */
   public OrderByList orderByActiveDesc(QueryContext ctx) {
      // Only the active key is reversed; the tie-break is still the ascending name ordering.
      OrderByList result = oList(orderByDesc(exists(TaskInfo.getSelectForRunningPlans(ID))));
      result.add(orderByNameAsc(ctx));
      return result;
   }

   /**
    * Order by path, then name, then version.
    */
   public OrderByList orderByNameAsc(QueryContext ctx) {
      FolderImplTable fT = new FolderImplTable("fT");
      // The folder table is added to the query and tied to each plan's PathID so its full path
      // string can be sorted on.
      ctx.addTable(fT);
      ctx.addAndWhereCondition(equals(fT.ID,PathID));

      // Path comes first, so plans group by folder before name.
      OrderByList result = dictOrderAsc(fT.FullPathString);
      result.add(dictOrderAsc(Name));
      // Within one name, versions follow the version-descending order.
      result.add(orderByVersionDesc(ctx));
      return result;
   }

   public OrderByList orderByNameDesc(QueryContext ctx) {
      FolderImplTable fT = new FolderImplTable("fT");
      ctx.addTable(fT);
      ctx.addAndWhereCondition(equals(fT.ID,PathID));

      OrderByList result = dictOrderDesc(fT.FullPathString);
      result.add(dictOrderDesc(Name));
      // Version order is the same descending one used in orderByNameAsc; only path and name are
      // reversed.
      result.add(orderByVersionDesc(ctx));
      return result;
   }
}
