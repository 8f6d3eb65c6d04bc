package com.ellebex.rolloutexpress.systemmodel.installdb;

import com.ellebex.rolloutexpress.executor.target.TargetSQLOps;
import com.ellebex.rolloutexpress.executor.target.TargetType;
import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.HasObjectID;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.MultiObjectQueryImplBase;
import com.ellebex.rolloutexpress.persist.query.MultiSelectableObjectQuery;
import com.ellebex.rolloutexpress.persist.query.builder.AndExp;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;
import com.ellebex.rolloutexpress.persist.query.builder.Select;
import com.ellebex.rolloutexpress.persist.query.builder.SelectList;
import com.ellebex.rolloutexpress.persist.query.builder.Table;
import com.ellebex.rolloutexpress.persist.query.builder.TableList;
import com.ellebex.rolloutexpress.resource.ResourceID;
import com.ellebex.rolloutexpress.resource.ResourceTable;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.util.logger.Logger;

/**
 * This is the implementation class for the API MultiInstalledResourceQuery.
 */
public class MultiInstalledResourceQuery extends MultiObjectQueryImplBase implements MultiSelectableObjectQuery {

  //the query conditional for this query if any.  May be null
  private ConditionalExpression mQueryConditional;

  /**
   * Query factory method to select all InstalledResources
   */
  public static MultiInstalledResourceQuery all() {
    // The null condition selects every row, but getWhereCondition still adds the joins and the
    // default installed filter of true, so only resources of installed components come back,
    // newest first.
    MultiInstalledResourceQuery mirq = new MultiInstalledResourceQuery((ConditionalExpression)null);
    mirq.setObjectOrder(InstalledResourceOrder.BY_DATE_DESC);
    return mirq;
  }

  /**
   * Query factory method to select InstalledResource records
   * that match the given ResourceID.  The returned
   * list will contain all InstalledResources
   * that have the given id, or have the id as one
   * of its parents
   */
  public static MultiInstalledResourceQuery byResourceID(ResourceID resID) {
    // Matches the resource itself or any resource whose CustomParentID is resID; see
    // matchesResource.
    ConditionalExpression matchesResource = outterInstResourceTable.matchesResource(resID);
    MultiInstalledResourceQuery irq = new MultiInstalledResourceQuery(matchesResource);
    irq.setObjectOrder(InstalledResourceOrder.BY_DATE_DESC);
    return irq;
  }

  /**
   * Retrieves all InstalledResources backed by a component that belongs
   * to the InstalledComponent given by installPath.
   * @param inInstallPath the path to query by
   * @return a MultiInstalledResourceQuery instance
   */
  public static MultiInstalledResourceQuery byInstallPath(String inInstallPath) {

    //limit the search to only installed components
    ConditionalExpression matchesPath =
      QB.and(outterInstResourceTable.matchesInstallPath(inInstallPath), outterInstComponentTable.rootIsReachable());

    // The install path match is ANDed with rootIsReachable, and the installed filter keeps its
    // default of true.
    MultiInstalledResourceQuery irq = new MultiInstalledResourceQuery(matchesPath);
    irq.setObjectOrder(InstalledResourceOrder.BY_DATE_DESC);
    return irq;
  }


  /**
   * Query factory method to select a set of InstalledResource records by their ID's
   * @param IDs the array of IDs
   * @return a MultiInstalledResourceQuery instance
   */
  public static MultiInstalledResourceQuery byIDs(InstalledResourceID [] IDs) {
    MultiInstalledResourceQuery mirq =
      new MultiInstalledResourceQuery(
        outterInstResourceTable.emptyIn(outterInstResourceTable.ID, outterInstResourceTable.rList(IDs)));
    mirq.setObjectOrder(InstalledResourceOrder.BY_DATE_DESC);
    // Clearing the installed filter makes an ID lookup return resources of installed and
    // uninstalled components alike; the other factories keep the default of true.
    mirq.setInstalledFilter(null);
    return mirq;
  }

  /**
   * cond may be null; getWhereCondition then adds only the joins and filters.
   */
  private MultiInstalledResourceQuery(ConditionalExpression cond) {
    super(InstalledResourceOrder.FACTORY);
    mQueryConditional = cond;
  }

  //======== SQL OPERATIONS==============

  protected SelectList getSelectList() {
    return outterInstResourceTable.allColumns();
  }

  /**
   * The two equality joins link resource to component and component to target; without them the
   * three tables from getTableList would be cross joined.
   */
  protected ConditionalExpression getWhereCondition() {
    AndExp where = QB.and();
	if (null != mQueryConditional)
	  where.add(mQueryConditional);
	where.add(QB.equals(outterInstResourceTable.InstalledComponentID, outterInstComponentTable.ID));
	where.add(QB.equals(outterInstComponentTable.TargetID,outterTargetTable.ID));
    // Three states: TRUE keeps installed components, FALSE keeps only the rest, null adds no
    // installed condition at all.
    if(null != getInstalledFilter()){
      ConditionalExpression installed =
        (getInstalledFilter()) ?
          outterInstComponentTable.isInstalled()
          :
          (ConditionalExpression) QB.not(outterInstComponentTable.isInstalled());
      where.add(installed);
    }
    // The target type is used only together with a host; a target type set with a null host adds
    // nothing.
    if (null != getHostFilter()) {
      where.add(outterInstComponentTable.isOnHost(getHostFilter(), getTargetTypeFilter(), outterTargetTable));
    }
    return where;
  }

  protected TableList getTableList() {
    // Must list every aliased table the WHERE clause refers to.
    return QB.tList(outterInstResourceTable, outterInstComponentTable, outterTargetTable);
  }

  //===============================================================

  private Boolean mInstalledFilter = new Boolean(true);

 /**
  * If this filter is set to true then only resources of installed components
  * are retrieved.  If this filter is set to false then only resources of
  * components that are not installed are retrieved.
  *
  * If you leave this value "null" both installed and uninstalled
  * InstalledComponents will be returned in the same result set!!!
  */
  public Boolean getInstalledFilter() {
    return mInstalledFilter;
  }

 /**
  * @see #getInstalledFilter()
  */
  public void setInstalledFilter(Boolean filter) {
    mInstalledFilter = filter;
  }


  /**
   * Host and target type are only ever set together, through setHostFilter.
   */
  private HostID mHostFilter = null;
  private TargetType mTargetTypeFilter = null;


  public HostID getHostFilter() {
    return mHostFilter;
  }

  public TargetType getTargetTypeFilter() {
    return mTargetTypeFilter;
  }

  public void setHostFilter(HostID host, TargetType targetType) {
    mHostFilter = host;
    mTargetTypeFilter = targetType;
  }

  //========= ORDER NAMES ACCESSIBLE TO API==============
  public static final String ORDERNAME_BY_DATE_DESC = "date-";
  //=====================================================


  //========================== METHODS ACCESSIBLE TO API ======================

  public HasObjectID [] selectObjects() throws RPCException,
                                               PersistenceManagerException {
    return select();
  }

  public InstalledResource [] select() throws RPCException, PersistenceManagerException {
    // The start time is used only for the duration message logged at info level.
    long time = System.currentTimeMillis();
    InstalledResourceProcessor resultProcessor = new InstalledResourceProcessor(outterInstResourceTable, false);
    InstalledResource [] result =
      (InstalledResource [])
      selectArray(getSelectStatement(), resultProcessor, InstalledResource.class);
    if (Logger.isInfoEnabled(this)) {
      String msg = ROXMessageManager.messageAsString(MSG_QUERY_DURATION, new Object[] {"InstalledResourceQuery", new Long(System.currentTimeMillis()-time)});
      Logger.info(msg,this);
    }
    return result;
  }

  //=========================------------------ END API METHODS -----------------------=================

  /**
   * A specialized table for query operations on INSTALLED_RESOURCE
   */
  private static class InstalledResourceSQLOps extends PersistentInstalledResourceTable {

    /**
     * @param alias the string representation of the table alias to assign to this Table instance
     */
    public InstalledResourceSQLOps(String alias) {
      super(alias);
    }

    private InstalledResourceSQLOps() {
      this(null);
    }

    /**
     * Unaliased shared instance returned by instance().
     */
    public static final InstalledResourceSQLOps DEFAULT = new InstalledResourceSQLOps();

    /**
     * @return the shared unaliased Table instance
     */
    public Table instance() {
      return DEFAULT;
    }

    /**
     * @param alias the string representation of the table alias to assign to this Table instance
     * @return a new aliased Table instance
     */
    public Table instance(String alias) {
      return new InstalledResourceSQLOps(alias);
    }

    /**
     * @param resID the ResourceID to match all installed resources to
     * @return a ConditionalExpression instance.
     */
    public ConditionalExpression matchesResource(ResourceID resID) {
      // Only one level of derivation is matched: a resource whose parent is itself derived from
      // resID is not included.
      return or(equals(ResourceID, resID), in(ResourceID, queryResourcesDerivedFrom(resID)));
    }

    /**
     * Queries the passed ResourceID for all resources derived from it
     */
    private Select queryResourcesDerivedFrom(ResourceID resID) {
      // The subquery uses its own alias so its columns do not clash with the outer tables.
      ResourceTable rT = new ResourceTable("rsctd");
      return rT.select(sList(rT.ID), where(equals(rT.CustomParentID, resID)));
    }

    /**
     * @return a ConditionalExpression instance that matches on InstallPath
     *
     */
    public ConditionalExpression matchesInstallPath(String installPath) {
      return equals(InstallPath, installPath);
    }

  }

  /**
   * Shared aliased tables; getSelectList, getWhereCondition and getTableList must all use these
   * same instances so the aliases agree.
   */
  static final InstalledResourceSQLOps outterInstResourceTable = new InstalledResourceSQLOps("oires");
  static final InstalledComponentSQLOps outterInstComponentTable = new InstalledComponentSQLOps("oicomp");
  static final TargetSQLOps outterTargetTable = new TargetSQLOps("otar");

  /** log key */
  public static final String MSG_QUERY_DURATION = "event.QUERY_DURATION";
}
