/*
 * Fetches one Dependency by its ID through a single, statically shared query table aliased "dpT".
 * select() maps the matching row through DependencyBeanProcessor and casts the result back to
 * Dependency.
 */
package com.ellebex.rolloutexpress.systemmodel.installdb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.SingleObjectQueryImpl;

/**
 * <tt>SingleObjectQueryImpl</tt> for retrieving <tt>Dependency</tt>s.
 */
public class SingleDependencyQuery extends SingleObjectQueryImpl
{
    /**
     * One static table object serves every instance of this query, and all of them use the same
     * "dpT" alias.
     */
    private static final DependencySQLOps TABLE = new DependencySQLOps("dpT");

    SingleDependencyQuery(DependencyID ID)
    {
        super(TABLE, ID);
    }

    public Dependency select()
        throws RPCException,
               PersistenceManagerException
    {
        // Uses getTable(), which is the shared TABLE passed to the base constructor.
        return (Dependency) select(new DependencyBeanProcessor(getTable(), true));
    }
}
