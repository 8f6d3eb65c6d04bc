package com.ellebex.rolloutexpress.systemmodel.plandb;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.AcquireWriteLockRPCTransaction;
import com.ellebex.rolloutexpress.persist.HasObjectID;
import com.ellebex.rolloutexpress.persist.PersistContext;
import com.ellebex.rolloutexpress.persist.StandardObject;
import com.ellebex.rolloutexpress.persist.Visibility;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.MultiSelectableObjectQuery;
import com.ellebex.rolloutexpress.persist.query.MultiStandardObjectQueryImpl;
import com.ellebex.rolloutexpress.persist.query.ObjectOrder;
import com.ellebex.rolloutexpress.persist.query.QueryContext;
import com.ellebex.rolloutexpress.persist.query.VersionRange;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;
import com.ellebex.rolloutexpress.persist.query.builder.TableList;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryID;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryIDSet;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryUpdateContext;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FullPathFilter;
import com.ellebex.rolloutexpress.systemmodel.folderdb.SummaryFolder;

import java.security.AccessControlException;
import java.util.HashSet;

/**
 * A class to query the ExecutionPlan objects.
 *
 */
public class MultiExecutionPlanQuery
  extends    MultiStandardObjectQueryImpl
  implements MultiSelectableObjectQuery
{

  /**
   * One table descriptor is shared by every query. addFilterCondition casts getTable() back to
   * ExecutionPlanSQLOps.
   */
  private static final ExecutionPlanSQLOps TABLE = new ExecutionPlanSQLOps("planT");

  private VersionRange mVersionFilter;
  private CategoryID mCategoryFilter;
  private FullPathFilter mFullPathFilter;
  /**
   * The sentinel plan is filtered out of results unless this is turned off.
   */
  private boolean mExcludeSentinelPlan = true;

  ////////////////////////////////////////////////////////////////////////////
  //                               Constructors                             //
  ////////////////////////////////////////////////////////////////////////////

  /**
   * Creates a query which matches all plans.
   * @return a new query.
   */
  public static MultiExecutionPlanQuery all() {
    // The cast picks the ConditionalExpression constructor. Without it, null would be ambiguous
    // with the ExecutionPlanIDSet one.
    MultiExecutionPlanQuery result = new MultiExecutionPlanQuery((ConditionalExpression)null);
    result.setObjectOrder(ExecutionPlanOrder.BY_ACTIVE_DESC);
    // Only all() restricts to visible plans. allVersionsOf and byIDs set no visibility filter.
    result.setVisibilityFilter(Visibility.VISIBLE);
    return result;
  }

  /**
   * Creates a query which matches all versions of a plan.
   * @param anID the plan id.
   * @return a new query.
   */
  static MultiExecutionPlanQuery allVersionsOf(ExecutionPlanID anID) {
    MultiExecutionPlanQuery result =
      new MultiExecutionPlanQuery(TABLE.isVersionOf(anID));
    result.setObjectOrder(ExecutionPlanOrder.BY_VERSION_DESC);
    return result;
  }

  /**
   * Creates a query which matches a collection of versions of a plan.
   * @param anIDSet the set to match.
   * @return a new query.
   */
  static MultiExecutionPlanQuery byIDs(ExecutionPlanIDSet anIDSet) {
    return new MultiExecutionPlanQuery(anIDSet);
  }

  private MultiExecutionPlanQuery(ConditionalExpression anExpr) {
    super(TABLE, anExpr, ExecutionPlanOrder.FACTORY);
  } // end constructor

  private MultiExecutionPlanQuery(ExecutionPlanIDSet anIDSet) {
    super(TABLE, anIDSet.toIDArray(), ExecutionPlanOrder.FACTORY);
    setExcludeSentinelPlan(anIDSet.contains(ExecutionPlanID.PLAN_SENTINEL_ID));
  } // end constructor

  ////////////////////////////////////////////////////////////////////////////
  //                             Public Methods                             //
  ////////////////////////////////////////////////////////////////////////////

  /**
   * @see MultiObjectQuery#setObjectOrder(ObjectOrder)
   */
  public void setObjectOrder(ObjectOrder anOrder) {
    // Any order that is not an ExecutionPlanOrder throws ClassCastException. Null passes the cast,
    // as trMoveMS relies on.
    super.setObjectOrder((ExecutionPlanOrder) anOrder);
  } // end method

  /**
   * Returns the version range to filter.
   * @return the version range to filter.
   */
  public VersionRange getVersionFilter() {
    return mVersionFilter;
  } // end method

  /**
   * Sets the version range to return.
   * @param aFilter the version range to return.
   */
  public void setVersionFilter(VersionRange aFilter) {
    mVersionFilter = aFilter;
  } // end method

  /**
   * @see #setCategoryFilter(CategoryID)
   */
  public CategoryID getCategoryFilter() {
    return mCategoryFilter;
  } // end method

  /**
   * Sets the category from which to return plans.
   * @param aFilter the category from which to return plans.
   * @see PlanToCategoryLinkTable
   */
  public void setCategoryFilter(CategoryID aFilter)
  {
    mCategoryFilter = aFilter;
  } // end method

  /**
   * @see #setFullPathFilter(FullPathFilter)
   */
  public FullPathFilter getFullPathFilter()
  {
    return mFullPathFilter;
  } // end method

  /**
   * Sets the full-path filter to be used during the query.
   * @param aPathFilter ex: "p ; f1/f2/plan1 , f1/f2/plan2/v0 "
   * @see FullPathFilter for set syntax specifications.
   */
  public void setFullPathFilter(FullPathFilter aPathFilter)
  {
    mFullPathFilter = aPathFilter;
  } // end method

  private boolean getExcludeSentinelPlan() {
    return mExcludeSentinelPlan;
  } // end method

  private void setExcludeSentinelPlan(boolean anExclude) {
    mExcludeSentinelPlan = anExclude;
  } // end method

  // Queries

  public StandardObject[] selectStandardObjectView()
    throws RPCException, PersistenceManagerException
  {
    return selectSummaryView();
  } // end method

  /**
   * Returns the set of complete ExecutionPlans that match the query.
   * @return an array of ExecutionPlans.
   * @see MultiSelectableObjectQuery#selectCompleteView()
   * @see ExecutionPlan
   */
  public ExecutionPlan[] select()
    throws RPCException, PersistenceManagerException
  {
    CompleteExecutionPlanProcessor theProcessor = new CompleteExecutionPlanProcessor(getTable(), false);
    return (ExecutionPlan[])select(theProcessor, ExecutionPlan.class);
  } // end method


  /**
   * Returns a set of abstract view objects that match the query.
   * @return an array of abstract view objects.
   * @see MultiSelectableObjectQuery#selectObjects()
   */
  public HasObjectID[] selectObjects()
    throws RPCException, PersistenceManagerException
  {
    return selectSummaryView();
  } // end method

  /**
   * Returns a set of SummaryExecutionPlan objects that match the query.
   * @return an array of summary execution plans.
   * @see SummaryExecutionPlan
   */
  public SummaryExecutionPlan[] selectSummaryView()
    throws RPCException, PersistenceManagerException
  {
    SummaryExecutionPlanProcessor theProcessor = new SummaryExecutionPlanProcessor(getTable(), false);
    return (SummaryExecutionPlan[])select(theProcessor, SummaryExecutionPlan.class);
  } // end method

  protected void addFilterCondition(QueryContext anEC)
    throws RPCException, PersistenceManagerException
  {
    // Each filter set below is ANDed onto the superclass conditions, and null filters add nothing.
    super.addFilterCondition(anEC);

    ExecutionPlanSQLOps t = (ExecutionPlanSQLOps) getTable();

    if (getVersionFilter() != null)
    {
      anEC.addAndWhereCondition(t.matchesVersion(getVersionFilter()));
    }

    if (getCategoryFilter() != null)
    {
      anEC.addAndWhereCondition(t.matchesCat(getCategoryFilter()));
    }

    if (getFullPathFilter() != null)
    {
      // The same non-null check guards getTableList, so the filter's tables are joined whenever
      // its conditions are added.
      getFullPathFilter().addFilterCondition(anEC, t);
    }

    if (getExcludeSentinelPlan())
    {
      // Adds NOT (ID = sentinel ID).
      anEC.addAndWhereCondition(
        ExecutionPlanSQLOps.not(ExecutionPlanSQLOps.equals(t.ID, ExecutionPlanID.PLAN_SENTINEL_ID)));
    }
  } // end method

  protected TableList getTableList()
  {
    TableList theResult = super.getTableList();

    if (getFullPathFilter() != null)
    {
      theResult = getFullPathFilter().getTableList(theResult);
    }

    return theResult;
  } // end method

  public CategoryIDSet selectSharedCategories()
    throws RPCException, PersistenceManagerException
  {
    // selectIDs runs this query first, and the link table works on the resulting IDs.
    return PlanToCategoryLinkTable.DEFAULT.getSharedCategories(selectIDs());
  } // end method

  // Commands

  /**
   * Updates the categories of all matching plans.
   * @param aCtx the category update to apply.
   * @return the number of plans affected.
   */
  public int updateCategories(CategoryUpdateContext aCtx)
    throws RPCException, PersistenceManagerException
  {
    return PlanToCategoryLinkTable.DEFAULT.updateCategories(selectIDs(), aCtx);
  } // end method

  /**
   * Sets the visibility of the matching plans.
   * @param aVis the new visibility.
   * @return the number of plans updated.
   */
  public int updateVisibility(Visibility aVis)
    throws RPCException, PersistenceManagerException
  {
    return super.updateVisibility(aVis);
  } // end method

  public void move(FolderID anID)
    throws PersistenceManagerException, RPCException, AccessControlException
  {
    // A null folder is a no-op, so no query is run.
    if (anID == null)
    {
      return;
    }

    move(selectSummaryView(), anID);
  } // end method

  static void move(final SummaryExecutionPlan[] view, final FolderID anID)
    throws RPCException, PersistenceManagerException
  {
    if (anID == null)
    {
      return;
    }

    transactRPC(
      new AcquireWriteLockRPCTransaction()
    {
      protected PersistContext executeMS() throws PersistenceManagerException
      {
        try
        {
          // The folder is read inside the write-lock transaction. RPCException is wrapped because
          // executeMS may only throw PersistenceManagerException.
          SummaryFolder f = (anID == null ? null : anID.getByIDQuery().selectSummaryView());
          MultiExecutionPlanQuery.trMoveMS(view,f);
          return null;
        } // end try
        catch (RPCException theException)
        {
          throw new PersistenceManagerException(theException);
        } // end catch
      } // end method

      public ROXMessage getLockDescription()
      {
        return new ROXMessage(Messages.MSG_MOVING_PLANS);
      } // end method
    });
  } // end method

  static void trMoveMS(SummaryExecutionPlan[] views, SummaryFolder f)
    throws PersistenceManagerException
  {
    // each root plan is moved only once
    HashSet roots = new HashSet();
    for (int i=0;i<views.length;i++)
    {
      // add returns false for a repeated root. Example: three versions sharing root R cause one
      // move of R.
      if (roots.add(views[i].getRootID()))
      {
        ExecutionPlanID.trMoveMS(views[i].getRootID(), null, f);
      }
    }
  } // end method

  public static void trMoveMS(SummaryFolder f)
    throws PersistenceManagerException, AccessControlException
  {
    if (f == null)
    {
      return;
    }

    MultiExecutionPlanQuery q = MultiExecutionPlanQuery.all();

    // Clearing the visibility filter includes hidden plans. No order is needed for a move.
    q.setVisibilityFilter(null);
    q.setObjectOrder(null);
    // Limits the selection to plans under folder f.
    q.setFullPathFilter(new FullPathFilter(f.getID(), null, false));

    try
    {
      SummaryExecutionPlan[] views = q.selectSummaryView();
      MultiExecutionPlanQuery.trMoveMS(views, f);
    } // end try
    catch (RPCException theException)
    {
      throw new PersistenceManagerException(theException);
    } // end catch
  } // end method

} // end class
