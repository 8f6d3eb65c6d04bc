/*
 * Builds queries over ResourceTable whose results come back as RsrcInfo objects. Factory methods
 * choose the rows: all visible resources, every version of one named resource, or a list of IDs.
 * They also set the order and default filters. Optional version, category and custom-parent
 * filters are kept as fields and ANDed with the inherited filter in getFilterCondition when the
 * query runs. The select methods turn Resource beans into RsrcInfo. The category methods apply
 * link-table operations to the IDs the query selects.
 */
package com.ellebex.rolloutexpress.resource;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.HasObjectID;
import com.ellebex.rolloutexpress.persist.StandardObject;
import com.ellebex.rolloutexpress.persist.Visibility;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.MultiSelectableObjectQuery;
import com.ellebex.rolloutexpress.persist.query.MultiStandardObjectQueryImpl;
import com.ellebex.rolloutexpress.persist.query.ObjectOrder;
import com.ellebex.rolloutexpress.persist.query.VersionRange;
import com.ellebex.rolloutexpress.persist.query.builder.AndExp;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;
import com.ellebex.rolloutexpress.persist.query.builder.Table;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryID;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryIDSet;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryUpdateContext;

public class MultiRsrcInfoQuery extends
    MultiStandardObjectQueryImpl
    implements MultiSelectableObjectQuery {

  /**
   * Set only through the where-clause constructor. It is null for queries built from an ID list.
   */
  private ResourceSpec                  mVersionsOfOneSpec = null;

  private static final ResourceToCategoryLinkTable LINK_T = ResourceToCategoryLinkTable.DEFAULT;
  
  /**
   * Each filter below is skipped while null. mCustomFilter TRUE keeps only rows with a custom
   * parent, and FALSE keeps only rows without one.
   */
  private VersionRange mVersionFilter;
  private Boolean mCustomFilter;
  private CategoryID mCategoryFilter;

  /**
   * With no where clause, this returns visible resources without a custom parent, sorted by name
   * ascending.
   */
  public static MultiRsrcInfoQuery all() {
    MultiRsrcInfoQuery theQuery = new MultiRsrcInfoQuery(ResourceTable.DEFAULT, (ConditionalExpression) null, null);
    theQuery.setObjectOrder(RsrcInfoOrder.BY_NAME_ASC);
    theQuery.setVisibilityFilter(Visibility.VISIBLE);
    theQuery.setCustomFilter(Boolean.FALSE);
    return theQuery;
  }

  public static MultiRsrcInfoQuery allVersionsOfOne(ResourceSpec inResourceSpec) {
    MultiRsrcInfoQuery theQuery;
    ResourceTable table = ResourceTable.DEFAULT;
    // Matches on name only, so every version of that name qualifies. Unlike all(), no visibility
    // filter is set here.
    ConditionalExpression isVersionOf =
        ResourceTable.equals(table.Name, inResourceSpec.getName());
    theQuery = new MultiRsrcInfoQuery(ResourceTable.DEFAULT,
        isVersionOf, inResourceSpec);
    theQuery.setObjectOrder(RsrcInfoOrder.BY_VERSION_DESC);
    theQuery.setCustomFilter(Boolean.FALSE);
    return theQuery;
  }
  
  /**
   * Performs a by-list query, applying no other filter
   */
  public static MultiRsrcInfoQuery byIDsNoFilter(ResourceID[] IDs) {
    return new MultiRsrcInfoQuery(ResourceTable.DEFAULT, IDs);
  }

  /**
   * Adds only a version-descending order. No visibility or custom filter is set here.
   */
  public static MultiRsrcInfoQuery byIDs(ResourceID[] IDs) {
    MultiRsrcInfoQuery theQuery = byIDsNoFilter(IDs);
    theQuery.setObjectOrder(RsrcInfoOrder.BY_VERSION_DESC);
    return theQuery;
  }

  MultiRsrcInfoQuery(ResourceTable table, ConditionalExpression whereClause,
      ResourceSpec inVersionsOfOneSpec)
  {
    super(table, whereClause, RsrcInfoOrder.FACTORY);
    mVersionsOfOneSpec = inVersionsOfOneSpec;
  }
  MultiRsrcInfoQuery(ResourceTable table, ResourceID[] IDs) {
    super(table, IDs, RsrcInfoOrder.FACTORY);
  }

  /**
   * The cast throws ClassCastException for any order that is not an RsrcInfoOrder.
   */
  public void setObjectOrder(ObjectOrder inRsrcInfoOrder) {
    super.setObjectOrder((RsrcInfoOrder) inRsrcInfoOrder);
  }

  public VersionRange getVersionFilter() {
    return mVersionFilter;
  }

  public void setVersionFilter(VersionRange versionFilter) {
    mVersionFilter = versionFilter;
  }
  
  public ResourceSpec getVersionsOfOneSpec() {
    return mVersionsOfOneSpec;
  }
  
  public Boolean getCustomFilter() {
    return mCustomFilter;
  }
  
  public void setCustomFilter(Boolean customFilter) {
    mCustomFilter = customFilter;
  }
  
  protected ConditionalExpression getFilterCondition(Table table) {
    ResourceTable t = (ResourceTable)table;
    ConditionalExpression mainFilter = super.getFilterCondition(t);
    // Returns null only when no filter of any kind applies. Otherwise it ANDs whichever parts are
    // set. Example: with a version range r and setCustomFilter(FALSE), and no inherited or
    // category filter, the result is AND(r on Version, CustomParentID IS NULL).
    if (mainFilter == null && getVersionFilter() == null && getCustomFilter() == null
        && getCategoryFilter() == null)
      return null;
    AndExp result = ResourceTable.and();
    if (mainFilter != null)
      result.add(mainFilter);
    if (getVersionFilter() != null)
      result.add(getVersionFilter().getConditional(t.Version));
    if (getCategoryFilter() != null)
      result.add(LINK_T.matchesCategoryID(getCategoryFilter(), t.ID));
    if (getCustomFilter() != null) {
      // The Boolean is unboxed: TRUE requires CustomParentID to be non-null, and FALSE requires it
      // to be null.
      if (getCustomFilter())
        result.add(ResourceTable.not(ResourceTable.isNull(t.CustomParentID)));
      else
        result.add(ResourceTable.isNull(t.CustomParentID));
    }
    return result;
  }

  public StandardObject[] selectStandardObjectView()
      throws RPCException, PersistenceManagerException {
    return select();
  }

  /**
   * Both select and selectStandardObjectView return the result of selectVariant1.
   */
  public RsrcInfo[] select() throws RPCException, PersistenceManagerException {
    return selectVariant1();
  }

  public RsrcInfo[] selectVariant1() throws RPCException, PersistenceManagerException {
    // Builds one RsrcInfo per Resource, in the order selectBeans returned them. An empty selection
    // gives an empty array.
    Resource[] resources = (Resource[]) selectBeans(Resource.class);
    RsrcInfo[] result = new RsrcInfo[resources.length];
    for (int i = 0; i < result.length; i++){
      result[i] = new RsrcInfo(resources[i]);
    }

    return result;
  }

  public CategoryID getCategoryFilter() {
    return mCategoryFilter;
  }

  public void setCategoryFilter(CategoryID categoryFilter) {
    mCategoryFilter = categoryFilter;
  }
  
  public int updateCategories(CategoryUpdateContext ctx) throws PersistenceManagerException, RPCException {
    // Runs on the IDs of the rows matching this query's current filters. The return value is
    // whatever count the link table reports.
    return LINK_T.updateCategories(selectIDs(), ctx);
  }
  
  public CategoryIDSet selectSharedCategories() throws PersistenceManagerException, RPCException {
    return LINK_T.getSharedCategories(selectIDs());
  }

  public HasObjectID[] selectObjects() throws RPCException, PersistenceManagerException {
    // Performs the same mapping as selectVariant1 but returns the RsrcInfo array as HasObjectID[].
    Resource[] resources = (Resource[]) selectBeans(Resource.class);
    RsrcInfo[] infos = new RsrcInfo[resources.length];
    for (int i = 0; i < resources.length; i++){
      infos[i] = new RsrcInfo(resources[i]);
    }

    return infos;
  }

}
