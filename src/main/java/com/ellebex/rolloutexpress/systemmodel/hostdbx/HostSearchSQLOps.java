/*
 * Adds name-based conditions and orderings on top of the host-search table columns.
 * HostSearchOrder looks this table up in a query context and calls its two order methods.
 */
package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.persist.query.QueryContext;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;
import com.ellebex.rolloutexpress.persist.query.builder.OrderByList;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

class HostSearchSQLOps extends HostSearchImplTable {


    public HostSearchSQLOps(String alias) {
        super(alias);
    }

    private HostSearchSQLOps() {
        this(null);
    }

    public static final HostSearchSQLOps
            DEFAULT = new HostSearchSQLOps();

    /**
     * Both instance methods are overridden so that copies keep this subclass type rather than the
     * plain table.
     */
    public Table instance() {
        return DEFAULT;
    }

    public Table instance(String alias) {
        return new HostSearchSQLOps(alias);
    }


    //////////////////////////////////////////////////////////////////////
    // Conditions
    //////////////////////////////////////////////////////////////////////


    public ConditionalExpression isName(String name) {
        return equals(Name, name);
    }


    //////////////////////////////////////////////////////////////////////
    // Order by's
    //////////////////////////////////////////////////////////////////////

    public OrderByList orderByNameAsc(QueryContext ctx) {
        // BY_NAME_ASC and BY_NAME_DESC call these two methods, and only the Name column decides
        // the order.
        return dictOrderAsc(Name);
    }

    public OrderByList orderByNameDesc(QueryContext ctx) {
        return dictOrderDesc(Name);
    }
}
