package com.ellebex.rolloutexpress.resource;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.ConfigurationException;
import com.ellebex.rolloutexpress.EllebexShutdownException;
import com.ellebex.rolloutexpress.UnsupportedSubsystemException;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettings;
import com.ellebex.rolloutexpress.event.NotificationManagerException;
import com.ellebex.rolloutexpress.event.query.bean.RunningDiffBean;
import com.ellebex.rolloutexpress.executor.target.TargetType;
import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.rolloutexpress.net.ft.DataId;
import com.ellebex.rolloutexpress.net.ft.FileTransferException;
import com.ellebex.rolloutexpress.net.rpc.CommandException;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCManager;
import com.ellebex.rolloutexpress.net.rpc.ServiceUnavailableException;
import com.ellebex.rolloutexpress.net.transport.RoxAddress;
import com.ellebex.rolloutexpress.net.transport.SetupException;
import com.ellebex.rolloutexpress.net.transport.TransportException;
import com.ellebex.rolloutexpress.net.transport.TransportInfo;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.PersistenceManager;
import com.ellebex.rolloutexpress.persist.PostTransactionException;
import com.ellebex.rolloutexpress.persist.PreCommitException;
import com.ellebex.rolloutexpress.persist.TopLevelTransactionListener;
import com.ellebex.rolloutexpress.persist.Transaction;
import com.ellebex.rolloutexpress.persist.VersionNumber;
import com.ellebex.rolloutexpress.persist.VersionedSaveContext;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.map.exception.ClassMapException;
import com.ellebex.rolloutexpress.persist.query.NoResultsFoundException;
import com.ellebex.rolloutexpress.persist.query.exception.QueryException;
import com.ellebex.rolloutexpress.resource.capture.SnapshotContentsTable;
import com.ellebex.rolloutexpress.resource.capture.SnapshotOwnerTable;
import com.ellebex.rolloutexpress.resource.checkInJob.CheckInInterface;
import com.ellebex.rolloutexpress.resource.checkInJob.CheckInJobMgr;
import com.ellebex.rolloutexpress.resource.checkInJob.CheckInMode;
import com.ellebex.rolloutexpress.resource.checkInJob.RedundancyCheckMode;
import com.ellebex.rolloutexpress.resource.checkInJob.RemoteCheckInInterface;
import com.ellebex.rolloutexpress.resource.checkInJob.ResourceTypeAndOptions;
import com.ellebex.rolloutexpress.resource.checkInJob.StatusMonitor;
import com.ellebex.rolloutexpress.resource.checkInJob.checkInStatus.CheckInStatus;
import com.ellebex.rolloutexpress.resource.checkInJob.checkInStatus.Failed;
import com.ellebex.rolloutexpress.resource.checkInJob.checkInStatus.Succeeded;
import com.ellebex.rolloutexpress.resource.diffdeploy.DeployLogger;
import com.ellebex.rolloutexpress.resource.exception.CaptureException;
import com.ellebex.rolloutexpress.resource.exception.ResourceException;
import com.ellebex.rolloutexpress.resource.exception.ResourceNotLocalException;
import com.ellebex.rolloutexpress.resource.exception.ResourceNotLockableException;
import com.ellebex.rolloutexpress.resource.exception.ResourcePersistenceException;
import com.ellebex.rolloutexpress.resource.exception.ResourcePushFinishedWithErrorsException;
import com.ellebex.rolloutexpress.resource.exception.ResourceTransportException;
import com.ellebex.rolloutexpress.resource.multipipe.MultiReceivePipe;
import com.ellebex.rolloutexpress.resource.packageformat.FileSystemExternalizer;
import com.ellebex.rolloutexpress.resource.packageformat.MetaMetaData;
import com.ellebex.rolloutexpress.resource.packageformat.NodePerms;
import com.ellebex.rolloutexpress.resource.packageformat.PermOptions;
import com.ellebex.rolloutexpress.resource.packageformat.PlatformPermissionFactory;
import com.ellebex.rolloutexpress.resource.packageformat.PosixPermOptions;
import com.ellebex.rolloutexpress.resource.packageformat.ResourceAccessor;
import com.ellebex.rolloutexpress.resource.packageformat.ResourceEntry;
import com.ellebex.rolloutexpress.resource.packageformat.ResourceEntryIterator;
import com.ellebex.rolloutexpress.resource.packageformat.RsrcManifest;
import com.ellebex.rolloutexpress.resource.packageformat.RsrcPacker;
import com.ellebex.rolloutexpress.resource.packageformat.SizedStream;
import com.ellebex.rolloutexpress.resource.packageformat.SubnodeType;
import com.ellebex.rolloutexpress.resource.util.CallbackClosure;
import com.ellebex.rolloutexpress.resource.util.CallbackDispatcher;
import com.ellebex.rolloutexpress.resource.util.CallbackDispatcherInterface;
import com.ellebex.rolloutexpress.resource.util.MiscUtils;
import com.ellebex.rolloutexpress.resource.util.ResourceFileUtils;
import com.ellebex.rolloutexpress.resource.util.ResourceMemixUtils;
import com.ellebex.rolloutexpress.resource.util.ResourceRandomUtils;
import com.ellebex.rolloutexpress.resource.util.ResourceStringUtils;
import com.ellebex.rolloutexpress.resource.util.TransPackageKeys;
import com.ellebex.rolloutexpress.resource.util.arbitration.Executable;
import com.ellebex.rolloutexpress.resource.util.arbitration.StringArbitrator;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryIDSet;
import com.ellebex.rolloutexpress.systemmodel.componentdb.DeployMode;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.AppInstance;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.AppInstanceID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.AppType;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SingleAppInstanceQuery;
import com.ellebex.rolloutexpress.systemmodel.installdb.MultiInstalledResourceQuery;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginID;
import com.ellebex.rolloutexpress.systemmodel.userdb.Session;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserID;
import com.ellebex.util.file.FileUtil;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.memix.commands.SessionCommand;
import com.ellebex.util.threads.Context;
import com.ellebex.util.threads.SafeThread;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

/**
 * Resource subsystem implementation, used both on the master server and on
 * non-server nodes.
 */
public class ResourceSubsysImpl
  implements RemoteResourceMgr, ResourceMgrUpstreamServices, Messages
{
  /**
   * maximum segment size in bytes
   */
  private static long MAX_SEG_SIZE;

  /**
   * maximum number of entries allowed in a segment
   */
  private static int MAX_SEG_ENTRIES;

  private CallbackDispatcher mCallbackCallbackDispatcher =
    new CallbackDispatcher();

  private MetaDbase mMetaDbase = null;
  private RepoSizeManager mRepoSizeManager;

  /**
   * internal way to get and put file data to and from other nodes
   */
  private FileMover mFileMover = null;

  /**
   * whether or not this instance is a server
   */
  boolean mIsServer = false;

  /**
   * app reference, useful for network ops, obtaining context, etc.
   */
  private Application mApplication = null;

  private RemoteResourceMgr mCachedMSRsrcMgr = null;

  private DirPath mAbsRepoRoot = null;
  private String mAbsRepoRootString;

  //random generator used for names of test resources
  private Random mRandom = new Random((long)(Math.random()*1000000L));

  private boolean mPushDropReception = true;

  private boolean mPreparingForShutdown = false;

  /**
   * Maps external files (keys) to SynchCounters (values) which are used to
   * synchronize externalization operations.  Use this map to obtain exclusive
   * access to the corresponding SynchCounter object instance, and then call its
   * increment() method.  When externalization is complete, take exclusive
   * access to this map, call SynchCounter.decrement() and, if the result is
   * zero, remove the key.
   */
  private HashMap mExternOps = new HashMap();

  /**
   * serializes lock and pull work per resource ID
   */
  private StringArbitrator mArbitrator = new StringArbitrator();

	private BootID mBootSignature = BootID.generateBootID();
	private long mMasterPushSequenceNumber = 0;

	private boolean mDoForceFailure = false;
	private int mForcedPushFailMode = 0;

  private SnapshotContentsTable mSnapshotContentsTable = null;
  private SnapshotOwnerTable mSnapshotOwnerTable = null;

  /**time sequence of receivePush calls, used to discard synch info older than
    our current most recent*/
  private TimedSequence mMostRecentTimedSequence = null;

  /** default permissions to be used by any node without real perms (e.g., JAR file)
   *                      */
  private NodePerms mDefaultNodePerms;

  /**
   * push receive threads still pulling resources, keyed by push ID
   */
  private Hashtable mWaitingPushRcvThreads = new Hashtable();

  public static final String RSRC_MGR = "rsrcMgr";

  private CheckInJobMgr mCheckInJobMgr;

  private CheckInInterface mCheckInInterface;

  private Context mGlobalContext = new Context("ResourceMgrContext");

  /** typed empty array for toArray() */
  private static final PushID[] sPushIDTypeDummy = new PushID[0];

  /**
   * Max size of zipped archive (in bytes) that will be downloaded for a
   * checkout.
   */
  private static long sMaxDownloadableArchiveSize = 2040109000;
  /**
   * Max number of files that can be downloaded for a checkout.
   */
  private static long sMaxDownloadableFileCount = 65535;


  public static long getMaxSegSize() {
    return MAX_SEG_SIZE;
  }

  public static int getMaxSegEntries() {
    return MAX_SEG_ENTRIES;
  }

  public void forTestOnly_SetMaxSegSize(Object inKey, long inMaxSegSize) {
    TransPackageKeys.verifyResourceKey(inKey);
    MAX_SEG_SIZE = inMaxSegSize;
  }

  public void forTestOnly_SetMaxSegEntries(Object inKey, int inMaxSegEntries) {
    TransPackageKeys.verifyResourceKey(inKey);
    MAX_SEG_ENTRIES = inMaxSegEntries;
  }

  /**
   * total bytes held in the snapshot contents and snapshot owner dirs
   */
  long getTotalSnapshotBytes() {
    long theSum = 0;
    // The tables are null only until the constructor creates them; a missing table adds nothing to
    // the sum.
    if(mSnapshotContentsTable != null) {
      File theSnapshotContentsDir = new File(RsrcDirLayout.getSnapshotContentsDir(this).toString());
      theSum += ResourceFileUtils.getBytesInDir(theSnapshotContentsDir);
    }
    if(mSnapshotOwnerTable != null) {
      File theSnapshotContentsDir = new File(RsrcDirLayout.getSnapshotOwnerDir(this).toString());
      theSum += ResourceFileUtils.getBytesInDir(theSnapshotContentsDir);
    }

    return theSum;
  }

  public boolean isSnapshotOptimizable(ResourceID inResourceID,
                                       RoxAddress inRoxAddress)
    throws ResourceException
  {
    AppInstanceID theAppInstanceID;
    try {
      theAppInstanceID = getApplication().getNetSubsystem().getTransport()
        .getHostUpdateManager().getAppInstanceID(inRoxAddress);
    } catch (SetupException theSetupException) {
      throw new ResourceException("rsrc.msg0445",
                                  new Object[] {inRoxAddress});
    }

    // An address with no known app instance gives false instead of an error.
    if (theAppInstanceID == null) {
      if(Logger.isErrorEnabled(this)) {
        Logger.error("Unable to resolve host for " + inRoxAddress,this);
      }
      return false;
    }

    final AppInstanceID theFinalAppInstanceID = theAppInstanceID;

    class Op implements PrivilegedExceptionAction {
      public Object run()
        throws PersistenceManagerException, RPCException
      {
        return theFinalAppInstanceID.getByIDQuery().select().getHostID();
      }
    }

    HostID theHostID = null;
    try {
      // The host lookup runs as a privileged action; its checked exceptions come back wrapped in
      // PrivilegedActionException.
      theHostID = (HostID) AccessController.doPrivileged(
        new Op());
    } catch (PrivilegedActionException theException) {
      throw new ResourceException("rsrc.msg0446", theException);
    }

    return DeploymentScope.isResourceDeployingOnHost(this, inResourceID, theHostID);
  }

  public CheckInJobMgr getCheckInJobMgr() {
    return mCheckInJobMgr;
  }

  public SnapshotContentsTable getSnapshotContentsTable() {
    return mSnapshotContentsTable;
  }
  public SnapshotOwnerTable getSnapshotOwnerTable() {
    return mSnapshotOwnerTable;
  }


  /**
   * Gets the minimum amount of disk space (on the volume on which the master
   * repository resides) to always leave remaining.
   *
   * @return the minimum amount of disk space in bytes to always leave
   * remaining available on the master repository volume.
   */
  public long getMinMSVolFreeSpace() throws ResourceException
  {
    return mRepoSizeManager.getMinMSVolFreeSpace();
  }


  /**
   * Sets the minimum amount of disk space (on the volume on which the master
   * repository resides) to always leave remaining.
   *
   * @param inMinMSVolFreeSpace the minimum amount of disk space in bytes to
   * always leave remaining available on the master repository volume.
   */
  public void setMinMSVolFreeSpace(long inMinMSVolFreeSpace)
    throws ResourceException
  {
    mRepoSizeManager.setMinMSVolFreeSpace(inMinMSVolFreeSpace);
  }


  /**
   * Sets the max amount of disk space to consume on behalf of the Resource
   * Subsystem on this non-MS node.  Setting a value less than what is
   * currently in use triggers trimming of the repository.  Ignored on the
   * server.
   */
  public void setNonMSMaxCacheSize(long inMaxCacheBytes) throws ResourceException {
    mRepoSizeManager.setNonMSMaxRepoSize(inMaxCacheBytes);
  }


  /**
   * Access the max disk usage set via setNonMSMaxCacheSize(),
   * or initialized from configuration.
   */
  long getNonMSMaxCacheSize() {
    return mRepoSizeManager.getNonMSMaxCacheSize();
  }

  /**
   * In the case of non-MS repositories, this returns the running total of
   * repository contents; on the server the running total is never updated.
   */
  long getNonMSTotalRepoSize() {
    return mRepoSizeManager.getNonMSTotalRepoSize();
  }

  /**
   * Forces a recount of the current content size, for test cases to compare
   * with the running sum.
   */
  long calculateNonMSCurContentSize() {
    return mRepoSizeManager.getNonMSTotalRepoSize(true);
  }

  /**
   * Flushes unlocked resources if more space is being used by the resource
   * subsystem on this nonMS node than allowed.
   */
  void flushUnlockedResources() throws ResourceException {
    mRepoSizeManager.flushUnlockedResources();
  }

  /*
   *
   * startup / shutdown
   *
   */
  void prepareForShutdown(
    )
    throws EllebexShutdownException

  {
    mPreparingForShutdown = true;
  }

  boolean getPreparingForShutdown() {
    return mPreparingForShutdown;
  }

  void backOutOfShutdown(
    )
    throws EllebexShutdownException

  {
    mPreparingForShutdown = false;
  }

  /**
   * disposes every push on this node
   */
  void shutdown(
    ) throws EllebexShutdownException

  {
    Vector thePushes = mMetaDbase.getAllPushes();
    int theNumPushes = thePushes.size();
    // The first push that fails to dispose aborts shutdown, and the remaining pushes are not
    // disposed.
    for(int i=0; i<theNumPushes; ++i) {
      try {
        ((RsrcPush)thePushes.get(i)).dispose();
      }catch(ResourceException theEx) {
        throw new EllebexShutdownException("rsrc.msg0180", theEx);
      }//
    }//for
  }//

  /**
   *
   * registerInterface
   *
   * @param inRPCManager the RPC Manager to register interfaces with
   *
   * @throws RPCException on RPC related failure
   *
   */
  public void registerRPCInterfaces(RPCManager inRPCManager)
    throws
      RPCException

  {
    inRPCManager.registerService(RemoteResourceMgr.class, this);

    inRPCManager.registerService(ResourceMgrUpstreamServices.class, this);

    inRPCManager.registerService(RemoteCheckInInterface.class, mCheckInInterface);

    inRPCManager.registerService(CallbackDispatcherInterface.class,
      mCallbackCallbackDispatcher);
  } // registerRPCInterfaces()


  /**
   * Obtains the RPC reference to the check in interface at the given address.
   *
   * @param   inRemoteAddress  address of the remote node
   *
   * @return   RemoteCheckInInterface instance
   */
  public RemoteCheckInInterface getRemoteCheckInInterface(RoxAddress inRemoteAddress) throws ResourceException {
    return getCheckInInterface(inRemoteAddress, false);
  }

  public RemoteCheckInInterface getLocalProxyCheckInInterface(RoxAddress inRemoteAddress) throws ResourceException {
    return getCheckInInterface(inRemoteAddress, true);
  }

  /**
   * The regular check-in interface is tried first. The CLI check-in interface is tried only when
   * the regular one is reported unavailable.
   */
  private RemoteCheckInInterface getCheckInInterface(RoxAddress inRemoteAddress, boolean inGetAsLocalProxy) throws ResourceException {
    RemoteCheckInInterface theRemoteCheckInInterface = null;

    try {
      theRemoteCheckInInterface =
        inGetAsLocalProxy ?
        (RemoteCheckInInterface) mApplication.getLocalProxiedService(inRemoteAddress,
                                       RemoteCheckInInterface.class) :
              (RemoteCheckInInterface)mApplication.getRPCInterface(inRemoteAddress,
                                          RemoteCheckInInterface.class);
    } catch (ServiceUnavailableException theServiceUnavailableException) {
      //try the CLI remote check in interface
      try {
        theRemoteCheckInInterface =
          inGetAsLocalProxy ?
          (RemoteCheckInInterface) mApplication.getLocalProxiedService(inRemoteAddress,
                                         com.ellebex.rolloutexpress.resource.checkInJob.CLIRemoteCheckInInterface.class) :
                (RemoteCheckInInterface)mApplication.getRPCInterface(inRemoteAddress,
                                            com.ellebex.rolloutexpress.resource.checkInJob.CLIRemoteCheckInInterface.class);


      } catch (Exception theException) {
        // If the fallback also fails, the original unavailability is reported, not the fallback's
        // error.
        throw new ResourceException("rsrc.msg0375", theServiceUnavailableException);
      }

    } catch (Exception theException) {
      throw new ResourceException("rsrc.msg0375", theException);
    }
    return theRemoteCheckInInterface;
  }

  public RemoteResourceMgr getRemoteResourceMgr(RoxAddress inRemoteAddress)
    throws ResourceException
  {
    RemoteResourceMgr theRemoteRsrcMgr = null;
    try {
      theRemoteRsrcMgr
        = (RemoteResourceMgr)mApplication.getRPCInterface(inRemoteAddress,
                                        RemoteResourceMgr.class);
    } catch (Exception theException) {
      throw new ResourceException("rsrc.msg0074", theException);
    }
    return theRemoteRsrcMgr;
  }

  /**
   * Obtains the RPC reference to the upstream push services at the given
   * address.
   */
  private ResourceMgrUpstreamServices getResourceMgrUpstreamServices(RoxAddress inRemoteAddress)
    throws ResourceException
  {
    try {

      return (ResourceMgrUpstreamServices)mApplication.getRPCInterface(inRemoteAddress,
               ResourceMgrUpstreamServices.class);
    } catch (Exception theException) {
      throw new ResourceException("rsrc.msg0074", theException);
    }
  }//

  /**
   * informs this node of a status change for a (repeater) push.  The push
   * specified by inPushID is located and the status update is queued on it.
   * If the push is unknown, the update is ignored.
   */
  public void receiveStatusUpdate(
    PushID inPushID,
    RoxAddress inAddress,
    int inStatus,
    ResourceException inResourceException
    )
    throws
      ResourceException,
      RPCException

  {
    RsrcPushImpl thePush = mMetaDbase.get(inPushID);
    // A status update for an unknown push is dropped with a warning, not treated as an error.
    if(thePush == null) {
      if(Logger.isWarnEnabled(this)) {
        Logger.warn("assuming we tossed push " + inPushID, this);
      }
			return;
    }//if push not found
    thePush.queueStatusUpdate(inAddress, inStatus, inResourceException);
  }//receiveStatusUpdate

  /**
   * Only the server accepts check-ins. inTmpRsrcDir is consumed: it is moved into the repository
   * on success and deleted on any failure.
   */
  public RsrcInfo finalizeCheckIn(
    final File inTmpRsrcDir,
    final ResourceTypeAndOptions inResourceTypeAndOptions,
    final boolean inConfigurable,
    final ResourceSpec inResourceSpec,
    final VersionedSaveContext inVersionedSaveContext,
    final HostSetID inPlatform,
    final CategoryIDSet inCategoryIDSet,
    final PluginID inPluginID,
    final long inTotalRsrcSize
    )
    throws
      ResourceException
  {
    if(!mIsServer) {
      throw new ResourceException("rsrc.msg0075");
    }//if we are not the server, give up

    PersistenceManager thePMSubsystem;
    try {
      thePMSubsystem = mApplication.getPMSubsystem();
    } catch(UnsupportedSubsystemException theEx) {
      throw new ResourceException(theEx);
    }

    // The transaction returns the new Resource at index 0 and its final repository directory at
    // index 1.
    Object[] os = null;

    //serialize repo size changes
    synchronized(mRepoSizeManager) {

      //Make sure there is room for incoming rsrc!
      if(!mRepoSizeManager.verifySpaceAvailable(inTotalRsrcSize)) {
        // The space check and the version grab share the repository size lock, so two check-ins
        // cannot both pass the check against the same free space.
        throw new ResourceException("rsrc.msg0076");
      }//if

      boolean didSucceed = false;
      try {
        os = (Object[])thePMSubsystem.getTransactionManager().transact(
          new Transaction() {
            public Object execute() throws ClassMapException,
            SQLException, PersistenceManagerException, QueryException {

              Resource theInnerResource = null;
              File theFinalTargetDir = null;
              try {
                theInnerResource = mMetaDbase.grabVersion(
                  inResourceSpec,
                  inTotalRsrcSize,
                  inResourceTypeAndOptions.getResourceType(),
                  inResourceTypeAndOptions.getHostID(),
                  inResourceTypeAndOptions.getAbstractPath(),
                  inConfigurable,
                  inResourceTypeAndOptions.getTypeIsHierarchical(),
                  inResourceTypeAndOptions.getTypeHasPermissions(),
                  inPlatform,
                  inVersionedSaveContext,
                  inCategoryIDSet,
                  inPluginID
                  );
                theFinalTargetDir = theInnerResource.getInternalRepoFile(ResourceSubsysImpl.this);
                // The data is moved inside the transaction, so a failed move rolls back the new
                // version record as well.
                ResourceFileUtils.moveData(inTmpRsrcDir,
                                           theFinalTargetDir);
                // While data is being reset, the new folder is tagged as a system resource folder.
                if(PersistenceManager.getInstance().isResettingData()) {
                  RsrcManifest.tagRsrcFolderAsSys(theFinalTargetDir,
                                                  theInnerResource.toString());
                }
              } catch(ResourceException theEx) {
                // A partly filled final directory is removed before the failure is wrapped, so the
                // rolled-back transaction leaves no data behind.
                if(theFinalTargetDir != null) {
                  ResourceFileUtils.deleteDirectorySnuff(theFinalTargetDir);
                }
                throw new PersistenceManagerException(theEx);
              }

              return new Object[] {
                theInnerResource,
                theFinalTargetDir,
               };
            }//execute
          }//innerclass
        ); //transact
        didSucceed = true;
      } catch(PersistenceManagerException ex) {
        throw new ResourceException("rsrc.msg0481", ex,
				    new Object[] {inResourceSpec});
      } finally {
        // This cleanup runs for unchecked exceptions too, so the temp directory never outlives a
        // failed check-in.
        if(!didSucceed) {
          ResourceFileUtils.deleteDirectorySnuff(inTmpRsrcDir);
        }
      } //try
    }//synchronized

    //Internal consistency -> remove on failed transaction.
    CheckinRollback theCheckinRollback =
      new CheckinRollback((File)os[ 1 ],
                          inTotalRsrcSize);

    //Register consistency check listener with top level TM
    try {
      // If an enclosing top-level transaction later rolls back, the listener deletes the directory
      // that this nested commit already filled.
      PersistenceManager.getInstance().getTransactionManager().
          registerTopLevelTransactionListener(theCheckinRollback);
    } catch(PersistenceManagerException ex) {
      // NO_TRANSACTION means no enclosing transaction is open, so the commit above was final and
      // no rollback listener is needed.
      if(!"pm.qe.NO_TRANSACTION".equals(ex.getROXMessage().getKey())) {
        throw new ResourceException(ex);
      }
    }
    return(new RsrcInfo((Resource)os[0]));
  }

  /**
   * Sends a push to the root node of the given route tree, along with the
   * IDs of the pushes currently live on this node.  On the server, a new
   * timed sequence is assigned to the push.
   */
  public int sendPush(
    PushParams inPushParams,
    RouteTree inRouteTree,
    TimedSequence inTimedSequence
    )
    throws
      ResourceException,
      RPCException
  {
    if(mPreparingForShutdown) {
      throw new ResourceException("rsrc.msg0191");
    }
    RoxAddress theTargetAddress = inRouteTree.getRootAddress();

    ResourceMgrUpstreamServices theRemoteEnd =
      getResourceMgrUpstreamServices(theTargetAddress);

    PushID[] theCurPushes = null;
    // The push ID snapshot and the new sequence number are taken under one lock, so a receiver
    // never sees a newer sequence paired with an older push list.
    synchronized(mMetaDbase) {
      theCurPushes = getCurrentPushesOnNode(theTargetAddress);
      if(mIsServer) {
        // Only the server numbers pushes. The boot signature separates runs of the server, and the
        // counter rises by one per push. Other nodes forward the sequence they received.
        inTimedSequence = new TimedSequence(mBootSignature, mMasterPushSequenceNumber++);
      }
    }//

    final TimedSequence theFinalTS = inTimedSequence;
    final PushID[] theFinalCurPushes = theCurPushes;

    Integer theResult =
    (Integer)new PushSendTask(this,
                              mCallbackCallbackDispatcher,
                              theTargetAddress,
                              mApplication.getNetSubsystem().getRPC(),
                              inPushParams,
                              theRemoteEnd,
                              inRouteTree,
                              theFinalTS,
                              theFinalCurPushes).start();

    return theResult.intValue();
  }//sendPush

  void sendPushRelease(
    PushID inPushID,
    RoxAddress inTargetAddress
  )
  throws
    ResourceException,
    RPCException
  {
    ResourceMgrUpstreamServices theRemoteEnd =
      getResourceMgrUpstreamServices(inTargetAddress);

    theRemoteEnd.receivePushRelease(inPushID);
  }//

  /**
   * The method is synchronized so that the sequence check and the update of
   * mMostRecentTimedSequence cannot interleave between two incoming pushes.
   */
  private synchronized void syncToPushIDs(
    PushID[] inCurrentPushes,
    TimedSequence inTimedSequence
    )
    throws
      ResourceTransportException,
      ResourceException
  {
    // Push lists older than the most recent one seen are ignored. A late message could otherwise
    // dispose pushes that a newer list still counts as live.
    if(!inTimedSequence.isGoodForSynch(mMostRecentTimedSequence)) {
      if(Logger.isWarnEnabled(this)) {
        Logger.warn("syncToPushIDs - ignoring push synchronization", this);
      }
      return;
    }
    mMostRecentTimedSequence = inTimedSequence;
    // The sequence is recorded even when there is nothing to clean up, so later stale lists are
    // still rejected.
    if(mMetaDbase.getNumPushes() == 0) return; //no pushes, no cleanup needed

    HashMap theLivePushesHash = new HashMap();
    // A null list means no push is live upstream, so every local push is disposed.
    if(inCurrentPushes != null) {
      for(int i=0; i<inCurrentPushes.length; ++i) {
        PushID thePushID = inCurrentPushes[i];
        theLivePushesHash.put(thePushID, thePushID);
      }//for
    }//inCurrentPushes != null
    synchronized(mMetaDbase) {

      Vector theLocalPushes = mMetaDbase.getAllPushes();
      int theLocalPushIdx = theLocalPushes.size();
      // Walking from the end keeps the remaining indices valid even if disposing a push removes it
      // from the list being walked.
      while(theLocalPushIdx > 0) {
        --theLocalPushIdx;
        PushID theLocalPushID =
          ((RsrcPush)theLocalPushes.get(theLocalPushIdx)).getPushID();
        if(theLivePushesHash.get(theLocalPushID) == null) {
          RsrcPushImpl thePush = mMetaDbase.get(theLocalPushID);
          thePush.dispose();
          if(Logger.isInfoEnabled(this)) {
            Logger.info("Dropping push: " + theLocalPushID, this);
          }
        }//if no such push
      }//while
    }
  }//syncToPushIDs


  /**
   * Returns 2 if the push is already present, -3 if the repository cannot make room for it, and 1
   * once a receive thread has been started to pull it.
   */
  public int receivePush(
    PushParams inPushParams,
    RouteTree inRouteTree,
    TimedSequence inTimedSequence,
    PushID[] inCurrentPushes,
    String inClosureKey
    )
    throws
      ResourceException,
      RPCException
  {
    // Synchronizing to the sender's list of live pushes comes first, so stale pushes are dropped
    // before space is estimated for the new one.
    syncToPushIDs(inCurrentPushes, inTimedSequence);
    if(checkForExistingPush(inPushParams.mPushID)) {
      return NodePushStatus.Code.COMPLETE;
    }//if we already have this push, return
    long theRepoSpaceNeeded = 0;
    PushParams.OneRsrcsIter theIter = inPushParams.getOneRsrcsIter();
    while(theIter.hasNext()) {
      final PushParams.OneRsrc theOneRsrc = theIter.next();
      // For actual resources, a local copy that locks and matches the master's size and packing
      // time needs no space. Its lock is released at once, because this is only a probe. Note that
      // a mismatched local copy is flushed by the probe itself.
      if(theOneRsrc.isActualDuringActualPush()) {
        Boolean needToPull =
          (Boolean) mArbitrator.execute(theOneRsrc.mResource.getResourceID().toString(),
                                         new Executable() {
          public Object execute() throws ResourceException {
            if(attemptLocalRsrcLock(theOneRsrc.mResource,
                                    theOneRsrc.mFullSize,
                                    theOneRsrc.mPackingTime)) {
              unlockResource(theOneRsrc.mResource);
              return Boolean.FALSE;
            }//
            else {
              //if not available locally, increment space required by resource internal data
              return Boolean.TRUE;
            }
          }//execute
        }
        );//mArbitrator.execute
        if(needToPull.booleanValue()) {
          theRepoSpaceNeeded += theOneRsrc.mFullSize;
        }
      }
      else {
        // Non-actual resources need space only for their metadata.
        theRepoSpaceNeeded += theOneRsrc.mMetaDataOnlySize;
      }
    }
    //Check for space availability
    if (!mRepoSizeManager.verifySpaceAvailable(theRepoSpaceNeeded)) {
      return NodePushStatus.Code.NODE_REPO_FULL;
    }
    PushRcvThread thePushRcvThread =
      new PushRcvThread(inPushParams,
                        inRouteTree,
                        getInvokerAddress(),
                        inClosureKey,
                        inTimedSequence);

    // The thread is registered before it starts, so cleanUpPushData can always find and halt it,
    // even if the push is dropped right away.
    synchronized(mWaitingPushRcvThreads) {
      mWaitingPushRcvThreads.put(inPushParams.mPushID, thePushRcvThread);
    }
    thePushRcvThread.start();
    return NodePushStatus.Code.UNDERWAY;
  }//

  /**
   * if we have been asked to receive a push that we already have, we don't
   * re-pull it; the existing push is activated if it is not active.
   * @throws ResourceException
   * @param inPushID
   * @return true if we already have the push
   */
  private boolean checkForExistingPush(
	PushID inPushID
	) throws ResourceException {
	RsrcPushImpl thePrevPushRepeater = mMetaDbase.get(inPushID);
	if(thePrevPushRepeater == null) return false;
	if(Logger.isInfoEnabled(this)) {
	  Logger.info("We already have this push, so not re-pulling: " +
				  inPushID, this);
	}//
	boolean isActive = false;
	// A push that already finished with errors is treated as inactive and activated again. A
	// second failure is wrapped as rsrc.msg0207.
	try {
	  isActive = thePrevPushRepeater.isActive();
	}
	catch(ResourcePushFinishedWithErrorsException theFailEx) {
	  isActive = false;
	}//
	if(!isActive) {
	  try {
		thePrevPushRepeater.activate(false);
	  }
	  catch(ResourcePushFinishedWithErrorsException theFailEx) {
		throw new ResourceException("rsrc.msg0207", theFailEx);
	  }//
	}//
	return true;
  }//


  /**
   * reports the push status of a node to the parent node in the push route.
   *
   * @return false if the parent could not be updated
   */
  boolean sendStatusToParent(
    RoxAddress inPushParentAddrress,
    PushID inPushID,
    RoxAddress inAddressForStatus,
    int inNodePushStatus,
    ResourceException inException
    ) {
    // A node with no parent in the route has nothing to report and counts as success.
    if(inPushParentAddrress != null) {
      try {
        RemoteResourceMgr theParentRemoteRsrcMgr = (RemoteResourceMgr)
          getApplication().getRPCInterface(inPushParentAddrress,
                                           RemoteResourceMgr.class);
        theParentRemoteRsrcMgr.receiveStatusUpdate(inPushID, inAddressForStatus, inNodePushStatus, inException);
      }catch(Throwable theEx) {
        // Any failure to reach the parent, including unchecked errors, is logged and turns into a
        // false return.
        if(Logger.isErrorEnabled(this)) {
          Logger.error(ROXMessageManager.messageAsString("rsrc.PARENT_UPDATE_FAILED",
                                       new Object[] {inAddressForStatus}), theEx, this);
        }
        return false;
      }//try
    }//if parent exists in route
    return true;
  }//sendStatusToParent

  /**
   * attemptLocalRsrcLock
   *
   *
   * @param inResource   The resource to be locked
   * @param inMSResourceSize   the size reported by the MS that shipped
   * @param inMSPackingTime    the packTime reported by the MS that shipped
   * @return   true if the resource was already here, false if we need to pull
   *           it to our repository
   * @exception ResourceException on ResourceException
   *
   */
  private boolean attemptLocalRsrcLock(
    Resource inResource,
    long inMSResourceSize,
    long inMSPackingTime
    )
    throws
      ResourceException

  {
    boolean isLocal = false;
    // Locking is the local existence test: ResourceNotLocalException means no usable copy. A true
    // result always leaves the lock held; a false result never does.
    try {
      //verify LOCALLY that we have the resource, and hold it against removal
      mMetaDbase.lockResource(inResource, true);
      isLocal = true;
    }catch(ResourceNotLocalException theEx) {
      isLocal = false;
    }
    if(isLocal) {
      Resource thePrevRsrc = null;
      try {
        // A missing entry for this spec and version simply means no earlier copy to compare
        // against.
        thePrevRsrc = mMetaDbase.get(inResource.getResourceSpec(),
                                     inResource.getVersionNumber(),
                                     null);
      }catch(ResourceNotLocalException theEx) {
      }
      // The same spec and version under a different object ID means the master re-created the
      // resource. Both entries are removed so the data is pulled fresh.
      if(thePrevRsrc != null && !thePrevRsrc.getObjectID().equals(inResource.getObjectID())) {
        if(Logger.isDebugEnabled(this)) {
          Logger.debug("Detected resource ID change for " + inResource.toString() + " :  MS ID=" + inResource.getResourceID() + " , local ID=" + thePrevRsrc.getResourceID() + "; flushing local copy", this);
        }
        // The lock taken above is released before removal, because a locked resource is kept
        // against removal.
        mMetaDbase.unlockResource(inResource);
        removeResource(thePrevRsrc);
        removeResource(inResource);
        isLocal = false;
      }
      if(isLocal) {
			//also check size and packing time against the master
        File theRsrcFile = inResource.toFile(this);
        boolean doesExist = theRsrcFile.exists();
        long theInternalLength = inResource.getSize(this);
        long theInternalPackingTime = inResource.getPackingTime(this);

        // A size or packing time that differs from the master's means the local copy is stale. It
        // is flushed and reported as not local.
        if(theInternalLength != inMSResourceSize ||
          theInternalPackingTime != inMSPackingTime) {
          if(Logger.isDebugEnabled(this)) {
            Logger.debug("Detected " + (theInternalLength != inMSResourceSize ? "resource size" : "packing time") + " mismatch for " + inResource.toString() + " " +
                              "  MS size=" + inMSResourceSize + " , local size=" + theInternalLength +
                         "   MS packing time=" + inMSPackingTime + " , local packing time=" + theInternalPackingTime
                         + ", " +
                         theRsrcFile + " does " +
                         (doesExist ? "" : "NOT ") + "exist" + "; flushing local copy", this);
          }
          mMetaDbase.unlockResource(inResource);
          removeResource(inResource);
          isLocal = false;
        }
      }//if still good
    }//if isLocal
    return isLocal;
  }//attemptLocalRsrcLock


  /**
   *
   * receive notice that we can drop the push specified by inPushID
   */
  public void receivePushRelease(
    PushID inPushID
    )
    throws
      ResourceException,
      RPCException

  {
    // When push release reception is switched off (test setting), release notices are ignored.
    if(!mPushDropReception) return;

    if(inPushID != null) {
      RsrcPushImpl thePushImpl = mMetaDbase.get(inPushID);
      if (thePushImpl != null) {
        thePushImpl.dispose();
      } else if(Logger.isInfoEnabled(this)) {
        Logger.info("We were asked to drop a push we don't know about: " +
                    inPushID, this);
      }
    }//if push exists
  }//


  /**
   * unlocks each resource in inResources; after trying all of them, throws
   * the first error encountered, if any
   */
  final void unlockRsrcGroup(
    Resource[] inResources
    )
    throws ResourceException

  {
    Throwable theThrowable = null;
    // Every resource is attempted even after a failure. Only the first error is thrown, after the
    // loop.
    for(int i=0; i<inResources.length; ++i) {
      Resource theResource = inResources[i];
      try {
        mMetaDbase.unlockResource(theResource);
      }catch(Throwable theEx) {
        if(Logger.isErrorEnabled(this)) {
          Logger.error("Error unlocking resource " + theResource, theEx, this);
        }
        if(theThrowable == null) theThrowable = theEx;
      }
    }//for
    if(theThrowable != null) MiscUtils.resourceThrow(theThrowable);
  }//

  /**
   * locks the resource, ensuring that it can only be removed from disk once
   * it is unlocked.
   */
  public void lockResource(
    Resource inResource,
    PushID inPushID,
    boolean inHonorDeleteLockMutex
    )
    throws
      ResourceException
  {
    mMetaDbase.lockResource(inResource, inHonorDeleteLockMutex);
  }//lockResource


  /**
   * releases a lock taken on the resource, allowing its removal once no
   * locks remain
   */
  public void unlockResource(
    Resource inResource
    )
    throws
      ResourceException

  {
    mMetaDbase.unlockResource(inResource);
  }//unlockResource


  long removeResource(
    Resource inResource
    )
    throws
      ResourceException

  {
    // Locks are taken in this order: metabase, then repository size manager. Other code holding
    // both must use the same order.
    synchronized(mMetaDbase) {
      synchronized(mRepoSizeManager) {
        long theNumBytes = 0;
        File theFile = inResource.toFile(this);
        if(theFile.exists()) {
          // The size is read before the directory is deleted. Only data actually on disk reduces
          // the running total, and the freed byte count is returned (0 if no data).
          theNumBytes = inResource.getSize(this);
          ResourceFileUtils.deleteDirectory(theFile);
          mRepoSizeManager.informNonMSSizeChange(-theNumBytes);
        }
        mMetaDbase.remove(inResource);
        Resource.resetCachedSize(inResource.getResourceID(), this);
        return theNumBytes;
      }
    }//

  }//removeResource

  /**
   * checks in a resource made from an empty temp file - used for simple test
   * purposes
   */
  public ResourceID forTestOnly_CreateRandomResource(
    ResourceSpec inSpec,
    String inType,
    boolean inConfigurable,
    boolean inHasPermissions
    )
    throws
      ResourceException,
      IOException

  {

    ResourceSpec theResourceSpec = inSpec;
    if(theResourceSpec == null) {
      // With no spec given, a random three-level path is built, with 8 random characters per
      // level.
      int theRandStringLen = 8;
      String theFileName = ResourceRandomUtils.createRandomString(mRandom,
        theRandStringLen) + File.separator +
          ResourceRandomUtils.createRandomString(mRandom, theRandStringLen) +
          File.separator +
          ResourceRandomUtils.createRandomString(mRandom, theRandStringLen);
      theResourceSpec = new ResourceSpec(theFileName);
    }//if inspec was null

    PermOptions thePermOptions = inHasPermissions ?
                                 (PermOptions)new PosixPermOptions(true, true) :
      PermOptions.makeSuppress();

    // The data file is left empty; only its compressed form and permissions are packed.
    File theTmpFile = File.createTempFile("tmp_", null);
    File theTmpCompressedFile = File.createTempFile("tmp_", null);
    byte[] theCompressedMd5 = MiscUtils.compressAndGetMD5(theTmpFile,
      theTmpCompressedFile);

    NodePerms theNodePerms =
      PlatformPermissionFactory.getInstance().createNodePerms(theTmpFile,
      thePermOptions);
    RsrcPacker theRsrcPacker = new RsrcPacker(null,
      ResourceRandomUtils.createRandomString(mRandom, 8));

    theRsrcPacker.packEntryCluster("root", theTmpFile.length(),
                                   theTmpCompressedFile.length(),
                                   theTmpFile.lastModified(),
                                   SubnodeType.FILE,
                                   theNodePerms,
                                   null,
                                   theCompressedMd5,
                                   true,
                                   (VersionNumber)null);

    theRsrcPacker.packThenCloseDataStream(new FileInputStream(
      theTmpCompressedFile), theTmpCompressedFile.length());
    long theFinalTotalRsrcSize = theRsrcPacker.finish();
    theTmpFile.delete();
    theTmpCompressedFile.delete();

    ResourceTypeAndOptions theResourceTypeAndOptions = ResourceTypeAndOptions.makeCheckIn(
      inType,
      new File(ResourceRandomUtils.createRandomString(mRandom, 8)),
      null,
      thePermOptions,
      CheckInMode.REPLACE);

    RsrcInfo theRsrcInfo =
      finalizeCheckIn(theRsrcPacker.getWorkspaceDir(),
                      theResourceTypeAndOptions,
                      inConfigurable,
                      theResourceSpec,
                      null,
                      null,
                      null,
                      null,
                      theFinalTotalRsrcSize);
    return theRsrcInfo.getResourceID();
  }//forTestOnly_CreateRandomResource

  /**
   * return the object used to synchronize changes to the repository size
   */
  Object getRepoContentSyncObj() {
    return mRepoSizeManager;
  }


  /**
   * ADDs the delta in size to the running total of bytes in the repo.  If the
   * total is negative, logs a warning.
   */
  void adjustTotalRepoSize(
    long inBytes
    )
  {
    // The adjustment and the negative check share one lock. A negative total is only warned about,
    // not corrected.
    synchronized(mRepoSizeManager) {
      mRepoSizeManager.informNonMSSizeChange(inBytes);
      if (mRepoSizeManager.getNonMSTotalRepoSize() < 0) {
        if(Logger.isWarnEnabled(this)) {
          Logger.warn("Repo size is negative: " + mRepoSizeManager.getNonMSTotalRepoSize(),this);
        }
      }//if
    }//synch
  }//

  /**
   * fetches the push instance if it exists on this node, or null
   */
  public RsrcPushImpl getPush(
    PushID inPushID
    )
  {
    return mMetaDbase.get(inPushID);
  }//getPush


  public RsrcInfo sendResourceAsZipFile(
    final ResourceSpec inResourceSpec,
    final VersionNumber inVersionNumber,
    final AbsoluteFileSpec inRemoteAbsDstSpec
    )
    throws
      ResourceException,
      RPCException
  {
    if(!mIsServer) {
      throw new ResourceException("rsrc.msg0304");
    }//
    if(mPreparingForShutdown) {
      throw new ResourceException("rsrc.msg0182");
    }
    TransportInfo transportInfo =
      mApplication.getNetSubsystem().getRPC().getInvokerTransportInfo();

    // Zip downloads are refused for client-side invokers.
    if(transportInfo.isClientSide()) {
      throw new ResourceException("rsrc.REQUEST_NOT_CLI");
    }//
    final Resource theResource =
      getResource(inResourceSpec, inVersionNumber, null);

    new ResourceAccessor(ResourceSubsysImpl.this, null) {
      public Object innerAccess() throws ResourceException {
        SizedStream theSizedStream = getZippedStream(theResource.getResourceID());
        try {
          mFileMover.sendStream(theSizedStream.getInputStream(),
                                theSizedStream.getSize(), inRemoteAbsDstSpec,
                                null, null);
        }catch(RPCException theEx) {
          throw new ResourceException("rsrc.msg0265", theEx);
        }
        return null;
      }
    }.access();

    return new RsrcInfo(theResource);
  }//


  /**
   * This method fetches the top entry from a Resource.  Must be invoked on
   * the server.
   *
   * @param inResourceID
   *
   * @return the first ResourceEntry of the resource, or null
   * if there are no entries in this resource.
   * @throws ResourceException
   * @throws RPCException
   */
  public ResourceEntry getTopResourceEntry(final ResourceID inResourceID) throws
    ResourceException, RPCException {
    // Manifests are read from the server repository, so calling this anywhere else is a
    // programming error.
    if(!mIsServer) throw new IllegalStateException();

    return (ResourceEntry) (new ResourceAccessor(this, null) {
      public Object innerAccess() throws ResourceException {
        RsrcManifest theManifest = getManifest(inResourceID, null);
        ResourceEntryIterator theIter = theManifest.getEntryIterator();

        ResourceEntry theEntry = null;
        if (theIter.hasNext()) {
          theEntry = theIter.next();
        }
        return theEntry;
      }
    }).access();
  }

  /**
   * Bypass everything and just retrieve the RsrcInfo for this ID. Off the server, the request is
   * forwarded to the server's resource manager.
   */
  public RsrcInfo serverGetRsrcInfo(ResourceID inRsrcID)
    throws ResourceException, RPCException {
    if (!mIsServer) return getMSRsrcMgr().serverGetRsrcInfo(inRsrcID);
    return getRsrcInfo(inRsrcID, null);
  }


  /**
   * fetches a file from another node to a local destination outside of the
   * repository
   */
  public void getRemoteFile(
    final AbsoluteFileSpec inRemoteAbsSrcSpec,
    RoxAddress inRemoteAddress,
    final AbsoluteFileSpec inLocalAbsDstSpec,
    ObjectID inJobID
    )
    throws
      ResourceException,
      RPCException
  {
    if(mPreparingForShutdown) {
      throw new ResourceException("rsrc.msg0183");
    }
    // Fetching into the repository's own tree is refused.
    if(mAbsRepoRoot.containsPath(inLocalAbsDstSpec.getAbsDirPath())) {
      throw new ResourceException("rsrc.msg0035");
    }//
    mFileMover.getRemoteFile(inRemoteAbsSrcSpec,
                             inLocalAbsDstSpec,
                             inRemoteAddress,
                             getMSAddress(),
                             inJobID);
  }//


  /**
   * lock up all the local resources held by this push, and add an entry for it to
   * the pushes lookup table
   *
   * @param inWithLocks false when the resources should not be locked
   */
  void lockRsrcPush(
    RsrcPushImpl inRsrcPushImpl,
    boolean inWithLocks
    )
    throws
      ResourcePersistenceException,
      ResourceNotLockableException,
      ResourceNotLocalException,
      ResourceException
  {
    Resource[] theResources = inRsrcPushImpl.getResourcesThatNeedLocking();
    int theNumResources = theResources.length;

    // The counter records how many locks were actually taken. On failure, exactly locks 0 to n-1
    // are released, and a failure on lock n releases nothing extra.
    int theNumRsrcsLocked = 0;
    boolean succeeded = false;
    try {
      if(inWithLocks) {
        for(;theNumRsrcsLocked < theNumResources; ++theNumRsrcsLocked) {
          Resource theResource = theResources[theNumRsrcsLocked];
          mMetaDbase.lockResource(theResource, true);
        }//for all resource--note we throw on even one failure
      }//

      //add this push instance to our table
      mMetaDbase.put(inRsrcPushImpl);
      // The push is put in the table after all locks succeed. A failure in put still releases
      // every lock taken.
      succeeded = true;

    }finally {
      if(!succeeded) {
        //unlock up to where we got
        for(int theRsrcIdx=0; theRsrcIdx<theNumRsrcsLocked; ++theRsrcIdx) {
          Resource theResource = theResources[theRsrcIdx];
          // Unlock errors are swallowed so that the original locking failure propagates.
          try {
            mMetaDbase.unlockResource(theResource);
          }
          catch(Exception ex) {
            if(Logger.isWarnEnabled(this)) {
              Logger.warn("snuffing error, " +
                          "could not unlock resource " +
                          theResource.getResourceSpec(), this);
            }
            //swallow errors, there isn't much we can do
          }//
        }//for
      }//if force-unlocking needed
    }//finally
  }//lockRsrcPush


  /**
   * removes the push from the pushes table, then unlocks its resources
   * @param inWithLocks false when the resources were not locked
   */
  void unlockRsrcPush(
    RsrcPushImpl inRsrcPushImpl,
    boolean inWithLocks
    )
    throws
      ResourcePersistenceException

  {
    synchronized(mMetaDbase) {
      // The push leaves the table before its resources are unlocked.
      mMetaDbase.remove(inRsrcPushImpl.getPushID());
    }//
    Resource[] theResources = inRsrcPushImpl.getResourcesThatNeedLocking();
    long theNumResources = theResources.length;
    // Without locks, removal from the table is all the work there is.
    if(!inWithLocks) return;
    for(int theRsrcIdx=0; theRsrcIdx<theNumResources; ++theRsrcIdx) {
      Resource theResource = theResources[theRsrcIdx];
      try {
        mMetaDbase.unlockResource(theResource);
      }catch(Exception theEx) {
        if(Logger.isWarnEnabled(this)) {
          Logger.warn("Exception from unlockResource, snuffing...", this);
        }
      }//
    }//for
  }//


  private RoxAddress getMSAddress(
    )
    throws
      ResourceTransportException

  {
    RoxAddress theMSAddress = null;

    try {

      theMSAddress = mApplication.getNetSubsystem().getMSAddress();

    } catch(ConfigurationException ex) {

      throw new ResourceTransportException("rsrc.msg0169",
                                           ex);

    } catch(TransportException ex) {

      throw new ResourceTransportException("rsrc.msg0170", ex);

    }

    return(theMSAddress);
  }//

  public RemoteResourceMgr getMSRsrcMgr() throws ResourceException {
    //cache the MS resource manager reference on first use

    if (mCachedMSRsrcMgr == null) {
      // The reference is cached on first use. The check-in interface built in the constructor
      // fills the same field.
      mCachedMSRsrcMgr = getRemoteResourceMgr(getMSAddress());
    }

    return mCachedMSRsrcMgr;
  }

  public DirPath getAbsRepoRoot(
    )
  {
    return mAbsRepoRoot;
  }//getAbsRepoRoot
  /**
   * Returns the absolute repository root as a String with a trailing file
   * separator, e.g. "/path/to/repo/dir/".
   *
   */
  public String getAbsRepoRootString()
  {
    return mAbsRepoRootString;
  }


  /**
   * Test only method for adding files to repository
   */
  public RsrcInfo forTestOnly_CheckFilesInToMS(
    final File inSrcTree,
    final ResourceSpec inResourceSpec,
    final boolean inIsConfig,
    final PermOptions inPermOpts,
    final VersionedSaveContext inVersionedSaveContext,
    final RedundancyCheckMode inRedundancyCheckMode,
    boolean inResolveLinks)
    throws ResourceException, RPCException {
    if (mPreparingForShutdown) {
      throw new ResourceException("rsrc.msg0185");
    }

    StatusMonitor theMonitor = beginCheckIn_SM(
      ResourceTypeAndOptions.makeCheckIn(
        (inSrcTree.isDirectory() ?
         RsrcInfo.getDirTypeName() : RsrcInfo.getFileTypeName()),
        inSrcTree,
        null,
        inPermOpts,
        CheckInMode.REPLACE),
      null,
      inIsConfig,
      inResourceSpec,
      inRedundancyCheckMode,
      inVersionedSaveContext,
      null,
      inResolveLinks,
      true,
      null, false); //isasync/pluginid/fromMSApp

    CheckInStatus theStatus = theMonitor.waitWhileInProgress();
    if (theStatus instanceof Succeeded) {
      return ((Succeeded)theStatus).getRsrcInfo();
    } else if(theStatus instanceof Failed) {
      Exception theException = ((Failed)theStatus).getException();
      throw new ResourceException("rsrc.msg0368", theException);
    } else {
      throw new ResourceException("rsrc.msg0369");
    }
  }

  /****************************************************************************/
  /****    New Resource Check In Methods       ********************************/
  /****************************************************************************/


  /**
   * Performs a check in of a remote or local directory or file.
   * <br/><br/>
   * Can be called ONLY on MS
   * <br/><br/>
   * Returns a StatusMonitor which can be used to monitor the progress of the
   * check in job.
   */
  public StatusMonitor beginCheckIn_SM(
    final ResourceTypeAndOptions inResourceTypeAndOptions,
    final CategoryIDSet inCategoryIDSet,
    final boolean inConfigurable,
    final ResourceSpec inResourceSpec,
    final RedundancyCheckMode inRedundancyCheck,
    final VersionedSaveContext inVersionedSaveContext,
    final HostSetID inPlatform,
    final boolean inResolveLinks,
    final boolean inIsAsync,
    final PluginID inPluginID,
    boolean inFromMSApp)
    throws ResourceException, RPCException {
    if (!mIsServer) {
      throw new IllegalStateException(
        "This call may only be invoked on the server");
    }

    //Don't contemplate doing anything if the repo is shutting down!
    if (mPreparingForShutdown) {
      throw new ResourceException("rsrc.msg0185");
    }

    return spawnCheckInJobOnMS_SM(inResourceTypeAndOptions,
                                  inCategoryIDSet,
                                  inConfigurable,
                                  inResourceSpec,
                                  inRedundancyCheck,
                                  inVersionedSaveContext,
                                  inPlatform,
                                  inResolveLinks,
                                  inIsAsync,
                                  inPluginID,
                                  inFromMSApp);
  }

  /**
   * Spawn a check in job on the current JVM, which is assumed to be the master
   * resource subsystem
   */
  public StatusMonitor spawnCheckInJobOnMS_SM(
    final ResourceTypeAndOptions inResourceTypeAndOptions,
    final CategoryIDSet inCategoryIDSet,
    final boolean inConfigurable,
    final ResourceSpec inResourceSpec,
    final RedundancyCheckMode inRedundancyCheckMode,
    final VersionedSaveContext inVersionedSaveContext,
    final HostSetID inPlatform,
    final boolean inResolveLinks,
    final boolean inIsAsync,
    final PluginID inPluginID,
    boolean inFromMSApp)
    throws ResourceException, RPCException {
    if (mCheckInJobMgr == null) {
      throw new ResourceException("rsrc.msg0374");
    }
    UserID theUserID = getCurrentUserID();
    return mCheckInJobMgr.spawnCheckInJobOnMS(inResourceTypeAndOptions,
                                              inCategoryIDSet,
                                              inConfigurable,
                                              inResourceSpec,
                                              inRedundancyCheckMode,
                                              inVersionedSaveContext,
                                              inPlatform,
                                              theUserID,
                                              inResolveLinks,
                                              inIsAsync,
                                              inPluginID,
                                              inFromMSApp);
  }

  /**
   * returns the ID of the given resource version, throwing
   * ResourceNotLocalException if it is not known
   */
  public ResourceID getResourceID(ResourceSpec inResourceSpec,
                                      VersionNumber inVersion,
                                      PushID inPushID)
  throws ResourceException, ResourceNotLocalException
  {
    Resource theResource = getResource(inResourceSpec, inVersion, inPushID);
    if (theResource == null) {
      Object[] theSubs = { inResourceSpec, inVersion };
      throw new ResourceNotLocalException("rsrc.msg0042", theSubs);
    }
    return theResource.getResourceID();
  }

  public RsrcInfo getRsrcInfo(ResourceID inResourceID, PushID inPushID)
    throws
      ResourceException,
      ResourceNotLocalException

  {
    Resource theResource
      = mMetaDbase.get(inResourceID, inPushID);

    if(theResource == null) {
      throw new ResourceNotLocalException("rsrc.msg0043", new Object[] { inResourceID });
    }
    return new RsrcInfo(theResource);
  }//getRsrcInfo

  /**
   * Retrieve checkout information for a given resource.
   *
   * @param inResourceID  ID of resource to get checkout info for
   *
   * @return checkout info for indicated resource
   *
   * @throws ResourceException
   * @throws ResourceNotLocalException when resource is not local
   */
  public RsrcCheckoutInfo getCheckoutInfo(final ResourceID inResourceID) throws
    ResourceException, ResourceNotLocalException {
    return (RsrcCheckoutInfo) (new ResourceAccessor(this, null) {
      public Object innerAccess() throws ResourceException {
        RsrcManifest theManifest = getManifest(inResourceID, null);
        MetaMetaData theMetaMetaData = theManifest.getMetaMetaData(Key.sKey);
        // Both limits are strict. With the shown defaults, exactly 2040109000 bytes or 65535 files
        // already disallow GUI checkout.
        final boolean isSizeOk =
          (theMetaMetaData.mDataSizeSansAnyMeta <
           sMaxDownloadableArchiveSize);
        final boolean isFileCountOk =
          (theMetaMetaData.mNumSubFiles < sMaxDownloadableFileCount);
        return new RsrcCheckoutInfo() {
          final boolean mSizeOk = isSizeOk;
          final boolean mFileCountOk = isFileCountOk;

          public boolean getDataSizeAllowsGuiCheckout() {
            return mSizeOk;
          }
          public boolean getNumFilesAllowsGuiCheckout() {
            return mFileCountOk;
          }
        };
      }
    }.access());
  }


  /**
   * For testing only.  Sets the max download archive size that GUI checkout
   * will support, and returns the old value.
   *
   * @param inNewMaxArchiveBytes  new max size for checkouts
   *
   * @return prev max archive size value
   */
  public long forTestOnly_SetMaxDownloadableArchiveSize(long
    inNewMaxArchiveBytes) {
    long thePrevMax = sMaxDownloadableArchiveSize;
    sMaxDownloadableArchiveSize = inNewMaxArchiveBytes;
    return thePrevMax;
  }


  /**
   * For testing only.  Sets the max num of files that GUI checkout
   * will support, and returns the old value.
   *
   * @param inNewMaxFileCount  new max file count for checkouts
   *
   * @return prev max file count value
   */
  public long forTestOnly_SetMaxDownloadableFileCount(long inNewMaxFileCount) {
    long thePrevMax = sMaxDownloadableFileCount;
    sMaxDownloadableFileCount = inNewMaxFileCount;
    return thePrevMax;
  }


  /**
   * returns the resource with the given ID
   */
  public Resource getResource(
    ResourceID inResourceID,
    PushID inPushID
    )
    throws
      ResourcePersistenceException,
      ResourceNotLocalException

  {
    return mMetaDbase.get(inResourceID, inPushID);
  }//get


  /**
   * Returns the next (numerically) highest version of resource.
   */
  public Resource getNextHighestVersion(ResourceSpec inResourceSpec,
                                        VersionNumber inVersionNumber)
    throws ResourceException
  {
    return mMetaDbase.getNextHighestVersion(inResourceSpec, inVersionNumber);
  }

  /**
   * Returns the next (numerically) lowest version of resource.
   */
  public Resource getNextLowestVersion(ResourceSpec inResourceSpec,
                                       VersionNumber inVersionNumber)
      throws ResourceException
  {
    return mMetaDbase.getNextLowestVersion(inResourceSpec, inVersionNumber);
  }

  /**
   * Return rsrc info for a given resource and push, or null when the lookup
   * returns no resource.
   */
  public RsrcInfo getRsrcInfo(ResourceSpec inResourceSpec,
                              VersionNumber inVersion,
                              PushID inPushID)
    throws ResourcePersistenceException, ResourceNotLocalException
  {
    Resource theResource = mMetaDbase.get(inResourceSpec, inVersion, inPushID);
    // Unlike getResourceID, a missing version yields null here instead of an exception.
    if (theResource == null) {
      return null;
    }
    return new RsrcInfo(theResource);
  }

  /**
   * returns the given version of the resource
   */
  public Resource getResource(
    ResourceSpec inResourceSpec,
    VersionNumber inVersion,
    PushID inPushID
    )
    throws
      ResourcePersistenceException,
      ResourceNotLocalException

  {
    return mMetaDbase.get(inResourceSpec, inVersion, inPushID);
  }//get

  /**
   * returns true if we already have the resource and its data, false if not
   */
  public boolean isLocal(
    ResourceID inResourceID,
    PushID inPushID
    )
    throws
      ResourceException

  {
    Resource theResource;
    try{
      theResource = mMetaDbase.get(inResourceID, inPushID);
    }catch(ResourceNotLocalException theEx) {
			//eat this error, return false
      return false;
    }//

    /* If the metabase entry is there but the data is not, report the
     * resource as not local so that it is pulled again.
     */
    if(!theResource.dataExists(this)) {
      // A metabase entry whose data is gone is reported as not local, so a push will pull the data
      // again.
      if(Logger.isErrorEnabled(this)) {
        Logger.error("Resource is missing data: " + theResource, this);
      }
      return false;
    }
    return true;
  }//isLocal


  public long forTestOnly_GetInternalResSize(
    ResourceID inResourceID,
    PushID inPushID
    )
    throws
      ResourceException
  {
    Resource theResource = mMetaDbase.get(inResourceID, inPushID);
    return theResource.getSize(this);
  }//


  /**
   * returns the internal repository file that stores the resource
   */
  public File forTestOnly_GetInternalRepoFile(
    ResourceID inResourceID,
    PushID inPushID
    )
    throws
      ResourceException
  {
    Resource theResource = mMetaDbase.get(inResourceID, inPushID);
    return theResource.getInternalRepoFile(this);
  }//


  /**
   * return true if we're locked, false if not
   */
  public boolean forTestOnly_IsLocked(ResourceID inResourceID) {
    return mMetaDbase.getLockCount(inResourceID) != 0;
  }//


  /**
   * <p>Inflates a second metabase from the repo and verifies it is
   * equivalent to the current one.</p>
   *
   */
  public void forTestOnly_ReinflateRepo() throws ResourceException {
    MetaDbase theTestMetaDbase = null;
    try {
		theTestMetaDbase =
			mIsServer ? (MetaDbase) new SQLMetaDbase(this, mApplication, mAbsRepoRoot)
			: new DiskMetaDbase(this, mApplication, mAbsRepoRoot);
		theTestMetaDbase.inflate();
    }catch(Exception theEx) {
      throw new ResourceException("rsrc.msg0044", theEx);
    }
    mMetaDbase.forTestOnly_verifyEquivalent(theTestMetaDbase);

  }//

  /**
   * used for testing ONLY, we can instruct this node to ignore push release
   * notices, or not
   */
  public void forTestOnly_SetPushDropReception(boolean isReceptionOn) {
    mPushDropReception = isReceptionOn;
  }//

  /**
   * returns the IDs of all pushes on this node
   */
  public PushID[] getCurrentPushesOnNode(RoxAddress inNodeAddress)
      throws RPCException, ResourceException {
    PushID[] thePushIDArray;
    ArrayList thePushIDCollection = new ArrayList();
    synchronized(mMetaDbase) {
      Vector thePushes = mMetaDbase.getAllPushes();
      int theNumPushes = thePushes.size();
      thePushIDCollection.ensureCapacity(theNumPushes);
      for(int i = 0; i < theNumPushes; ++i) {
        PushID thePushID = ( (RsrcPush) thePushes.get(i)).getPushID();
        thePushIDCollection.add(thePushID);
      } //for
    }

    // Given the zero-length typed array, toArray returns a PushID[] of the right length. An empty
    // list gives an empty array.
    thePushIDArray = (PushID[]) thePushIDCollection.toArray(
                sPushIDTypeDummy);

    return thePushIDArray;
  }//getCurrentPushesOnNode


  /**
   * Returns current user ID.  Will ONLY function for servers!!
   *
   * @return current user ID.  May return null if there is no session
   * established
   *
   * @throws ResourceException
   */
  UserID getCurrentUserID() throws ResourceException {
    if(! mIsServer) {
      throw new ResourceException("rsrc.msg0153");
    }
    UserID theUserID = null;

    try {
      Session theSession =
        mApplication.getUserDBSubsystem().getSessionTable().getCurrentSession();

      // With no current session, the user ID stays null.
      if(theSession != null) {
        theUserID = theSession.getUserID();
      }

    } catch(UnsupportedSubsystemException theUnsupportedSubsystemException) {
      throw new ResourceException("rsrc.msg0153",
                                  theUnsupportedSubsystemException);
    }

    return theUserID;
  }

  /**
   * Return all pushes known to this node.
   */
  public Vector getAllPushes() {
    return mMetaDbase.getAllPushes();
  }//getAllPushes

  /**
   * construct and return a wrapper for the push with the given ID
   */
  public RsrcPush getRsrcPush(
    PushID inPushID
    )
    throws
      ResourceException

  {
		//construct a wrapper type
    return new RsrcPush(getRsrcPushImpl(inPushID));
  }//

  void verifyPushIsLive(
    PushID inPushID
    )
    throws
      ResourceException

  {
    if(inPushID != null) {
      RsrcPushImpl thePush = mMetaDbase.get(inPushID);
      // A push being disposed counts as not live. A null push ID means no push and always passes.
      if((thePush == null) || thePush.getIsDisposing()) {
        throw new ResourceException("rsrc.msg0181");
      }
    }//if push ID exists
  }//


  /**
   * aborts pending transfers for the push and halts its receive thread, if
   * one is still waiting
   */
  void cleanUpPushData(
    PushID inPushID
    )
  {
    // Pending transfers are aborted first, then the receive thread, if any, is taken out of the
    // table under its lock. That way only one caller halts it.
    mFileMover.abortKeys(inPushID);
    PushRcvThread thePushRcvThread = null;
    synchronized(mWaitingPushRcvThreads) {
      thePushRcvThread = (PushRcvThread)mWaitingPushRcvThreads.remove(inPushID);
    }
    // The interrupt wakes the thread if it is waiting for a transfer to finish; halt then aborts
    // any pipe still open.
    if(thePushRcvThread != null) {
      thePushRcvThread.interruptSafe();
      try {
        thePushRcvThread.halt();
      }catch(ResourceException theEx) {
        if(Logger.isErrorEnabled(this)) {
          Logger.error("Exception while attempting to halt PushRcvThread", theEx, this);
        }
      }//
    }//if we were receiving these resources
  }//

  /**bytes streamed during the specified push*/
  long getBytesStreamed(
    PushID inPushID
    )
  {
    return mFileMover.getBytesStreamed(inPushID);
  }//


	public void forTestOnly_SetPushFailure(
		boolean inDoForceFailure,
		int inFailMode
		) {
		mDoForceFailure = inDoForceFailure;
		mForcedPushFailMode = inFailMode;
	}//

	/**
	 * throws if any pushes remain on this node
	 */
	public void forTestOnly_VerifyPushesDisposed(
		)
		throws
			ResourceException

	{
		if(mMetaDbase.getNumPushes() > 0) {
			throw new ResourceException("rsrc.msg0045");
		}//
	}//forTestOnly_VerifyPushesDisposed

	/**
	 * Fetches one entry of a resource on the server into a local file.
	 */
  public void pullServerEntryToLocalFile(ResourceID inResourceID,
                                         String inRelPath,
                                         File inLocalFile)
    throws ResourceException
  {
    OutputStream theOutStream;
    try {
      theOutStream = new FileOutputStream(inLocalFile);
    }
    catch(FileNotFoundException e) {
      throw new ResourceException("rsrc.msg0426",
                                  new Object[]{inLocalFile});
    }

    //setup transport
    DataId theDataId = mFileMover.registerOutStream(theOutStream);

    // The local stream is registered with the file mover before the request, so the server can
    // push into it as soon as the request arrives.
    boolean didSucceed = false;
    //send request
    try {
      getMSRsrcMgr().sendResourceEntry(inResourceID, inRelPath, theDataId);
      didSucceed = true;
    }
    catch(RPCException ex) {
      throw new ResourceException("rsrc.msg0427", ex);
    }
    finally {
      //cleanup transport
      mFileMover.removeOutStream(theDataId);

      //close stream
      try {
        // The transport entry is removed before the stream is closed, on success and failure
        // alike.
        theOutStream.close();
      }
      catch (IOException e) {
        if (!didSucceed) {
          throw new ResourceException("rsrc.msg0428", e);
        }
      }
    }//

  }

  /**
   * Send one entry in a resource to the caller.
   *
   * @param inResourceID   the resource that contains the wanted entry
   * @param inRelPath      the rel path of the entry to send back
   * @param inDataId       the data ID we should use to talk back to the caller
   * @exception ResourceException on ResourceException
   */
  public void sendResourceEntry(final ResourceID inResourceID,
                                final String inRelPath,
                                final DataId inDataId
    )
    throws
      ResourceException

  {

    if(!mIsServer) {
      throw new ResourceException("rsrc.msg0429");
    }//

    verifySendResourceEntryAllowed(inResourceID);

    new ResourceAccessor(this, null) {
      public Object innerAccess() throws ResourceException {

        RsrcManifest theManifest = getManifest(inResourceID, null);
        InputStream theInputStream = theManifest.getInputStream(inRelPath);
        if(theInputStream == null) {
          throw new ResourceException("rsrc.msg0430", new Object[] {inRelPath});
        }//
        try {
          mFileMover.pushDataId(theInputStream, inDataId, getInvokerAddress());
        }catch(FileTransferException ex) {
          throw new ResourceException(ex);
        }
        return null;
      }
    }.access();
  }//sendResourceEntry


  /**
   * Makes sure that the invoking RA has a host that has this resource
   * installed, and that a running diff with style 1 targets that RA.
   */
  private void verifySendResourceEntryAllowed(ResourceID inResourceID)
    throws ResourceException {
    // The caller must be the RA of a host that has this resource installed and is the destination
    // of a running diff with style 1. Any failed lookup refuses the request.
    try {
      RoxAddress theRoxAddress = getInvokerAddress();
      //find the AppInstance associated with this address
      AppInstance theAI = null;
      try {
        theAI = SingleAppInstanceQuery.byAddress(theRoxAddress, AppType.RA).
            select();
      } catch (NoResultsFoundException ex) {
        throw new ResourceException(
            "rsrc.REQUESTED_RESOURCE_NOT_ON_REQUESTING_RA");
      }

      //Find a HostID associated with this AI.
      HostID theHostID = theAI.getHostID();

      // ensure this resource is installed on the host
      MultiInstalledResourceQuery theQuery =
          MultiInstalledResourceQuery.byResourceID(inResourceID);

      // With the installed filter cleared, any installation record of this resource on the host's
      // physical target counts.
      theQuery.setHostFilter(theHostID, TargetType.PHYSICAL);
      // remove the installation filter; any installed resource on the host counts
      theQuery.setInstalledFilter(null);

      if (!theQuery.selectExists()) {
        throw new ResourceException(
            "rsrc.REQUESTED_RESOURCE_NOT_ON_REQUESTING_RA");
      }

      // ensure a running diff targets this host
      boolean theHostInSourceOfDiff = false;

      // Integer.MAX_VALUE asks for every running diff, so no matching diff is missed.
      Vector theDiffs = getApplication().getNotificationManager(). queryRunningDiffs(Integer.
          MAX_VALUE);

      if (theDiffs != null) {
        RunningDiffBean[] theBeans = (RunningDiffBean[]) theDiffs.toArray(new
            RunningDiffBean[ 0 ]);

        for (int i = 0; i < theBeans.length; i++) {
          DifferenceSettings theDS = theBeans[ i ]. getDifferenceSettings();

          // only diffs with style 1 count
          if (theDS.getDiffStyle() == DifferenceSettings.DIFF_STYLE_MODEL_INSTALL) {
            // The diff's destination host is resolved to its RA address and compared to the
            // invoker's address.
            HostID theDstHostID = new HostID(theDS.getDstHostID());

            Host theDstHost = theDstHostID.getByIDQuery().select();

            RoxAddress theHostRoxAddress = theDstHost.getRARoxAddress();

            if (theHostRoxAddress.equals(theRoxAddress)) {
              theHostInSourceOfDiff = true;
              break;
            }
          }
        }
      }

      if (!theHostInSourceOfDiff) {
        throw new ResourceException(
            "rsrc.NO_DIFF_JOB_ON_REQUESTING_RA");
      }
    } catch (RPCException ex) {
      throw new ResourceException(ex);
    } catch (PersistenceManagerException ex) {
      throw new ResourceException(ex);
    } catch (UnsupportedSubsystemException ex) {
      throw new ResourceException(ex);
    } catch (NotificationManagerException ex) {
      throw new ResourceException(ex);
    }
  }


  /**
   * Get the RoxAddress of the invoker of the current RPC call.
   */
  private RoxAddress getInvokerAddress() {
    return mApplication.getNetSubsystem().getRPC().getInvokerAddress();
  }


  /**
   * Make sure the given resource is part of the push and the invoker is
   * part of the push.
   *
   * @param inResource
   */
  void verifySendResourceInternallyFormattedAllowed(Resource inResource,
                                                    PushID inPushID)
      throws ResourceException {

  //get address
  RoxAddress inInvokerAddress = getInvokerAddress();

  //get push
  RsrcPushImpl inPush = getPush(inPushID);

  ResourceSpec theSpec = inResource.getResourceSpec();

  //validate resource is part of push
  if (!inPush.includesNonVirtualResource(theSpec, inResource.getVersionNumber())) {
    throw new ResourceException("rsrc.REQUESTED_RESOURCE_NOT_IN_PUSH");
  }

  //validate requesting host is part of push
  if (! inPush.addrInPush(inInvokerAddress)) {
    throw new ResourceException("rsrc.REQUESTING_HOST_NOT_IN_PUSH");
  }
}


  public RsrcPushImpl getRsrcPushImpl(
    PushID inPushID
    )
    throws
      ResourceNotLocalException

  {
    // Push implementations are looked up only on non-MS nodes; a null ID is a caller error.
    if(mIsServer) {
      throw new IllegalStateException("getRsrcPush should not be called on an MS node");
    }
    if(inPushID == null) {
      throw new NullPointerException("getRsrcPush requires a non-null pushID");
    }
    RsrcPushImpl thePush = mMetaDbase.get(inPushID);
    if(thePush == null) {
      throw new ResourceNotLocalException("rsrc.msg0247",
                                          new Object[] { inPushID } );
    }//if no such push
    return(thePush);
  }

  /**
   * Externalize a resource to an absolute location.
   *
   * @param inResourceID Identifies the resource to externalize
   * @param inDstLocation the destination location
   * @param inGlobalOverridePerms If not null, represents perms to be applied to all
   *   files deployed, irrespective of the perms in their entries
   */
  public void externalize(
    final ResourceID inResourceID,
    final PushID inPushID,
    DeployMode inDeployMode,
    AbsoluteFileSpec inDstLocation,
    NodePerms inGlobalOverridePerms
    )
    throws ResourceException, RPCException {
    if (inDeployMode == null) {
      throw new NullPointerException();
    }

    // A push ID that is not on this node raises ResourceNotLocalException here. A null push ID
    // means a standalone externalization with no callbacks.
    RsrcPushImpl thePush = (inPushID == null) ? null : getRsrcPushImpl(inPushID);
    if (thePush != null && thePush.getIsSimulated()) {
      throw new ResourceException("rsrc.msg0249");
    }

    if (inResourceID == null) {
      throw new NullPointerException(
        "externalize() was handed a null ResourceID");
    }
    DeployLogger theDeployLogger = DeployLogger.makeActualDeployLogger();
    final File theDstFile = inDstLocation.toFile();

	//if the resource is diff-suppressed, it must be at the path we're
	//trying to externalize it to
    String theSuppressedPath = null;
    if(thePush != null) {
      theSuppressedPath = thePush.getDiffSuppressedPath(inResourceID);
      if(theSuppressedPath != null) {
        // Both paths are normalized the same way before comparing, e.g. "c:\dir\" and "c:\dir"
        // both become "c:\dir". Trailing separators therefore never cause a mismatch.
        String theDstPath = theDstFile.getAbsolutePath();

		//"normalize" paths - "c:\dir\ -> c:\dir, /dir/files/ -> /dir/files"
        theDstPath = ResourceStringUtils.toNativePath(theDstPath);
        while(ResourceStringUtils.endsInSeparator(theDstPath)) {
          theDstPath = theDstPath.substring(0, theDstPath.length()-1);
        }
        theSuppressedPath = ResourceStringUtils.toNativePath(theSuppressedPath);
        while(ResourceStringUtils.endsInSeparator(theSuppressedPath)) {
          theSuppressedPath = theSuppressedPath.substring(0, theSuppressedPath.length()-1);
        }
        if(!theSuppressedPath.equals(theDstPath)) {
          throw new ResourceException("rsrc.msg0456",
                                      new Object[] { inResourceID, theDstPath, theSuppressedPath });
        }//if paths differ
      }//if we suppressed
    }//if push is real

    if (inDstLocation == null) {
      throw new NullPointerException(
        "externalize() was handed a null destination");
    }

    // Writing into the repository's own tree is refused, so externalized files can never overwrite
    // stored resource data.
    if (mAbsRepoRoot.containsPath(inDstLocation.getAbsDirPath())) {
      throw new ResourceException("rsrc.msg0052");
    }

    /*
     * Add a SynchCounter object to represent the fact that externalization is
     * beginning. Externalizations onto the same destination are serialized.
     */
    SynchCounter theDstSynchCounter = null;
    // The counter is fetched or created and incremented under the map lock, so it cannot be
    // removed between lookup and increment by a finishing operation.
    synchronized (mExternOps) {
      // Keys are File objects, which compare by abstract pathname. Two spellings of the same
      // location get separate counters and are not serialized against each other.
      theDstSynchCounter = (SynchCounter) mExternOps.get(theDstFile);

      /* This is the first process to externalize onto theDstFile.
       * Create a new SynchCounter for it.
       */
      if (theDstSynchCounter == null) {
        theDstSynchCounter = new SynchCounter();
        mExternOps.put(theDstFile, theDstSynchCounter);
      }

      theDstSynchCounter.increment();
    }

    // -- synch on the SynchCounter object -------------------------------------------------
    try {
      // Holding the counter's monitor serializes every externalization onto the same destination
      // file, while different destinations proceed in parallel.
      synchronized (theDstSynchCounter) {
        if(thePush != null) {
          thePush.beforeResourceExtern(inResourceID, theDstFile);
        }


        // A diff-suppressed resource is not written out. Only the push callbacks below run for it.
        if(theSuppressedPath == null) {
          VersionMap theFwdDeletionMap = null;
          if(thePush != null) {
            theFwdDeletionMap = thePush.getFwdDeletionMap();
          }//
          new ResourceAccessor(this, theFwdDeletionMap) {
            public Object innerAccess() throws ResourceException {
              RsrcManifest theManifest = getManifest(inResourceID, inPushID);

              // Increment the refcounts on the files being deployed
              mSnapshotOwnerTable.addRefs(theManifest);

              return null;
            }
          }.access();

          //Execute the externalization
          VersionNumber thePrevRsrcVers = null;
          if(thePush != null) {
            thePrevRsrcVers = thePush.getPreviousResourceVersion(inResourceID);
          }//
          FileSystemExternalizer fse = new FileSystemExternalizer(inResourceID,
            inPushID,
            this, inDeployMode,
            theDstFile,
            thePrevRsrcVers,
            theDeployLogger);
          fse.parse();
        }
        if(thePush != null) {
			//notify the push of all top level subfiles
          bottomUpCallbacks(inResourceID, thePush, theDstFile,
                            inGlobalOverridePerms,
                            null); //memix session
        }//
        if(thePush != null) {
          thePush.afterResourceExtern(inResourceID, theDstFile);
        }
      }
    }
    finally {
      synchronized (mExternOps) {
        // The count drops and the entry is removed under the map lock. A new caller then either
        // finds the live counter or creates a fresh one, never a counter about to be discarded.
        if (theDstSynchCounter.decrement() == 0) {
          mExternOps.remove(theDstFile);
        }
      }
    }
  }

  /**
   * creates the missing enclosing parent directories of the given location,
   * walking up until an existing directory is found
   */
  private void createEnclosingMemixDirs(
    ResourceID inResourceID,
    RsrcPushImpl inPush,
    SessionCommand inMemixSession,
    File inCurDir,
    File inBottomDir
    )
    throws
      ResourceException

  {
    // Recursion stops at a null parent, past the filesystem root.
    if(inCurDir == null) return;
    boolean doesPathExist = ResourceMemixUtils.nodeExists(inMemixSession, inCurDir);
    // An existing ancestor ends the climb, but it must be a directory the session can enter.
    if(doesPathExist) {
      if(!ResourceMemixUtils.isAccessibleDirectory(inMemixSession, inCurDir)) {
        throw new ResourceException("rsrc.msg0244", new Object[] { inCurDir });
      }
    }
    else {
      // Ancestors are created on the way back out of the recursion, so each parent exists before
      // its child. The push is told about every directory created.
      createEnclosingMemixDirs(inResourceID, inPush, inMemixSession,
        inCurDir.getAbsoluteFile().getParentFile(),
        inBottomDir);
      ResourceMemixUtils.ensureDirExists(inMemixSession, inCurDir);
      inPush.afterEnclosingDirCreations(inResourceID, inBottomDir, inCurDir);
    }//if path exists
  }//createEnclosingMemixDirs


  /**
   * Externalizes a resource of a simulated push into a MEMIX session.
   * Non-simulated pushes are not supported.
   */
  public void externalizeToMemix(
    ResourceID inResourceID,
    PushID inPushID,
    DeployMode inDeployMode,
    AbsoluteFileSpec inDstLocation,
    SessionCommand inSessionCommand,
    NodePerms inGlobalOverridePerms
    )
    throws
      ResourceException,
      RPCException

  {
    if(inDeployMode == null) {
      throw new NullPointerException();
    }

    RsrcPushImpl thePush = inPushID == null ? null : getRsrcPushImpl(inPushID);

    if(inResourceID == null) {
      throw new NullPointerException("externalizeToMemix() was handed a null ResourceID");
    }

    if(inDstLocation == null) {
      throw new NullPointerException("externalizeToMemix() was handed a null destination");
    }

    //see if we can write to the destination
    File theDstFile = inDstLocation.toFile();
    if(mAbsRepoRoot.containsPath(inDstLocation.getAbsDirPath())) {
      throw new ResourceException("rsrc.msg0052");
    }//

    try {
      if(thePush != null) {
        thePush.beforeResourceExtern(inResourceID, theDstFile);
      }
      if(thePush == null || !thePush.getIsSimulated()) {
        throw new ResourceException("rsrc.msg0306");
      }
      else {

        // In REPLACE mode the destination is cleared first, so the simulated externalization
        // starts from nothing.
        if(inDeployMode.equals(DeployMode.REPLACE)) {
          ResourceMemixUtils.removeDirOrFile(inSessionCommand,theDstFile);
        }
        createEnclosingMemixDirs(inResourceID, thePush, inSessionCommand, theDstFile.getParentFile(), theDstFile);
        thePush.externalize(inResourceID, inSessionCommand, theDstFile);
      }//if
      if(thePush != null) {
			//notify the push of all top level subfiles
        bottomUpCallbacks(inResourceID, thePush, theDstFile,
                          inGlobalOverridePerms,
                          inSessionCommand);
        thePush.afterResourceExtern(inResourceID, theDstFile);
      }
    }catch(ResourceException theEx) {
      // ResourceExceptions pass through unchanged; anything else is wrapped as rsrc.msg0171.
      throw theEx;
    }catch(Exception theEx) {
      throw new ResourceException("rsrc.msg0171", theEx);
    }
  }//externalizeToMemix


  /**
   * fires off bottom-up post-extern notifications on the push, based on
   * the contents of the given resource
   */
  private void bottomUpCallbacks(
    final ResourceID inResourceID,
    final RsrcPushImpl inPush,
    final File inDstFile,
    final NodePerms inGlobalOverridePerms,
    final SessionCommand inMemixSession
    )
    throws
      ResourceException

  {
    if(inPush == null) return;
    new ResourceAccessor(this, inPush.getFwdDeletionMap()) {
      public Object innerAccess() throws ResourceException {
        RsrcManifest theManifest = getManifest(inResourceID, inPush.getPushID());
        inPush.afterResourceSubFileExternBottomUp(inResourceID,
                                                  inDstFile,
                                                  theManifest,
                                                  inGlobalOverridePerms, inMemixSession);
        return null;
      }
    }.access();
  }//bottomUpCallbacks


  /**
   * The repository root is placed in the "rsrcMgr" subdirectory of
   * inLocalRepoPath.
   */
  public ResourceSubsysImpl(
    Application inApp,
    String inLocalRepoPath,
    ResourceSubsystem inResourceSubsystem,
    boolean inIsServer,
    long inMaxSegSize,
    int inMaxSegEntries,
    int inMaxCachedResourceSizes
    )
    throws
      ConfigurationException
  {
    mApplication = inApp;
    mIsServer = inIsServer;

    mRepoSizeManager = new RepoSizeManager(inResourceSubsystem, inIsServer);

    // These limits are static, so the most recently constructed instance sets them for every
    // instance in the JVM.
    MAX_SEG_SIZE = inMaxSegSize;
    MAX_SEG_ENTRIES = inMaxSegEntries;
    Resource.setMaxCachedSizes(inMaxCachedResourceSizes);

    File theRepoRootFile = new File(inLocalRepoPath);
    // The root string always ends with a separator, e.g. "<path>/rsrcMgr/", so callers can append
    // relative names directly.
    mAbsRepoRootString = theRepoRootFile.getAbsolutePath()
        + File.separator + RSRC_MGR + File.separator;

    mAbsRepoRoot = new DirPath(mAbsRepoRootString);
    if(Logger.isInfoEnabled(this)) {
      Logger.info("RepoRoot is (" + (mIsServer ? "server) " : "non-server) ") + mAbsRepoRoot.toString(), this);
      try {
        long theNumBytesFree = ResourceFileUtils.getBytesFreeOnVolume(theRepoRootFile);
        // Above 1,000,000 bytes the value is logged in megabytes to one decimal, truncated.
        // 2,345,678 bytes gives 23 tenths, logged as 2.3.
        if(theNumBytesFree > 1000000) {
          long theTenthsOfMFree = theNumBytesFree/(100000);
          double theMFree = ((double)theTenthsOfMFree)/10d;
          Logger.info("Megabytes free on volume: " + theMFree, this);
        }else {
          Logger.info("Bytes free on volume: " + theNumBytesFree, this);
        }
      }catch(ResourceException theEx) {
        if(Logger.isErrorEnabled(this)) {
          Logger.error("Unable to calculate bytes free", theEx, this);
        }
      }//try
    }//if info enabled
    try {
      // Reset data is wiped first, so mkdirs then recreates an empty root.
      resetData();
      mAbsRepoRoot.mkdirs();
    }catch(Exception ex) {
      Object[] theSubs = new Object[] {
        mAbsRepoRoot,
      };
      throw new ConfigurationException("rsrc.msg0067", ex, theSubs);
    }

    try {
		// The server keeps its metabase in SQL; other nodes rebuild it from the repository on
		// disk.
		mMetaDbase =
			mIsServer ? (MetaDbase)new SQLMetaDbase(this, mApplication, mAbsRepoRoot)
			: new DiskMetaDbase(this, mApplication, mAbsRepoRoot);
		mMetaDbase.inflate();
    }catch(Exception ex) {
      throw new ConfigurationException("rsrc.msg0069", ex);
    }

    try {

      mFileMover = new FileMover(ResourceSubsystem.FTHID, mApplication);

    } catch(ResourceException ex) {

      throw new ConfigurationException("rsrc.msg0164", ex);

    } catch(RPCException ex) {

      throw new ConfigurationException("rsrc.msg0165", ex);

    }

    mCheckInInterface = new CheckInInterface(mFileMover, mApplication.getNetSubsystem()) {
      public RemoteResourceMgr getMSRsrcMgr() throws ResourceException {
        if(ResourceSubsysImpl.this.mCachedMSRsrcMgr == null) {
          ResourceSubsysImpl.this.mCachedMSRsrcMgr =
            ResourceSubsysImpl.this.getRemoteResourceMgr(ResourceSubsysImpl.this.getMSAddress());
        }
        return ResourceSubsysImpl.this.mCachedMSRsrcMgr;
      }
    };

	//ensure that the snapshot contents and owner tables are in place
	try {
	  String theSnapshotContentsDir = RsrcDirLayout.getSnapshotContentsDir(this).toString();
	  mSnapshotContentsTable = new SnapshotContentsTable(this, new File(theSnapshotContentsDir));
	}catch(CaptureException theEx) {
	  throw new ConfigurationException("rsrc.msg0320", theEx);
	}//
	try {
	  String theSnapshotOwnerDir = RsrcDirLayout.getSnapshotOwnerDir(this).toString();
	  mSnapshotOwnerTable = new SnapshotOwnerTable(this, new File(theSnapshotOwnerDir));
	}catch(CaptureException theEx) {
	  throw new ConfigurationException("rsrc.msg0321", theEx);
	}//

	File thePlaceholderDir = new File(RsrcDirLayout.getPlaceholderDir(this).toString());
	try {
		// Placeholder contents do not survive a restart; the directory is cleared at every start.
		ResourceFileUtils.deleteDirectory(thePlaceholderDir);
	}catch(ResourceException theEx) {
		throw new ConfigurationException("Unable to delete directory " + thePlaceholderDir, theEx);
	}

	File theNodePermsDir = RsrcDirLayout.getNodePermsDir(this).getAbsoluteFile();
	try {
		// The node permissions directory is wiped and recreated empty. The temp file below needs
		// it to exist.
		ResourceFileUtils.deleteDirectory(theNodePermsDir);
	}catch(ResourceException theEx) {
		throw new ConfigurationException("Unable to delete directory " + theNodePermsDir, theEx);
	}
	theNodePermsDir.mkdir();	//recreate the empty dir

	//just grab permissions from a temp file
	try {
		// A freshly created temp file provides this platform's default permissions. Its perms are
		// captured, then it is deleted.
		File theTmpFile = File.createTempFile("DefAttrsFile_", null, theNodePermsDir);
		try {
			mDefaultNodePerms =
				PlatformPermissionFactory.getInstance().createNodePerms(theTmpFile,
			  PlatformPermissionFactory.getInstance().getDefaultOptions());
		}catch(ResourceException theEx) {
			throw new ConfigurationException("rsrc.msg0346", theEx);
		} finally {
			theTmpFile.delete(); //just delete the temp file
		}
	}catch(IOException theEx) {
		throw new ConfigurationException(theEx.getMessage());
	}//try catch temp file to get attributes

    // Only the server gets a check-in job manager. On other nodes spawnCheckInJobOnMS_SM fails
    // with rsrc.msg0374.
    if(mIsServer) {
      try {
        mCheckInJobMgr = new CheckInJobMgr(this);
      } catch (ResourceException theEx) {
        throw new ConfigurationException(theEx);
      }
    }
  }//constructor

  private void resetData() throws IOException {
    // Repository data is wiped only on the server and only while persisted data is being reset.
    if(mIsServer && PersistenceManager.getInstance().isResettingData()) {
      FileUtil.ensureDeleted(mAbsRepoRoot.toLocal());
    }
  }//resetData

  /**
   * returns a copy of the default node permissions, or null if there are none
   */
  public NodePerms createDefaultNodePerms() {
	// Each caller gets its own duplicate, so changes to the returned perms never reach the stored
	// defaults.
	return (mDefaultNodePerms == null ? null : mDefaultNodePerms.duplicate());
  }

  public Application getApplication(
    )
  {
    return(mApplication);
  }

  public boolean isServer(
    )
  {
    return(mIsServer);
  }


  /**
   *   @return null when the resource doesn't exist
   */
  public RsrcInfo checkForMostRecentVersion(
    ResourceSpec inResourceSpec
    )
    throws
      ResourcePersistenceException
  {
    Resource theMostRecentResource = mMetaDbase.getMostRecentVersionOnMS(inResourceSpec);
    if(theMostRecentResource == null) return null;
    return(new RsrcInfo(theMostRecentResource));
  }


  RsrcInfo getMostRecentRsrcInfo(
    ResourceSpec inResourceSpec
    )
    throws
      ResourcePersistenceException,
      ResourceNotLocalException

  {
    Resource theMostRecentResource = mMetaDbase.getMostRecentVersionOnMS(inResourceSpec);
    if(theMostRecentResource == null) {
      Object[] theSubs = {inResourceSpec};
      throw new ResourceNotLocalException("rsrc.msg0073", theSubs);
    }//
    return(new RsrcInfo(theMostRecentResource));
  }//getMostRecentRsrcInfo

  /**
   * For tests: on a non-server, reports whether the repo directories were
   * traversed to compute the repository size.
   */
  public boolean forTestOnly_DidDirTraversalOccur(Object inKey) {
      TransPackageKeys.verifyResourceKey(inKey);
      if (mIsServer) return false;
      if (mRepoSizeManager.getIsInited()) return true;
      if (mMetaDbase instanceof DiskMetaDbase) {
	  return((DiskMetaDbase)mMetaDbase).forTestOnly_DidDirTraversalOccur();
      }
      return false;
  }//

  /**
   * test settings for forced push failure
   */
  boolean getDoForceFailure()  {
	return mDoForceFailure;
  }

  int getForcedPushFailMode() {
	return mForcedPushFailMode;
  }

  public FileMover getFileMover() {
    return(mFileMover);
  }//


  public Context getGlobalContext() {
    return mGlobalContext;
  }

	/**
	 * counts externalization operations in progress onto one destination
	 */
	class SynchCounter {
		/**
		 * The count is changed only while holding the mExternOps lock, so it needs no lock of its
		 * own.
		 */
		private int mCount = 0;

		void increment() { mCount++; }

		int decrement() { return --mCount; }
	}

  /**
   * pulls the resources of an incoming push from the upstream node, then
   * builds and activates the repeater push
   */
  class PushRcvThread extends SafeThread {
    PushParams mPushParams;
    private RouteTree mRouteTree;
    private volatile boolean mHalted = false;
    String mClosureKey;
    private TimedSequence mTimedSequence;
    Vector mLockedResources = new Vector();
    private RoxAddress mSrcAddress;
    CallbackDispatcherInterface mRemoteCBDispatch;
    final ResourceSubsysImpl resourceSubsys = ResourceSubsysImpl.this;

    PushRcvThread(PushParams inPushParams, RouteTree inRouteTree, RoxAddress inSrcAddress, String inClosureKey,
                  TimedSequence inTimedSequence) throws ResourceException {
      mPushParams = inPushParams;
      mRouteTree = inRouteTree;
      mClosureKey = inClosureKey;
      mSrcAddress = inSrcAddress;
      mTimedSequence = inTimedSequence;
      try {
        // The callback dispatcher of the node that sent the push is looked up once. All
        // per-resource requests and the final error report go through it.
        mRemoteCBDispatch = (CallbackDispatcherInterface) mApplication.getRPCInterface(inSrcAddress,
          CallbackDispatcherInterface.class);
      } catch(RPCException theEx) {
        throw new ResourceException(theEx);
      }
    }

    public void run() {
      RsrcPushImpl theRepeaterPush = null;
      boolean succeeded = false;
      try {
        PushParams.OneRsrcsIter theIter = mPushParams.getOneRsrcsIter();
        while(theIter.hasNext()) {
          // Halting is checked between resources, so a halt takes effect at the next resource
          // boundary. A transfer in progress is aborted through halt() itself.
          if(mHalted) {
            return;
          }
          PushParams.OneRsrc theOneRsrc = theIter.next();
          pullResource(theOneRsrc);
        }
        // A return from inside the try still runs the finally block, so the finisher always runs,
        // with succeeded left false.
        if(mHalted) {
          return;
        }
        theRepeaterPush = makeRepeaterPush();
        succeeded = true;
      } catch(Throwable theEx) {
        if(Logger.isErrorEnabled(this)) {
          Logger.error("Unable to pull resources " + mPushParams.mPushID, theEx, this);
        }
        // Any failure, including an unchecked one, is reported upstream through the callback
        // closure key. If that report cannot be delivered, it is only logged.
        PushCallbackRec theCBRec = new PushCallbackRec(mClosureKey, MiscUtils.resourceWrap(theEx));
        try {
          mRemoteCBDispatch.dispatch(theCBRec);
        } catch(Exception theDispatchEx) {
          if(Logger.isErrorEnabled(this)) {
            Logger.error("Unable to notify upstream node of error: " + theEx.getMessage(), theDispatchEx, this);
          }
        }
      } finally {
        final boolean theFinalSucceeded = succeeded;
        final RsrcPushImpl theFinalRepeaterPush = theRepeaterPush;
        // The finisher runs for success, failure and halt alike. It receives the repeater push,
        // which is null unless makeRepeaterPush completed.
        new PushRcvFinisher(this, succeeded, theFinalSucceeded, theFinalRepeaterPush).execSafe();
      }
    }

    public void halt() throws ResourceException {
      MultiReceivePipe theRcvPipe = null;
      // Setting the flag and taking the current pipe happen atomically with respect to
      // pullSingleResource. That way a pipe created just before the halt is always caught.
      synchronized(mPipeSyncObj) {
        mHalted = true;
        theRcvPipe = mCurRsrcRcvPipe;
        mCurRsrcRcvPipe = null;
      }
      // senderFinishedWithError wakes the pulling thread waiting on theFinishStatus, so it fails
      // with an abort error instead of waiting forever.
      if(theRcvPipe != null) {
        ResourceException theEx = new ResourceException("rsrc.OPERATION_ABORTED");
        theRcvPipe.senderFinishedWithError(theEx);
        theRcvPipe.close();
      }
    }

    //relative path announced for the next incoming stream
    private String mNextRelPath = null;
    private Object mPipeSyncObj = new Object();
    private MultiReceivePipe mCurRsrcRcvPipe = null;
    private File mCurRsrcDir = null;

    private void pullSingleResource(final PushParams.OneRsrc inOneRsrc) throws ResourceException {
      boolean isVirtual = shouldPullVirtually(inOneRsrc);
      final FinishStatus theFinishStatus = new FinishStatus();
      if(isVirtual) {
        mCurRsrcDir = RsrcPushImpl.calcRsrcVirtualDir(mPushParams.mPushID, ResourceSubsysImpl.this,
          inOneRsrc.mResource.getResourceID());
      } else {
        mCurRsrcDir = inOneRsrc.mResource.getInternalRepoFile(ResourceSubsysImpl.this);
      }
      // A virtual pull reserves only the metadata size. An actual pull reserves the full resource
      // size.
      long theResourceSize = isVirtual ? inOneRsrc.mMetaDataOnlySize : inOneRsrc.mFullSize;
      boolean success;
      // The space check and the size increase happen together under the repository size lock, so
      // concurrent pulls cannot all pass the check against the same free space.
      synchronized(mRepoSizeManager) {
        if(!mRepoSizeManager.verifySpaceAvailable(theResourceSize)) {
          throw new ResourceException("rsrc.CACHE_FULL");
        }
        // The size is counted before any data arrives. If the pull fails, the finally block below
        // gives the same amount back.
        mRepoSizeManager.informNonMSSizeChange(theResourceSize);
        success = false;
      }
      try {
        DataId theRcvPipeDataID = null;
        // The halted flag is tested under mPipeSyncObj, the same lock halt() uses. Either halt()
        // sees the new pipe and aborts it, or this code sees the flag and never creates the pipe.
        synchronized(mPipeSyncObj) {
          if(mHalted) {
            throw new ResourceException("rsrc.CONNECTION_CLOSED");
          }
          // Callbacks on this pipe fill mNextRelPath and theFinishStatus. This thread waits on
          // theFinishStatus below until the sender finishes or fails.
          mCurRsrcRcvPipe = new MultiReceivePipe("Rcv rsrc " + inOneRsrc.mResource, getFileMover()) {
            public void processObject(Object inObject) throws ResourceException {
              if(!(inObject instanceof String)) {
                MiscUtils.throwUPE(5072143L);
              }
              // The pipe expects a strict alternation: one relative path object, then one stream.
              // A second path before the stream, a stream with no path, or any non-String object
              // is rejected.
              if(mNextRelPath != null) {
                MiscUtils.throwUPE(5072144L);
              }
              mNextRelPath = (String) inObject;
            }

            public void processStream(InputStream inStream, long inNumBytes) throws ResourceException {
              if(mNextRelPath == null) {
                MiscUtils.throwUPE(5072145L);
              }
              File theFile = new File(mCurRsrcDir, mNextRelPath);
              String theRelPath = mNextRelPath;
              // Clearing the pending path here means the next stream needs a fresh path object,
              // which keeps paths and streams paired one to one.
              mNextRelPath = null;
              try {
                // The containment check runs before any directory is created or any byte is
                // written. A path sent from upstream therefore cannot create or write anything
                // outside mCurRsrcDir.
                if(!isWithinDir(mCurRsrcDir, theFile)) {
                  throw new ResourceException(new IOException(
                    "Entry path lies outside of the resource directory: " + theRelPath));
                }
              } catch(IOException theEx) {
                throw new ResourceException(theEx);
              }
              // Parent directories are created on demand, because entries may arrive for nested
              // paths whose directories were never sent on their own.
              theFile.getParentFile().mkdirs();
              ResourceFileUtils.writeStreamToFile(theFile, System.currentTimeMillis(), inStream);
            }

            public void senderFinished() {
              synchronized(theFinishStatus) {
                theFinishStatus.mFinished = true;
                theFinishStatus.notifyAll();
              }
            }

            public void senderFinishedWithError(CommandException inError) throws ResourceException {
              synchronized(theFinishStatus) {
                theFinishStatus.mErr = inError != null ? inError
                  : new ResourceException("rsrc.UNKNOWN_ERROR");
                theFinishStatus.mFinished = true;
                theFinishStatus.notifyAll();
              }
            }
          };
          theRcvPipeDataID = mCurRsrcRcvPipe.getDataId();
        }
        try {
          // The upstream node is told which resource to send, whether to send it virtually, and
          // the data ID of the pipe to stream into. This only works because the pipe is registered
          // above before this message goes out.
          PushCallbackRec theCBRec = new PushCallbackRec(mClosureKey, inOneRsrc.mResource.getResourceID(),
            isVirtual, theRcvPipeDataID);
          try {
            mRemoteCBDispatch.dispatch(theCBRec);
          } catch(RPCException theEx) {
            throw new ResourceException(theEx);
          }
          synchronized(theFinishStatus) {
            // The loop guards against spurious wakeups; only the finished flag ends the wait. An
            // interrupt, such as the one from cleanUpPushData, ends the wait with an exception
            // instead.
            while(!theFinishStatus.mFinished) {
              try {
                theFinishStatus.wait();
              } catch(InterruptedException theEx) {
                throw new ResourceException(theEx);
              }
            }
          }
        } finally {
          // The pipe is closed and cleared under mPipeSyncObj. halt() also takes the pipe under
          // this lock and nulls it, so only one of the two closes it.
          synchronized(mPipeSyncObj) {
            if(mCurRsrcRcvPipe != null) {
              mCurRsrcRcvPipe.close();
              mCurRsrcRcvPipe = null;
            }
          }
        }
        // The sender's error is rethrown only after the pipe is closed, so a failed transfer still
        // leaves no pipe registered.
        if(theFinishStatus.mErr != null) {
          MiscUtils.resourceThrow(theFinishStatus.mErr);
        }
        success = true;
      } finally {
        // On failure, the reserved bytes are returned and the partial directory is removed. A
        // delete failure is only logged, so the original exception still propagates.
        if(!success) {
          mRepoSizeManager.informNonMSSizeChange(-theResourceSize);
          try {
            ResourceFileUtils.deleteDirectory(mCurRsrcDir);
          } catch(Throwable theEx) {
            if(Logger.isErrorEnabled(this)) {
              Logger.error("Unable to delete aborted resource dir " + mCurRsrcDir, theEx, this);
            }
          }
        } else if(!isVirtual) {
          // Only real (non-virtual) resources become metabase entries. Virtual data lives in a
          // per-push directory and is counted in the size but not recorded as a resource.
          mMetaDbase.add(inOneRsrc.mResource, null);
        }
      }
    }

    /**
     * Every resource of a simulated push is pulled virtually, and so is any resource that is not
     * actual during an actual push.
     */
    private boolean shouldPullVirtually(PushParams.OneRsrc inOneRsrc) {
      return mPushParams.mIsSimulated || !inOneRsrc.isActualDuringActualPush();
    }

    private void pullResource(final PushParams.OneRsrc inOneRsrc) throws ResourceException {
      if(shouldPullVirtually(inOneRsrc)) {
        pullSingleResource(inOneRsrc);
      } else {
        // Work is serialized per resource ID string. Two pushes carrying the same resource cannot
        // both probe, pull and lock it at the same time.
        mArbitrator.execute(inOneRsrc.mResource.getResourceID().toString(),
                            new Executable() {
          public Object execute() throws ResourceException {
            // attemptLocalRsrcLock returns true only while holding a lock. On false no lock is
            // held, so after pulling, the lock is taken explicitly. Either way exactly one lock
            // belongs to this push.
            if(!attemptLocalRsrcLock(inOneRsrc.mResource, inOneRsrc.mFullSize,
                                     inOneRsrc.mPackingTime)) {
              pullSingleResource(inOneRsrc);
              mMetaDbase.lockResource(inOneRsrc.mResource, true);
            }
            // Every resource locked on behalf of the push is recorded here, whether it was already
            // local or was just pulled.
            mLockedResources.add(inOneRsrc.mResource);
            return null;
          }
        });
      }
    }

    private RsrcPushImpl makeRepeaterPush() throws ResourceException, ResourcePushFinishedWithErrorsException {
      if(Logger.isDebugEnabled(this)) {
        Logger.debug("Constructing repeater push", this);
      }
      RsrcPushImpl thePushRepeater = RsrcPushImpl.makeRepeater(mSrcAddress, mPushParams, mRouteTree,
        ResourceSubsysImpl.this, mTimedSequence);
      if(Logger.isDebugEnabled(this)) {
        Logger.debug("Activating repeater push", this);
      }
      // Activation happens on the receive thread after all resources were pulled. A push finishing
      // with errors surfaces here and is reported upstream by run().
      thePushRepeater.activate(false);
      if(Logger.isDebugEnabled(this)) {
        Logger.debug("Finished activating repeater push", this);
      }
      return thePushRepeater;
    }
  }//PushRcvThread

  /**
   * Shared between the pipe callbacks and the waiting pull thread; every access is synchronized on
   * the instance itself.
   */
  private static class FinishStatus {
    boolean mFinished;
    CommandException mErr;
  }

  /**
   * returns true if inFile resolves to a location inside inDir
   */
  private static boolean isWithinDir(File inDir, File inFile) throws IOException {
    // Both paths are made canonical first, so ".." segments and symbolic links are resolved before
    // the prefix test. An entry such as "../x" is then judged by where it really lands.
    String theDirPath = inDir.getCanonicalPath();
    String theFilePath = inFile.getCanonicalPath();
    // The trailing separator makes the test match whole directory names only. For a directory
    // "/r/a", the file "/r/ab/f" must not pass, and "/r/a/" is not a prefix of "/r/ab/f".
    if(!theDirPath.endsWith(File.separator)) {
      theDirPath += File.separator;
    }
    // The directory itself does not count as inside. "/r/a" does not start with "/r/a/", so it
    // returns false.
    return theFilePath.startsWith(theDirPath);
  }

  /**
   * Three kinds of callback: a per-resource request (resource ID, virtual flag, stream data ID), a
   * final result code, or a final exception. Final records carry no resource.
   */
  public static class PushCallbackRec implements CallbackClosure.CBParm {

    final String mCBDispatchKey;
    public String getKey() {return mCBDispatchKey;}

    final boolean mIsFinal;

    final ResourceID mResourceID;
    final boolean mSendVirtual;
    final DataId mStreamRcvId;
    /**
     * result and exception carried by final callbacks
     */
    public final int mFinalResult;
    public final ResourceException mException;

    public PushCallbackRec(String inDispatchKey, ResourceID inResourceID, boolean inSendVirtual, DataId inStreamRcvId) {
      mIsFinal = false;
      mCBDispatchKey = inDispatchKey;
      mResourceID = inResourceID;
      mSendVirtual = inSendVirtual;
      mStreamRcvId = inStreamRcvId;
      mException = null;
      mFinalResult = 0;
    }//

    public PushCallbackRec(String inDispatchKey, int inFinalResult) {
      mCBDispatchKey = inDispatchKey;
      mIsFinal = true;
      mResourceID = null;
      mSendVirtual = false;
      mStreamRcvId = null;
      mException = null;
      mFinalResult = inFinalResult;
    }

    public PushCallbackRec(String inDispatchKey, ResourceException inException) {
      mCBDispatchKey = inDispatchKey;
      mIsFinal = true;
      mResourceID = null;
      mSendVirtual = false;
      mStreamRcvId = null;
      mFinalResult = 0;
      mException = inException;
    }//

  }//PushCallbackRec


	/**
	 * Tracks repository size and limits. The running byte total is kept only on non-MS nodes. The
	 * MS enforces a minimum free volume space, and other nodes a maximum repository size.
	 */
	class RepoSizeManager {

	private long mNonMSCurrentCacheBytes;
	private boolean mInited;
	private long mNonMSMaxBytesToOccupy;
	private long mMSMinBytesToLeaveFree;

	RepoSizeManager(ResourceSubsystem inResourceSubsystem, boolean inIsServer)
	  throws ConfigurationException {
	  mNonMSCurrentCacheBytes = 0;
	  mInited = false;
	  if(inIsServer) {
		mNonMSMaxBytesToOccupy = 0;
		mMSMinBytesToLeaveFree = inResourceSubsystem.getConfigurationAsALong("minMSRepoVolFreeSpace");
	  }
	  else {
		mNonMSMaxBytesToOccupy = inResourceSubsystem.getConfigurationAsALong("maxTransientRepoSize");
		mMSMinBytesToLeaveFree = 0;
	  }
	}

	boolean getIsInited() {
	  synchronized(this) {
		return mInited;
	  }
	}

	/**
	 * Returns the running total of bytes held by the repository on a non-MS
	 * node, computing it from the repo directories on first use or when
	 * inForceInit is set.
	 *
	 */
	synchronized long getNonMSTotalRepoSize(boolean inForceInit) {
	  // The total is counted lazily from the resource and virtual directories on first use, or
	  // when a recount is forced. On the server it stays 0, though the inited flag is still set.
	  if(!mInited || inForceInit) {
		mInited = true;
		if(!mIsServer) {
		  mNonMSCurrentCacheBytes = 0;
		  File theTopLevelRsrcDir = new File(RsrcManifest.getSuvaResourcesDirWTrailingSeparator(
			getAbsRepoRootString()).toString());
		  mNonMSCurrentCacheBytes += mMetaDbase.getResourceDataBytesInDir(theTopLevelRsrcDir);
		  mNonMSCurrentCacheBytes += mMetaDbase.getResourceDataBytesInDir(
			RsrcDirLayout.getVirtualResourceDir(ResourceSubsysImpl.this));
		}//if !mIsServer
	  }//if !inited
	  return mNonMSCurrentCacheBytes;
	}

	public long getNonMSTotalRepoSize() {
	  return getNonMSTotalRepoSize(false);
	}//getNonMSTotalRepoSize


	/**
	 * The non-MS private member field which holds our track of the amount of
	 * consumed disk space is updated to reflect a change in size.
	 *
	 */
	public synchronized void informNonMSSizeChange(long inByteAdjustment) {
	  if(!mIsServer) {
		// The first count must happen before the adjustment is applied. Otherwise the later lazy
		// count would overwrite it and the change would be lost.
		getNonMSTotalRepoSize(false); //make sure has been calculated, then just mod
		mNonMSCurrentCacheBytes += inByteAdjustment;
	  }
	}

	/**
	 * the max number of bytes the repository may occupy on a non-MS node
	 *
	 */
	public long getNonMSMaxCacheSize() {
	  return mNonMSMaxBytesToOccupy;
	}

	/**
	 * Checks whether inIncomingSize more bytes can be stored.  On the MS, the
	 * volume must keep at least the configured minimum free.  On other nodes,
	 * unlocked resources are cleared as needed to stay within the max repo
	 * size and the free space on the volume.
	 *
	 * @param inIncomingSize number of bytes about to be added
	 *
	 * @return true if the space is available
	 */
	public synchronized boolean verifySpaceAvailable(long inIncomingSize)
	  throws ResourceException {
	  boolean doTrimSpace = false;
	  if(mIsServer) { //Handle MS case
		// The MS check is free space minus incoming size, compared to the configured minimum. For
		// example, 10 GB free, 3 GB incoming and a 5 GB minimum gives 7 GB, which is at least 5,
		// so there is room.
		doTrimSpace = (ResourceFileUtils.getBytesFreeOnVolume(
		  new File(mAbsRepoRootString)
		  ) - inIncomingSize) >= mMSMinBytesToLeaveFree;
	  }
	  else {
		//Just make sure there is enough space to buffer the incoming resource
		if(inIncomingSize > mNonMSMaxBytesToOccupy) {
		  // A resource bigger than the whole repository limit can never fit, so no trimming is
		  // attempted.
		  return false;
		}

		// The effective cap is the smaller of the configured maximum and what the disk can offer:
		// current usage plus free space on the volume.
		long theMaxOccupiableDiskSpace = mNonMSMaxBytesToOccupy;

		long theCurFreeBytes = ResourceFileUtils.getBytesFreeOnVolume(
		  new File(mAbsRepoRoot.toLocal()));

		//Figure out the max amount of disk we can actually allocate
		long theAvailableDiskSpace =
		  getNonMSTotalRepoSize() +
		  theCurFreeBytes;

		// Example: max 1000, usage 600 and 300 bytes free give a cap of 900. An incoming 500 then
		// asks clearSpace to free 600+500-900 = 200 bytes. A zero or negative amount means enough
		// room already.
		if(theAvailableDiskSpace < theMaxOccupiableDiskSpace) {
		  theMaxOccupiableDiskSpace = theAvailableDiskSpace;
		}

		//clear whatever exceeds the allowed space once the incoming rsrc is written
		doTrimSpace = mMetaDbase.clearSpace(getNonMSTotalRepoSize()+
										  inIncomingSize -
										  theMaxOccupiableDiskSpace);
	  }//else !server
	  return doTrimSpace;
	}//verifySpaceAvailable

	/**
	 * Sets the limit on the amount of disk available to the Resource Subsystem
	 * on this non-MS node, deleting resources if needed.  Ignored on the MS.
	 *
	 * @param inMaxCacheBytes the max number of bytes to allow the resource
	 * subsystem to occupy on this non-MS node.
	 *
	 * @exception ResourceException is thrown under the following
	 * conditions:
	 * <li> inMaxCacheBytes is negative
	 * </li><li> The new max area is less than what is presently occupied, and
	 * not enough space could be freed.
	 * </li>
	 */
	public synchronized void setNonMSMaxRepoSize(long inMaxCacheBytes)
	  throws ResourceException {

	  if(mIsServer) return;

	  if(inMaxCacheBytes < 0) {
		throw new ResourceException("rsrc.msg0292");
	  }

	  // The limit is only lowered once trimming succeeds. A failure leaves the old limit in place.
	  if(inMaxCacheBytes < getNonMSTotalRepoSize()) {
		// The difference between the old and new limits is passed as the incoming size. Lowering
		// from 1000 to 400 asks for room for 600 more bytes under the current cap.
		if(!verifySpaceAvailable(mNonMSMaxBytesToOccupy - inMaxCacheBytes)) {
		  throw new ResourceException("rsrc.msg0294");
		}
	  }
	  // Raising the limit, or lowering it while still above current usage, needs no trimming.
	  mNonMSMaxBytesToOccupy = inMaxCacheBytes;
	}//setNonMSMaxRepoSize

	/**
	 * flushes anything you can
	 */
	public void flushUnlockedResources()
	  throws ResourceException {
	  if(!mIsServer) {
		// Asking for room for a full repository's worth of bytes makes clearSpace free as much as
		// it can. With usage 600 and a cap of 1000, it is asked to free 600.
		verifySpaceAvailable(mNonMSMaxBytesToOccupy);
	  }
	}//

	public synchronized long getMinMSVolFreeSpace() throws ResourceException {
	  return mMSMinBytesToLeaveFree;
	}

	public synchronized void setMinMSVolFreeSpace(long inMinMSVolFreeSpace)
	  throws ResourceException {
	  mMSMinBytesToLeaveFree = inMinMSVolFreeSpace;
	}
  }//RepoSizeManager

  /**
   * Deletes the checked-in directory when the top-level transaction does not commit. On commit it
   * does nothing.
   */
  class CheckinRollback implements TopLevelTransactionListener {
    private File mRepoRsrcDir;
    private long mDirContentSize;

    CheckinRollback(File inRepoDir, long inDirContentSize) {
      if(inRepoDir == null) {
        throw new NullPointerException();
      }

      mRepoRsrcDir = inRepoDir;
      mDirContentSize = inDirContentSize;
    }

    public void aboutToComplete(boolean willCommit) throws
        PreCommitException {
    }

    public void transactionComplete(boolean isCommitted) throws
        PostTransactionException {
      // The rollback only deletes data when the transaction did not commit; a committed check-in
      // keeps its directory.
      if(! isCommitted) {
        try {
          ResourceFileUtils.deleteDirectory(mRepoRsrcDir);
        } catch(ResourceException ex) {
          throw new PostTransactionException(ex);
        }
      }
    }
  }

}//class ResourceSubsysImpl
