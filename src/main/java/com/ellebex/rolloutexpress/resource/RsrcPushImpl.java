/*
 * Drives one resource push from this node out to a tree of target addresses. A push is built in
 * one of two ways, and both end in finishInit, which locks the push in the resource subsystem and
 * marks the tree idle with the root complete. At the origin, the public constructor collects the
 * group's resources, checks what is already installed at each deploy path, adds back-referenced
 * versions and builds the route tree from host routes. On a repeater, makeRepeater reuses the
 * parent's parameters and subtree. activate starts a PushExec thread that sends the push to each
 * direct subtree, queues the returned statuses in StatusReceived (where queueStatusUpdate also
 * feeds updates from downstream), forwards them to the parent address and finally reports an
 * overall status. The extern hooks run ResourceProcess objects registered per resource ID or for
 * all resources. dispose stops the thread, releases downstream nodes, unlocks the push and, on
 * non-server nodes, deletes the push's virtual directory.
 */
package com.ellebex.rolloutexpress.resource;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.ConfigurationException;
import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.UnsupportedSubsystemException;
import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.net.transport.RoxAddress;
import com.ellebex.rolloutexpress.net.transport.SetupException;
import com.ellebex.rolloutexpress.net.transport.config.HostUpdateManager;
import com.ellebex.rolloutexpress.net.transport.config.TransportConfigException;
import com.ellebex.rolloutexpress.persist.VersionNumber;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.resource.diffdeploy.HostPathResource;
import com.ellebex.rolloutexpress.resource.diffdeploy.ResPath;
import com.ellebex.rolloutexpress.resource.exception.ResourceException;
import com.ellebex.rolloutexpress.resource.exception.ResourceNotLocalException;
import com.ellebex.rolloutexpress.resource.exception.ResourceNotLockableException;
import com.ellebex.rolloutexpress.resource.exception.ResourcePersistenceException;
import com.ellebex.rolloutexpress.resource.exception.ResourceProcessException;
import com.ellebex.rolloutexpress.resource.exception.ResourcePushFinishedWithErrorsException;
import com.ellebex.rolloutexpress.resource.exception.ResourceRouteException;
import com.ellebex.rolloutexpress.resource.packageformat.NodePerms;
import com.ellebex.rolloutexpress.resource.packageformat.PlatformPermissionFactory;
import com.ellebex.rolloutexpress.resource.packageformat.ResourceAccessor;
import com.ellebex.rolloutexpress.resource.packageformat.ResourceParser;
import com.ellebex.rolloutexpress.resource.packageformat.RsrcManifest;
import com.ellebex.rolloutexpress.resource.packageformat.SegEntry;
import com.ellebex.rolloutexpress.resource.packageformat.SegIter;
import com.ellebex.rolloutexpress.resource.packageformat.SubnodeType;
import com.ellebex.rolloutexpress.resource.util.MiscUtils;
import com.ellebex.rolloutexpress.resource.util.ResourceFileUtils;
import com.ellebex.rolloutexpress.resource.util.ResourceMemixUtils;
import com.ellebex.rolloutexpress.resource.util.ResourceStringUtils;
import com.ellebex.rolloutexpress.systemmodel.componentdb.InstalledComponentRef;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstallDBSubsystem;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.memix.commands.SessionCommand;
import com.ellebex.util.threads.SafeThread;

import java.io.File;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
   Carries out a resource push along a route tree of target addresses.
*/
public class RsrcPushImpl implements RPCSerializable, Messages {
  // Interval between attempts to send a status update to the parent node.
  private long mUpstreamStatusRetrySecs;

  // Time after which we stop attempting to send a status update to the
  // parent node.
  private long mUpstreamMaxUpdateAttemptSecs;

  /**
   * Worker thread for the current activation. activate replaces it only when isActive reports no
   * live, uncompleted thread. It is transient, so it never travels with the RPC form.
   */
  private transient PushExec mPushExec = null;

  /**
   * Subsystem this push runs in. It is transient, so each instance sets it in initServerPush or
   * finishInit rather than receiving it over RPC.
   */
  private transient ResourceSubsysImpl mRsrcCtx = null;

  /**
   * Index of the next direct subtree the push thread will send to. Once it reaches
   * mRouteTree.size(), every subtree has been handled in this pass; it returns to 0 at thread
   * start and whenever mResetCount is seen.
   */
  private transient volatile int mNextAddrIdx = 0;

  // Set to request that the push loop restart from the first address.
  private transient volatile boolean mResetCount = false;

  /**
   * Set once by dispose. activate and both push-thread loops check it, so a disposed push stops
   * sending and exits its loop.
   */
  private transient volatile boolean mDisposing = false;

  /**
   * Set by activate. After that, the forTestOnly failure modes can no longer be switched on.
   */
  private transient boolean mPushedAtLeastOnce = false;

  /**
   * Queue of child statuses waiting to be forwarded to the parent. The push thread adds send
   * results to it, and queueStatusUpdate adds updates arriving from downstream.
   */
  private transient StatusReceived mStatusReceived = new StatusReceived();

  /**
   * Computed lazily by getVirtualPushDir from the push ID.
   */
  private transient File mPushVirtualDir = null;

  /**
   * Shared push description: push ID, simulate flag, included resources and forward deletion map.
   * A repeater receives the same object through makeRepeater.
   */
  private PushParams mPushParams;

  /**
   * Address that status updates are sent to. The public constructor leaves it null; a repeater
   * sets it to the source address.
   */
  private RoxAddress mParentPushAddr = null;

  /**
   * Tree rooted at this node. Each direct subtree is one unit that sendPush is called with, and
   * statuses are looked up in it by address.
   */
  private RouteTree mRouteTree = null;

  /**
   * Processes to run during externalization. Entries registered with a null resource ID apply to
   * every resource.
   */
  private ProcessMap mProcesses = new ProcessMap();

  /**
   * When set, the push thread sleeps in one-second steps instead of sending, until it is disposed.
   */
  private boolean mForTestOnly_NeverComplete = false;

  /**
     If this field is set, then <code>mForTestOnly_ErrorCode</code> is
     guaranteed to get returned as the status for one sub-push.
  */
  private boolean mForTestOnly_GuaranteeOneFailure = false;

  /**
   * Status injected for the first subtree when mForTestOnly_GuaranteeOneFailure is set;
   * forTestOnly_GuaranteeOneFailure overwrites it with its argument.
   */
  private int mForTestOnly_ErrorCode = 2;

  /**
   * Passed unchanged to every sendPush call. Only the repeater constructor assigns it, so on the
   * originating node it stays null.
   */
  private TimedSequence mTimedSequence = null;

  /**
   * Host whose installed components are queried for each deploy path. initServerPush accepts it
   * only when the address group has exactly one address.
   */
  private HostID mDeployHostID;

  RsrcPushImpl() {
    // for rpc
  }

  /**
   * In a simulated push every included resource is virtual, which the lookups below rely on.
   */
  public boolean getIsSimulated() {
    return mPushParams.mIsSimulated;
  }

  /**
     @see VersionMap
  */
  public VersionMap getFwdDeletionMap() {
    return mPushParams.mFwdDeletionMap;
  }

  /**
   * Returns the pushed resource only when it is virtual here: either the whole push is simulated,
   * or this entry is not actually sent during an actual push. It returns null for a resource that
   * is really sent and for an ID not in the push.
   */
  public Resource getResourceIfVirtual(ResourceID inResourceID)
                               throws ResourceNotLocalException {
    PushParams.OneRsrc theOneRsrc = mPushParams.getOneRsrc(inResourceID);
    if ((theOneRsrc != null) &&
        ((mPushParams.mIsSimulated) || (!theOneRsrc.isActualDuringActualPush()))
         ) {
      return theOneRsrc.mResource;
    }
    return null;
  }

  /**
   * Applies the same rule as the ID overload, but matches by spec and version through a linear
   * scan. The first matching entry decides the answer, even when it yields null.
   */
  public Resource getResourceIfVirtual(ResourceSpec inResourceSpec,
                                       VersionNumber inVersion)
                               throws ResourceNotLocalException {
    PushParams.OneRsrcsIter theIter = mPushParams.getOneRsrcsIter();
    while (theIter.hasNext()) {
      PushParams.OneRsrc thePRD = theIter.next();
      Resource theResource = thePRD.mResource;
      if ((theResource.getResourceSpec().equals(inResourceSpec)) &&
          (theResource.getVersionNumber().equals(inVersion))
         ) {
        if ((mPushParams.mIsSimulated) || (!thePRD.isActualDuringActualPush())) {
          return theResource;
        }
        return null;
      }
    }
    return null;
  }

  /**
   * The complement of getResourceIfVirtual: true only for an entry that is really sent in a
   * non-simulated push. The first spec-and-version match decides, and no match gives false.
   */
  public boolean includesNonVirtualResource(ResourceSpec inResourceSpec,
                                            VersionNumber inVersion) {
    if (mPushParams.mIsSimulated) {
      // in this case, everything included is virtual
      return false;
    }
    PushParams.OneRsrcsIter theIter = mPushParams.getOneRsrcsIter();
    while (theIter.hasNext()) {
      PushParams.OneRsrc thePRD = theIter.next();
      Resource theResource = thePRD.mResource;
      if ((theResource.getResourceSpec().equals(inResourceSpec)) &&
          (theResource.getVersionNumber().equals(inVersion))
         ) {
        return thePRD.isActualDuringActualPush();
      }
    }
    return false;
  }

  /**
   * Path recorded when the resource was already installed at its deploy path (see initServerPush).
   * Returns null when the ID is not in the push or no such path was kept.
   */
  public String getDiffSuppressedPath(ResourceID inResourceID) {
    PushParams.OneRsrc theOneRsrc = mPushParams.getOneRsrc(inResourceID);
    return ((theOneRsrc == null) ? null : theOneRsrc.getKnownPreviousDeployPath());
  }

  /**
   * Non-virtual resources yield null. For a virtual one, the manifest's root is the resource's
   * virtual directory with a trailing slash appended, so relative subpaths can be concatenated
   * onto it.
   */
  RsrcManifest getVirtualManifest(ResourceID inResourceID)
               throws ResourceException {
    if (getResourceIfVirtual(inResourceID) == null) {
      return null;
    }
    return RsrcManifest.makeVirtualManifest(Key.sKey,
                                            inResourceID,
                                            getVirtualRsrcDir(inResourceID)
                                                .getAbsolutePath() + "/");
  }

  File getVirtualRsrcDir(ResourceID inResourceID) {
    // For push ID P and resource R the result is <virtual resource dir>/P/R, each part taken from
    // toString().
    return calcRsrcVirtualDir(getVirtualPushDir(), inResourceID);
  }

  static File calcRsrcVirtualDir(PushID inPushID,
                                 ResourceSubsysImpl inCtx,
                                 ResourceID inResourceID) {
    return calcRsrcVirtualDir(calcPushVirtualDir(inPushID, inCtx), inResourceID);
  }

  private static File calcRsrcVirtualDir(File inVirtualPushDir,
                                         ResourceID inResourceID) {
    return new File(inVirtualPushDir, inResourceID.toString());
  }

  /**
   * Cached on first use because dispose deletes this directory and needs the same path later.
   */
  private File getVirtualPushDir() {
    if (mPushVirtualDir == null) {
      mPushVirtualDir = calcPushVirtualDir(mPushParams.mPushID, mRsrcCtx);
    }
    return mPushVirtualDir;
  }

  static File calcPushVirtualDir(PushID inPushID, ResourceSubsysImpl inCtx) {
    return new File(RsrcDirLayout.getVirtualResourceDir(inCtx),
                    inPushID.toString());
  }

  /**
   * Only allowed for simulated pushes. It walks every subfile of the resource's virtual manifest
   * and maps each entry under inHierarchyRoot with the manifest root stripped. When a memix
   * session is given, each node is recreated in that session with its type, uncompressed size and
   * time. With a null session, paths are computed but nothing is created.
   */
  void externalize(ResourceID inResourceID, SessionCommand inMemixSession,
                   File inHierarchyRoot) throws ResourceException {
    if (!getIsSimulated()) {
      // this method only supported if pushing in simulate-only mode
      throw new ResourceException("rsrc.msg0255");
    }
    RsrcManifest theRsrcManifest = getVirtualManifest(inResourceID);
    SegIter theSegIter = SegIter.makeIter(Key.sKey, theRsrcManifest);
    while (theSegIter.hasMoreSubfiles()) {
      SegEntry theEntry = theSegIter.getNextSubfile();
      String theFileString = inHierarchyRoot.getAbsolutePath();
      String theStrippedName =
        ResourceParser.stripRoot(theEntry.getRelPathWFwdSlashes());
      // When stripRoot returns null, the hierarchy root's own path is used unchanged.
      if (theStrippedName != null) {
        theFileString = theFileString +
                        File.separator +
                        theStrippedName;
      }
      // Paths are assembled with forward slashes from the manifest and converted to the platform
      // form here.
      theFileString = ResourceStringUtils.toNativePath(theFileString);
      File theSubFile = new File(theFileString);

      if (inMemixSession != null) {
        // remove an existing node before recreating a file in its place
        if (theEntry.getType().equals(SubnodeType.FILE)) {
          try {
            ResourceMemixUtils.removeDirOrFile(inMemixSession, theSubFile);
          } catch (Exception e) {
            throw new ResourceException(e);
          }
        }
        // the uncompressed size is passed so the node gets its full length
        ResourceMemixUtils.createFile(inMemixSession,
                                      theSubFile,
                                      theEntry.getType(),
                                      theEntry.getUncompressedFileSize(),
                                      theEntry.getTime());
      }
    }
  }

  /**
     Construct a new RsrcPush instance for a push that will originate on the
     current node.
  */
  public RsrcPushImpl(RsrcGroup inRsrcGroup,
                      AddrGroup inAddrGroup,
                      ResourceSubsystem inRsrcCtx,
                      boolean inIsSimulated,
                      HostID inDeployHostID)
  throws ResourceNotLockableException, ResourcePersistenceException,
         ResourceNotLocalException, ResourceRouteException,
         ResourceException {
    // The order matters: initServerPush fills mPushParams and sets mRsrcCtx, constructRouteTree
    // needs mRsrcCtx, and finishInit locks the resources gathered by then.
    mPushParams = new PushParams(inIsSimulated);
    initServerPush(inRsrcGroup, inAddrGroup, inRsrcCtx, inDeployHostID);
    constructRouteTree(inAddrGroup);
    finishInit(inRsrcCtx.getImpl());
  }

  private boolean getNeedResourceLocks() {
    // Locks are taken on a server, or for any actual push. Only a simulated push on a non-server
    // node goes without them.
    return (mRsrcCtx.isServer() || (!getIsSimulated()));
  }

  /**
   * Reads the upstream retry settings, then for each ResPath adds its resource to mPushParams. A
   * resource already installed at its deploy path is recorded with that path and no
   * back-references. Any other resource is added without a path, together with the back-referenced
   * versions the target still lacks. A resource missing from the repository aborts the whole
   * construction.
   */
  private void initServerPush(RsrcGroup inRsrcGroup,
                              AddrGroup inAddrGroup,
                              ResourceSubsystem inRsrcCtx,
                              HostID inDeployHostID)
  throws ResourceException {
    mDeployHostID = inDeployHostID;
    // A deploy host ID is rejected unless the address group holds exactly one address.
    if ((inDeployHostID != null) && (inAddrGroup.size() != 1)) {
      // A deploy host ID is only allowed with a single target.
      throw new IllegalStateException();
    }
    try {
      // Both values are in seconds; PushExec multiplies them by 1000 when comparing against
      // millisecond clocks.
      mUpstreamStatusRetrySecs =
        inRsrcCtx.getConfigUpstreamStatusRetryInterval();
      mUpstreamMaxUpdateAttemptSecs =
        inRsrcCtx.getConfigUpstreamStatusResendTimeout();
    } catch (ConfigurationException e) {
      throw new ResourceException(e);
    }
    mRsrcCtx = inRsrcCtx.getImpl();
    Application theApplication = mRsrcCtx.getApplication();

    InstallDBSubsystem theInstallDBSubsystem = null;
    try {
      theInstallDBSubsystem = theApplication.getInstallDBSubsystem();
    } catch (UnsupportedSubsystemException e) {
      throw new ResourceRouteException("rsrc.msg0103");
    }

    int theNumRsrcs = inRsrcGroup.size();
    for (int i = 0; i < theNumRsrcs; i++) {
      ResPath theResPath = inRsrcGroup.getResPath(i);
      ResourceID theResourceID = theResPath.getResourceID();
      Resource theResource = mRsrcCtx.getResource(theResourceID, null);
      if (theResource == null) {
        // resource doesn't exist in repo
        Object[] theSubs = {theResourceID};
        throw new ResourceNotLocalException("rsrc.msg0104", theSubs);
      }

      ResourceID thePrevInstalledResID = null;
      VersionNumber thePrevInstalledVers = null;
      String theDeployPath = theResPath.getDeployPath();

      if (theDeployPath != null) {

        // A ResPath that carries a deploy path is only valid when a deploy host ID was supplied.
        if (mDeployHostID == null) {
          throw new IllegalStateException();
        }

        String theUniversalDeployPath =
          InstalledComponentRef.toUniversalPath(theDeployPath);
        thePrevInstalledResID =
          HostPathResource.queryInstalledResource(mDeployHostID,
                                                  theUniversalDeployPath);
        // The universal form of the path is queried first; the raw path is queried only when that
        // finds nothing and the two strings differ.
        if ((thePrevInstalledResID == null) &&
            (!theDeployPath.equals(theUniversalDeployPath))) {
          // also check the non-universal deploy path
          thePrevInstalledResID =
            HostPathResource.queryInstalledResource(mDeployHostID,
                                                    theDeployPath);
        }

        if (thePrevInstalledResID != null) {
          try {
            // Reads the previously installed version from persistence. A persistence or RPC
            // failure is rethrown through MiscUtils.
            thePrevInstalledVers =
              thePrevInstalledResID.getByIDQuery().select().getVersionNumber();
          } catch (PersistenceManagerException e) {
            MiscUtils.resourceThrow(e);
          } catch (RPCException e) {
            MiscUtils.resourceThrow(e);
          }
        }
      }

      // The same resource is already installed at this path. It is added with its deploy path so
      // that getDiffSuppressedPath can return it, unless it is already present as an entry that is
      // actually sent.
      if (theResourceID.equals(thePrevInstalledResID)) {
        PushParams.OneRsrc theOneRsrc = mPushParams.getOneRsrc(theResourceID);
        if ((theOneRsrc == null) || (!theOneRsrc.isActualDuringActualPush())) {
          // if it's already present I don't have to resend the resource, but I do want a mapping
          mPushParams.add(theResource,
                          theDeployPath,
                          thePrevInstalledVers,
                          mRsrcCtx);
        }
      } else {
        // this resource wasn't already installed, or it was installed, but not with the right name/id
        mPushParams.add(theResource,
                        null,
                        thePrevInstalledVers,
                        mRsrcCtx);

        ResourceID thePrevInstResIDwMatchingSpec = thePrevInstalledResID;
        // A previously installed resource with a different spec is not used as a comparison base
        // for back-references.
        if (thePrevInstResIDwMatchingSpec != null) {
          ResourceSpec thePrevSpec =
             mRsrcCtx.getResource(thePrevInstalledResID, null).getResourceSpec();
          if (!theResource.getResourceSpec().equals(thePrevSpec)) {
            // spec mismatch -- ignore the previously installed resource
            thePrevInstResIDwMatchingSpec = null;
          }
        }
        final ResourceID theFinalPrevInstalledResID =
          thePrevInstResIDwMatchingSpec;
        // The anonymous accessor reads the new manifest and, when there is a usable previous
        // install, its manifest too, then lets addBackRefs decide which referenced versions must
        // travel with the push.
        new ResourceAccessor(mRsrcCtx, null) {
           public Object innerAccess() throws ResourceException {
             RsrcManifest thePrevInstalledManifest = null;
             if (theFinalPrevInstalledResID != null) {
               thePrevInstalledManifest =
                 getManifest(theFinalPrevInstalledResID, null);
             }
             addBackRefs(theResource, this, thePrevInstalledManifest);
             return null;
           }
        }.access();
      }
    }
  }

  /**
   * Returns null when the resource is not in the push or no previous install was found.
   */
  VersionNumber getPreviousResourceVersion(ResourceID inResourceID) {
    PushParams.OneRsrc theOneRsrc = mPushParams.getOneRsrc(inResourceID);
    return ((theOneRsrc == null) ? null : theOneRsrc.getPrevVersion());
  }

  /**
   * For every subfile that carries a back-reference, resolves the version it points to and adds
   * that resource to the push unless the target already has it. The version is resolved from the
   * forward deletion map, by exact lookup, or as the next higher existing version.
   */
  private void addBackRefs(Resource inResource,
                           ResourceAccessor inAccessor,
                           RsrcManifest inPrevInstalledManifest)
               throws ResourceException {
    RsrcManifest theManifest =
      inAccessor.getManifest(inResource.getResourceID(), null);
    SegIter theIter = SegIter.makeIter(Key.sKey, theManifest);
    ResourceID thePrevInstalledResID =
      ((inPrevInstalledManifest != null) ?
         inPrevInstalledManifest.getResourceID() :
         null);
    while (theIter.hasMoreSubfilesWBackRefs()) {
      SegEntry theEntry = theIter.getNextSubfileWBackRef();
      VersionNumber theBackRef = theEntry.getBackRef();
      // Entries returned by the back-reference iterator must name a version; a missing one is
      // reported as an internal error.
      if (theBackRef == null) {
        // must have a back ref
        MiscUtils.throwUPE(5072146);
      }
      VersionNumber theFwdMappedVers =
        mPushParams.mFwdDeletionMap.get(inResource.getResourceSpec(),
                                        theBackRef);
      Resource theReferencedResource;

      // An earlier lookup already substituted an existing version for this deleted one, so that
      // version is used directly.
      if (theFwdMappedVers != null) {
        // the backref has already been mapped forward to an existing version
        theBackRef = theFwdMappedVers;
        theReferencedResource = mRsrcCtx.getResource(inResource.getResourceSpec(),
                                                     theBackRef, null);
      } else {
        try {
          theReferencedResource = mRsrcCtx.getResource(inResource.getResourceSpec(),
                                                       theBackRef, null);
        } catch (ResourceNotLocalException e) {
          // the backref points to a version that doesn't exist; use the next higher one
          theReferencedResource = mRsrcCtx.getNextHighestVersion(inResource.getResourceSpec(),
                                                                 theBackRef);
          // the replacement must be older than the resource itself
          if (!theReferencedResource.getVersionNumber().isLessThan(inResource.getVersionNumber())) {
            throw new ResourceException("rsrc.msg0482", new Object[] {inResource});
          }
          mPushParams.mFwdDeletionMap.set(inResource.getResourceSpec(),
                                          theBackRef,
                                          theReferencedResource.getVersionNumber());
          theBackRef = theReferencedResource.getVersionNumber();
        }
      }

      ResourceID theReferencedResourceID = theReferencedResource.getResourceID();
      boolean isAlreadyThere = false;

      // The referenced content is already on the target if it is the previously installed resource
      // itself, or if the previous manifest's entry for the same path carries the same
      // back-reference version.
      if (theReferencedResourceID.equals(thePrevInstalledResID)) {
        isAlreadyThere = true;
      } else if (inPrevInstalledManifest != null) {
        SegEntry theResEntry =
          inPrevInstalledManifest.getFirstClusterSegEntry(
            Key.sKey, theEntry.getRelPathWFwdSlashes());
        if (theResEntry != null) {
          isAlreadyThere = theBackRef.equals(theResEntry.getBackRef());
        }
      }

      if (!isAlreadyThere) {
        // Only referenced versions missing from the target are added, using the overload without a
        // deploy path or previous version.
        mPushParams.add(theReferencedResource, mRsrcCtx);
      }
    }
  }

  /**
     This method is provided for test purposes only.
  */
  void forTestOnly_SetRoute(RoxAddress[] inRoute) throws ResourceException {
    // forTestOnly_ must call finishTree
    integrateRoute(inRoute);
    // Reapplies the idle/complete marking so nodes added by the new route start from the same
    // state as those built in the constructor.
    finishTree();
  }

  /**
     Makes dispose notify the downstream nodes synchronously.
     This method is provided for test purposes only.
  */
  void forTestOnly_SetDisposeSynchronous() {
    mPushParams.mForTestOnly_DisposeSync = true;
  }

  /**
   * Asks the host update manager for the route to each address and merges every route into a tree
   * rooted at the local node address. A missing transport aborts with rsrc.msg0105, and a failed
   * route lookup names the offending address.
   */
  private void constructRouteTree(AddrGroup inAddrGroup)
               throws ResourceRouteException {
    HostUpdateManager theHostUpdateMgr = null;
    try {
      theHostUpdateMgr =
        mRsrcCtx.getApplication().getNetSubsystem().getTransport()
          .getHostUpdateManager();
    } catch (SetupException e) {
      throw new ResourceRouteException("rsrc.msg0105");
    }

    RoxAddress theLocalAddress = mRsrcCtx.getApplication().getLocalNodeAddress();
    mRouteTree = new RouteTree(theLocalAddress);
    int theNumAddrs = inAddrGroup.size();
    for (int theAddrIdx = 0; theAddrIdx < theNumAddrs; ++theAddrIdx) {
      RoxAddress theAddress = inAddrGroup.get(theAddrIdx);
      RoxAddress[] theRoute = null;
      try {
        theRoute = theHostUpdateMgr.getRouteTo(theAddress);
        integrateRoute(theRoute);
      } catch (TransportConfigException e) {
        throw new ResourceRouteException("rsrc.msg0106", e, new Object[] {theAddress});
      }
    }
  }

  private void integrateRoute(RoxAddress[] inRoute)
               throws ResourceRouteException {
    // A null or empty route is rejected before it is merged into the tree.
    if ((inRoute == null) || (inRoute.length == 0)) {
      throw new ResourceRouteException("rsrc.msg0432");
    }
    mRouteTree.integrate(inRoute);
  }

  public void addProcess(ResourceProcess inProcess,
                         ResourceID inResourceID)
               throws ResourceException {
    // A null resource ID registers the process for every resource; see ProcessMap.
    mProcesses.addProcess(inResourceID, inProcess);
  }

  void beforeResourceExtern(ResourceID inResourceID,
                            File inResourceDstRoot) throws ResourceProcessException {
    // Group-wide processes run first, then those registered for this resource, in registration
    // order. The same ordering holds in the other extern hooks.
    Vector theProcesses = mProcesses.getAllProcessesToCall(inResourceID);
    if (theProcesses == null) {
      return;
    }
    Iterator theIter = theProcesses.iterator();
    while (theIter.hasNext()) {
      ResourceProcess theProcess = (ResourceProcess) theIter.next();
      theProcess.beforeResourceExtern(inResourceID, inResourceDstRoot);
    }
  }

  public void afterEnclosingDirCreations(ResourceID inResourceID,
                                         File inResourceDstRoot,
                                         File inEnclosingDir)
                                  throws ResourceProcessException {
    Vector theProcesses = mProcesses.getAllProcessesToCall(inResourceID);
    if (theProcesses == null) {
      return;
    }
    Iterator theIter = theProcesses.iterator();
    while (theIter.hasNext()) {
      ResourceProcess theProcess = (ResourceProcess) theIter.next();
      theProcess.afterEnclosingDirCreations(inResourceID, inResourceDstRoot, inEnclosingDir);
    }
  }

  /**
   * Runs after a resource's files are externalized. It walks the manifest bottom-up to apply
   * permissions and modification times and to call the registered processes for each node that
   * exists on disk or in the memix session.
   */
  public void afterResourceSubFileExternBottomUp(ResourceID inResourceID,
                            File inResourceDstRoot,
                            RsrcManifest inResourceManifest,
                            NodePerms inGlobalOverridePerms,
                            SessionCommand inMemixSession)
                                  throws ResourceException {
    // The manifest must belong to the resource being processed.
    if (!inResourceManifest.getResourceID().equals(inResourceID)) {
      throw new ResourceProcessException("rsrc.msg0301");
    }
    Vector theProcesses = mProcesses.getAllProcessesToCall(inResourceID);
    ResourceSpec theResourceSpec = null;
    try {
      // The spec is resolved locally under this push's ID. If the resource is not local, the
      // server is asked over RPC, and an RPC failure is wrapped.
      theResourceSpec = mRsrcCtx.getResource(inResourceID, getPushID()).getResourceSpec();
    } catch (ResourceNotLocalException e) {
      // the resource is not local -- ask the server for the spec
      try {
        theResourceSpec = mRsrcCtx.serverGetRsrcInfo(inResourceID).getResourceSpec();
      } catch (RPCException theRpcException) {
        throw new ResourceException(theRpcException);
      }
    }

    // versions of this resource spec that are actually sent in this push
    HashSet theIncludedVersions = new HashSet();
    PushParams.OneRsrcsIter theOneRsrcIter = mPushParams.getOneRsrcsIter();
    while (theOneRsrcIter.hasNext()) {
      PushParams.OneRsrc theOneRsrc = theOneRsrcIter.next();
      if (theOneRsrc.isActualDuringActualPush()) {
        Resource theResource = theOneRsrc.mResource;
        if (theResource.getResourceSpec().equals(theResourceSpec)) {
          theIncludedVersions.add(theResource.getVersionNumber());
        }
      }
    }

    NodePerms theDefaultOverriddenPerms = null;
    // When overrides are given, defaults merged with the override's valid fields are prepared for
    // entries that carry no permissions of their own.
    if (inGlobalOverridePerms != null) {
      theDefaultOverriddenPerms = mRsrcCtx.createDefaultNodePerms();
      if (theDefaultOverriddenPerms == null) {
        // the rsrc subsys has no defaults, so use the platform defaults
        theDefaultOverriddenPerms =
          PlatformPermissionFactory.getInstance().createDefaultNodePerms();
      }
      theDefaultOverriddenPerms.integrateValidFields(inGlobalOverridePerms);
    }

    String theDstFilePath = inResourceDstRoot.getAbsolutePath();
    // scan manifest backwards, so that processes run on files before dirs
    SegIter theEntryIter = SegIter.makeBackwardsIter(Key.sKey,
                                                     inResourceManifest);
    while (theEntryIter.hasMoreSubfiles()) {
      SegEntry theEntry = theEntryIter.getNextSubfile();
      VersionNumber theBackRef = theEntry.getBackRef();
      // Entries without a back-reference are the resource's own content. An entry with a
      // back-reference is handled only when that version of the same spec is actually sent in this
      // push. For example, a back-reference to version 4 is processed only if version 4 is in
      // theIncludedVersions.
      if ((theBackRef == null) ||
          (theIncludedVersions.contains(theBackRef))) {
        String theRelPath =
          ResourceParser.stripRoot(theEntry.getRelPathWFwdSlashes());
        // The root component is stripped so the relative path lands directly under the destination
        // root.
        File theSubFile = new File(theDstFilePath, theRelPath);
        NodePerms theNodePerms = theEntry.getPerms();
        if (inGlobalOverridePerms != null) {
          if (theNodePerms == null) {
            theNodePerms = theDefaultOverriddenPerms;
          } else {
            // Override fields are merged into the entry's own permissions object.
            theNodePerms.integrateValidFields(inGlobalOverridePerms);
          }
        }

        // nodes that don't exist are skipped
        boolean doesFileExist = false;
        if (inMemixSession == null) {
          // Existence is checked on the real file system without a session and inside the memix
          // session with one.
          doesFileExist = (ResourceFileUtils.getSubnodeType(theSubFile) != null);
        } else {
          doesFileExist = ResourceMemixUtils.nodeExists(inMemixSession, theSubFile);
        }
        if (!doesFileExist) {
          if (Logger.isInfoEnabled(this)) {
            Logger.info(ROXMessageManager.messageAsString("rsrc.NONEXISTENT_FILE_SKIPPED",
                                                          new Object[] {theSubFile}),
                        this);
          }
        } else {
          if (theNodePerms != null) {
            try {
              // Without a session, permissions are applied directly to the file; with a session,
              // only the preflight check runs against it.
              if (inMemixSession == null) {
                PlatformPermissionFactory.getInstance().applyPerms(theNodePerms, theSubFile);
              } else {
                PlatformPermissionFactory.getInstance().applyPermsPreflight(
                    theNodePerms, theSubFile, inMemixSession);
              }
            } catch (ResourceException e) {
              Resource theResource = mRsrcCtx.getResource(inResourceID, getPushID());
              // A permission failure is rethrown with the resource's name for context.
              throw new ResourceException("rsrc.msg0345", e, new Object[]  {theResource.getName()});
            }
          }
          // Times are set only on the real file system, and only when the manifest records a
          // nonzero time.
          if ((inMemixSession == null) && (theEntry.getTime() != 0)) {
            theSubFile.setLastModified(theEntry.getTime());
          }
          if (theProcesses != null) {
            // Processes are called once per existing node, files before their directories, because
            // of the backwards iteration.
            Iterator theIter = theProcesses.iterator();
            while (theIter.hasNext()) {
              ResourceProcess theProcess = (ResourceProcess) theIter.next();
              theProcess.afterResourceSubFileExternBottomUp(inResourceID,
                                                            inResourceDstRoot,
                                                            theSubFile,
                                                            theNodePerms);
            }
          }
        }
      }
    }
  }

  public void afterResourceExtern(ResourceID inResourceID, File inResourceDstRoot) throws ResourceProcessException {
    Vector theProcesses = mProcesses.getAllProcessesToCall(inResourceID);
    if (theProcesses == null) {
      return;
    }
    Iterator theIter = theProcesses.iterator();
    while (theIter.hasNext()) {
      ResourceProcess theProcess = (ResourceProcess) theIter.next();
      theProcess.afterResourceExtern(inResourceID, inResourceDstRoot);
    }
  }

  boolean getIsDisposing() {
    return mDisposing;
  }

  /**
   * Builds the push for a subtree received from inSrcAddress. It reuses the given parameters and
   * tree, and statuses are reported back to that address.
   */
  public static RsrcPushImpl makeRepeater(RoxAddress inSrcAddress,
                                          PushParams inPushParams,
                                          RouteTree inRouteTree,
                                          ResourceSubsysImpl inRsrcCtx,
                                          TimedSequence inTimedSequence)
         throws ResourceException {
    return new RsrcPushImpl(inSrcAddress,
                            inPushParams,
                            inRouteTree,
                            inRsrcCtx,
                            inTimedSequence);
  }

  private RsrcPushImpl(RoxAddress inParentPushAddr,
                       PushParams inPushParams,
                       RouteTree inRouteTree,
                       ResourceSubsysImpl inRsrcCtx,
                       TimedSequence inTimedSequence)
          throws ResourceException {
    // No resource collection or route lookup is done here; the parent already did that work and
    // supplied the parameters and tree.
    mPushParams = inPushParams;
    mRouteTree = inRouteTree;
    mParentPushAddr = inParentPushAddr;
    mTimedSequence = inTimedSequence;
    finishInit(inRsrcCtx);
  }

  /**
   * Locks the push first, so a lock failure aborts before any tree state changes. When the
   * subsystem forces failures, mode 0 makes the push never complete, and any other mode value is
   * used as the injected error code.
   */
  void finishInit(ResourceSubsysImpl inRsrcCtx)
       throws ResourcePersistenceException, ResourceRouteException,
              ResourceNotLockableException, ResourceNotLocalException,
              ResourceException {
    mRsrcCtx = inRsrcCtx;
    mRsrcCtx.lockRsrcPush(this, getNeedResourceLocks());

    if (mRsrcCtx.getDoForceFailure()) {
      int theFailMode = mRsrcCtx.getForcedPushFailMode();
      if (theFailMode == 0) {
        forTestOnly_SetNeverComplete();
      } else {
        forTestOnly_GuaranteeOneFailure(theFailMode);
      }
    }

    finishTree();
  }

  private void finishTree() {
    // The whole tree is marked IDLE, then the root (this node) is marked COMPLETE, so only the
    // subtrees remain to be pushed.
    mRouteTree.markSubtreeEntirely(mRsrcCtx, NodePushStatus.Code.IDLE, null);
    mRouteTree.setRootStatus(NodePushStatus.Code.COMPLETE, null);
  }

  int getMaxRouteLength() {
    return mRouteTree.getMaxRouteLength();
  }

  public AddrGroup getAddrGroup() {
    return mRouteTree.getAllAddrs();
  }

  public PushID getPushID() {
    return mPushParams.mPushID;
  }

  Resource[] getResourcesThatNeedLocking() {
    // A simulated push needs no locks. An actual push locks only the entries that are really sent.
    if (mPushParams.mIsSimulated) {
      // nothing fancy here!
      return new Resource[0];
    }
    Vector theResults = new Vector();
    PushParams.OneRsrcsIter theIter = mPushParams.getOneRsrcsIter();
    while (theIter.hasNext()) {
      PushParams.OneRsrc thePRD = theIter.next();
      if (thePRD.isActualDuringActualPush()) {
        theResults.add(thePRD.mResource);
      }
    }
    return (Resource[]) theResults.toArray(new Resource[0] );
  }

  /**
   * Builds one message covering every address in an error state and throws if there is at least
   * one. At most ten non-cascading errors are listed in full. Example: with twelve non-cascading
   * errors, the eleventh pushes theInterestingErrors to 11, adds the suppression line and ends the
   * scan, so the reported total is 11.
   */
  private void throwIfErrors() throws ResourcePushFinishedWithErrorsException {
    String theEOL = System.getProperty("line.separator");
    AddrGroup theAddrGroup = getAddrGroup();
    int theTotalErrors = 0;
    int theInterestingErrors = 0;
    StringBuffer theErrorDetails = new StringBuffer();
    int theMaxInterestingErrors = 10;
    for (int i = 0; i < theAddrGroup.size(); i++) {
      RoxAddress theAddr = theAddrGroup.get(i);
      int theNodePushStatus = getAddrStatus(theAddr);
      if (NodePushStatus.isError(theNodePushStatus)) {
        theErrorDetails.append(theEOL + "  " +
                               ROXMessageManager.messageAsString("rsrc.NodeErrHdr") + " " +
                               theAddr.toString() + " " +
                               ROXMessageManager.messageAsString("rsrc.NodeErrFtr") + " ");
        theErrorDetails.append(NodePushStatus.getVerbiage(theNodePushStatus));
        Exception theNodeException = getAddrException(theAddr);
        if (theNodeException != null) {
          // An EllebexException contributes its top-level stack trace; any other exception
          // contributes its message.
          String theMessage = ((theNodeException instanceof EllebexException)
                               ? ((EllebexException) theNodeException).getTopLevelStackTrace()
                               : theNodeException.getMessage());
          theErrorDetails.append(theEOL + "    " + ROXMessageManager.messageAsString("rsrc.NodeErrDetail") + " " + theMessage);
        }
        ++theTotalErrors;
        // Errors other than status -5 count as interesting; once too many
        // have been listed, the rest are suppressed.
        if ((theNodePushStatus != NodePushStatus.Code.CASCADING_ERROR) &&
            (++theInterestingErrors > theMaxInterestingErrors)) {
          theErrorDetails.append(theEOL + ROXMessageManager.messageAsString("rsrc.FurtherErrsSuppressed"));
          break;
        }
      }
    }
    if (theTotalErrors > 0) {
      throw new ResourcePushFinishedWithErrorsException(
        "rsrc.msg0208", new Object[] {"" + theTotalErrors, theErrorDetails});
    }
  }

  /**
     Returns true while the push thread is running; otherwise throws if any
     node finished with errors.
  */
  public synchronized boolean isActive()
         throws ResourcePushFinishedWithErrorsException {
    // Active only while a thread exists, is alive and has not marked itself complete. Otherwise
    // any per-address errors surface as an exception.
    if ((mPushExec != null) &&
        (mPushExec.isAlive()) &&
        (!mPushExec.isCompleted())
       ) {
      return true;
    }
    throwIfErrors();
    return false;
  }

  /**
     Activates (or reactivates) the push in the event that it had previously
     terminated.
  */
  public synchronized void activate(boolean inSynchronous)
         throws ResourcePushFinishedWithErrorsException, ResourceException {
    // A disposed push cannot be restarted; the request is logged and ignored.
    if (mDisposing) {
      if (Logger.isWarnEnabled(this)) {
        Logger.warn(ROXMessageManager.messageAsString("rsrc.IGNORING_PUSH_REACTIVATE"), this);
      }
      return;
    }
    mPushedAtLeastOnce = true;

    // With no targets there is nothing to send, but the push still counts as activated for the
    // test-mode guards.
    if (mRouteTree.size() == 0) {
      return;
    }

    // The flag makes a running thread restart from the first subtree on its next check; a new
    // thread clears it at start. Because isActive throws after a run that finished with errors,
    // activate then throws before starting a new thread.
    mResetCount = true;
    if (!isActive()) {
      mPushExec = new PushExec();
      mPushExec.start();
    }
    if (inSynchronous) {
      try {
        // If the wait is interrupted, the push is disposed to release its local resources, and
        // then the interruption is reported as a failed push.
        waitForCompletion();
      } catch (InterruptedException e) {
        // must have cleanup of local resources
        try {
          dispose();
        } catch (Exception ex) {
          if (Logger.isErrorEnabled(this)) {
            Logger.error(ROXMessageManager.messageAsString("rsrc.DISPOSE_EXCEPTION"), ex, this);
          }
        }
        throw new ResourcePushFinishedWithErrorsException("rsrc.msg0215", e);
      }
      // A synchronous activation reports node errors as soon as the thread completes.
      throwIfErrors();
    }
  }

  /**
   * Returns at once when no thread was ever started.
   */
  private synchronized void waitForCompletion() throws InterruptedException {
    if (mPushExec != null) {
      mPushExec.waitForCompletion();
    }
  }

  public long forTestOnly_GetBytesStreamed() {
    return mRsrcCtx.getBytesStreamed(mPushParams.mPushID);
  }

  public void dispose()
         throws ResourcePersistenceException, ResourceRouteException,
                ResourceException {
    // Set a flag so that the push thread stops as soon as possible.
    synchronized(this) {
      // The flag is tested and set under the push's monitor, so only one caller proceeds with the
      // cleanup.
      if (mDisposing) {
        // subsequent disposes return silently
        return;
      }
      mDisposing = true;
    }

    // Cleanup order: drop this push's data, interrupt the thread, release downstream nodes (in a
    // separate thread unless the test flag is set), unlock, and finally remove virtual content.
    mRsrcCtx.cleanUpPushData(mPushParams.mPushID);
    if (mPushExec != null) {
      mPushExec.interruptSafe();
    }
    if (mPushParams.mForTestOnly_DisposeSync) {
      notifyDownstreamsOfDispose();
    } else {
      new SafeThread() {
        public void run() {
          notifyDownstreamsOfDispose();
        }
      }.start();
    }

    mRsrcCtx.unlockRsrcPush(this, getNeedResourceLocks());

    // make sure we nuke the virtual resources, thus reclaiming disk space.
    if (!mRsrcCtx.isServer()) {
      // The repository content lock is held while the virtual directory is deleted and the
      // repository's total size is reduced by this push's virtual size.
      synchronized (mRsrcCtx.getRepoContentSyncObj()) {
        ResourceFileUtils.deleteDirectory(getVirtualPushDir());

        // Reclaim the repo space by the size of this push.
        mRsrcCtx.adjustTotalRepoSize(-mPushParams.getVirtualResourceSize());
      }
    }
  }

  /**
   * Sends a release to the root address of each direct subtree. A failure is logged, and the
   * remaining subtrees are still notified.
   */
  private void notifyDownstreamsOfDispose() {
    RouteTree.Iter theIter = mRouteTree.iterator();
    while (theIter.hasNext()) {
      // No sense in making release messages fatal, just blaze on.
      try {
        mRsrcCtx.sendPushRelease(getPushID(), theIter.next().getRootAddress());
      } catch (Exception e) {
        if (Logger.isWarnEnabled(this)) {
          Logger.warn(ROXMessageManager.messageAsString("rsrc.SENDPUSHRELEASE_EXCEPTION"), this);
        }
      }
    }
  }

  public int getAddrStatus(RoxAddress inAddress) {
    // Addresses not in the tree report -1.
    int theStatus = -1;
    RouteTree theRouteTree = mRouteTree.getRouteTree(inAddress);
    if (theRouteTree != null) {
      theStatus = theRouteTree.getRootStatus();
    }
    return theStatus;
  }

  public boolean addrInPush(RoxAddress inAddress) {
    return (mRouteTree.getRouteTree(inAddress) != null);
  }

  public Exception getAddrException(RoxAddress inAddress) {
    Exception theException = null;
    RouteTree theRouteTree = mRouteTree.getRouteTree(inAddress);
    if (theRouteTree != null) {
      theException = theRouteTree.getRootException();
    }
    return theException;
  }

  /**
   * Updates the subtree's state according to the incoming status and forwards it to the parent.
   * SUBTREE_COMPLETE marks any unterminated nodes; an error status cascades through the subtree;
   * anything else sets only the root's status. Returns whether the parent accepted the update.
   */
  private boolean updateStatus(RouteTree inRouteTree,
                               int inNodePushStatus,
                               ResourceException inException) {
    if (inNodePushStatus == NodePushStatus.Code.SUBTREE_COMPLETE) {
      inRouteTree.markAnyUnterminated(mRsrcCtx);
      return sendStatusToParent(inRouteTree, inNodePushStatus, inException);
    } else if (NodePushStatus.isError(inNodePushStatus)) {
      inRouteTree.markCascadingErrors(mRsrcCtx, inNodePushStatus, inException);
      return sendStatusToParent(inRouteTree, inNodePushStatus, inException);
    } else {
      inRouteTree.setRootStatus(inNodePushStatus, inException);
      return sendStatusToParent(inRouteTree, inNodePushStatus, inException);
    }
  }

  private boolean sendStatusToParent(RouteTree inRouteTree,
                                     int inNodePushStatus,
                                     ResourceException inException) {
    // The address sent upward is the subtree's root, so the parent can locate the same node in its
    // own tree.
    return mRsrcCtx.sendStatusToParent(mParentPushAddr,
                                       mPushParams.mPushID,
                                       inRouteTree.getRootAddress(),
                                       inNodePushStatus,
                                       inException);
  }

  // Thread that sends the push to each subtree and forwards the received
  // status updates to the parent until no more status is expected.
  private class PushExec extends SafeThread {
    /**
     * Guarded by PushExec's own monitor; it is set only in run's finally block.
     */
    private boolean mCompleted = false;

    synchronized boolean isCompleted() {
      return mCompleted;
    }

    synchronized void waitForCompletion() throws InterruptedException {
      // Waits in a loop so that a wakeup before completion waits again.
      while (!mCompleted) {
        wait();
      }
    }

    public void run(){
      // It's only set if there's a problem, but when set, it will replace
      // whatever status is actually coming up.
      ResourceException theTopLevelException = null;
      boolean isUpstreamExhausted = false;

      try {
        // Each new thread starts sending from the first subtree and clears any pending reset
        // request.
        mNextAddrIdx = 0;
        mResetCount = false;

        // Runs while the tree still expects statuses or the queue still holds updates to forward.
        while ((mRouteTree.expectingMoreStatus()) ||
               (mStatusReceived.size() > 0)) {
          if (mDisposing) {
            // once we've been disposed, we consider ourselves done
            break;
          }

          if (mForTestOnly_NeverComplete) {
            Thread.sleep(1000);
          } else {
            while ((mNextAddrIdx < mRouteTree.size()) &&
                   (!mDisposing)) {
              RouteTree theSubRouteTree =
                mRouteTree.getSubRouteTreeByIdx(mNextAddrIdx);
              // In the guaranteed-failure test mode, the first subtree gets the injected status
              // instead of being sent the push.
              if ((mForTestOnly_GuaranteeOneFailure) &&
                  (mNextAddrIdx == 0)) {
                mStatusReceived.add(theSubRouteTree.getRootAddress(),
                                    mForTestOnly_ErrorCode,
                                    null);
              } else {
                int thePushStatus = theSubRouteTree.getRootStatus();
                // subtrees with status 1 or 2 are not sent the push
                if ((thePushStatus != NodePushStatus.Code.UNDERWAY) &&
                    (thePushStatus != NodePushStatus.Code.COMPLETE)) {
                  // Any exception from sendPush becomes UNEXPECTED_ERR with the wrapped exception
                  // attached.
                  int theResultNodePushStatus = NodePushStatus.Code.UNEXPECTED_ERR;
                  ResourceException theSendPushException = null;
                  try {
                    theResultNodePushStatus =
                      mRsrcCtx.sendPush(mPushParams,
                                        theSubRouteTree,
                                        mTimedSequence);
                  } catch (Exception e) {
                    if (Logger.isErrorEnabled(this)) {
                      Logger.error(ROXMessageManager.messageAsString("rsrc.SENDPUSH_EXCEPTION"), e, this);
                    }
                    theResultNodePushStatus = NodePushStatus.Code.UNEXPECTED_ERR;
                    theSendPushException = MiscUtils.resourceWrap(e);
                  }
                  // The send result is queued like an update from downstream; StatusReceived.add
                  // drops UNDERWAY results.
                  mStatusReceived.add(theSubRouteTree.getRootAddress(),
                                      theResultNodePushStatus,
                                      theSendPushException);
                }
              }
              ++mNextAddrIdx;
            }
          }
          // Forward received status updates to the parent until time to
          // send again or finished
          long theStatusWaitStart = System.currentTimeMillis();
          while (true) {
            // Drains the queue front to back. An accepted update is removed, and the next one is
            // tried immediately.
            if (mStatusReceived.size() > 0) {
              AddressStatusPair theAddressStatusPair =
                mStatusReceived.readFirst();
              RouteTree theSubRouteTree =
                mRouteTree.getRouteTree(theAddressStatusPair.mAddress);
              // An update is popped once the parent accepts it; a rejected update stays first in
              // the queue and is offered again until the upstream timeout drops it.
              if (updateStatus(theSubRouteTree,
                               theAddressStatusPair.mNodePushStatus,
                               theAddressStatusPair.mException)) {
                mStatusReceived.popFirst();
                continue;
              }
              // The upstream timeout applies only once every subtree has been handled. Before
              // that, which happens when dispose cut the send loop short or never-complete mode
              // skipped it, a rejected update stays queued and the loop moves on.
              if (mNextAddrIdx >= mRouteTree.size()) {
                // The parent didn't accept the update; retry until the
                // upstream timeout is reached.
                if (System.currentTimeMillis() - theStatusWaitStart <=
                      mUpstreamMaxUpdateAttemptSecs * 1000) {
                  Thread.sleep(mUpstreamStatusRetrySecs * 1000);
                  continue;
                }
                // The update is dropped once the window runs out. The flag also limits the final
                // report to a single attempt.
                isUpstreamExhausted = true;
                mStatusReceived.popFirst();
                if (Logger.isErrorEnabled(this)) {
                  Logger.error(ROXMessageManager.messageAsString("rsrc.PARENT_NODE_TIMEOUT"), this);
                }
              }
            }
            // A reset from activate restarts sending at the first subtree; subtrees already
            // UNDERWAY or COMPLETE are skipped there.
            if (mResetCount) {
              mNextAddrIdx = 0;
              mResetCount = false;
              break;
            }
            // Normal end of wait, pause for a moment and try again
            sleep(1000);
            break;
          }
        }
      } catch (Exception e) {
        if (Logger.isErrorEnabled(this)) {
          Logger.error(ROXMessageManager.messageAsString("rsrc.PUSH_EXCEPTION"), e, this);
          e.printStackTrace();
        }
        theTopLevelException = MiscUtils.resourceWrap(e);
      } finally {
        // We're either completed or we're disposing; report the final
        // status to the parent, retrying until the upstream timeout.
        try {
          // Reports the whole tree upward. The literal 3 is used when the thread was neither
          // disposed nor failed, and -1 otherwise. It retries at the configured interval until the
          // parent accepts, the upstream was already exhausted, or the timeout passes.
          long theUpdateStart = System.currentTimeMillis();
          while (true) {
            if ((updateStatus(
                    mRouteTree,
                    ((!mDisposing &&
                      (theTopLevelException == null)) ?
                     3 :
                     -1),
                    theTopLevelException)) ||
                (isUpstreamExhausted) ||
                (System.currentTimeMillis() - theUpdateStart >
                   mUpstreamMaxUpdateAttemptSecs * 1000)
               ) {
              break;
            }
            Thread.sleep(mUpstreamStatusRetrySecs * 1000);
          }
        } catch (Exception ex) {
          // non-critical error, just whine a bit
          if (Logger.isErrorEnabled(this)) {
            Logger.error(ROXMessageManager.messageAsString("rsrc.UPDATE_STATUS_ERROR "), this);
          }
        }
        // Completion is signalled even when the final report failed, so waitForCompletion and
        // isActive always see the end of the run.
        synchronized(this) {
          mCompleted = true;
          notifyAll();
        }
      }
    }
  }

  /**
   * Entry point for statuses arriving from downstream nodes; the push thread forwards them on its
   * next pass.
   */
  void queueStatusUpdate(RoxAddress inAddress,
                         int inNodePushStatus,
                         ResourceException inException) {
    mStatusReceived.add(inAddress, inNodePushStatus, inException);
  }

  // A queued status update for one address.
  static class AddressStatusPair {
    RoxAddress mAddress = null;
    int mNodePushStatus = 0;
    ResourceException mException = null;

    AddressStatusPair(RoxAddress inAddress,
                      int inNodePushStatus,
                      ResourceException inException) {
      mAddress = inAddress;
      mNodePushStatus = inNodePushStatus;
      mException = inException;
    }
  }

  /**
   * Synchronized FIFO of status updates. Vector.firstElement throws on an empty vector, so size()
   * must be checked before readFirst or popFirst, as PushExec does.
   */
  static class StatusReceived {
    private Vector mStatuses = new Vector();

    synchronized void add(RoxAddress inAddress,
                          int inNodePushStatus,
                          ResourceException inException) {
      // updates with status 1 are not queued
      if (inNodePushStatus != NodePushStatus.Code.UNDERWAY) {
        mStatuses.add(new AddressStatusPair(inAddress, inNodePushStatus,
                                            inException));
      }
    }

    synchronized AddressStatusPair readFirst() {
      return (AddressStatusPair) mStatuses.firstElement();
    }

    synchronized AddressStatusPair popFirst() {
      AddressStatusPair theAddressStatusPair =
        (AddressStatusPair) mStatuses.firstElement();
      mStatuses.remove(0);
      return theAddressStatusPair;
    }

    synchronized int size() {
      return mStatuses.size();
    }
  }

  /**
     This method is provided for test purposes only.
  */
  public void forTestOnly_SetNeverComplete() {
    // Test modes may only be switched on before the first activation.
    if (mPushedAtLeastOnce) {
      throw new IllegalStateException();
    }
    mForTestOnly_NeverComplete = true;
  }

  /**
     This method is provided for test purposes only.
  */
  public void forTestOnly_GuaranteeOneFailure(int inErrorToUse) {
    // Same guard as forTestOnly_SetNeverComplete; the error code replaces the default in
    // mForTestOnly_ErrorCode.
    if (mPushedAtLeastOnce) {
      throw new IllegalStateException();
    }
    mForTestOnly_GuaranteeOneFailure = true;
    mForTestOnly_ErrorCode = inErrorToUse;
  }

  static class ProcessMap implements RPCSerializable {
    /**
     * Key for processes registered with a null resource ID; getAllProcessesToCall returns those
     * processes for every resource.
     */
    private static ResourceID sNullID = new ResourceID("ProcessMap null resource");
    private Hashtable mResourceIDToProcessHash = new Hashtable();

    void addProcess(ResourceID inResourceID, ResourceProcess inProcess) {
      // A null process is rejected, but a null resource ID is accepted and mapped to sNullID.
      if (inProcess == null) {
        throw new NullPointerException(ROXMessageManager.messageAsString("rsrc.NULL_IN_ADDPROCESS "));
      }
      if (inResourceID == null) {
        inResourceID = sNullID;
      }
      Vector theVector = (Vector) mResourceIDToProcessHash.get(inResourceID);
      if (theVector == null) {
        theVector = new Vector();
        mResourceIDToProcessHash.put(inResourceID, theVector);
      }
      theVector.add(inProcess);
    }

    /**
     * Returns a fresh Vector on each call, holding the group-wide processes followed by the
     * resource-specific ones. It is never null and may be empty, and callers can change it without
     * affecting the map. A null ID is rejected here, unlike in addProcess.
     */
    Vector getAllProcessesToCall(ResourceID inResourceID) {
      if (inResourceID == null) {
        throw new NullPointerException(ROXMessageManager.messageAsString("rsrc.NULL_IN_GETALLPROCESSESTOCALL "));
      }
      Vector theProcesses = new Vector();
      Vector theGroupProcesses =
        (Vector) mResourceIDToProcessHash.get(ProcessMap.sNullID);
      if (theGroupProcesses != null) {
        theProcesses.addAll(theGroupProcesses);
      }
      Vector theResourceSpecificProcesses =
        (Vector) mResourceIDToProcessHash.get(inResourceID);
      if (theResourceSpecificProcesses != null) {
        theProcesses.addAll(theResourceSpecificProcesses);
      }
      return theProcesses;
    }
  }
}
