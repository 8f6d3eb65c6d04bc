package com.ellebex.rolloutexpress.difference.differencedb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.HasObjectID;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.MultiObjectQueryImpl;
import com.ellebex.rolloutexpress.persist.query.MultiSelectableObjectQuery;
import com.ellebex.rolloutexpress.persist.query.ObjectOrder;
import com.ellebex.rolloutexpress.persist.query.QueryContext;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryID;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryIDSet;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryUpdateContext;

/**
 * Selects DifferenceSettings rows through TABLE, optionally narrowed to one category through
 * LINK_T. Category updates and shared-category lookups work on the IDs this query selects.
 */
public class MultiDifferenceSettingsQuery extends MultiObjectQueryImpl
      implements MultiSelectableObjectQuery
{
   //constants for this class
   private static final DifferenceSettingsTable TABLE = new DifferenceSettingsTable("dT");

   /**
    * LINK_T matches categories against TABLE.ID, which uses the "dT" alias shared by every query
    * built here.
    */
   private static final DifferenceSettingsToCategoryLinkTable LINK_T =
      DifferenceSettingsToCategoryLinkTable.DEFAULT;

   /**
    * a CategoryID to look for if this is non-null
    */
   private CategoryID mCategoryFilter;


   /**
    * return a query for all DifferenceSettings (that are the current version)
    * @return a query for all DifferenceSettings (that are the current version)
    */
   public static MultiDifferenceSettingsQuery all()
   {
      // Restricted to the latest version of each settings object and ordered with BY_NAME_ASC.
      MultiDifferenceSettingsQuery result =
         new MultiDifferenceSettingsQuery(TABLE.isLatest());
      result.setObjectOrder(DifferenceSettingsOrder.BY_NAME_ASC);
      return result;
   }


   /**
    * return a query for all DifferenceSettings including all enterprise versions
    * @return a query for all DifferenceSettings including all enterprise versions
    */
   public static MultiDifferenceSettingsQuery allVersions()
   {
      // A null condition adds no version restriction, so every version is returned, ordered with
      // BY_NAME_VERSION_DESC.
      MultiDifferenceSettingsQuery result =
         new MultiDifferenceSettingsQuery((ConditionalExpression) null);
      result.setObjectOrder(DifferenceSettingsOrder.BY_NAME_VERSION_DESC);
      return result;
   }


   /**
    * return a query for all DifferenceSettings (that are the current version)
    * where the name is {@code name}.
    * <p>
    *
    * This should return a collection of size zero or one
    * (because names are unique existing settings)
    *
    * @return a query for all DifferenceSettings (that are the current version)
    * where the name is 'name'
    */
   public static MultiDifferenceSettingsQuery byName(String inName)
   {
      // No order is set here because at most one row is expected.
      return new MultiDifferenceSettingsQuery(
            DifferenceSettingsTable.and(
               TABLE.isLatest(),
               DifferenceSettingsTable.equals(TABLE.Name, inName)));
   }


   /**
    * return a query for all DifferenceSettings for the specified "parent" ID.
    * @return a query for all DifferenceSettings for the specified "parent" ID.
    */
   public static MultiDifferenceSettingsQuery allVersionsOf(
      DifferenceSettingsID inSettingsID)
   {
      // Every version of inSettingsID, ordered with BY_VERSION_DESC.
      MultiDifferenceSettingsQuery result =
         new MultiDifferenceSettingsQuery(TABLE.isVersionOf(inSettingsID));
      result.setObjectOrder(DifferenceSettingsOrder.BY_VERSION_DESC);
      return result;
   }


   /**
    * return a query for all DifferenceSettings
    * @return a query for all DifferenceSettings
    */
   public static MultiDifferenceSettingsQuery byIDs(
      DifferenceSettingsID[] IDs)
   {
      MultiDifferenceSettingsQuery result =
         new MultiDifferenceSettingsQuery(IDs);
      result.setObjectOrder(DifferenceSettingsOrder.BY_VERSION_DESC);
      return result;
   }


   //constructors
   private MultiDifferenceSettingsQuery(ConditionalExpression condition)
   {
      super(TABLE, condition, DifferenceSettingsOrder.FACTORY);
   }

   private MultiDifferenceSettingsQuery(DifferenceSettingsID[] ids)
   {
      super(TABLE, ids, DifferenceSettingsOrder.FACTORY);
   }


   /**
    * Sets the {@link ObjectOrder} for this query to the specified ordering.
    * @param order The {@link ObjectOrder} for this query
    */
   public void setObjectOrder(ObjectOrder order)
   {
      // Any order that is not a DifferenceSettingsOrder fails here with ClassCastException.
      super.setObjectOrder((DifferenceSettingsOrder) order);
   }


   /**
    * Returns the category ID filter.
    * @return the categoryid filter, or null for none
    */
   public CategoryID getCategoryFilter()
   {
      return mCategoryFilter;
   }


   /**
    * set the category ID filter.
    * @param aCategoryID a categoryID to look for, or null for none
    */
   public void setCategoryFilter(CategoryID aCategoryID)
   {
      mCategoryFilter = aCategoryID;
   }


   /**
    * perform the query and return an array of DifferenceSettings
    * @return the DifferenceSettings found by this query
    * @throws RPCException
    * @throws PersistenceManagerException
    */
   public DifferenceSettings[] select()
      throws RPCException, PersistenceManagerException
   {
      return (DifferenceSettings[]) selectBeans(DifferenceSettings.class);
   }


   /**
    * Executes this query and returns all objects found by this query.
    *
    * @return all objects found by this query.
    * @throws PersistenceManagerException if a database error occurs.
    */
   public HasObjectID[] selectObjects()
      throws RPCException, PersistenceManagerException
   {
      // Lets generic callers get the same DifferenceSettings typed as HasObjectID.
      return select();
   }


   /**
    * add custom WHERE conditions to the SQL
    */
   protected void addFilterCondition(QueryContext ctx)
      throws RPCException, PersistenceManagerException
   {
      super.addFilterCondition(ctx);
      // The superclass conditions are added first and the category match is ANDed on, so the
      // filter can only narrow the result. A null filter adds nothing.
      if ( getCategoryFilter() != null )
      {
         ConditionalExpression matchesCat =
            LINK_T.matchesCategoryID( getCategoryFilter(), TABLE.ID );
         ctx.addAndWhereCondition(matchesCat);
      }
   }


   //JAVADOC INHERITED (see Category)
   public int updateCategories(CategoryUpdateContext ctx)
      throws PersistenceManagerException, RPCException
   {
      // Runs this query to collect the IDs, then lets LINK_T update their category links.
      return LINK_T.updateCategories( selectIDs(), ctx );
   }


   //JAVADOC INHERITED (see Category)
   public CategoryIDSet selectSharedCategories()
      throws PersistenceManagerException, RPCException
   {
      // Runs this query, then asks LINK_T for the shared categories of the selected IDs.
      return LINK_T.getSharedCategories( selectIDs() );
   }

}
