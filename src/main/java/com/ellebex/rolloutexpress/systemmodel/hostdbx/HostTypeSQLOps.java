/*
 * Adds host type conditions, orderings and subqueries to the column table. instance and
 * instance(alias) are overridden to return HostTypeSQLOps, so aliased copies keep these builder
 * methods.
 */
package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.QueryContext;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;
import com.ellebex.rolloutexpress.persist.query.builder.OrderByList;
import com.ellebex.rolloutexpress.persist.query.builder.Select;
import com.ellebex.rolloutexpress.persist.query.builder.Table;
import com.ellebex.rolloutexpress.persist.query.builder.WhereClause;
import com.ellebex.rolloutexpress.systemmodel.plugindb.SystemPluginConstants;
import com.ellebex.util.regex.GlobPattern;

class HostTypeSQLOps extends HostTypeImplTable {

    public HostTypeSQLOps(String alias) {
      super(alias);
    }
    private HostTypeSQLOps() {
        this(null);
    }
    /**
     * The instance with a null alias, returned by instance().
     */
    public static final HostTypeSQLOps DEFAULT = new HostTypeSQLOps();

    /**
     * Return the default table alias instance.
     */
    @Override
    public Table instance() {
        return DEFAULT;
    }

    /**
     * Return a table alias instance.
     */
    @Override
    public Table instance(String alias) {
        return new HostTypeSQLOps(alias);
    }



    // Host Type Name

    public ConditionalExpression isName(String name) {
        // Exact equality on the Name column; use hasTypeWithName for glob matching.
        return equals(Name, name);
    }

    // Ordering

    /**
     * Always order the "Default" host type first, if it exists.
     */
    private  OrderByList orderByDefaultFirst(QueryContext ctx)
        throws RPCException, PersistenceManagerException {
        // Sorting descending on the boolean test "ID equals the Default host type ID" gives the
        // Default row its own first slot; callers then add the name order as a second key.
        return oList(orderByDesc(
                            equals(ID, SystemPluginConstants.getInstance().DEFAULT_HOST_TYPE_ID)));
    }

    public  OrderByList orderByNameAsc(QueryContext ctx)
        throws RPCException, PersistenceManagerException {
        // Builds a fresh list each call, so adding the name key never changes a shared list.
        return orderByDefaultFirst(ctx).add(dictOrderAsc(Name));
    }

    public  OrderByList orderByNameDesc(QueryContext ctx)
        throws RPCException, PersistenceManagerException {
        return orderByDefaultFirst(ctx).add(dictOrderDesc(Name));
    }


    public Select selectIDs(WhereClause whereClause) {
        // Selects only the ID column of this table alias, filtered by the given WHERE clause.
        return select(sList(ID), tList(this), whereClause);
    }
    
    public ConditionalExpression hasTypeWithName(GlobPattern globpat, HostImplTable host) {
        // A correlated EXISTS that holds for a host row whose HostTypeID points to a host type
        // whose Name matches the glob through likeLower.
        return exists(
 select(
       sList(ID),
       where(and(equals(ID, host.HostTypeID),
                  likeLower(Name, globpat))
             )
       )
       );
    }

}
