/*
 * Identifies a host record and carries the host-level persistence work keyed by that ID: lookup,
 * deletion with cleanup of the rows that point at the host, the supported and prepared checks,
 * machine-info refresh and the dependency scan run before a delete. Public operations open a
 * transaction with transactRPC or transactMS and hand off to tr*MS helpers, which assume a
 * transaction is already open. Deletion takes the static host lock in HostImpl. The lock is
 * released in notifyTrDeleteMS if anything fails there. Otherwise a top-level transaction listener
 * releases it once the outer transaction commits or rolls back. IDs come from a nested factory
 * that also registers a by-name host cache.
 */
package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettingsTable;
import com.ellebex.rolloutexpress.difference.differencedb.MultiDifferenceSettingsQuery;
import com.ellebex.rolloutexpress.event.rule.CriteriaToHostLinkTable;
import com.ellebex.rolloutexpress.event.rule.MultiCriteriaQuery;
import com.ellebex.rolloutexpress.event.rule.PersistentCriteriaMetaData;
import com.ellebex.rolloutexpress.event.rule.PersistentCriteriaMetaDataTable;
import com.ellebex.rolloutexpress.executor.target.MultiTargetQuery;
import com.ellebex.rolloutexpress.executor.target.SummaryTarget;
import com.ellebex.rolloutexpress.executor.target.TargetSQLOps;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.DeleteSessionContext;
import com.ellebex.rolloutexpress.persist.DeleteSessionDependentContainer;
import com.ellebex.rolloutexpress.persist.IDResolvingTypedSet;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.ObjectIDFactory;
import com.ellebex.rolloutexpress.persist.PersistContext;
import com.ellebex.rolloutexpress.persist.RPCTransaction;
import com.ellebex.rolloutexpress.persist.TopLevelTransactionListener;
import com.ellebex.rolloutexpress.persist.Transaction;
import com.ellebex.rolloutexpress.persist.UsingObject;
import com.ellebex.rolloutexpress.persist.cache.ObjectCache;
import com.ellebex.rolloutexpress.persist.cache.SingleObjectByNameCache;
import com.ellebex.rolloutexpress.persist.cache.SingleObjectCache;
import com.ellebex.rolloutexpress.persist.exception.ObjectInUseException;
import com.ellebex.rolloutexpress.persist.exception.ObjectNotDeletableException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.map.ClassMap;
import com.ellebex.rolloutexpress.persist.query.ObjectFilter;
import com.ellebex.rolloutexpress.persist.query.QueryContext;
import com.ellebex.rolloutexpress.resource.ResourceTable;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentImplTable;
import com.ellebex.rolloutexpress.systemmodel.componentdb.MultiSystemServiceRefQuery;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponent;
import com.ellebex.rolloutexpress.systemmodel.installdb.MultiSnapshotQuery;
import com.ellebex.rolloutexpress.systemmodel.installdb.Snapshot;
import com.ellebex.rolloutexpress.systemmodel.installdb.SnapshotToHostLinkTable;
import com.ellebex.util.logger.Logger;

import java.util.HashSet;

public class HostID extends ObjectID
{
  private HostID()
  {
  }

  public HostID( String inID )
  {
    super( inID );
  }

//  ---------------------------------------------------------------------------
//  Host Object Retrieval
//  ---------------------------------------------------------------------------

  public SingleHostQuery getByIDQuery()
  {
    // Builds a new query on each call; nothing is cached on this ID.
    return new SingleHostQuery( this );
  }

//  ---------------------------------------------------------------------------
//  Deletion
//  ---------------------------------------------------------------------------

  protected void deleteMS( PersistContext inContext )
    throws PersistenceManagerException
  {
    // The passed context is not used; all work runs in a fresh transaction, and the base deletion
    // later receives null.
    transactMS( new Transaction() {
          public Object execute() throws PersistenceManagerException
          {
            notifyTrDeleteMS();
            return null;
          }
        });
  }

  private void notifyTrDeleteMS()
    throws PersistenceManagerException
  {
    // Tracks who owns the host lock: once the callback is registered, releasing the lock becomes
    // its job, so the finally block must not release it a second time.
    boolean registered = false;
    HostImpl.acquireHostLock();
    try
    {
      // Read before any rows are removed, so the validator and the listener both see the host as
      // it was before deletion.
      final Host origHost = getByIDQuery().select();
      trDeleteMS();
      final HostUpdateListener notifier =
        HostDBSubsystem.getInstance().getHostUpdateNotifier();
      // If validation or anything earlier throws, registered stays false and the finally block
      // drops the lock, so a failed delete never leaves it held.
      notifier.validateHostDeleted(origHost);
      registerCallbackMS(notifier, origHost);
      registered = true;
    }
    catch ( RPCException e )
    {
      throw HostDBException.unexpectedRPCException( e );
    }
    finally
    {
      if (!registered)
      {
        HostImpl.releaseHostLock();
      }
    }
  }

  private void registerCallbackMS(final HostUpdateListener notifier,
                                  final Host origHost)
    throws PersistenceManagerException
  {
    // Runs when the outermost transaction ends. It notifies listeners only on commit, and it
    // releases the lock in both outcomes, so the lock spans the whole outer transaction rather
    // than just this delete.
    TopLevelTransactionListener deleteCallback =
      new TopLevelTransactionListener()
      {
        public void transactionComplete(boolean isCommitted)
          throws UpdateIncompleteException
        {
          try
          {
            if (isCommitted)
            {
              notifier.hostDeleted(origHost);
            }
          }
          finally
          {
            HostImpl.releaseHostLock();
          }
        }

        // Nothing needs doing before completion; all work happens in transactionComplete.
        public void aboutToComplete(boolean isCommitable) {}
      };
    getTransactionManagerMS().registerTopLevelTransactionListener(deleteCallback);
  }


  private void trDeleteMS()
    throws PersistenceManagerException
  {
    // on deletion remove host from snapshots and remove from host sets
    SnapshotToHostLinkTable.DEFAULT.removeByChildID( this );
    // Must run before the host-set links are removed below, because it is given only this host's
    // ID and the links to its parent sets still exist at this point.
    HostSetToHostLinkTable.DEFAULT.incrParentUpdateCounts(HostSetSQLOps.DEFAULT,
                                                          this);
    HostSetToHostLinkTable.DEFAULT.removeByChildID( this );

    // Locks this host's own row before the rows owned by the host (variable overrides and app
    // instances) are removed.
    lockForUpdateMS();

    VarOverrideSQLOps.DEFAULT.removeByHost( this );
    AppInstanceSQLOps.DEFAULT.removeByHost( this );

    // null out sourceInfoRawHostID in the component impl table
    // wherever it refers to this host
    ComponentImplTable ct = ComponentImplTable.DEFAULT;
    // Component implementations are kept; only their source-host reference to this host is set to
    // null, so they survive the delete.
    ComponentImplTable.execute(
        ComponentImplTable.update( ct,
                                   ComponentImplTable
                                     .uList( ComponentImplTable
                                               .set( ct.SourceInfoRawHostID,
                                                     (ObjectID) null ) ),
                                   ComponentImplTable
                                     .where( ComponentImplTable
                                               .equals( ct.SourceInfoRawHostID,
                                                        this ) ) ) );

    // set sourceHostIds to null in resources
    ResourceTable rt = ResourceTable.DEFAULT;
    // Resources are handled the same way: rows stay and only a SourceHostID equal to this host is
    // cleared.
    ResourceTable.execute(
        ResourceTable.update( rt,
                              ResourceTable
                                .uList( ResourceTable
                                          .set( rt.SourceHostID, (ObjectID) null ) ),
                              ResourceTable
                                .where( ResourceTable
                                          .equals( rt.SourceHostID, this ) ) ));

    // The host's own record is removed last, after every link and reference to it has been
    // detached.
    super.deleteMS( null );
  }

  protected void lockForUpdateMS()
    throws PersistenceManagerException
  {
    super.lockForUpdateMS();
  }

  public MultiHostQuery getVirtualChildHostsQuery()
  {
    // Virtual children are the hosts whose parent ID is this host; findDependentObjects queues the
    // same set for deletion.
    return MultiHostQuery.byParentID( this );
  }

  /**
   * Tells if the Host represented by this ID is supported.
   *
   * <p>This is implemented by finding the HostSet objects that are
   * not currently supported, and then looking to see if this host is
   * in any one of them.</p>
   */
  public boolean isSupported()
    throws PersistenceManagerException, RPCException
  {
    // The boolean result travels back inside a BoolCtx, because executeMS has to return a
    // PersistContext.
    BoolCtx result = (BoolCtx)
      transactRPC( new RPCTransaction(false) {
        protected PersistContext executeMS()
          throws PersistenceManagerException
        {
          try {
            // The inner check can throw RPCException, but executeMS declares only
            // PersistenceManagerException, so the exception is converted here.
            return new BoolCtx(trIsSupportedMS());
          } catch ( RPCException e ) {
            throw HostDBException.unexpectedRPCException( e );
          }
        }
      });
    return result.mValue;
  }

  /**
   * Boolean holder shared by isSupported and isPrepared to carry their result out of transactRPC.
   */
  private static final class BoolCtx extends PersistContext {
    boolean mValue;
    public BoolCtx(boolean value) { mValue = value; }
  }

  /** Version that must be called from within transaction. */
  boolean trIsSupportedMS()
    throws PersistenceManagerException, RPCException
  {
    // Find the unsupported host sets:
    MultiHostSetQuery q = MultiHostSetQuery.all();
    // Boolean.FALSE selects only the sets marked unsupported.
    q.setIsSupportedFilter(Boolean.FALSE);
    // Ignore the visibility filter so that every unsupported set is considered
    q.setVisibilityFilter(null);
    SummaryHostSet[] unsupportedSets = q.selectSummaryView();

    // The first unsupported set that contains this host decides the result. Example: with
    // unsupported sets A={h1,h2} and B={h3}, h2 returns false at A and h4 falls through to true.
    // If no sets are unsupported, every host is supported.
    for (int i=0; i<unsupportedSets.length; i++) {
      if (unsupportedSets[i].getID().contains(this)) return false;
    }
    return true;
  }

  /**
   * Tells if this host has no uninstalled system service references.
   */
  boolean isPrepared() throws RPCException, PersistenceManagerException
  {
    BoolCtx result = (BoolCtx)
      transactRPC( new RPCTransaction(false) {
        protected PersistContext executeMS()
          throws PersistenceManagerException
        {
          try {
            return new BoolCtx(trIsPreparedMS());
          } catch ( RPCException e ) {
            throw HostDBException.unexpectedRPCException( e );
          }
        }
      });
    return result.mValue;
  }

  // Version that must be called from within transaction
  boolean trIsPreparedMS()
    throws PersistenceManagerException, RPCException
  {
    // True when no uninstalled system-service reference exists for this host, so a host with no
    // references at all counts as prepared.
    return !MultiSystemServiceRefQuery.byUninstalled(this).selectExists();
  }

//----------------------------------------------------------------------------
// MachineInfo retrieval & update
//----------------------------------------------------------------------------

  /**
   * Refresh the MachineInfo for this host and return the up-to-date
   * MachineInfo.
   */
  public MachineInfo refreshMachineInfo()
    throws PersistenceManagerException, RPCException
  {
    // Unlike the checks above, this uses the no-argument RPCTransaction because it also writes the
    // refreshed info.
    MachineInfoCtx result =
      (MachineInfoCtx)transactRPC( new RPCTransaction() {
        protected PersistContext executeMS()
          throws PersistenceManagerException
        {
          return trRefreshMachineInfoMS();
        }
      });
    return result.getMachineInfo();
  }

  /**
   * Carries the refreshed MachineInfo out of transactRPC, which returns only a PersistContext.
   */
  private static final class MachineInfoCtx extends PersistContext
  {
    private MachineInfo mMachineInfo;

    public MachineInfoCtx( MachineInfo mi )
    {
      setMachineInfo( mi );
    }

    public MachineInfo getMachineInfo()
    {
      return mMachineInfo;
    }

    private void setMachineInfo( MachineInfo machineInfo )
    {
      mMachineInfo = machineInfo;
    }
  }

  private MachineInfoCtx trRefreshMachineInfoMS()
    throws PersistenceManagerException
  {
    // The fresh info is stored in the same transaction before it is returned, so the caller gets
    // exactly what was persisted.
    MachineInfo mi = HostDBSubsystem.getInstance().getMachineInfo( this );
    trUpdateMachineInfoMS( mi );
    return new MachineInfoCtx( mi );
  }

  /**
   * Set the MachineInfo.
   */
  public void setMachineInfo( final MachineInfo mi )
    throws PersistenceManagerException, RPCException
  {
    // Stores the given info as is, without fetching fresh info the way refreshMachineInfo does.
    transactRPC( new RPCTransaction() {
      protected PersistContext executeMS()
        throws PersistenceManagerException
      {
        trUpdateMachineInfoMS( mi );
        return null;
      }
    });
  }

  private void trUpdateMachineInfoMS( MachineInfo mi )
    throws PersistenceManagerException
  {
    HostSQLOps.DEFAULT.updateMachineInfo( this, mi );
  }

  // ============================================================================
  // Factory method & factory
  // ============================================================================

  public static HostID generateID()
  {
    // The cast relies on the factory building its instances through newInstance, which returns
    // HostID.
    return (HostID) ID_FACTORY.generateObjectID();
  }

  /**
   * One factory per class, used by generateID.
   */
  private static final IDFactory ID_FACTORY = new IDFactory();

  /**
   * Factory utilized by this class to construct object IDs for Hosts.
   */
  public static class IDFactory extends ObjectIDFactory
  {
    protected ObjectID newInstance( String inID )
    {
      return new HostID( inID );
    }
    /**
     * Registers a cache that looks up hosts by name.
     */
    public void registerCaches(ClassMap classMap, ObjectCache objectCache)
    {
      HostImplTable t = HostImplTable.DEFAULT;
      // Keys the cache on the Name column, so a single host can be found by name through the
      // shared object cache.
      SingleObjectCache cache = new SingleObjectByNameCache(objectCache, t.Name);
      classMap.addSingleObjectCache(cache);
    }
  }

  public SummaryHost getPhysicalHost()
    throws PersistenceManagerException, RPCException
  {
    // Climbs the parent chain with one query per level until it reaches a host with no parent.
    // Example: for virtual v2 whose parent is v1, whose parent is physical p, the method returns
    // p's summary. A host with no parent returns itself.
    SummaryHost root = getByIDQuery().selectSummaryView();
    while ( root.getParentHostID() != null )
    {
      root = root.getParentHostID().getByIDQuery().selectSummaryView();
    }
    return root;
  }

  /**
   * Runs the checks in order, and the first one that finds a user throws, naming that user. If
   * none blocks, this host's targets and virtual child hosts are added to the dependent container
   * so they are deleted along with it.
   */
  public void findDependentObjects(DeleteSessionContext inContext,
                                   DeleteSessionDependentContainer inDependentContainer,
                                   DeleteSessionDependentContainer inPostDependentContainer)
    throws PersistenceManagerException
  {
    if (Logger.isDebugEnabled("persist.objectdeletion"))
    {
      Logger.debug(new StringBuffer()
                  .append("Examining Host ")
                  .append(this.toString())
                  .append(" for dependent objects").toString(),
                  "persist.objectdeletion");
    }

    // Host is not deletable if it is the sentinel or the master server
    if ( Host.HOST_SENTINEL_ID.equals(this) )
    {
      if (Logger.isDebugEnabled("persist.objectdeletion"))
      {
        Logger.debug("Host cannot be deleted because it's the sentinel host",
                     "persist.objectdeletion");
      }
      throw new ObjectNotDeletableException(
          new ROXMessage("pm.CANNOT_DELETE_OBJECT"));
    }

    // The master server host is protected from deletion in the same way as the sentinel host.
    if (Host.MASTER_SERVER_ID.equals(this))
    {
      if (Logger.isDebugEnabled("persist.objectdeletion"))
      {
        Logger.debug("Host cannot be deleted because it's the master server host",
                      "persist.objectdeletion");
      }
      throw new ObjectNotDeletableException(
          new ROXMessage("pm.CANNOT_DELETE_OBJECT"));
    }
    // Covers all the query work below, so any RPCException surfaces as a
    // PersistenceManagerException at the catch.
    try {
    // is used by differenceSettings
    MultiDifferenceSettingsQuery mdsq =
      MultiDifferenceSettingsQuery.allVersions();

    // Matches every version of the difference settings in which this host is either the source or
    // the destination, comparing against the ID's string form.
    mdsq.addFilter( new ObjectFilter()
      {
      public void addFilterCondition( QueryContext inQueryContext )
      {
        DifferenceSettingsTable src =
          (DifferenceSettingsTable)inQueryContext.getFirstTable();
        inQueryContext.addAndWhereCondition(
          DifferenceSettingsTable.or(
            DifferenceSettingsTable.equals(
              src.SrcHostID, HostID.this.toString() ),
            DifferenceSettingsTable.equals(
              src.DstHostID, HostID.this.toString()
              )));
      }
      });

    UsingObject[] users = mdsq.select();

    // Any match blocks deletion, and every matching settings object is reported.
    if ( null != users && users.length > 0 )
    {
      if (Logger.isDebugEnabled("persist.objectdeletion"))
      {
        Logger.debug("Host in use by difference settings", "persist.objectdeletion");
      }
      throw new ObjectInUseException(
          new ROXMessage("pm.OBJECT_IN_USE"),
          users);
    }

    // is used by target
    MultiTargetQuery mtq = MultiTargetQuery.all();
    // Targets that reference this host do not block deletion; they are collected here and later
    // become dependents.
    mtq.addFilter( new ObjectFilter()
      {
      public void addFilterCondition( QueryContext inQueryContext )
      {
        TargetSQLOps src =
          (TargetSQLOps)inQueryContext.getFirstTable();
        inQueryContext.addAndWhereCondition(
          src.equalsHost( HostID.this, null ));
      }
      });

    SummaryTarget[] targets = mtq.selectSummaryView();

    // Holds the IDs of this host's targets so each snapshot below can be tested by membership.
    HashSet targetIDs = new HashSet();

    for (int i=0; i<targets.length; i++)
    {
      targetIDs.add(targets[i].getID());
    }

    // is used by snapshot as a non-target host
    Snapshot[] snaps = MultiSnapshotQuery.byHostID( this ).select();
    // check each snapshot specially, if the snapshot is for the target
    // which this host is a part of, then it's fine, otherwise, the host
    // is in use as a non-target host
    if ( snaps.length > 0 )
    {
      for (int i=0; i<snaps.length; i++)
      {
        InstalledComponent ic = snaps[i].getInstalledComponentID()
                                        .getByIDQuery()
                                        .select();

        // A snapshot blocks deletion only when its installed component belongs to a target outside
        // this host's own targets, since those targets are deleted together with the host.
        // Example: a component on target T1, one of the collected targets, passes; one on T9
        // throws and reports that snapshot.
        if ( ! targetIDs.contains( ic.getTargetID() ))
        {
          if (Logger.isDebugEnabled("persist.objectdeletion"))
          {
            Logger.debug("Host in use by snapshot", "persist.objectdeletion");
          }

          throw new ObjectInUseException(
              new ROXMessage("pm.OBJECT_IN_USE"),
              new UsingObject[] { snaps[i] });
        }
      }
    }


    // is used as an appinstance
    users = MultiHostQuery.byAppParent( this ).selectSummaryView();
    // Hosts whose app parent is this host are app instances of it, and any of them blocks
    // deletion.
    if ( null != users && users.length > 0 )
    {
      if (Logger.isDebugEnabled("persist.objectdeletion"))
      {
        Logger.debug("Host in use as an appinstance", "persist.objectdeletion");
      }

      throw new ObjectInUseException(
          new ROXMessage("pm.OBJECT_IN_USE"),
          users);
    }


    // is used by a notification rule
    MultiCriteriaQuery mcrq = MultiCriteriaQuery.all();

    mcrq.addFilter( new ObjectFilter()
      {
      public void addFilterCondition( QueryContext inQueryContext )
      {
        PersistentCriteriaMetaDataTable src =
          (PersistentCriteriaMetaDataTable)inQueryContext.getFirstTable();

        CriteriaToHostLinkTable lt = CriteriaToHostLinkTable.DEFAULT;

        // Limits the query to criteria whose IDs appear as parents of this host in the
        // criteria-to-host link table.
        inQueryContext.addAndWhereCondition(
          PersistentCriteriaMetaDataTable.in( src.ID, lt.selectParentIDs( HostID.this ) ));
      }
      });

    PersistentCriteriaMetaData[] criteria =
      (PersistentCriteriaMetaData[]) mcrq.selectObjects();

    if ( criteria.length > 0 )
    {
      if (Logger.isDebugEnabled("persist.objectdeletion"))
      {
        Logger.debug("Host in use by notification rule", "persist.objectdeletion");
      }

      // Only the first matching criterion is reported, though any match blocks deletion.
      throw new ObjectInUseException(
          new ROXMessage("pm.OBJECT_IN_USE"),
          new UsingObject[] { criteria[0] });
    }

    SummaryHost theHost = getByIDQuery().selectSummaryView();
    if ( theHost.getInstalledComponentID() != null )
    {
      // Skipped when the deletion session will remove the installed component after this host.
      if (!inContext.objectWillBeDeletedAfter(theHost.getInstalledComponentID(), this))
      {
        // Otherwise the host is blocked only while that component is still installed; the
        // brace-less if guards just the throw, which reports the component's summary view.
        if ( theHost.getInstalledComponentID().getByIDQuery().select().isInstalled() )
        throw new ObjectInUseException(
            new ROXMessage("pm.OBJECT_IN_USE"),
            new UsingObject[] {
                theHost.getInstalledComponentID()
                       .getByIDQuery()
                       .select()
                       .getComponentID()
                       .getByIDQuery()
                       .selectSummaryView() } );
      }
    }

    // ok, it's deletable, so add all its targets and virtual children
    if (Logger.isDebugEnabled("persist.objectdeletion"))
    {
      Logger.debug("Host collection dependent target objects", "persist.objectdeletion");
    }
    // Reuses the targets already queried above instead of querying again.
    inDependentContainer.addAllDependentObjects(targets);

    if (Logger.isDebugEnabled("persist.objectdeletion"))
    {
      Logger.debug("Host collection dependent virtual hosts", "persist.objectdeletion");
    }
    // Virtual children are found by parent ID, the same query as getVirtualChildHostsQuery.
    inDependentContainer.addAllDependentObjects( MultiHostQuery.byParentID(this).selectObjects() );
    }
    catch ( RPCException rpce )
    {
      throw new PersistenceManagerException( rpce );
    }
  } // finish findDependentObjects


  /**
   * Return a IDResolvingTypedSet containing just this ID.
   */
  protected IDResolvingTypedSet getIDResolvingTypedSet()
    throws PersistenceManagerException
  {
    // Builds a new one-element set on each call.
    HostIDSet idset = new HostIDSet();
    idset.add(this);

    return idset;
  }
}
