/*
 * Builds query pieces over the application-instance table: filter conditions, orderings,
 * subqueries, and immediate updates and deletes. Methods that return a ConditionalExpression,
 * OrderByList or Select only build fragments for callers to combine. createUniquePorts and the two
 * remove methods run their statement at once and return the int from execute. The ordering methods
 * that sort by host name change the QueryContext they are given, so their result only makes sense
 * in a query built from that same context. Self-join queries use new instances with aliases a1 and
 * a2, so the same table can appear twice.
 */
package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.net.transport.RoxAddress;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.QueryContext;
import com.ellebex.rolloutexpress.persist.query.builder.AndExp;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;
import com.ellebex.rolloutexpress.persist.query.builder.IDColumn;
import com.ellebex.rolloutexpress.persist.query.builder.OrderByList;
import com.ellebex.rolloutexpress.persist.query.builder.Select;
import com.ellebex.rolloutexpress.persist.query.builder.Table;
import com.ellebex.util.regex.GlobPattern;

class AppInstanceSQLOps extends AppInstanceImplTable {

    public AppInstanceSQLOps(String alias) {
        super(alias);
    }

    private AppInstanceSQLOps() {
        this(null);
    }

    /**
     * Shared instance with a null alias, built through the private constructor and returned by
     * instance(); instance(alias) builds a fresh aliased copy each time.
     */
    public static final AppInstanceSQLOps DEFAULT = new AppInstanceSQLOps();

    public Table instance() {
        return DEFAULT;
    }

    public Table instance(String alias) {
        return new AppInstanceSQLOps(alias);
    }

    public ConditionalExpression isInHosts(HostID[] hostIDs) {
        return emptyIn(HostID, rList(hostIDs));
    }

    public ConditionalExpression isInHost(HostID hostID) {
        return equals(HostID, hostID);
    }

    /**
     * Adds the host table under alias hostT to ctx and ANDs the join hostT.ID = HostID into its
     * WHERE clause; only then can hostT.Name be used to sort.
     */
    private OrderByList orderByHostName(QueryContext ctx) {
        HostSQLOps hostT = new HostSQLOps("hostT");
        ctx.addTable(hostT);
        ctx.addAndWhereCondition(equals(hostT.ID, HostID));
        return dictOrderAsc(hostT.Name);
    }

    /**
     * Sorts by Type first; host name breaks ties between instances of the same type.
     */
    public OrderByList orderByTypeAsc(QueryContext ctx) {
        return oList(orderByAsc(Type))
                .add(orderByHostName(ctx));
    }

    public OrderByList orderByTypeDesc(QueryContext ctx) {
        return oList(orderByDesc(Type))
                .add(orderByHostName(ctx));
    }

    public OrderByList orderByHostIDAsc(QueryContext ctx) {
        return oList(orderByAsc(HostID));
    }

    /**
     * Negates Port on every row of the host whose type is in types, e.g. 7000 becomes -7000;
     * running it again on the same rows turns -7000 back into 7000.
     */
    public int createUniquePorts(HostID hostID, AppType[] types)
        throws PersistenceManagerException {
        return execute(update(uList(set(Port, times(v(-1), Port))),
                              where(and(equals(HostID, hostID),
                                        emptyIn(Type, rList(types))))));
    }

    public int removeByHost(HostID hostID)
        throws PersistenceManagerException {
        return execute(delete(where(equals(HostID, hostID))));
    }

    /**
     * Deletes every instance of the type on the host; a non-null curApp is left out of the delete,
     * so that one row survives, while null deletes all matching rows.
     */
    public int removeByHostAndTypeAndNotID(HostID hostID,
                                           AppType type,
                                           AppInstanceID curApp)
        throws PersistenceManagerException {
        AndExp conditions =
            and(equals(HostID, hostID),
                equals(Type, type));
        if (curApp != null) {
            conditions.add(not(equals(ID, curApp)));
        }
        return execute(delete(where(conditions)));
    }

    public Select selectHosts() {
        return select(sList(HostID));
    }

    /**
     * Both the IP address and the port of addr must match the row.
     */
    public ConditionalExpression matchesAddress(RoxAddress addr) {
        return and(equals(IPAddress, addr.getIPAddress()),
                   equals(Port, addr.getPort()));
    }

    /**
     * Correlated EXISTS: true for host hT when at least one of its instances has an
     * IPAddressString matched by ipPat through likeLower.
     */
    public ConditionalExpression hasAppWithIP(GlobPattern ipPat, HostImplTable hT) {
        return exists(select(sList(HostID),
                             where(and(equals(HostID, hT.ID),
                                       likeLower(IPAddressString, ipPat)))));
    }

    /**
     * True for instances whose address string equals ip but which sit on a host other than hostID.
     */
    public ConditionalExpression isIPNotHost(HostID hostID, String ip) {
        return and(equals(IPAddressString, ip),
                   notEquals(HostID, hostID));
    }

    public ConditionalExpression isDuplicateIP() {
        // apps whose IP address is also used by an app on another host
        AppInstanceSQLOps a1 = new AppInstanceSQLOps("a1");
        AppInstanceSQLOps a2 = new AppInstanceSQLOps("a2");
        // Pairs every row a1 with every row a2 that has the same IP; requiring different hosts
        // means apps sharing an IP on one host are not flagged. Example: app X on host 1 and app Y
        // on host 2 share an IP, so both IDs land in the subquery.
        Select appsWithDups = select(sList(a1.ID),
                                     tList(a1, a2),
                                     where(and(equals(a1.IPAddress, a2.IPAddress),
                                               notEquals(a1.HostID, a2.HostID))));
        return in(ID, appsWithDups);
    }

    public Select selectDominantAppTypeForHost(IDColumn hostID) {
        // Yields the lowest Type value among the instances whose HostID equals the given column.
        return select(sList(min(Type)),
                      where(equals(HostID, hostID)));
    }

    public ConditionalExpression hasAppType(AppType type, HostImplTable ht) {
        return exists(select(sList(ID),
                             where(and(equals(HostID, ht.ID),
                                       equals(Type, type)))));
    }

    public ConditionalExpression hasApp(HostImplTable ht) {
        return exists(select(sList(ID),
                             where(equals(HostID, ht.ID))));
    }

    Select getAppChildren(HostID inHostID) {
        // hosts of apps whose parent is an app on the given host
        AppInstanceSQLOps a1 = new AppInstanceSQLOps("a1");
        AppInstanceSQLOps a2 = new AppInstanceSQLOps("a2");
        // Inner query: IDs of the instances on inHostID. The outer query returns the HostID of
        // each instance whose ParentID is one of those IDs. Example: app 5 on host 1 is the parent
        // of app 9 on host 3, so host 3 is returned for host 1.
        Select inner = a1.select(sList(a1.ID),
                                 where(equals(a1.HostID, inHostID)));
        return a2.select(sList(a2.HostID),
                         where(in(a2.ParentID, inner)));
    }
}
