package com.ellebex.rolloutexpress.executor.target;

import com.ellebex.rolloutexpress.persist.query.QueryContext;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;
import com.ellebex.rolloutexpress.persist.query.builder.OrderByList;
import com.ellebex.rolloutexpress.persist.query.builder.Select;
import com.ellebex.rolloutexpress.persist.query.builder.Table;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostImplTable;

/**
 * Used for performing common SQL operations related to Targets.
 *
 */
public class TargetSQLOps extends TargetImplTable {

    //*************************************************************************
    // Constructors
    //*************************************************************************

    /**
     * Creates a table for TargetSQLOps.
     */
    public TargetSQLOps(String inAlias) {
        super(inAlias);
    }

    private TargetSQLOps() {
        this(null);
    }

    public static final TargetSQLOps DEFAULT = new TargetSQLOps();


    public Table instance() {
        return DEFAULT;
    }

    public Table instance(String alias) {
        return new TargetSQLOps(alias);
    }


    /**
     * Generates an expression matching the host against one or all of the columns (based on host type passed in)
     *
     * @param hostID the host ID to be matched by the expression
     * @param type the type of the host to be matched.
     *
     * @return an <tt>ConditionalExpression</tt> matching the specified host, based on
     *         the <tt>TargetType</tt> passed in.
     */
    public ConditionalExpression equalsHost(HostID hostID, TargetType type) {
        // A null type matches the host in any of the three columns. Example: host H matches a
        // target with initial A, current H, physical B. A non-null type other than the three
        // constants returns null.
        if (type == null) {
            return or(
                    or(
                            equals(InitialHostID, hostID),
                            equals(CurrentHostID, hostID)
                    ),
                    equals(PhysicalHostID, hostID)
            );
        } else if (TargetType.INITIAL.equals(type)) {
            return equals(InitialHostID, hostID);
        } else if (TargetType.CURRENT.equals(type)) {
            return equals(CurrentHostID, hostID);
        } else if (TargetType.PHYSICAL.equals(type)) {
            return equals(PhysicalHostID, hostID);
        }

        return null;
    }


    /**
     * Generates a subselect which is used to locate targets associated with a specified host
     */
    public Select selectIDsByHost(HostID hostID, TargetType type) {
        // Yields the IDs of matching targets, for use as an IN subselect.
        return select(
                sList(ID),
                where(equalsHost(hostID, type))
        );
    }

    /**
     * Generates an expression matching the specified target by the
     * initial/current/physical triumvirate.
     *
     * @param initial the initial host ID corresponding to the desired target,
     *                as passed to TargetImpl.create().
     * @param current the host ID to which the desired target currently maps.
     * @param physical the physical host ID of the physical host of the desired
     *                target.
     *
     * @return an expression matching a specific target.
     */
    public ConditionalExpression equalsHosts(HostID initial,
                                             HostID current,
                                             HostID physical) {
        // All three must match exactly. This triple is what TargetImpl.create() and selectByHosts
        // use to identify a target.
        return and(and(equals(InitialHostID, initial),
                       equals(CurrentHostID, current)),
                   equals(PhysicalHostID, physical));
    }


    /**
     * Generates order which results in ordering by the member InitialHost's
     * host name.  Injects a join against the HostImpl table in order to allow query engine
     * to perform this ordering, as the host name isn't a column in the target table.
     */
    public OrderByList orderByInitialHostNameAsc(QueryContext ctx) {
        // The alias "hT" is fixed, so applying this twice in one query adds two tables under the
        // same alias.
        HostImplTable hT = new HostImplTable("hT");
        ctx.addTable(hT);
        // Inner join: a target whose initial host has no HostImpl row drops out of the results.
        ctx.addAndWhereCondition(equals(hT.ID, InitialHostID));
        return dictOrderAsc(hT.Name);
    }


}
