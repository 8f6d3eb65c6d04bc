package com.ellebex.rolloutexpress.systemmodel.componentdb;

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
import com.ellebex.util.regex.GlobPattern;

import java.security.AccessControlException;
import java.util.HashSet;

/**
 * A class to query the Component objects.
 */
public class MultiComponentQuery
  extends    MultiStandardObjectQueryImpl
  implements MultiSelectableObjectQuery
{
  private static final ComponentSQLOps TABLE = new ComponentSQLOps("compT");

  /** Extends-type name standing for the root type (a null ExtendsTypeName column). */
  private static final String ROOT_EXTENDS_TYPE_NAME = "$root$";

  private VersionRange mVersionFilter;
  private CategoryID mCategoryFilter;
  private FullPathFilter mFullPathFilter;
  private GlobPattern mLabelFilter;
  private String mExtendsTypeFilter;
  private String mInstanceOfTypeFilter;
  private String mInstanceOfTypeGroupFilter;
  private Modifier mNotModifierFilter;
  /** The sentinel component is filtered out of results unless asked for by ID. */
  private boolean mExcludeSentinel = true;

  /**
   * Creates a query which matches all visible components.
   */
  public static MultiComponentQuery all() {
    MultiComponentQuery result = new MultiComponentQuery((ConditionalExpression)null);
    result.setObjectOrder(ComponentOrder.BY_NAME_ASC);
    result.setVisibilityFilter(Visibility.VISIBLE);
    return result;
  }

  /**
   * Creates a query which matches all versions of a component.
   */
  static MultiComponentQuery allVersionsOf(ComponentID anID) {
    MultiComponentQuery result = new MultiComponentQuery(TABLE.isVersionOf(anID));
    result.setObjectOrder(ComponentOrder.BY_VERSION_DESC);
    return result;
  }

  /**
   * Creates a query which matches a collection of component versions.
   */
  static MultiComponentQuery byIDs(ComponentIDSet anIDSet) {
    MultiComponentQuery result = new MultiComponentQuery(anIDSet.toIDArray());
    result.mExcludeSentinel = !anIDSet.contains(ComponentID.COMPONENT_SENTINEL_ID);
    return result;
  }

  /**
   * Creates a query which matches every version of the components named by the refs.
   */
  static MultiComponentQuery byRefs(ComponentRef[] refs) {
    return new MultiComponentQuery(TABLE.matchesRefs(refs));
  }

  private MultiComponentQuery(ConditionalExpression anExpr) {
    super(TABLE, anExpr, ComponentOrder.FACTORY);
  }

  private MultiComponentQuery(ComponentID[] IDs) {
    super(TABLE, IDs, ComponentOrder.FACTORY);
  }

  public void setObjectOrder(ObjectOrder anOrder) {
    super.setObjectOrder((ComponentOrder) anOrder);
  }

  public void setVersionFilter(VersionRange aFilter) {
    mVersionFilter = aFilter;
  }

  public void setCategoryFilter(CategoryID aFilter) {
    mCategoryFilter = aFilter;
  }

  public FullPathFilter getFullPathFilter() {
    return mFullPathFilter;
  }

  public void setFullPathFilter(FullPathFilter aPathFilter) {
    mFullPathFilter = aPathFilter;
  }

  /** Matches the label case insensitively. */
  public void setLabelFilter(GlobPattern aFilter) {
    mLabelFilter = aFilter;
  }

  /** Matches components directly extending the named type; "$root$" means the root type. */
  public void setExtendsTypeFilter(String aTypeName) {
    mExtendsTypeFilter = aTypeName;
  }

  /** Matches components whose type is, or derives from, the named type. */
  public void setInstanceOfTypeFilter(String aTypeName) {
    mInstanceOfTypeFilter = aTypeName;
  }

  /** Matches components whose type is in the named type group. */
  public void setInstanceOfTypeGroupFilter(String aGroup) {
    mInstanceOfTypeGroupFilter = aGroup;
  }

  /** Leaves out components with the given modifier. */
  public void setNotModifierFilter(Modifier aModifier) {
    mNotModifierFilter = aModifier;
  }

  // Queries

  public StandardObject[] selectStandardObjectView()
    throws RPCException, PersistenceManagerException
  {
    return selectSummaryView();
  }

  /**
   * Returns the complete Components that match the query.
   */
  public Component[] select()
    throws RPCException, PersistenceManagerException
  {
    CompleteComponentProcessor theProcessor =
      new CompleteComponentProcessor(getTable(), false, false);
    return (Component[]) select(theProcessor, Component.class);
  }

  public HasObjectID[] selectObjects()
    throws RPCException, PersistenceManagerException
  {
    return selectSummaryView();
  }

  /**
   * Returns the SummaryComponents that match the query.
   */
  public SummaryComponent[] selectSummaryView()
    throws RPCException, PersistenceManagerException
  {
    SummaryComponentProcessor theProcessor = new SummaryComponentProcessor(getTable(), false);
    return (SummaryComponent[]) select(theProcessor, SummaryComponent.class);
  }

  protected void addFilterCondition(QueryContext anEC)
    throws RPCException, PersistenceManagerException
  {
    super.addFilterCondition(anEC);

    ComponentSQLOps t = (ComponentSQLOps) getTable();

    if (mVersionFilter != null) {
      anEC.addAndWhereCondition(t.matchesVersion(mVersionFilter));
    }
    if (mCategoryFilter != null) {
      anEC.addAndWhereCondition(t.matchesCat(mCategoryFilter));
    }
    if (mLabelFilter != null) {
      anEC.addAndWhereCondition(t.matchesLabel(mLabelFilter));
    }
    if (mExtendsTypeFilter != null) {
      anEC.addAndWhereCondition(ROOT_EXTENDS_TYPE_NAME.equals(mExtendsTypeFilter)
        ? ComponentSQLOps.isNull(t.ExtendsTypeName) : t.extendsType(mExtendsTypeFilter));
    }
    if (mInstanceOfTypeFilter != null) {
      anEC.addAndWhereCondition(t.isInstanceOfType(mInstanceOfTypeFilter));
    }
    if (mInstanceOfTypeGroupFilter != null) {
      anEC.addAndWhereCondition(t.isInstanceOfTypeGroup(mInstanceOfTypeGroupFilter));
    }
    if (mNotModifierFilter != null) {
      anEC.addAndWhereCondition(ComponentSQLOps.not(t.hasModifier(mNotModifierFilter)));
    }
    if (mFullPathFilter != null) {
      mFullPathFilter.addFilterCondition(anEC, t);
    }
    if (mExcludeSentinel) {
      anEC.addAndWhereCondition(
        ComponentSQLOps.not(ComponentSQLOps.equals(t.ID, ComponentID.COMPONENT_SENTINEL_ID)));
    }
  }

  protected TableList getTableList()
  {
    TableList theResult = super.getTableList();
    if (mFullPathFilter != null) {
      theResult = mFullPathFilter.getTableList(theResult);
    }
    return theResult;
  }

  public CategoryIDSet selectSharedCategories()
    throws RPCException, PersistenceManagerException
  {
    return ComponentToCategoryLinkTable.DEFAULT.getSharedCategories(selectIDs());
  }

  // Commands

  /**
   * Updates the categories of all matching components.
   * @return the number of components affected.
   */
  public int updateCategories(CategoryUpdateContext aCtx)
    throws RPCException, PersistenceManagerException
  {
    return ComponentToCategoryLinkTable.DEFAULT.updateCategories(selectIDs(), aCtx);
  }

  /**
   * Sets the visibility of the matching components.
   * @return the number of components updated.
   */
  public int updateVisibility(Visibility aVis)
    throws RPCException, PersistenceManagerException
  {
    return super.updateVisibility(aVis);
  }

  /**
   * Moves the matching components to another folder, each root once, under the write lock.
   */
  public void move(final FolderID anID)
    throws PersistenceManagerException, RPCException, AccessControlException
  {
    if (anID == null) {
      return;
    }
    final SummaryComponent[] view = selectSummaryView();

    transactRPC(new AcquireWriteLockRPCTransaction() {
      protected PersistContext executeMS() throws PersistenceManagerException {
        try {
          trMoveMS(view, anID.getByIDQuery().selectSummaryView());
          return null;
        } catch (RPCException theException) {
          throw new PersistenceManagerException(theException);
        }
      }

      public ROXMessage getLockDescription() {
        return new ROXMessage(Messages.MSG_MOVING_COMPONENTS);
      }
    });
  }

  static void trMoveMS(SummaryComponent[] views, SummaryFolder f)
    throws PersistenceManagerException
  {
    // each root component is moved only once
    HashSet roots = new HashSet();
    for (int i = 0; i < views.length; i++) {
      if (roots.add(views[i].getRootID())) {
        ComponentID.trMoveMS(views[i].getRootID(), null, f);
      }
    }
  }

  /**
   * Moves the components under folder f (hidden ones included) along with it.
   */
  public static void trMoveMS(SummaryFolder f)
    throws PersistenceManagerException, AccessControlException
  {
    if (f == null) {
      return;
    }
    MultiComponentQuery q = MultiComponentQuery.all();
    q.setVisibilityFilter(null);
    q.setObjectOrder(null);
    q.setFullPathFilter(new FullPathFilter(f.getID(), null, false));
    try {
      trMoveMS(q.selectSummaryView(), f);
    } catch (RPCException theException) {
      throw new PersistenceManagerException(theException);
    }
  }
}
