package com.ellebex.rolloutexpress.persist.query;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;

/**
 * Base implementation class for object filters.
 * <p>
 * An object filter defines a predicate which can be applied to a candidate
 * set of objects to yield only those to which the predicate applies by
 * limiting the table or set of tables queried from and by appending
 * conditions to the filter expression passed to those tables.
 */
public abstract class ObjectFilter
    implements RPCSerializable
{
    /**
     * Adds the relevant expression to the query context's where clause
     * according to the semantics of this filter.
     */
    protected abstract void addFilterCondition(QueryContext inContext);
}
