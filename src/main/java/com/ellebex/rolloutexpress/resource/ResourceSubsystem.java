/*
 * Exposes the resource subsystem to the rest of the application by handing almost every call to a
 * single ResourceSubsysImpl that the constructor builds from configuration values read through the
 * inherited Subsystem helpers. The class also carries logic of its own in three areas: deleting
 * orphaned resources for consistency enforcement, checking in an InputStream as a configuration
 * resource through a temporary file, and publishing the default configuration table with its keys.
 * The impl reference is the only instance state, so it must be built (by the public constructors)
 * before any delegating method runs. Key-checked static and instance accessors give other packages
 * the orphan query and the impl after TransPackageKeys verifies the caller's key.
 */
package com.ellebex.rolloutexpress.resource;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.CannotEnforceException;
import com.ellebex.rolloutexpress.ConfigurationException;
import com.ellebex.rolloutexpress.ConsistencyEnforcer;
import com.ellebex.rolloutexpress.DefaultConfiguration;
import com.ellebex.rolloutexpress.EllebexShutdownException;
import com.ellebex.rolloutexpress.Server;
import com.ellebex.rolloutexpress.Subsystem;
import com.ellebex.rolloutexpress.UnsupportedSubsystemException;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCManager;
import com.ellebex.rolloutexpress.net.transport.RoxAddress;
import com.ellebex.rolloutexpress.persist.DeleteSessionID;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.persist.VersionNumber;
import com.ellebex.rolloutexpress.persist.VersionedSaveContext;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.ObjectFilter;
import com.ellebex.rolloutexpress.persist.query.QueryContext;
import com.ellebex.rolloutexpress.persist.query.builder.QueryBuilder;
import com.ellebex.rolloutexpress.resource.capture.SnapshotContentsTable;
import com.ellebex.rolloutexpress.resource.checkInJob.CheckInMode;
import com.ellebex.rolloutexpress.resource.checkInJob.RedundancyCheckMode;
import com.ellebex.rolloutexpress.resource.checkInJob.ResourceTypeAndOptions;
import com.ellebex.rolloutexpress.resource.checkInJob.StatusMonitor;
import com.ellebex.rolloutexpress.resource.checkInJob.checkInStatus.CheckInStatus;
import com.ellebex.rolloutexpress.resource.checkInJob.checkInStatus.Failed;
import com.ellebex.rolloutexpress.resource.checkInJob.checkInStatus.Succeeded;
import com.ellebex.rolloutexpress.resource.exception.ResourceException;
import com.ellebex.rolloutexpress.resource.exception.ResourceIOException;
import com.ellebex.rolloutexpress.resource.exception.ResourceNotLocalException;
import com.ellebex.rolloutexpress.resource.exception.ResourcePersistenceException;
import com.ellebex.rolloutexpress.resource.packageformat.NodePerms;
import com.ellebex.rolloutexpress.resource.packageformat.PermOptions;
import com.ellebex.rolloutexpress.resource.packageformat.PlatformPermissionFactory;
import com.ellebex.rolloutexpress.resource.packageformat.RedundancyMode;
import com.ellebex.rolloutexpress.resource.packageformat.ResourceEntry;
import com.ellebex.rolloutexpress.resource.util.ResourceFileUtils;
import com.ellebex.rolloutexpress.resource.util.TransPackageKeys;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryIDSet;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentImplTable;
import com.ellebex.rolloutexpress.systemmodel.componentdb.DeployMode;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetID;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginID;
import com.ellebex.util.memix.commands.SessionCommand;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Vector;

/**
 * Provides access to the Resource subsystem.
 *
 *
 */
public class ResourceSubsystem
    extends Subsystem
    implements Messages, ConsistencyEnforcer
{
    /** Fthandler Id **/
    public static final byte FTHID = 23;


    /**
     * Configuration key for the minimum free space on the master server repository volume; its
     * default, listed two lines below, is registered in sDefaultConfiguration with the description
     * "minimum number of bytes" left free before check-ins are refused.
     */
    public static final String CONFIG_VARNAME_RSRC_MIN_MS_REPO_VOL_FREE_SPACE = "minMSRepoVolFreeSpace";
    /**
     * Configuration key for the largest total size the non-master (LD/RA) repositories may grow
     * to, registered in sDefaultConfiguration with the default string declared below.
     */
    public static final String CONFIG_VARNAME_RSRC_MAX_TRANSIENT_REPO_SIZE = "maxTransientRepoSize";
    /**
     * Defaults are kept as strings because DefaultConfiguration entries take string values; these
     * are byte counts per the descriptions in sDefaultConfiguration.
     */
    public static final String CONFIG_DEFAULT_RSRC_MIN_MS_REPO_VOL_FREE_SPACE = "10000000";
    public static final String CONFIG_DEFAULT_RSRC_MAX_TRANSIENT_REPO_SIZE = "1000000000";

    public static final String CONFIG_VARNAME_RSRC_REDUNDANCY_MODE = "redundancy";
    /**
     * The default redundancy criterion is the label of RedundancyMode.DATESIZE, so it follows that
     * enum's label rather than a hard-coded string.
     */
    public static final String CONFIG_DEFAULT_RSRC_REDUNDANCY_MODE = RedundancyMode.DATESIZE.getLabel();

    /**
     * Both upstream status keys are read as ints by the getters below; the table gives them
     * defaults of 60 and 3600 seconds.
     */
    public static final String CONFIG_VARNAME_UPSTREAM_STATUS_RETRY_INTERVAL = "upstreamStatusRetryInterval";
    public static final String CONFIG_VARNAME_UPSTREAM_STATUS_RESEND_TIMEOUT = "upstreamStatusResendTimeout";

    /**
     * These three keys are read in the constructor and passed straight into the
     * ResourceSubsysImpl, so changing them only takes effect when the subsystem is constructed.
     */
    public static final String CONFIG_VARNAME_MAX_SEG_SIZE      = "maxSegSize";
    public static final String CONFIG_VARNAME_MAX_SEG_ENTRIES   = "maxSegEntries";
    public static final String CONFIG_VARNAME_MAX_CACHED_RESOURCE_SIZES = "maxCachedSizes";


    /**
     * Set once by the public constructor; the private no-argument constructor leaves it null, and
     * every delegating method would then fail on it.
     */
    private ResourceSubsysImpl mResourceSubsysImpl = null;


    /**
     * Test hook that exposes the impl's FileMover; the get/set request listener methods at the end
     * of the class reach the same object.
     */
    public FileMover forTestOnly_GetFileMover()
    {
        return mResourceSubsysImpl.getFileMover();
    }
    public NodePerms createDefaultNodePerms()
    {
        return mResourceSubsysImpl.createDefaultNodePerms();
    }

    public SnapshotContentsTable getSnapshotContentsTable()
    {
        return mResourceSubsysImpl.getSnapshotContentsTable();
    }

    /**
     * Free-space getter and setter both pass through to the impl, which may throw
     * ResourceException on either path.
     */
    public long getMinMSVolFreeSpace()
        throws ResourceException
    {
        return mResourceSubsysImpl.getMinMSVolFreeSpace();
    }

    public void setMinMSVolFreeSpace(long inMinMSVolFreeSpace)
        throws ResourceException
    {
        mResourceSubsysImpl.setMinMSVolFreeSpace(inMinMSVolFreeSpace);
    }

    /**
     * The non-MS cache size limit is set here and read back by getNonMSMaxCacheSize, both held by
     * the impl.
     */
    public void setNonMSMaxCacheSize(long inMaxCache)
        throws ResourceException
    {
        mResourceSubsysImpl.setNonMSMaxCacheSize(inMaxCache);
    }

    public long getNonMSMaxCacheSize()
    {
        return mResourceSubsysImpl.getNonMSMaxCacheSize();
    }

    public long getNonMSTotalRepoSize()
    {
        return mResourceSubsysImpl.getNonMSTotalRepoSize();
    }

    /**
     * Unlike getNonMSTotalRepoSize, this calls the impl's calculate method and returns its result.
     */
    public long forTestOnly_RefreshNonMSCurContentSize()
    {
        return mResourceSubsysImpl.calculateNonMSCurContentSize();
    }

    public void flushUnlockedResources()
        throws ResourceException
    {
        mResourceSubsysImpl.flushUnlockedResources();
    }

    public long getTotalSnapshotBytes()
    {
        return mResourceSubsysImpl.getTotalSnapshotBytes();
    }

    public ResourceEntry getTopResourceEntry(ResourceID inResourceID)
        throws ResourceException, RPCException
    {
        return mResourceSubsysImpl.getTopResourceEntry(inResourceID);
    }

    /**
     * Shutdown is a three-step protocol held by the impl: prepareForShutdown, then either
     * backOutOfShutdown or shutdown; getPreparingForShutdown reports the intermediate state.
     */
    public void prepareForShutdown()
        throws EllebexShutdownException
    {
        mResourceSubsysImpl.prepareForShutdown();
    }

    /**
     * Package-private, so only classes in this package can query whether shutdown preparation is
     * under way.
     */
    boolean getPreparingForShutdown()
    {
        return mResourceSubsysImpl.getPreparingForShutdown();
    }

    public void backOutOfShutdown()
        throws EllebexShutdownException
    {
        mResourceSubsysImpl.backOutOfShutdown();
    }

    public void shutdown()
        throws EllebexShutdownException
    {
        mResourceSubsysImpl.shutdown();
    }

    public void forTestOnly_SetPushDropReception(boolean isReceptionOn)
    {
        mResourceSubsysImpl.forTestOnly_SetPushDropReception(isReceptionOn);
    }

    public long forTestOnly_GetInternalResSize(ResourceID inResourceID, PushID inPushID)
        throws ResourceException
    {
        return mResourceSubsysImpl.forTestOnly_GetInternalResSize(inResourceID, inPushID);
    }

    public File forTestOnly_GetInternalRepoFile(ResourceID inResourceID, PushID inPushID)
        throws ResourceException
    {
        return mResourceSubsysImpl.forTestOnly_GetInternalRepoFile(inResourceID, inPushID);
    }

    public Vector getAllPushes()
    {
        return mResourceSubsysImpl.getAllPushes();
    }

    public RsrcPush getRsrcPush(PushID inPushID)
        throws ResourceException
    {
        return mResourceSubsysImpl.getRsrcPush(inPushID);
    }

    /**
     * Pulls a file from a remote address into a local path under the given job ID; the transfer
     * itself is done by the impl.
     */
    public void getRemoteFile(AbsoluteFileSpec inRemoteAbsSrcSpec,
                              RoxAddress inRemoteAddress, AbsoluteFileSpec inLocalAbsDstSpec, ObjectID inJobID)
    throws ResourceException, RPCException
    {
        mResourceSubsysImpl.getRemoteFile(inRemoteAbsSrcSpec,inRemoteAddress,
                                          inLocalAbsDstSpec,inJobID);
    }


    /**
     * Two overloads look up resource info, one by spec plus version and one by resource ID; both
     * scope the lookup to a push ID.
     */
    public RsrcInfo getRsrcInfo(ResourceSpec inResourceSpec, VersionNumber inVersion,
                                PushID inPushID)
        throws ResourceException, RPCException
    {
        return mResourceSubsysImpl.getRsrcInfo(inResourceSpec, inVersion, inPushID);
    }

    public RsrcInfo getRsrcInfo(ResourceID inResourceID, PushID inPushID)
        throws ResourceException, RPCException
    {
        return mResourceSubsysImpl.getRsrcInfo(inResourceID, inPushID);
    }

    public RsrcCheckoutInfo getCheckoutInfo(ResourceID inResourceID)
        throws ResourceException, RPCException
    {
        return mResourceSubsysImpl.getCheckoutInfo(inResourceID);
    }

    public boolean forTestOnly_IsSnapshotOptimizable(ResourceID inResourceID,
                                                     RoxAddress inAgentAddress)
        throws ResourceException
    {
        return(mResourceSubsysImpl.isSnapshotOptimizable(inResourceID, inAgentAddress));
    }

    /**
     * Any Throwable from the orphan pass, including InterruptedException and RPC or persistence
     * failures, is wrapped in a CannotEnforceException with the rsrc.ERR_ENFORCE_CONSISTENCY
     * message and the original kept as the cause.
     */
    public void enforceConsistency()
        throws CannotEnforceException
    {
        try
        {
            enforceOrphanResourceConsistency();
        }
        catch (Throwable e)
        {
            // for now, we will just fill in some sort of exception
            throw new CannotEnforceException(new ROXMessage("rsrc.ERR_ENFORCE_CONSISTENCY"), e);
        }
    }

    /**
     * Finds every resource not referenced by any component implementation, collects their IDs into
     * one ResourceIDSet, starts a single delete session for all of them and blocks until that
     * session reports full progress.
     */
    private void enforceOrphanResourceConsistency()
        throws RPCException, PersistenceManagerException, InterruptedException,
               UnsupportedSubsystemException
    {
        MultiRsrcInfoQuery theOrphanQuery = getOrphans();
        // select() may return null or an empty array; both mean there is nothing to delete and the
        // method returns before starting a delete session.
        RsrcInfo[] theOrphans = theOrphanQuery.select();

        // nothing to be done
        if (null == theOrphans || 0 == theOrphans.length)
        {
            return;
        }

        // The array is sized to the orphan count, so each RsrcInfo maps to exactly one slot, for
        // example three orphans give theRIDs[0..2].
        ResourceID[] theRIDs = new ResourceID[theOrphans.length];

        for (int i = 0; i < theOrphans.length; i++)
        {
            theRIDs[i] = theOrphans[i].getResourceID();
        }

        // Arrays.asList wraps the array as a fixed-size list so the set can be built from it in
        // one step.
        ResourceIDSet theRIDSet = new ResourceIDSet(Arrays.asList(theRIDs));

        // One delete session covers all orphan IDs at once instead of deleting them one by one.
        DeleteSessionID theOrphanReourceDeleteSessionID = ObjectID.delete(theRIDSet, true);

        // wait until the delete session reports completion
        while (1.0 > theOrphanReourceDeleteSessionID.getProgress())
        {
            // Polls the session every 300 ms until its progress reaches 1.0; an interrupt during
            // the sleep throws InterruptedException, which enforceConsistency turns into
            // CannotEnforceException.
            Thread.sleep(300);
        }
    }

    /**
     * Builds, but does not run, a query over all resources ordered by version descending, filtered
     * to those whose ID does not appear as a LocalResourceID of any component implementation row.
     */
    static MultiRsrcInfoQuery getOrphans()
    {
        MultiRsrcInfoQuery theOrphanQuery = MultiRsrcInfoQuery.all();

        theOrphanQuery.setObjectOrder(RsrcInfoOrder.BY_VERSION_DESC);

        theOrphanQuery.addFilter(new ObjectFilter()
        {
            public void addFilterCondition(QueryContext ctx)
            {
                // The resource table is taken as the query's first table, which the cast assumes
                // because the query was made by MultiRsrcInfoQuery.all().
                ResourceTable theRsrcTable = (ResourceTable) ctx.getFirstTable();
                ComponentImplTable theCompTable = ComponentImplTable.DEFAULT;

                // The subquery excludes NULL LocalResourceID values because in SQL, NOT IN against
                // a list containing NULL matches no rows, which would make every resource look
                // referenced and the orphan list always empty.
                ctx.addAndWhereCondition(
                    QueryBuilder.not(
                        QueryBuilder.in(
                            theRsrcTable.ID,
                            QueryBuilder.select(
                                QueryBuilder.sList(theCompTable.LocalResourceID),
                                QueryBuilder.tList(theCompTable),
                                QueryBuilder.where(
                                    QueryBuilder.not(
                                        QueryBuilder.isNull(
                                            theCompTable.LocalResourceID))))
                            )));
            }
        });

        return theOrphanQuery;
    }

    /**
     * Public form of getOrphans for other packages; verifyResourceKey is called first, so the
     * query is only returned once the key check has run.
     */
    public static MultiRsrcInfoQuery getOrphans(Object inKey)
    {
        TransPackageKeys.verifyResourceKey(inKey);
        return getOrphans();
    }

    /**
     * Check-in entry point for tests; it delegates with no redundancy check and link resolution
     * turned on, passing along the remaining arguments but not inDescription.
     */
    public RsrcInfo forTestOnly_CheckFilesInToMS(File inSrcTree, ResourceSpec inResourceSpec,
                                                 boolean inIsConfig, String inDescription,
                                                 PermOptions inPermOpts, VersionedSaveContext inVersionedSaveContext)
        throws ResourceException, RPCException
    {
        return mResourceSubsysImpl.forTestOnly_CheckFilesInToMS(inSrcTree, inResourceSpec,
                                                                inIsConfig, inPermOpts,
                                                                inVersionedSaveContext, RedundancyCheckMode.NO_REDUNDANCY_CHECK, true);
    }

    /**
     * Full form of the test check-in that lets the caller choose the redundancy check mode and
     * whether links are resolved.
     */
    public RsrcInfo forTestOnly_CheckFilesInToMS(File inSrcTree, ResourceSpec inResourceSpec,
                                                 boolean inIsConfig,
                                                 PermOptions inPermOpts, VersionedSaveContext inVersionedSaveContext,
                                                 RedundancyCheckMode inRedundancyCheckMode,
                                                 boolean inResolveLinks)
        throws ResourceException, RPCException
    {
        return mResourceSubsysImpl.forTestOnly_CheckFilesInToMS(inSrcTree, inResourceSpec,
                                                                inIsConfig, inPermOpts,
                                                                inVersionedSaveContext, inRedundancyCheckMode,
                                                                inResolveLinks);
    }

    /**
     * Starts a check-in through the impl and returns a StatusMonitor for tracking it; the trailing
     * false is passed as the impl's last argument, while checkInStreamAsConfig passes true there.
     */
    public StatusMonitor beginCheckIn(ResourceTypeAndOptions inResourceTypeAndOptions,
                                      CategoryIDSet inCategoryIDSet,
                                      boolean inConfigurable,
                                      ResourceSpec inResourceSpec,
                                      RedundancyCheckMode inRedundancyCheck,
                                      VersionedSaveContext inVersionedSaveContext,
                                      HostSetID inPlatform,
                                      boolean inResolveLinks,
                                      boolean inIsAsync,
                                      PluginID pluginID)
        throws ResourceException, RPCException
    {
        return mResourceSubsysImpl.beginCheckIn_SM(inResourceTypeAndOptions, inCategoryIDSet,
                                                   inConfigurable, inResourceSpec,
                                                   inRedundancyCheck, inVersionedSaveContext,
                                                   inPlatform, inResolveLinks,
                                                   inIsAsync,
                                                   pluginID,false);
    }

    /**
     * Short form that fills in asynchronous mode (true) and a null plugin ID before calling the
     * full overload.
     */
    public StatusMonitor beginCheckIn(ResourceTypeAndOptions inResourceTypeAndOptions,
                                      CategoryIDSet inCategoryIDSet,
                                      boolean inConfigurable,
                                      ResourceSpec inResourceSpec,
                                      RedundancyCheckMode inRedundancyCheck,
                                      VersionedSaveContext inVersionedSaveContext,
                                      HostSetID inPlatform,
                                      boolean inResolveLinks)
        throws ResourceException, RPCException
    {
        return beginCheckIn(inResourceTypeAndOptions, inCategoryIDSet, inConfigurable,
                            inResourceSpec, inRedundancyCheck, inVersionedSaveContext,
                            inPlatform, inResolveLinks,
                            true, null);
    }

    /**
     * Writes the specified contents to a temporary file and checks it in as
     * configuration.
     *
     * @param inStream a InputStream pointing to the contents of the resource being
     * checked in.
     * @param inResourceSpec the ResourceSpec of the resource being checked in.
     * @param inDescription a description of the resource being checked in.
     * @param inPerms the NodePerms that should be applied to the resource being
     * checked in.
     * @param inVersionedSaveContext the job context to associate with the
     * checked-in resource.
     * @return an <code>RsrcInfo</code> representing the checked-in resource, as
     * stored in the Master Server.
     *
     * @throws ResourceException thrown if any problem related to resources occurs
     * during this operation.
     * @throws RPCException thrown if there's a communication error.
     */
    public RsrcInfo checkInStreamAsConfig(InputStream inStream, ResourceSpec inResourceSpec,
                                          String inDescription, NodePerms inPerms,
                                          VersionedSaveContext inVersionedSaveContext)
        throws ResourceException, RPCException
    {
        // The temp file is created before the try/finally, so a failure here is reported as
        // ResourceIOException with rsrc.msg0088 and there is nothing to clean up; with a null
        // suffix, Java gives the file a ".tmp" ending.
        File theTmpDiskFile = null;
        try
        {
            theTmpDiskFile = File.createTempFile("tmp_", null);
        }
        catch (IOException e)
        {
            throw new ResourceIOException("rsrc.msg0088", e);
        }

        try
        {
            // The stream is copied to disk with the current time passed as the file's timestamp,
            // because the check-in below works from a file rather than a stream.
            ResourceFileUtils.writeStreamToFile(theTmpDiskFile, System.currentTimeMillis(),
                                                inStream);

            // if there's an override perms specified, then convert to PermOptions
            // for call below
            PermOptions thePermOpts = null;
            // With no override perms, thePermOpts stays null and that null is handed on to
            // makeCheckIn.
            if (inPerms != null)
            {
                thePermOpts = PlatformPermissionFactory.getInstance()
                    .createOverrideOptions(inPerms);
            }

            // do an asynchronous checkin and block until it completes
            StatusMonitor theMonitor =
                mResourceSubsysImpl.beginCheckIn_SM(ResourceTypeAndOptions.makeCheckIn(RsrcInfo.getFileTypeName(),
                                                                                       theTmpDiskFile,
                                                                                       Host.MASTER_SERVER_ID,
                                                                                       thePermOpts,
                                                                                       CheckInMode.REPLACE),
                                                    null,
                                                    true,
                                                    inResourceSpec,
                                                    RedundancyCheckMode.DELTA_ONLY,
                                                    inVersionedSaveContext,
                                                    null,
                                                    true,
                                                    true,
                                                    null,
                                                    true);

            // The check-in above targets the master server in REPLACE mode with delta-only
            // redundancy checking and is started asynchronously, so this call blocks until the
            // monitor leaves its in-progress state and the temp file is still present during the
            // whole check-in.
            CheckInStatus theStatus = theMonitor.waitWhileInProgress();

            // check its status, and if not successful then throw an exception
            if (!(theStatus instanceof Succeeded))
            {
                // A Failed status is rethrown with its underlying exception as rsrc.msg0368; any
                // other non-Succeeded status ends in rsrc.msg0369 with no cause.
                if (theStatus instanceof Failed)
                {
                    Exception theException = ((Failed) theStatus).getException();
                    throw new ResourceException("rsrc.msg0368",
                                                theException);
                }

                throw new ResourceException("rsrc.msg0369");
            }

            // otherwise extract its info and return it
            return ((Succeeded) theStatus).getRsrcInfo();
        }
        finally
        {
            // Runs on every exit path, including failed or interrupted check-ins, so the temp file
            // is removed; the boolean result of delete() is not checked.
            if (theTmpDiskFile != null)
            {
                theTmpDiskFile.delete();
            }
        }
    }

    /**
     * Reports whether the given resource, for the given push, is held in the local repository, as
     * decided by the impl.
     */
    public boolean isLocal(ResourceID inResourceID, PushID inPushID)
        throws ResourceException
    {
        return mResourceSubsysImpl.isLocal(inResourceID, inPushID);
    }

    public boolean forTestOnly_IsLocked(ResourceID inResourceID)
    {
        return mResourceSubsysImpl.forTestOnly_IsLocked(inResourceID);
    }

    public void forTestOnly_ReinflateRepo()
        throws ResourceException
    {
        mResourceSubsysImpl.forTestOnly_ReinflateRepo();
    }

    public void forTestOnly_SetPushFailure(boolean inDoForceFailure, int inFailMode)
    {
         mResourceSubsysImpl.forTestOnly_SetPushFailure(inDoForceFailure, inFailMode);
    }

    public void forTestOnly_VerifyPushesDisposed()
    throws ResourceException
    {
        mResourceSubsysImpl.forTestOnly_VerifyPushesDisposed();
    }

    /**
     * Returns the newest stored RsrcInfo for a spec; it can fail with a persistence error or with
     * ResourceNotLocalException.
     */
    public RsrcInfo getMostRecentRsrcInfo(ResourceSpec inResourceSpec)
        throws ResourcePersistenceException, ResourceNotLocalException
    {
        return mResourceSubsysImpl.getMostRecentRsrcInfo(inResourceSpec);
    }

    /**
     * Test helper that creates a random plain file resource with no spec, not configurable and
     * without permissions.
     */
    public ResourceID forTestOnly_CreateRandomResource()
        throws ResourceException, IOException
    {
        return mResourceSubsysImpl.forTestOnly_CreateRandomResource(null,
                                                                    RsrcInfo.getFileTypeName(),
                                                                    false,
                                                                    false);
    }

    public ResourceID forTestOnly_CreateRandomResource(ResourceSpec inSpec, String inType,
                                                       boolean inConfigurable, boolean inHasPermissions)
        throws ResourceException, IOException
    {
        return mResourceSubsysImpl.forTestOnly_CreateRandomResource(inSpec, inType, inConfigurable,
                                                                    inHasPermissions);
    }

    /**
     * Writes a resource out to a destination path using the deploy mode and optional global
     * override perms; the Memix variant below does the same through a SessionCommand.
     */
    public void externalize(ResourceID inResourceID, PushID inTransportingPushID,
                            DeployMode inDeployMode, AbsoluteFileSpec inDstLocation,
                            NodePerms inGlobalOverridePerms)
        throws ResourceException, RPCException
    {
        mResourceSubsysImpl.externalize(inResourceID, inTransportingPushID, inDeployMode,
                                        inDstLocation, inGlobalOverridePerms);
    }

    public void externalizeToMemix(ResourceID inResourceID, PushID inTransportingPushID,
                                   DeployMode inDeployMode, AbsoluteFileSpec inDstLocation,
                                   SessionCommand inSessionCommand, NodePerms inGlobalOverridePerms)
    throws ResourceException, RPCException
    {
        mResourceSubsysImpl.externalizeToMemix(inResourceID, inTransportingPushID, inDeployMode,
                                               inDstLocation, inSessionCommand,
                                               inGlobalOverridePerms);
    }

    public String getConfigLocalRepo()
        throws ConfigurationException
    {
        // the local repository lives in the application's data directory
        return mApplication.getDataDirAbsPath();
    }


    /**
     * Private and empty, so it cannot be used from outside, and an instance made this way would
     * keep a null impl.
     */
    private ResourceSubsystem() {}

    /**
     * Creates a new ResourceSubsystem.
     */
    public ResourceSubsystem(Application inApp)
        throws ConfigurationException
    {
        // Chains to the two-argument constructor with inForceServer false, so server behaviour
        // then depends only on whether inApp is a Server.
        this(inApp,false);
    }

    public ResourceSubsystem(Application inApp, boolean inForceServer)
        throws ConfigurationException
    {
        super(inApp);

        // A Server application always gets server behaviour; inForceServer lets callers also get
        // it for other application types.
        boolean isServer = (inApp instanceof Server) || inForceServer;
        // The config getters called here read only inherited configuration state, not
        // mResourceSubsysImpl, so they are safe to call before the impl exists; an unset or bad
        // value surfaces as ConfigurationException from the constructor.
        mResourceSubsysImpl = new ResourceSubsysImpl(inApp, getConfigLocalRepo(), this, isServer,
                                                     getConfigMaxSegSize(),
                                                     getConfigMaxSegEntries(),
                                                     getConfigMaxCachedSizes());
    }

    /**
     * Public pass-through that lets callers read any tag as a long using the inherited
     * getConfigurationAsLong.
     */
    public long getConfigurationAsALong(String inConfigurationTag)
    throws ConfigurationException
    {
        return getConfigurationAsLong(inConfigurationTag);
    }

    /**
     * Read as an int; the registered default is "60", described as seconds between resend
     * attempts.
     */
    public int getConfigUpstreamStatusRetryInterval()
    throws ConfigurationException
    {
        return getConfigurationAsInt(CONFIG_VARNAME_UPSTREAM_STATUS_RETRY_INTERVAL);
    }

    /**
     * Read as an int; the registered default is "3600", described as the number of seconds for
     * which resends are attempted.
     */
    public int getConfigUpstreamStatusResendTimeout()
    throws ConfigurationException
    {
        return getConfigurationAsInt(CONFIG_VARNAME_UPSTREAM_STATUS_RESEND_TIMEOUT);
    }

    public long getConfigMaxSegSize()
    throws ConfigurationException
    {
        // Read as a long; the default "2040109000" bytes also fits in an int, since it is below
        // 2,147,483,647.
        return getConfigurationAsLong(CONFIG_VARNAME_MAX_SEG_SIZE);
    }

    public int getConfigMaxSegEntries()
    throws ConfigurationException
    {
        return getConfigurationAsInt(CONFIG_VARNAME_MAX_SEG_ENTRIES);
    }

    public int getConfigMaxCachedSizes()
    throws ConfigurationException
    {
        return getConfigurationAsInt(CONFIG_VARNAME_MAX_CACHED_RESOURCE_SIZES);
    }

    /**
     * Package-private access to the impl; the overload below gives the same object to other
     * packages only after a key check.
     */
    ResourceSubsysImpl getImpl()
    {
        return mResourceSubsysImpl;
    }

    public ResourceSubsysImpl getImpl(Object inKey)
    {
        TransPackageKeys.verifyResourceKey(inKey);
        return mResourceSubsysImpl;
    }

    // default configuration values

    private static final String CONFIG_VARNAME_DEFAULT_RSRC_PROVIDER =
        "defaultRsrcProvider";  // address for default resource provider
    /**
     * The default provider is the loopback address on port 7600.
     */
    private static final String DEFAULT_VARNAME_DEFAULT_RSRC_PROVIDER =
        "127.0.0.1:7600";  // the addr for default provider


    /**
     * Each entry pairs a configuration key with its default string and a description; the
     * inherited Subsystem machinery gets this table through getDefaultConfiguration.
     */
    private static DefaultConfiguration[] sDefaultConfiguration =
    {
        new DefaultConfiguration
        (
            // get static from here...
            CONFIG_VARNAME_DEFAULT_RSRC_PROVIDER,
            // default value
            DEFAULT_VARNAME_DEFAULT_RSRC_PROVIDER,
            // comment for all platforms
            "Address of the default resource provider, ie LD"
        ),
        new DefaultConfiguration
        (
            // get static from here...
            CONFIG_VARNAME_RSRC_MIN_MS_REPO_VOL_FREE_SPACE,
            // default value
            CONFIG_DEFAULT_RSRC_MIN_MS_REPO_VOL_FREE_SPACE,
            // comment for all platforms
            "Minimum number of bytes the MS repo should be allowed to " +
            "leave free before refusing to check in more resources"
        ),
        new DefaultConfiguration
        (
            // get static from here...
            CONFIG_VARNAME_RSRC_MAX_TRANSIENT_REPO_SIZE,
            // default value
            CONFIG_DEFAULT_RSRC_MAX_TRANSIENT_REPO_SIZE,
            // comment for all platforms
            "Maximum number of bytes the LD/RA repos should be allowed " +
            "to grow to"
        ),
        new DefaultConfiguration
        (
            // get static from here...
            CONFIG_VARNAME_RSRC_REDUNDANCY_MODE,
            // default value
            ResourceSubsystem.CONFIG_DEFAULT_RSRC_REDUNDANCY_MODE,
            // comment for all platforms
            "The criteria used at checkin time to detect redundancies in " +
            "resources"
        ),
        new DefaultConfiguration
        (
            // get static from here...
            CONFIG_VARNAME_UPSTREAM_STATUS_RETRY_INTERVAL,
            // default value
            "60",
            // comment for all platforms
            "The seconds between attempts to resend failed upstream status"
        ),
        new DefaultConfiguration
        (
            // get static from here...
            CONFIG_VARNAME_UPSTREAM_STATUS_RESEND_TIMEOUT,
            "3600",
            // comment for all platforms
            "The number of seconds for which failed upstream status resends will be attempted"
        ),
        new DefaultConfiguration(CONFIG_VARNAME_MAX_SEG_SIZE,
                                 "2040109000",
                                 "The maximum bytes of data to have in a resource segment"),
        new DefaultConfiguration(CONFIG_VARNAME_MAX_SEG_ENTRIES,
                                 "128",
                                 "The maximum number of entries to have in a resource segment"),
        new DefaultConfiguration(CONFIG_VARNAME_MAX_CACHED_RESOURCE_SIZES,
                                 "250",
                                 "The maximum number of resource sizes to cache")
    };

    /**
     * Returns the {@link DefaultConfiguration} that the subclass implementation,
     * if any, makes available.
     */
    protected DefaultConfiguration[] getDefaultConfiguration()
    {
        // The static array itself is returned, so every instance shares the same table.
        return sDefaultConfiguration;
    }

    public void registerRPCInterfaces(RPCManager inRPCManager)
        throws RPCException
    {
        mResourceSubsysImpl.registerRPCInterfaces(inRPCManager);
    }

    protected String getConfigurationPropertyPrefix()
    {
        // Prefix "rsrc" is prepended by the superclass logic when it builds configuration property
        // names for this subsystem.
        return "rsrc";
    }

    public String getSubsystemName()
    {
        // Instance and static names are the same string, so code holding only the class can still
        // look the subsystem up by name.
        return getClassSubsystemName();
    }

    public static String getClassSubsystemName()
    {
        return "ResourceSubsystem";
    }

    public GetRemoteFileListener getGetRequestListener()
    {
        // Both listener accessors go through the impl's FileMover, so the listener set here is the
        // one the FileMover uses for get requests.
        return mResourceSubsysImpl.getFileMover().getGetRequestListener();
    }


    public void setGetRequestListener(GetRemoteFileListener inGetRequestListener)
    {
        mResourceSubsysImpl.getFileMover().setGetRequestListener(inGetRequestListener);
    }
}
