package com.ellebex.rolloutexpress.persist.query;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;

/**
 * A type of <code>Query</code> that is able to search for a set of
 * persistent objects, and return certain types of information about
 * them.  The search criteria can be set to be as specific or as general
 * as desired, and the query results can be paged to satisfy UI needs.
 *
 * For more information on what results can be returned for a
 * <code>MultiObjectQuery</code>, see {@link MultiSelectableObjectQuery}
 * and {@link MultiStandardObjectQuery}.
 *
 *
 * @see MultiObjectQueryFactory
 */
public interface MultiObjectQuery
{
    /**
     * Value for {@link #getPageSize} and {@link #setPageSize},
     * that causes all objects to be returned, without paging.
     */
    public static final int ALL = -1;
    
    /**
     * Get the current ordering of objects in the
     * database that will be searched.
     *
     * <p> If <code>null</code> is returned, no ordering will be applied.
     *
     * @return order, or <code>null</code>
     *
     * @see #getObjectOrderFactory
     */
    public ObjectOrder getObjectOrder();
    
    /**
     * Set the current ordering of objects in the
     * database that will be searched.  Use <code>null</code>
     * to stop applying an ordering.
     *
     * @param order the ordering to use, or <code>null</code>
     *
     * @see #getObjectOrderFactory
     */
    public void setObjectOrder(ObjectOrder order);
    
    
    /**
     * Returns the order factory used to create the {@link ObjectOrder}s
     * that are used by this query.
     *
     * @return the order factory
     *
     * @see #setObjectOrder
     */
    public ObjectOrderFactory getObjectOrderFactory();
    
    /**
     * Get the current page size for the objects.  If
     * {@link #ALL} is returned, all results will be shown
     * from the database (no paging will be applied).
     *
     * @return the current page size
     */
    public int getPageSize();
    
    /**
     * Set the number of objects to return in a page.
     * All results can be fetched by passing {@link #ALL}.
     *
     * @param pageSize the size of one page of objects,
     * or {@link #ALL}
     */
    public void setPageSize(int pageSize);
    
    /**
     * Get the current page number for the objects.
     *
     * @return the current page number
     */
    public int getPageNum();
    
    /**
     * Set the page number of objects to return.
     * Page numbers start at one.
     *
     * @param pageNum the current page number to return
     */
    public void setPageNum(int pageNum);
    
    /**
     * Add a filter to the query. This filter will be applied
     * to all query results.
     *
     * <p> Multiple filters can be added. If more than one exists,
     * the filters will be applied in the order they were added.
     *
     * @param filter the filter to add
     */
    public void addFilter(ObjectFilter filter);
    
    /**
     * Return info about the set of objects, without creating
     * the actual objects.
     *
     * @return result counts, subject to the query's
     * current constraints (filters, order, paging)
     *
     * @see #selectExists
     */
    public ResultCount selectCount()
        throws RPCException, PersistenceManagerException;
    
    /**
     * Return a boolean indicating whether any
     * objects are found using the query's
     * current constraints (filters, order, paging).
     *
     * @see #selectCount
     */
    public boolean selectExists()
        throws RPCException, PersistenceManagerException;
}
