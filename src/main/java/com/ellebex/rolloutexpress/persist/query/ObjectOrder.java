package com.ellebex.rolloutexpress.persist.query;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.builder.OrderByList;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

/**
 * Base implementation class for object orders.
 * <p>
 * An object order defines an ordering or globally unique objects into a
 * certain arrangement.  To implement this, object orders need to be able
 * to list the columns (one or more) in a selected table by which an order
 * is to be provided.  This will be done by getting an {@link OrderByList}
 * from the object order and adding it to a {@link
 * com.ellebex.rolloutexpress.persist.query.builder.Select} via {@link
 * com.ellebex.rolloutexpress.persist.query.builder.Select#addOrderByItems}
 * before executing it.
 * <p>
 * This is the simple case.  For complicted cases, however, what is required
 * is the addition of tables to the {@link QueryContext} and linking these
 * with the where condition.  In this case,
 * {@link #getOrderByList(QueryContext)} should be overridden instead of
 * {@link #getOrderByList(Table)}.  This method provides for the ability to
 * alter the {@link QueryContext}.
 *
 */
public abstract class ObjectOrder
    implements RPCSerializable
{
    /**
     * Key under which the factory registers this order. equals and hashCode depend on it too.
     */
    private String  mName;

    /**
     * Constructs a new <code>ObjectOrder</code> with the given name and
     * associates it with the given factory.
     *
     * @param inName the name of this order.  This name must be equal to
     *               the name by which the mapped class of a particular
     *               subclass will explicitly register its order with the
     *               {@link ObjectOrderFactory}.
     * @param inFactory the factory providing lookup for any instances of
     *               this type.
     *
     * @throw IllegalArgumentException if an order of this name already
     *               exists.
     */
    protected ObjectOrder(String inName, ObjectOrderFactory inFactory) {
        // Must be assigned before register, which reads getName() to build the lookup key.
        // Registration happens before any subclass constructor body runs, so the factory can hold
        // an order whose subclass fields are still unset. A null name makes the Hashtable throw
        // NullPointerException. A duplicate name throws IllegalArgumentException, and the factory
        // keeps the first order.
        mName = inName;
        inFactory.register(this);
    }

    /**
     * Private so every order has a name and is registered with a factory.
     */
    private ObjectOrder() {
        // prevent use of raw constructor.
    }

    /**
     * @return the name of this order.
     */
    public String getName() {
        return mName;
    }

    /**
     * @return The name of this order.
     */
    public String toString() {
        return getName();
    }

    /**
     * @return <code>true</code> if the supplied object is exactly this
     * object or has the same class and name as this object.
     */
    public boolean equals(Object inOther) {
        // Class equality, not instanceof, keeps equals symmetric: two different subclasses with
        // the same name are unequal.
        return (this == inOther) ||
            ((inOther != null) && (inOther.getClass() == getClass()) &&
             getName().equals(((ObjectOrder)inOther).getName()));
    }

    /**
     * Returns a hashcode which is the same for equal orders.
     */
    public int hashCode() {
        // Consistent with equals because equal orders share a name. Orders of different classes
        // with one name collide only in the hash.
        return getName().hashCode();
    }

    /**
     * Returns an <code>OrderByList</code> which provides the means of
     * ordering the ultimate query for this order.  This may be overriden
     * by subclasses who wish to offer an order not based solely on one
     * or more fields of the top level class.
     *
     * @param inTable the top level table being selected from.  This is
     *                provided to allow column-based ordering in which case
     *                the order should be defined to apply to only a single
     *                column in the primary table.  In such cases, sorting
     *                requests on relation orders should be implemented as
     *                orders sorted by one or more non-relation orders
     *                using conditionalized filters.
     *
     * @return An OrderByList object used to order the query results.
     */
    protected OrderByList getOrderByList(Table inTable) {
        // Subclasses must override this or getOrderByList(QueryContext). Otherwise the default
        // pair ends in UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    /**
     * Returns an <code>OrderByList</code> which provides the means of
     * ordering the ultimate query for this order.  This will be used
     * in the normal case instead of {@link #getOrderByList(Table)} to
     * allow for more fancy orders that may have to add multiple tables
     * and link them together before yielding the final top-level table.
     * To support this, this method provides access to the {@link
     * QueryContext}.  It defaults to calling
     * {@link #getOrderByList(Table)} with the first table in the query
     * context.
     *
     * @param inQueryContext the query context to which any more tables
     *                       needed by the filter should be added.  By
     *                       default just calls {@link #getOrderByList(Table)}
     *                       on the first table in the context.
     *
     * @return An OrderByList object including any more complex order
     *         semantics by adding more tables with the
     *         {@link QueryContext} argument and linking them with the
     *         where clause obtainable from the same.
     *
     * @throws RPCException if a remote order class must be instantiated
     *                but fails.
     * @throws PersistenceManagerException if a local order class must be
     *                created but fails for some environment-related
     *                reason.
     */
    protected OrderByList getOrderByList(QueryContext inQueryContext)
        throws RPCException, PersistenceManagerException
    {
        // The first table is the top-level table the query selects from.
        return getOrderByList(inQueryContext.getFirstTable());
    }
}
