package com.ellebex.rolloutexpress.systemmodel.catdb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.HasObjectID;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.MultiObjectQueryImpl;
import com.ellebex.rolloutexpress.persist.query.MultiSelectableObjectQuery;
import com.ellebex.rolloutexpress.persist.query.ObjectOrder;
import com.ellebex.rolloutexpress.persist.query.QueryContext;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;
import com.ellebex.util.regex.GlobPattern;

/**
 * Provides a means of requesting a list of {@link Category} objects.  
 * Also, allows you to specify ordering and filtering details on the request.
 * Categories are uniquely identified by <code>{@link CategoryID}</code>.
 * See {@link Category} for more details. 
 * 
 * @see Category
 * @see CategoryID
 */
public class MultiCategoryQuery extends MultiObjectQueryImpl
    implements MultiSelectableObjectQuery {

    /**
     * All filter conditions in addFilterCondition are built against this one aliased table.
     */
    private static final CategorySQLOps TABLE = new CategorySQLOps("catT"); 

    private GlobPattern mNameFilter;
    private GlobPattern mDescriptionFilter;
    /**
     * Null means no category is excluded.
     */
    private CategoryID[] mNotCategoriesFilter;
    
    //////////////////////////////////////////////////////////////////////////
    ////////////////////////////// constructors /////////////////////////////
    //////////////////////////////////////////////////////////////////////////
    
    static MultiCategoryQuery byIDs(CategoryID [] IDs) {
        // Restricts results to the given IDs; unlike all(), no default order is set here.
        return new MultiCategoryQuery(IDs);
    }
    
    public static MultiCategoryQuery all() {
        // A null base condition selects every category; filters added in addFilterCondition still
        // narrow it.
        MultiCategoryQuery query = new MultiCategoryQuery((ConditionalExpression)null);
        // Default sort is name ascending; callers may replace it with setObjectOrder.
        query.setObjectOrder(CategoryOrder.BY_NAME_ASC);
        return query;
    }
    
    private MultiCategoryQuery(ConditionalExpression condition) {
        super(TABLE, condition, CategoryOrder.FACTORY);
    }
    
    private MultiCategoryQuery(CategoryID [] IDs) {
        super(TABLE, IDs, CategoryOrder.FACTORY);
    }
    
    //////////////////////////////////////////////////////////////////////////
    //////////////////////////////  Methods  /////////////////////////////////
    //////////////////////////////////////////////////////////////////////////
    
    /**
     * Sets the order in which to return the <code>Category</code> objects
     * you select.
     */
    public void setObjectOrder(ObjectOrder order) {
        // Any order that is not a CategoryOrder fails this cast with ClassCastException before a
        // query is built.
        super.setObjectOrder((CategoryOrder)order);
    }
    
    /**
     * Returns the glob pattern to be matched against Category names
     * (case-insensitive).  A null value indicates that no filtering based
     * on name is to be performed.
     * 
     * @see GlobPattern
     */
    public GlobPattern getNameFilter() {
        return mNameFilter;
    }
    
    public void setNameFilter(GlobPattern nameFilter) {
        mNameFilter = nameFilter;
    }
    
    /**
     * Returns the glob pattern to be matched against Category descriptions
     * (case-insensitive).  A null value indicates that no filtering based
     * on description is to be performed.
     * 
     * @see GlobPattern
     */
    public GlobPattern getDescriptionFilter() {
        return mDescriptionFilter;
    }
    
    public void setDescriptionFilter(GlobPattern descriptionFilter) {
        mDescriptionFilter = descriptionFilter;
    }
    
    /**
     * Specifies an array of <code>CategoryID</code>s to not include in the 
     * result set.  So, any <code>Category</code>s with corresponding <code>CategoryID</code>s
     * in this array of IDs will not be returned by the query.
     * 
     * @return a <code>CategoryID[]</code> containing the IDs of categories
     * 		you wish to exclude from the result set.
     */
    public CategoryID[] getNotCategoriesFilter() {
        return mNotCategoriesFilter;
    }
    
    public void setNotCategoriesFilter(CategoryID[] notCategoriesFilter) {
        mNotCategoriesFilter = notCategoriesFilter;
    }    
    
    /**
     * Returns a list of Category objects matching this query object's criteria.
     *
     * @return an array of Category objects matching this query
     */
    public Category[] select() throws RPCException, PersistenceManagerException {
        // false tells the processor to expect any number of rows rather than exactly one.
        return (Category[])select(new CategoryProcessor(getTable(), false), 
                                  Category.class);
    }
    
    /**
     * Returns the result of {@link #select} as an array of
     * <code>HasObjectID</code>.
     */
    public HasObjectID[] selectObjects() 
        throws RPCException, PersistenceManagerException {
        // The Category array is returned as HasObjectID[] directly, with no copy.
        return select();
    }
    
    protected void addFilterCondition(QueryContext ctx)
      throws RPCException, PersistenceManagerException {
        // Base conditions are added first; each non-null filter is then ANDed on, so filters only
        // ever narrow the result.
        super.addFilterCondition(ctx);
        CategorySQLOps t = (CategorySQLOps)getTable();
        
        if (getNameFilter() != null) {
            ctx.addAndWhereCondition(t.likeName(getNameFilter()));
        }
        if (getDescriptionFilter() != null) {
            ctx.addAndWhereCondition(t.likeDescription(getDescriptionFilter()));
        }
        // Excludes every category whose ID appears in the array.
        if (getNotCategoriesFilter() != null) {
            ctx.addAndWhereCondition(CategorySQLOps.
            						 not(t.inIDs(getNotCategoriesFilter())));
        }
    }
}
