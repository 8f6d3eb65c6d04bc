/*
 * Builds and runs database queries that return installed-component records, either as fully
 * populated beans or as plain installed-component views. Each static factory method wraps one
 * condition over shared, aliased table objects, picks a date order and says whether the component
 * and target tables must be joined. When a query runs, the statement is assembled from the table
 * list, select list and where condition supplied here. addFilterCondition then adds joins and the
 * installed and category filters. BeanProcessor supplies the extra joins and columns it needs,
 * turns each row into a bean, and after the last row attaches the target read from the same rows.
 */
package com.ellebex.rolloutexpress.systemmodel.installdb;

import com.ellebex.rolloutexpress.config.GeneratedVariableSettings;
import com.ellebex.rolloutexpress.config.PersistentVariableSettingsTable;
import com.ellebex.rolloutexpress.event.query.bean.ComponentBean;
import com.ellebex.rolloutexpress.event.query.bean.ExecutionPlanBean;
import com.ellebex.rolloutexpress.event.query.bean.InstalledComponentBean;
import com.ellebex.rolloutexpress.event.query.bean.UserBean;
import com.ellebex.rolloutexpress.executor.TaskID;
import com.ellebex.rolloutexpress.executor.TaskInfoTable;
import com.ellebex.rolloutexpress.executor.target.Target;
import com.ellebex.rolloutexpress.executor.target.TargetImplTable;
import com.ellebex.rolloutexpress.executor.target.TargetProcessor;
import com.ellebex.rolloutexpress.executor.target.TargetSQLOps;
import com.ellebex.rolloutexpress.executor.target.TargetType;
import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.HasObjectID;
import com.ellebex.rolloutexpress.persist.PersistentBean;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.MultiObjectQueryImplBase;
import com.ellebex.rolloutexpress.persist.query.MultiSelectableObjectQuery;
import com.ellebex.rolloutexpress.persist.query.QueryContext;
import com.ellebex.rolloutexpress.persist.query.ResultProcessor;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;
import com.ellebex.rolloutexpress.persist.query.builder.QueryBuilder;
import com.ellebex.rolloutexpress.persist.query.builder.Select;
import com.ellebex.rolloutexpress.persist.query.builder.SelectList;
import com.ellebex.rolloutexpress.persist.query.builder.Table;
import com.ellebex.rolloutexpress.persist.query.builder.TableList;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentImplTable;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentToCategoryLinkTable;
import com.ellebex.rolloutexpress.systemmodel.componentdb.InstalledComponentRef;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SummaryComponent;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostImplTable;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanImplTable;
import com.ellebex.rolloutexpress.systemmodel.plandb.SummaryExecutionPlan;
import com.ellebex.rolloutexpress.systemmodel.userdb.PersistentUserData;
import com.ellebex.rolloutexpress.systemmodel.userdb.PersistentUserDataTable;
import com.ellebex.util.logger.Logger;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Vector;

public class MultiInstalledComponentQuery
   extends MultiObjectQueryImplBase
   implements MultiSelectableObjectQuery
{
   /**
    * When set, restricts results to components linked to this category, and addFilterCondition
    * then also joins the component table; null means no category filter.
    */
   private CategoryID                                mCategoryFilter;

   /**
    * Three-state filter: true (the default) keeps only installed rows, false keeps only rows that
    * are not installed, and null adds no installed-state condition at all, which byIDs uses to let
    * preflight rows through.
    */
   private Boolean                                   mInstalledFilter = new Boolean(true);

   public final static String                        ORDERNAME_BY_DATE_ASC  = "date+";

   public final static String                        ORDERNAME_BY_DATE_DESC = "date-";

   /**
    * Condition built by the factory method and returned unchanged as the WHERE condition; all()
    * leaves it null, so only the conditions from addFilterCondition restrict that query.
    */
   ConditionalExpression                             mQueryConditional;

   /**
    * Set by factories whose condition is given the component table; makes addFilterCondition join
    * that table on the component ID.
    */
   private boolean                                   mIncludeCompTable;

   /**
    * Set by factories whose condition is given the target table; makes addFilterCondition join
    * that table on the target ID.
    */
   private boolean                                   mIncludeTargetTable;

   /**
    * When true, the table and select lists left-join the host table and select its ID, and
    * BeanProcessor reads that ID as the created target.
    */
   private boolean                                   mRetrieveCreatedTarget = false;

   /**
    * Aliased table objects shared by every query instance and by BeanProcessor. Conditions, joins
    * and column reads all use these same instances. addTable compares by identity, so a different
    * instance of one of these table classes would be added again.
    */
   static final InstalledComponentSQLOps             outterInstCompTable    =
                                                                               new InstalledComponentSQLOps("oicomp");

   static final ComponentImplTable                   outterCompTable        =
                                                                               new ComponentImplTable("ocomp");

   static final PersistentUserDataTable              outterUserTable        =
                                                                               new PersistentUserDataTable("ousr");

   static final TargetSQLOps                         outterTargetTable      =
                                                                               new TargetSQLOps("otar");

   static final TaskInfoTable                        outterTaskInfoTable    =
                                                                               new TaskInfoTable("oti");

   static final ExecutionPlanImplTable               outterPlanTable        =
                                                                               new ExecutionPlanImplTable("opt");

   static final PersistentVariableSettingsTable      outterGenVarsTable     =
                                                                               new PersistentVariableSettingsTable("ogvt");

   /**
    * Host table, brought in only through the left outer join used when the created target is
    * retrieved.
    */
   static final HostImplTable                        outterHostTable        =
                                                                               new HostImplTable("h");

   /**
    * This message has params for the query name and the query duration
    */

   public final static String MSG_QUERY_DURATION = "event.QUERY_DURATION";

   // ----------------------- Static query creation methods -----------------------
   public static MultiInstalledComponentQuery all()
   {
      // With no condition, all() returns every row that passes the installed filter (installed
      // rows by default), oldest first.
      MultiInstalledComponentQuery result = new MultiInstalledComponentQuery((ConditionalExpression) null);
      result.setObjectOrder(InstalledComponentOrder.BY_DATE_ASC);
      return result;
   }

   public static MultiInstalledComponentQuery byCompRef(final HostID inHostID, final TargetType inTargetType,
                                                        final InstalledComponentRef inCompRef,
                                                        final TaskID inTaskID) throws PersistenceManagerException
   {
      ConditionalExpression instComps;
      // The condition is given the aliased target and component tables, which is why both include
      // flags are set below; results come newest first.
      instComps = outterInstCompTable.equalsCompRef(inHostID, inTargetType, inCompRef, inTaskID, outterTargetTable, outterCompTable);
      MultiInstalledComponentQuery micq = new MultiInstalledComponentQuery(instComps);
      micq.setObjectOrder(InstalledComponentOrder.BY_DATE_DESC);
      micq.setIncludeTargetTable(true);
      micq.setIncludeCompTable(true);

      return micq;
   }

   public static MultiInstalledComponentQuery byType(final HostID hostID, final TargetType targetType, final String typeName,
                                                     final String installPath)
   {
      // Like byCompRef, this condition is given the target and component tables, so both joins are
      // requested.
      ConditionalExpression instComps = outterInstCompTable.isInstanceOf(hostID, targetType, typeName, installPath,
                                                                         outterTargetTable, outterCompTable);
      MultiInstalledComponentQuery micq = new MultiInstalledComponentQuery(instComps);
      micq.setObjectOrder(InstalledComponentOrder.BY_DATE_DESC);
      micq.setIncludeTargetTable(true);
      micq.setIncludeCompTable(true);

      return micq;
   }

   public static MultiInstalledComponentQuery byType(final String typeName)
   {
      // Only the component table is given to this condition, so only the component join is
      // requested.
      ConditionalExpression instComps = outterInstCompTable.isInstanceOf(typeName, outterCompTable);
      MultiInstalledComponentQuery micq = new MultiInstalledComponentQuery(instComps);
      micq.setObjectOrder(InstalledComponentOrder.BY_DATE_DESC);
      micq.setIncludeCompTable(true);

      return micq;
   }

   public static MultiInstalledComponentQuery byHost(final HostID inHostID, final TargetType inTargetType)
   {
      // A null host ID fails at once with NullPointerException before any condition is built; the
      // other ID-based factories guard their argument the same way.
      if (inHostID == null)
      {
         throw new NullPointerException();
      }

      ConditionalExpression instComps;
      // Restricts to top-level installed components on the host and target type; the host check is
      // given the target table, so the target join is requested.
      instComps = QueryBuilder.and(outterInstCompTable.isOnHost(inHostID, inTargetType, outterTargetTable),
                      outterInstCompTable.isTopLevel());

      MultiInstalledComponentQuery micq = new MultiInstalledComponentQuery(instComps);
      micq.setObjectOrder(InstalledComponentOrder.BY_DATE_DESC);
      micq.setIncludeTargetTable(true);

      return micq;
   }

   public static MultiInstalledComponentQuery byComp(final ComponentID inCompID)
   {
      if (inCompID == null)
      {
         throw new NullPointerException();
      }

      ConditionalExpression instComps;
      // Matches every installed instance of the component whose root container is reachable, not
      // only top-level ones; byTopLevelComp uses isTopLevel instead.
      instComps = QueryBuilder.and(outterInstCompTable.equalsComp(inCompID), outterInstCompTable.rootIsReachable());

      MultiInstalledComponentQuery micq = new MultiInstalledComponentQuery(instComps);
      micq.setObjectOrder(InstalledComponentOrder.BY_DATE_DESC);

      return micq;
   }

   public static MultiInstalledComponentQuery byTopLevelComp(final ComponentID inCompID)
   {
      if (inCompID == null)
      {
         throw new NullPointerException();
      }

      ConditionalExpression instComps;
      instComps = QueryBuilder.and(outterInstCompTable.equalsComp(inCompID), outterInstCompTable.isTopLevel());

      MultiInstalledComponentQuery micq = new MultiInstalledComponentQuery(instComps);
      micq.setObjectOrder(InstalledComponentOrder.BY_DATE_DESC);

      return micq;
   }

   public static MultiInstalledComponentQuery byParentContainer(final InstalledComponentID parentID)
   {
      if (parentID == null)
      {
         throw new NullPointerException();
      }

      ConditionalExpression instComps;
      // Direct children of the given container, oldest first, with no reachability condition.
      instComps = outterInstCompTable.equalsParentContainer(parentID);

      MultiInstalledComponentQuery micq = new MultiInstalledComponentQuery(instComps);
      micq.setObjectOrder(InstalledComponentOrder.BY_DATE_ASC);

      return micq;
   }

   public static MultiInstalledComponentQuery byRootContainer(InstalledComponentID rootID)
   {
      if (rootID == null)
      {
         throw new NullPointerException();
      }

      ConditionalExpression instComps;
      // Every component under the given root whose root is reachable, oldest first.
      instComps = QueryBuilder.and(outterInstCompTable.equalsRootContainer(rootID), outterInstCompTable.rootIsReachable());

      MultiInstalledComponentQuery micq = new MultiInstalledComponentQuery(instComps);
      micq.setObjectOrder(InstalledComponentOrder.BY_DATE_ASC);

      return micq;
   }

   static MultiInstalledComponentQuery byIDs(InstalledComponentID[] IDs)
   {
      // Matches rows whose ID is in the list built by rList from the given IDs.
      MultiInstalledComponentQuery micq = new MultiInstalledComponentQuery(
                                                                           outterInstCompTable.emptyIn(
                                                                                                       outterInstCompTable.ID,
                                                                                                       InstalledComponentSQLOps.rList(IDs)));
      micq.setObjectOrder(InstalledComponentOrder.BY_DATE_ASC);

      // Allow query to return installed components whose status is preflight.
      micq.setInstalledFilter(null);

      return micq;
   }

   // ------------------------------- Object methods ------------------------------
   public CategoryID getCategoryFilter()
   {
      return mCategoryFilter;
   }

   public void setCategoryFilter(CategoryID filter)
   {
      mCategoryFilter = filter;
   }

   public Boolean getInstalledFilter()
   {
      return mInstalledFilter;
   }

   public void setInstalledFilter(Boolean filter)
   {
      mInstalledFilter = filter;
   }

   @SuppressWarnings("unchecked")
   public HasObjectID[] selectObjects() throws RPCException, PersistenceManagerException
   {
      // Delegates to select; the bean array is returned as HasObjectID[] through Java array
      // covariance.
      return select();
   }

   public InstalledComponentBean[] select() throws RPCException, PersistenceManagerException
   {
      // A new BeanProcessor per call, so targets collected by its TargetProcessor never carry over
      // between calls. Its created-target flag is copied from this query, so it reads the host ID
      // column only when getSelectList selected it.
      ResultProcessor resultProcessor = new BeanProcessor(outterInstCompTable, outterCompTable, outterPlanTable, outterUserTable,
                                                          outterGenVarsTable,
                                                          outterTargetTable,
                                                          outterHostTable,
                                                          getRetrieveCreatedTarget());
      // needed to reimplement some of the
      // superclass logic, since the return
      // type of the query does not match
      // the stored persistent bean class

      return (InstalledComponentBean[]) select(resultProcessor,
                                               InstalledComponentBean.class);

   }

   private Object[] select(ResultProcessor resultProcessor, Class resultType) throws RPCException, PersistenceManagerException
   {
      // The measured time spans both building the statement and running it.
      long time = System.currentTimeMillis();

      // The processor is handed to statement building; addFilterCondition adds the BeanProcessor
      // joins only when the query context carries one as its client context.
      Select query = getSelectStatement(resultProcessor);

      // resultType is passed along with the processor, and the public callers cast the returned
      // array to that same type.
      Object[] result = selectArray(query, resultProcessor, resultType);

      // The duration message is formatted only when info logging is enabled, using the fixed query
      // name and the elapsed milliseconds; a query started at 1000 and finished at 1250 logs 250.
      if (Logger.isInfoEnabled(this))
      {
         final String msg = ROXMessageManager.messageAsString(MSG_QUERY_DURATION, new Object[]
         {
               "InstalledComponentQuery", new Long(System.currentTimeMillis() - time)
         });

         Logger.info(msg, this);
      }

      return result;
   }

   public InstalledComponent[] selectICView() throws RPCException, PersistenceManagerException
   {
      // Uses an InstalledComponentProcessor rather than BeanProcessor, so addFilterCondition adds
      // no user, task, plan or generated-variable joins, and the select list holds only
      // installed-component columns, plus the host ID when the created target is retrieved.
      ResultProcessor resultProcessor = new InstalledComponentProcessor(outterInstCompTable, false);
      return (InstalledComponent[]) select(resultProcessor,
                                           InstalledComponent.class);
   }

   // ------------------------------- Implementation ------------------------------

   // Construct query that returns the installed components matching the given condition.
   private MultiInstalledComponentQuery(ConditionalExpression cond)
   {
      // Passes the installed-component order factory to the base class; the constructor is
      // private, so queries come only from the factory methods.
      super(InstalledComponentOrder.FACTORY);
      mQueryConditional = cond;
   }

   protected TableList getTableList()
   {
      // With created-target retrieval, installed components are left-outer-joined to hosts on the
      // host's InstalledComponentID. A component with no such host row still appears with a null
      // host ID, and one with two such host rows appears twice.
      if (getRetrieveCreatedTarget()) {
         return QueryBuilder.tList(QueryBuilder.leftOuterJoin(outterInstCompTable, outterHostTable, QueryBuilder.equals(outterHostTable.InstalledComponentID, outterInstCompTable.ID)));
      } else {
         return QueryBuilder.tList(outterInstCompTable);
      }
   }

   protected SelectList getSelectList()
   {
       if (getRetrieveCreatedTarget()) {
           // The host ID is added after all installed-component columns; this must stay in step
           // with getTableList, which brings in the host table under the same flag.
           return QueryBuilder.sList(outterInstCompTable.allColumns(), outterHostTable.ID);
       } else {
           return outterInstCompTable.allColumns();
       }
   }

   protected ConditionalExpression getWhereCondition()
   {
      return mQueryConditional;
   }

   protected void addFilterCondition(QueryContext ctx) throws RPCException, PersistenceManagerException
   {
      // call addJoinConditions on the client processor if there is one
      Object clientContext = ctx.getClientContext();

      // BeanProcessor joins come first. They already join the component and target tables, so the
      // include-flag joins below find those tables present and add no second condition.
      if (clientContext != null && clientContext instanceof BeanProcessor)
      {
         // this will add the approriate joins to the ctx
         ((BeanProcessor) clientContext).addJoinConditions(ctx);
      }

      if (getIncludeCompTable())
      {
         joinCompTable(ctx);
      }

      if (getIncludeTargetTable())
      {
         joinTargetTable(ctx);
      }

      // For example, the default true adds isInstalled, Boolean.FALSE adds its negation, and null,
      // as set by byIDs, adds nothing.
      if (null != getInstalledFilter())
      {
         ConditionalExpression cond = outterInstCompTable.isInstalled();

         if (!getInstalledFilter())
         {
            cond = QueryBuilder.not(cond);
         }

         ctx.addAndWhereCondition(cond);
      }

      if (getCategoryFilter() != null)
      {
         // The category link condition compares against the component ID, so the component table
         // is joined first; if it is already joined, no second join condition is added.
         joinCompTable(ctx);

         ctx.addAndWhereCondition(ComponentToCategoryLinkTable.DEFAULT.matchesCategoryID(getCategoryFilter(), outterCompTable.ID));
      }
   }

   private static boolean addTable(QueryContext ctx, Table table)
   {
      // Adds the table unless the context already holds this exact instance for its class. It
      // returns true only when it added the table, so callers add their join condition once. A
      // different instance of the same class counts as new.
      Table existing = ctx.getTableOfType(table.getClass());

      if ((null == existing) || (existing != table))
      {
         ctx.addTable(table);

         return true;
      }

      return false;
   }

   static void joinTargetTable(QueryContext ctx)
   {
      // Joins installed components to their target by TargetID; nothing is added if this target
      // table instance is already in the context.
      if (addTable(ctx, outterTargetTable))
      {
         ctx.addAndWhereCondition(QueryBuilder.equals(outterInstCompTable.TargetID, outterTargetTable.ID));
      }
   }

   static void joinCompTable(QueryContext ctx)
   {
      // Joins installed components to their component by ComponentID, with the same once-only rule
      // as the target join.
      if (addTable(ctx, outterCompTable))
      {
         ctx.addAndWhereCondition(QueryBuilder.equals(outterInstCompTable.ComponentID, outterCompTable.ID));
      }
   }

   private void setIncludeCompTable(boolean include)
   {
      mIncludeCompTable = include;
   }

   private boolean getIncludeCompTable()
   {
      return mIncludeCompTable;
   }

   private void setIncludeTargetTable(boolean include)
   {
      mIncludeTargetTable = include;
   }

   private boolean getIncludeTargetTable()
   {
      return mIncludeTargetTable;
   }

   private boolean getRetrieveCreatedTarget()
   {
      return mRetrieveCreatedTarget;
   }

   /**
    * Must be set before select runs; the table list, select list and BeanProcessor all read it
    * while the query is built and run.
    */
   public void setRetrieveCreatedTarget(boolean retrieveCreatedTarget)
   {
      mRetrieveCreatedTarget = retrieveCreatedTarget;
   }
   
   // ------------------------------ Inner Classes --------------------------------

   /**
    * Processes the result from a query for installed components. This class is used so that everything
    * produced by the query can be materialized as a single bean which will have all of the objects it
    * needs without needing further queries.
    */
   static class BeanProcessor
      extends ResultProcessor
   {
      /**
       * Table objects used to read each entity's columns out of the same result row; select passes
       * the shared aliased instances, which match the columns added by addJoinSelectLists.
       */
      PersistentInstalledComponentTable   mInstCompTable;

      ComponentImplTable                  mCompTable;

      ExecutionPlanImplTable              mPlanTable;

      PersistentUserDataTable             mUserTable;

      PersistentVariableSettingsTable     mGenVarsTable;

      /**
       * Reads the target columns of each row and keeps the targets until getResults links them to
       * their beans.
       */
      TargetProcessor                     mTargetProcessor;

      HostImplTable                       mHostImplTable;

      /**
       * Must match the query's created-target flag: when true, processRow reads the host ID column
       * that getSelectList adds only under that flag.
       */
      boolean                             mCreatedTargetRetrieved       = false;

      public BeanProcessor(PersistentInstalledComponentTable inInstCompTable, ComponentImplTable inCompTable,
                           ExecutionPlanImplTable inPlanTable, PersistentUserDataTable inUserTable,
                           PersistentVariableSettingsTable inGenVarsTable, TargetImplTable inTargetTable, 
                           HostImplTable inHostImplTable, boolean createdTargetRetrieved)
      {
         super();

         mInstCompTable = inInstCompTable;
         mCompTable = inCompTable;
         mPlanTable = inPlanTable;
         mUserTable = inUserTable;
         mGenVarsTable = inGenVarsTable;
         // A fresh TargetProcessor for each BeanProcessor, so the collected targets belong to one
         // query run.
         mTargetProcessor = new TargetProcessor(inTargetTable, false);
         mHostImplTable = inHostImplTable;
         mCreatedTargetRetrieved = createdTargetRetrieved; 
      }

      /**
       * Retrieves all the objects necessary for the InstalledComponentbean to create itself. Additionally,
       * the TargetProcessor to retrieve the target from the row returned from the query.
       */
      @SuppressWarnings("unchecked")
      public Object processRow(ResultSet inResultSet) throws PersistenceManagerException, SQLException
      {
         PersistentInstalledComponent pic = mInstCompTable.retrieveObject(inResultSet); // need to
                                                                                                                       // retrieve
                                                                                                                       // the
                                                                                                                       // installed
                                                                                                                       // component
                                                                                                                       // first

         InstalledComponent instComp = new InstalledComponent(pic);

         // The user is reached through the task-info join; the bean keeps only the user ID and
         // name.
         PersistentUserData theUser = mUserTable.retrieveObject(inResultSet);
         UserBean theUserBean = new UserBean(theUser.getUserID(), theUser.getUsername());

         SummaryExecutionPlan plan = SummaryExecutionPlan.createFromResultSet(mPlanTable, inResultSet);
         ExecutionPlanBean thePlanBean = new ExecutionPlanBean(plan);

         SummaryComponent comp = SummaryComponent.createFromResultSet(mCompTable, inResultSet);
         ComponentBean theCompBean = new ComponentBean(comp);

         GeneratedVariableSettings theGenVars = GeneratedVariableSettings.createFromResultSet(mGenVarsTable, inResultSet);

         // Stays null when created-target retrieval is off; the flag itself is also handed to the
         // bean alongside this value.
         HostID theCreatedTarget = null;
         if (mCreatedTargetRetrieved) {
             theCreatedTarget = (HostID) mHostImplTable.ID.retrieveValue(inResultSet);
         }

         // Let the processor get the target from the target table (either sql ops or one of the
         // subclasses)
         // so that the bean class can handle it properly.
         PersistentBean target = (PersistentBean) mTargetProcessor.processRow(inResultSet);
         // The target is not set on the bean here; it is kept in the target processor and attached
         // in getResults.
         mTargetProcessor.addResult(target);

         // this constructor was used since the target and start root are not needed
         InstalledComponentBean theBean = new InstalledComponentBean(instComp, theUserBean, thePlanBean, theCompBean,
                                                                     theGenVars, theCreatedTarget, mCreatedTargetRetrieved);

         // Each bean produced by this processor is marked as not preflight.
         theBean.setIsPreflight(false);

         return theBean;
      }

      /**
       * After the query has been run, the mTargetProcessor must be retrieved and the beans hooked up to
       * the corresponding targets.
       */
      @SuppressWarnings("unchecked")
      public Vector getResults() throws PersistenceManagerException
      {
         // Maps target ID to target; if two rows produced targets with the same ID, the later one
         // replaces the earlier in the map.
         Vector targets = mTargetProcessor.getResults();
         HashMap targetMap = new HashMap();

         for (int i = 0; i < targets.size(); i++)
         {
            Target t = (Target) targets.get(i);
            targetMap.put(t.getID(), t);
         }

         // Each bean gets the target whose ID equals its target ID. Two beans with target ID 5
         // share the same Target object, and a bean with no matching target gets null.
         Vector results = super.getResults();
         for (int i = 0; i < results.size(); i++)
         {
            InstalledComponentBean bean = (InstalledComponentBean) results.get(i);
            Target target = (Target) targetMap.get(bean.getTargetID());
            bean.setTarget(target);
         }

         return results;
      }

      /**
       * Called from addFilterCondition. The component and target joins go through the
       * duplicate-checking helpers, so the include flags can request them again without adding a
       * second join.
       */
      void addJoinConditions(QueryContext ctx)
      {
         // need to add a join to the component table for category filtering
         joinCompTable(ctx);
         joinTargetTable(ctx);
         // The remaining tables are added directly, without the duplicate check that the component
         // and target joins use.
         addJoinTables(ctx);
         addJoinSelectLists(ctx);
         addJoinWhereConditions(ctx);
      }

      private void addJoinTables(QueryContext ctx)
      {
         // add the tables to the query
         ctx.addTable(MultiInstalledComponentQuery.outterUserTable);
         ctx.addTable(MultiInstalledComponentQuery.outterTaskInfoTable);
         ctx.addTable(MultiInstalledComponentQuery.outterPlanTable);
         ctx.addTable(MultiInstalledComponentQuery.outterGenVarsTable);
      }

      /**
       * Selects every column processRow reads apart from the installed-component and host columns,
       * which come from getSelectList; the task-info table is joined but adds no columns.
       */
      private void addJoinSelectLists(QueryContext ctx)
      {
         // add all the columns to the select statement
         ctx.addAllColumnsToSelectList(MultiInstalledComponentQuery.outterCompTable);
         ctx.addAllColumnsToSelectList(MultiInstalledComponentQuery.outterUserTable);
         ctx.addAllColumnsToSelectList(MultiInstalledComponentQuery.outterPlanTable);
         ctx.addAllColumnsToSelectList(MultiInstalledComponentQuery.outterGenVarsTable);
         ctx.addAllColumnsToSelectList(MultiInstalledComponentQuery.outterTargetTable);
      }

      /**
       * These equality conditions in the WHERE clause act as inner joins: an installed component
       * appears only if it has a matching task whose user exists, a matching plan and a matching
       * generated-variable settings row.
       */
      private void addJoinWhereConditions(QueryContext ctx)
      {
         // join the tasktable to the install component table
         ctx.addAndWhereCondition(QueryBuilder.equals(MultiInstalledComponentQuery.outterInstCompTable.TaskID,
                                         MultiInstalledComponentQuery.outterTaskInfoTable.ID));

         // join the tasktable to the user table
         ctx.addAndWhereCondition(QueryBuilder.equals(MultiInstalledComponentQuery.outterTaskInfoTable.RoxUser,
                                         MultiInstalledComponentQuery.outterUserTable.ID));

         // join the plan table to the install component table
         ctx.addAndWhereCondition(QueryBuilder.equals(MultiInstalledComponentQuery.outterInstCompTable.PlanID,
                                         MultiInstalledComponentQuery.outterPlanTable.ID));

         // join the install component table and the gen vars table
         ctx.addAndWhereCondition(QueryBuilder.equals(MultiInstalledComponentQuery.outterInstCompTable.VariableSettingsID,
                                         MultiInstalledComponentQuery.outterGenVarsTable.ID));
      }
   }
}
