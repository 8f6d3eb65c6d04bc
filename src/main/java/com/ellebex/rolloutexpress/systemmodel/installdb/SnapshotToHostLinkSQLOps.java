/*
 * Wraps the snapshot-to-host link table in snapshot and host terms. ParentID holds the snapshot
 * and ChildID holds the host. It builds subqueries in either direction, reads the hosts linked to
 * a snapshot, and adds or removes links. Each method passes its call to the LinkTable parent or
 * child operation.
 */
package com.ellebex.rolloutexpress.systemmodel.installdb;

import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.builder.IDValueProcessor;
import com.ellebex.rolloutexpress.persist.query.builder.Select;
import com.ellebex.rolloutexpress.persist.query.builder.Table;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.util.collections.CollectionUtil;

class SnapshotToHostLinkSQLOps extends SnapshotToHostLinkTable {
    private static final long serialVersionUID = 9058067517709352193L;

    
    public static final SnapshotToHostLinkSQLOps DEFAULT =
	new SnapshotToHostLinkSQLOps(null);
    
    public SnapshotToHostLinkSQLOps(String alias) {
        super(alias);
    }
    
    private SnapshotToHostLinkSQLOps() {
	this(null);
    }

    public Table instance() {return DEFAULT;}

    public Table instance(String alias) {
        return new SnapshotToHostLinkSQLOps(alias);
    }
    
    /**
     * Used by SnapshotSQLOps.isInstalledOn as the IN-subquery listing the snapshots linked to a
     * host.
     */
    public Select selectSnapshotIDs(HostID inHostID) { 
	return selectParentIDs(inHostID);
    }

    public Select selectHostIDs(SnapshotID inSnapshotID) { 
	return selectChildIDs(inSnapshotID);
    }
    
    /**
     * Runs the select of ChildID values for this snapshot's ParentID. The IDValueProcessor
     * collects each row's ChildID, and mapClass converts the collected values into a HostID array.
     */
    public HostID[] getVisitedHosts(SnapshotID inSnapshotID) 
	throws PersistenceManagerException 
    {
	IDValueProcessor idProc = new IDValueProcessor(ChildID);
	execute(selectHostIDs(inSnapshotID), idProc);
	// Converts the collected values into a HostID array.
	return (HostID[]) CollectionUtil.mapClass(idProc.getRetrievedValues(),
            HostID.class);
    }

    public int addLink(SnapshotID inSnapshotID, HostID inHostID)
        throws PersistenceManagerException
    {
      // Returns the count that LinkTable.addLink reports.
      return super.addLink(inSnapshotID, inHostID);
    }

    public int removeLinks(SnapshotID inSnapshotID)
      throws PersistenceManagerException
    {
      // Removes every link whose parent is this snapshot; SnapshotID.deleteMS calls this before
      // deleting the snapshot itself.
      return super.removeByParentID(inSnapshotID);
    }

    public int removeLinks(HostID inHostID)
      throws PersistenceManagerException
    {
      // The overload is chosen by argument type: a HostID removes every link whose child is that
      // host, whatever the snapshot.
      return super.removeByChildID(inHostID);
    }
}
