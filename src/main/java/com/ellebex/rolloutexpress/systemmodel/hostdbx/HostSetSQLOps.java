package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.QueryContext;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;
import com.ellebex.rolloutexpress.persist.query.builder.OrderByList;
import com.ellebex.rolloutexpress.persist.query.builder.Select;
import com.ellebex.rolloutexpress.persist.query.builder.Table;

/**
 * A table which provides HostSetImpl operations and
 * helper methods for executing statements against
 * a single table (HostSetTable).
 *
 */
class HostSetSQLOps extends HostSetImplTable {

    /**
     * Creates a new instance of the HostSetSQLOps table
     * instance aliased as the specified name.
     *
     * @param tableName  the name of this table in a given query.
     */
    public HostSetSQLOps(String tableName) {
        super(tableName);
    }

    /**
     * Creates a new instance of the HostSetSQLOps table
     * instance aliased to be the same as the base
     * database table name.
     */
    private HostSetSQLOps() {
        this(null);
    }

    /**
     * The shared instance has a null alias.
     */
    public static final HostSetSQLOps DEFAULT =
            new HostSetSQLOps();

    /**
     * Returns the standard instance of this table.
     */
    public Table instance() {
        return DEFAULT;
    }

    /**
     * Creates a new instance of the table with the specified alias.
     *
     * @param alias the name of this table in a query.
     */
    public Table instance(String alias) {
        return new HostSetSQLOps(alias);
    }


    // -- Queries --

    /**
     * Returns a condition which specifies that the
     * Name should equal the specified name.
     *
     * @param name  the name to include in the condition.
     */
    public ConditionalExpression isName(String name) {
        return equals(Name, name);
    }

    // -- Order queries --

    /**
     * Returns an "order by" term which will complete a query with
     * an order by on the Name property for this
     * table, ascending.
     *
     * @param ctx  the current query context.
     */
    public OrderByList orderByNameAsc(QueryContext ctx) {
        // ctx is not used. The order is built only from the Name column.
        return dictOrderAsc(Name);
    }


    /**
     * Returns an "order by" term which will complete a query with
     * an order by on the Name property for this
     * table, descending.
     *
     * @param ctx  the current query context.
     */
    public OrderByList orderByNameDesc(QueryContext ctx) {
        return dictOrderDesc(Name);
    }

    // -- Updates --

    /**
     * Updates all hosts sets.
     * Executes an incrUpdateCountWhere statement using the specified condition.
     * The parameters specify which host and host sets are changing.  This
     * update is ment to reflect what will happen once the save completes.
     *
     * @param hostID The ID of the host being updated.  If null, only the
     *               explicit hostSets are updated.
     * @param hostSetIDs An array of HostSetIDs that are being modified.  If
     *                   there are no host sets being modified, pass an empty
     *                   array.
     */
    public int incrUpdateCountsByHost(HostID hostID,
            HostSetID[] hostSetIDs)
            throws PersistenceManagerException {
        // The condition starts as "ID in hostSetIDs". For example, hostSetIDs {A} with host H
        // linked from sets B and C raises the counts of A, B and C.
        ConditionalExpression cond = emptyIn(ID, rList(hostSetIDs));
        if (hostID != null) {
            Select containingHostSets;
            containingHostSets = HostSetToHostLinkTable.DEFAULT.
                    selectParentIDs(hostID);
            // The sets that directly link the host are added through a subselect on the link
            // table, joined with or.
            cond = or(cond, in(ID, containingHostSets));
        }
        // Returns the value from execute for the increment statement.
        return execute(incrUpdateCountWhere(cond));
    }

    /**
     * Updates the host sets which reference the host.
     *
     * @param hostID  the ID of the host to update host sets for.
     */
    public int incrUpdateCountsByHost(HostID hostID)
            throws PersistenceManagerException {
        Select containingHostSets = HostSetToHostLinkTable.DEFAULT.
                selectParentIDs(hostID);
        // Only sets that link the host directly are counted. Sets that reach it through child sets
        // are not.
        return execute(incrUpdateCountByID(containingHostSets));
    }

    /**
     * Updates the host sets which reference the host search.
     *
     * @param hostSearchID  the ID of the host search to update host sets for.
     */
    public int incrUpdateCountsByHostSearch(HostSearchID hostSearchID)
            throws PersistenceManagerException {
        Select containingHostSets = HostSetToHostSearchLinkTable.DEFAULT.
                selectParentIDs(hostSearchID);
        // As with hosts, only sets that link the host search directly are counted.
        return execute(incrUpdateCountByID(containingHostSets));
    }

    /**
     * Returns a condition that matches on the isSupported flag.
     *
     * @param isSupported The state to match on.
     */
    public ConditionalExpression isSupported(boolean isSupported) {
        // Matches rows whose IsSupported column equals the given flag.
        return equals(IsSupported, isSupported);
    }


}
