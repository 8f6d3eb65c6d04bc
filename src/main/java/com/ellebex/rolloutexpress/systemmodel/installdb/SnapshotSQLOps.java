/*
 * Adds query-building helpers to the snapshot table's column mapping. They give conditions on the
 * installing component and on the status, an ascending sort on install order, and a host filter.
 * The host filter joins the link table to the installed-component table. DEFAULT is the shared,
 * unaliased instance, and instance(alias) makes fresh aliased copies.
 */
package com.ellebex.rolloutexpress.systemmodel.installdb;

import com.ellebex.rolloutexpress.persist.query.QueryContext;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;
import com.ellebex.rolloutexpress.persist.query.builder.OrderByList;
import com.ellebex.rolloutexpress.persist.query.builder.Table;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;

class SnapshotSQLOps extends SnapshotTable {
    
    public SnapshotSQLOps(String alias) {
	super(alias);
    }

    private SnapshotSQLOps() {
	this(null);
    }

    public static final SnapshotSQLOps DEFAULT = new SnapshotSQLOps();
    
    /**
     * Overrides the parent's instance methods so that both the shared and the aliased instances
     * are of this subclass and keep its helpers.
     */
    public Table instance() {return DEFAULT;}

    public Table instance(String alias) {
	return new SnapshotSQLOps(alias);
    }

    // Conditional expressions
    
    public ConditionalExpression isInstalledBy(InstalledComponentID installer) {
	return equals(InstalledComponentID, installer);
    }
    public ConditionalExpression equalsStatus(SnapshotStatus status) {
	return equals(Status, status);
    }

    // Order by elements

    public OrderByList orderByInstallOrderAsc(QueryContext ctx) {
	return oList(orderByAsc(InstallOrder));
    }

    public ConditionalExpression isInstalledOn(HostID inPhysHostID) {
        SnapshotToHostLinkSQLOps table = SnapshotToHostLinkSQLOps.DEFAULT;
        // Only snapshots whose installed component has not been
        // uninstalled are returned from this query.
        InstalledComponentSQLOps icTable = InstalledComponentSQLOps.DEFAULT;
        // Both parts must hold. The snapshot's ID must be among those the link table pairs with
        // the host. A row must also exist in the installed-component table whose ID equals this
        // row's InstalledComponentID and whose UninstallDate is null. For example, a snapshot
        // linked to the host whose component has an uninstall date is excluded.
        return and(
            in(ID, table.selectSnapshotIDs(inPhysHostID)),
            exists(select(sList(icTable.ID), tList(icTable), where(
                and(equals(icTable.ID, InstalledComponentID), 
                    isNull(icTable.UninstallDate)))))
           );
    }
    
}
