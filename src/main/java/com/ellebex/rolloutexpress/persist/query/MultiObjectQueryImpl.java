package com.ellebex.rolloutexpress.persist.query;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.PersistContext;
import com.ellebex.rolloutexpress.persist.PersistentBean;
import com.ellebex.rolloutexpress.persist.RPCTransaction;
import com.ellebex.rolloutexpress.persist.Visibility;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;
import com.ellebex.rolloutexpress.persist.query.builder.QueryBuilder;
import com.ellebex.rolloutexpress.persist.query.builder.Select;
import com.ellebex.rolloutexpress.persist.query.builder.SelectList;
import com.ellebex.rolloutexpress.persist.query.builder.Table;
import com.ellebex.rolloutexpress.persist.query.builder.TableList;

/**
 * Base for multi-object queries over one Table. Rows are selected either by a WHERE condition or
 * by a fixed array of IDs. Results are not cached unless setAddResultsToCache(true) is called.
 */
public abstract class MultiObjectQueryImpl extends MultiObjectQueryImplBase
{
    private Table                   mTable;
    private ConditionalExpression   mWhereCondition;
    private ObjectID[]              mObjectIDs;
    private boolean                 mAddResultsToCache;
    
    protected MultiObjectQueryImpl(Table table,
                                   ConditionalExpression whereCondition,
                                   ObjectOrderFactory orderFactory)
    {
        super(orderFactory);
        
        mTable = table;
        mWhereCondition = whereCondition;
    }
    
    /**
     * Builds an IN condition on the ID column from the given IDs. It also keeps the array, so
     * select can use the shorter ID lookup when nothing else restricts the query.
     */
    protected MultiObjectQueryImpl(Table table,
                                   ObjectID[] objectIDs,
                                   ObjectOrderFactory orderFactory)
    {
        this(table,
             Table.emptyIn(table.ID, Table.rList(objectIDs)),
             orderFactory);
        
        // Set after this() returns; queries built from a condition keep mObjectIDs null.
        mObjectIDs = objectIDs;
    }
    
    protected Table getTable()
    {
        return mTable;
    }
    
    protected ConditionalExpression getWhereCondition()
    {
        return mWhereCondition;
    }
    
    /**
     * Get the Filter condition that will be applied to all
     * result SQL Statements. If no filter (condition)
     * is needed, just return <code>null</code>.
     *
     * @return the filter condition, or <code>null</code>
     *
     * @see #getWhereCondition
     */
    protected ConditionalExpression getFilterCondition(Table t)
    {
        return null;
    }
    
    /**
     * createQueryContext puts getTable() first in the table list, which is why index 0 is used.
     */
    protected void addFilterCondition(QueryContext ctx)
        throws RPCException, PersistenceManagerException
    {
        // Use the first table in the table list since generate*() methods
        // ensure that is the table we're concerned with.
        ConditionalExpression exp = getFilterCondition((Table)ctx.getTableList().elementAt(0));
        if(exp != null)
        {
            ctx.addAndWhereCondition(exp);
        }
    }
    
    /**
     * Passes loadAssociations false, so beans come back without their associations.
     */
    protected PersistentBean[] selectBeans(Class arrType)
        throws RPCException, PersistenceManagerException
    {
        return (PersistentBean[]) select(new BeanProcessor(getTable(), false), arrType);
    }
    
    protected Object[] select(BeanProcessor processor, Class type)
        throws RPCException, PersistenceManagerException
    {
        // The query's cache setting replaces the processor's default from its constructor.
        processor.setAddResultsToCache(getAddResultsToCache());
        
        //
        // for basic queries (ie, a bunch of objectIDs are passed in and
        // there are no other complicating factors), optimize by using
        // selectByIDs().  Let the generic code handle complex stuff,
        // like order, filters, etc.
        if (mObjectIDs != null &&
            isBasicQuery())
        {
            // Taken only when IDs were supplied and there is no order, paging, added filter or own
            // filter condition.
            return selectByIDs(getTable(), mObjectIDs, processor, type);
        }
        else
        {
            return selectArray(getSelectStatement(), processor, type);
        }
    }
    
    protected int getOffset()
    {
        // For example, page size 20 and page 3 give offset 40.
        return (getPageSize() * (getPageNum() - 1));
    }
    
    protected TableList getTableList()
    {
        return QB.tList(getTable());
    }
    
    protected SelectList getSelectList()
    {
        return getTable().allColumns();
    }
    
    /**
     * Selects only the ID column with all filters applied, without order or paging. The result is
     * used as a subselect.
     */
    protected Select selectIDs()
        throws RPCException, PersistenceManagerException
    {
        QueryContext ctx = createQueryContext(null);
        
        return QB.select(QB.sList(getTable().ID), ctx.getTableList(), ctx.getWhereClause());
    }
    
    protected int updateVisibility(Visibility vis)
        throws RPCException, PersistenceManagerException
    {
         // A fresh Table instance is given to the transaction instead of the query's own table.
         Table t = getTable().instance();
         VisibilityTransaction tx = new VisibilityTransaction(vis, t, selectIDs());
         // Returns the number of rows whose visibility was updated.
         return ((IntContext)transactRPC(tx)).mValue;
    }
    
    private static class VisibilityTransaction extends RPCTransaction
    {
        private Visibility mNewVis;
        private Table mTable;
        private Select mIDs;
        
        private VisibilityTransaction() {}
        
        public VisibilityTransaction(Visibility vis, Table t, Select ids)
        {
            mNewVis = vis;
            mTable = t;
            mIDs = ids;
        }
        
        /**
         * Order matters: the folder permission check runs before the update, and dependents are
         * notified only after it. All three steps use the same ID subselect.
         */
        public PersistContext executeMS() throws PersistenceManagerException
        {
            
            //
            // Check folder permission on all objects selected by this query
            //
            mTable.checkFolderPerm(mIDs);

            //
            // Update the visibility of all rows whose ID is in the
            // selected set of IDs
            int result = mTable.updateVisibilityWhere(mNewVis,
                                                      QueryBuilder.where(QueryBuilder.in(mTable.ID, mIDs)));
                                                                   
            //
            // Notify any dependent objects that the object has been updated
            //
            mTable.notifyDependenciesOfUpdate(mIDs);
            
            return new IntContext(result);
        }
    }
    
    /**
     * Carries the updated-row count back from executeMS through transactRPC.
     */
    private static class IntContext extends PersistContext
    {
        int mValue;
        private IntContext() {}
        IntContext(int value) { mValue = value; }
    }
    
    public boolean getAddResultsToCache()
    {
        return mAddResultsToCache;
    }
    
    public void setAddResultsToCache(boolean addResultsToCache)
    {
        mAddResultsToCache = addResultsToCache;
    }
}
