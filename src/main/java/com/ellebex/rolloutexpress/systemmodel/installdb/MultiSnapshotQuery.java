package com.ellebex.rolloutexpress.systemmodel.installdb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.HasObjectID;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.MultiObjectQueryImpl;
import com.ellebex.rolloutexpress.persist.query.MultiSelectableObjectQuery;
import com.ellebex.rolloutexpress.persist.query.ObjectOrder;
import com.ellebex.rolloutexpress.persist.query.QueryContext;
import com.ellebex.rolloutexpress.persist.query.builder.ConditionalExpression;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;

/**
 * Snapshot query built on the generic table-based query; status filtering is added in
 * addFilterCondition.
 */
public class MultiSnapshotQuery extends MultiObjectQueryImpl implements MultiSelectableObjectQuery {

  private static final SnapshotSQLOps TABLE = new SnapshotSQLOps("ssT");

  /**
   * Query factory method to select all snapshot rows by the installed component ID.
   * Will return all snapshot instances that are backed by that installed component.
   *
   * @param instCompID
   * @return a MultiSnapshotQuery instance
   */
  static MultiSnapshotQuery byInstaller(InstalledComponentID instCompID) {
    // Only this factory sets an order and a status filter: rows installed by the component, status
    // INSTALLED, in ascending install order.
    MultiSnapshotQuery result = new MultiSnapshotQuery(TABLE.isInstalledBy(instCompID));
    result.setObjectOrder(SnapshotOrder.BY_INSTALL_ORDER_ASC);
    result.setStatusFilter(SnapshotStatus.INSTALLED);
    return result;
  }

  /**
   * Query factory method to select all snapshot rows by the physical host ID.
   * Will return all snapshot instances that are reachable on that physical host.
   * @param  inPhysHostID  the identifier of the physical host for which to query
   * @return a MultiSnapshotQuery instance
   */
  public static MultiSnapshotQuery byHostID(HostID inPhysHostID){
    // No status filter is set, so snapshots of any status on the host are returned.
    return new MultiSnapshotQuery(TABLE.isInstalledOn(inPhysHostID));
  }


  /**
   * Query factory method to select a set of Snapshot records by their ID's
   * @param IDs the array of IDs
   * @return a MultiSnapshotQuery instance
   */
  static MultiSnapshotQuery byIDs(SnapshotID [] IDs) {
    return new MultiSnapshotQuery(TABLE.emptyIn(TABLE.ID, TABLE.rList(IDs)));
  }

  private MultiSnapshotQuery(ConditionalExpression condition) {
    super(TABLE, condition, SnapshotOrder.FACTORY);
  }

  public void setObjectOrder(ObjectOrder order) {
    // Only SnapshotOrder values are accepted; any other ObjectOrder throws ClassCastException.
    super.setObjectOrder((SnapshotOrder)order);
  }

  public Snapshot [] select() throws RPCException, PersistenceManagerException {
    return (Snapshot []) selectBeans(Snapshot.class);
  }

  public HasObjectID [] selectObjects() throws RPCException, PersistenceManagerException {
    return select();
  }


  //- STATUS FILTER OPERATIONS

  private SnapshotStatus mStatusFilter;

  //gets the status filter
  public SnapshotStatus getStatusFilter() {
    return mStatusFilter;
  }

  //sets the status filter
  public void setStatusFilter(SnapshotStatus statusFilter) {
    this.mStatusFilter = statusFilter;
  }

  //adds filter condition specifically needed for Snapshot queries (ie, status filter)
  protected void addFilterCondition(QueryContext ctx) throws RPCException, PersistenceManagerException {
    // Base filters are added first; the status filter is ANDed on top and skipped when null.
    super.addFilterCondition(ctx);

    SnapshotSQLOps t = (SnapshotSQLOps)getTable();

    if(getStatusFilter() != null) {
      ctx.addAndWhereCondition(t.equalsStatus(getStatusFilter()));
    }
  }
}
