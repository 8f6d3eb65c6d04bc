package com.ellebex.rolloutexpress.persist.query;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;
import com.ellebex.rolloutexpress.persist.query.builder.OrderByList;
import com.ellebex.rolloutexpress.persist.query.builder.Select;
import com.ellebex.rolloutexpress.persist.query.builder.SelectList;
import com.ellebex.rolloutexpress.persist.query.builder.TableList;
import com.ellebex.rolloutexpress.persist.query.builder.WhereClause;

import java.util.Iterator;
import java.util.Vector;

/**
 * Abstract class that implements some basic functionality
 * for a {@link MultiObjectQuery}.
 *
 *
 */
public abstract class MultiObjectQueryImplBase extends QueryImplBase
                                               implements MultiObjectQuery
{
    protected MultiObjectQueryImplBase(ObjectOrderFactory orderFactory)
    {
        mOrderFactory = orderFactory;
    }
    
    //=============== MultiObjectQuery interface
    
    
    private ObjectOrderFactory mOrderFactory;
    private ObjectOrder mObjectOrder = null;
    
    public ObjectOrder getObjectOrder()
    {
        return mObjectOrder;
    }
    
    public void setObjectOrder(ObjectOrder order)
    {
        mObjectOrder = order;
    }
    
    public ObjectOrderFactory getObjectOrderFactory()
    {
        return mOrderFactory;
    }
    
    /**
     * The default is ALL, so a new query returns every row until a page size is set.
     */
    private int mPageSize = ALL;
    
    public int getPageSize()
    {
        return mPageSize;
    }
    
    public void setPageSize(int pageSize)
    {
        validatePageSize(pageSize);
        mPageSize = pageSize;
    }
    
    static void validatePageSize(int pageSize)
    {
        // Accepts positive sizes or ALL (-1); 0 and any other negative value throw
        // IllegalArgumentException.
        if (pageSize <= 0 && pageSize != ALL)
            throw new IllegalArgumentException("invalid pageSize: " + pageSize);
    }
    
    
    /**
     * Page numbers start at 1, so the default is the first page.
     */
    private int mPageNum = 1;
    
    public int getPageNum()
    {
        return mPageNum;
    }
    
    public void setPageNum(int pageNum)
    {
        validatePageNum(pageNum);
        mPageNum = pageNum;
    }
    
    static void validatePageNum(int pageNum)
    {
        // 0 and negative values are rejected; page 1 is the first page.
        if (pageNum <= 0)
            throw new IllegalArgumentException("invalid pageNum: " + pageNum);
    }
    
    
    /**
     * Applied in insertion order by createQueryContext, before the subclass's own filter
     * condition.
     */
    private Vector mFilters = new Vector();
    
    public void addFilter(ObjectFilter filter)
    {
        mFilters.add(filter);
    }
    
    //=============== abstract methods
    
    protected abstract ConditionalExpression getWhereCondition();
        
    protected abstract TableList getTableList();
    
    protected abstract SelectList getSelectList();
    
    //=============== MultiObjectQuery impl
    
    public ResultCount selectCount()
        throws RPCException, PersistenceManagerException
    {
        // The count uses the filters and WHERE clause but no order or LIMIT. It still goes through
        // modifySelect, and the page size and number are passed to ResultCount as they are.
        QueryContext ctx = createQueryContext(null);
        
        Select query =
            QB.select(QB.sList(QB.count()),
            ctx.getTableList(),
            ctx.getWhereClause());
        
        return new ResultCount(selectIntResult(modifySelect(query)),
                               getPageSize(),
                               getPageNum());
    }
    
    public boolean selectExists()
        throws RPCException, PersistenceManagerException
    {
        // Like selectCount, this ignores order and paging, so a page past the end still reports
        // true when any row matches.
        QueryContext ctx = createQueryContext(null);
        
        return selectExists(QB.select(ctx.getSelectList(),
                                      ctx.getTableList(),
                                      ctx.getWhereClause()));
    }
    

    /**
     * Return a query that can be used with
     * <code>QueryImplBase.select</code> (or similar) to provide
     * the query result for this <code>MultiObjectQuery</code>.
     */
    protected Select getSelectStatement()
        throws RPCException, PersistenceManagerException
    {
        return getSelectStatement(null);
    }
    
    /**
     * Return a query that can be used with
     * <code>QueryImplBase.select</code> (or similar) to provide
     * the query result for this <code>MultiObjectQuery</code>.
     */
    protected Select getSelectStatement(Object clientContext)
        throws RPCException, PersistenceManagerException
    {
        // The order is resolved against this context, so its columns refer to the same table list.
        // modifySelect sees the full ordered select, and paging is applied last.
        QueryContext ctx = createQueryContext(clientContext);
        
        ObjectOrder order = getObjectOrder();
        OrderByList orderByList = null;
        if (order != null)
            orderByList = order.getOrderByList(ctx);
        
        WhereClause where = ctx.getWhereClause();
        
        return QB.limit(
            modifySelect(
            QB.select(ctx.getSelectList(),
            ctx.getTableList(),
            where,
            orderByList)),
            getPageSize(), getOffset());
    }
    
    /**
     * Modify a select statement that was previously generated.
     * Can be used to make custom changes to the select statement,
     * instead of having to regenerate it when only a small part
     * is changed.
     *
     * <p> By default, this does nothing.
     */
    protected Select modifySelect(Select inSelectToModify)
    {
        return inSelectToModify;
    }
    
    /**
     * Return the WHERE clause of this query, including all filters.
     */
    final protected WhereClause getWhereClause()
        throws RPCException, PersistenceManagerException
    {
        // A new context is built on each call, so filters added since the last call are included.
        QueryContext ctx = createQueryContext(null);
        
        return ctx.getWhereClause();
    }
    
    protected void addFilterCondition(QueryContext ctx)
        throws RPCException, PersistenceManagerException
    {
    }
    
    protected int getOffset()
    {
        // For example, page size 25 and page 4 give offset 75; page 1 always gives 0.
        return (getPageSize() * (getPageNum() - 1));
    }
    
    protected QueryContext createQueryContext(Object clientContext)
        throws RPCException, PersistenceManagerException
    {
        // Each call builds a new context, so filters are added fresh every time and never
        // accumulate across calls.
        QueryContext ctx
            = new QueryContext(getSelectList(),
            getTableList(),
            getWhereCondition(),
            clientContext);
        
        //
        // Add all filters
        Iterator it = mFilters.iterator();
        while (it.hasNext())
        {
            ObjectFilter filter = (ObjectFilter)it.next();
            filter.addFilterCondition(ctx);
        }
        
        //
        // Add our own filter
        addFilterCondition(ctx);
        
        return ctx;
    }
    
    /**
     * Boolean to indicate whether this query is basically an
     * unrestricted query: no order, no paging, no filters, and
     * no WHERE clause introduced by our own filter condition.
     */
    boolean isBasicQuery()
        throws RPCException, PersistenceManagerException
    {
        // Any order, paging or added filter rules out the ID lookup.
        if (getObjectOrder() != null)
            return false;
        
        if (getPageSize() != ALL)
            return false;
        
        if (mFilters.size() > 0)
            return false;
        
        // The context is built with a null WHERE condition, so a WHERE clause here can only come
        // from the subclass's own filter condition.
        QueryContext ctx = new QueryContext(getSelectList(), getTableList(), null, null);
        addFilterCondition(ctx);
        if(ctx.getWhereClause() != null)
        {
            // We introduced a where clause.
            return false;
        }
        
        return true;
    }
}
