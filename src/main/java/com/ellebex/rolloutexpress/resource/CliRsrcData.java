package com.ellebex.rolloutexpress.resource;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.net.NetSubsystem;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.transport.RoxAddress;
import com.ellebex.rolloutexpress.persist.VersionNumber;
import com.ellebex.rolloutexpress.resource.checkInJob.CLIRemoteCheckInInterface;
import com.ellebex.rolloutexpress.resource.checkInJob.CheckInInterface;
import com.ellebex.rolloutexpress.resource.exception.ResourceException;
import com.ellebex.rolloutexpress.resource.exception.ResourceNotLocalException;
import com.ellebex.rolloutexpress.resource.packageformat.ResourceEntry;
import com.ellebex.rolloutexpress.ui.Context;

/**
 * Contains data and access points for the Resource subsystem on the CLI side
 */
public class CliRsrcData {
    private RemoteResourceMgr mRemoteResourceMgr = null;
    private FileMover mFileMover = null;
    private RoxAddress mServerAddress = null;
    private Application mApp = null;
    private CheckInInterface mCheckInInterface = null;

    /**
     * Construct an object full of data appropriate for the CLI
     *
     * @param inServerAddress the address of the server
     * @param inApplication   the CLI's application object
     * @param inFileMover     the CLI's FileMover
     */
    public CliRsrcData(RoxAddress inServerAddress,
                       Application inApplication,
                       FileMover inFileMover)
            throws ResourceException, RPCException {
        mServerAddress = inServerAddress;
        mApp = inApplication;

        NetSubsystem theNetSubsystem = mApp.getNetSubsystem();

        // get a reference to the remote resource mgr that exists on the
        // MS.  this ref is used for all resource related operations.
        try {
            // RPC failure here is rewrapped as ResourceException rsrc.msg0014.
            mRemoteResourceMgr = (RemoteResourceMgr) theNetSubsystem
                    .getRPC()
                    .getLocalService(mServerAddress,
                            RemoteResourceMgr.class);
        } catch (RPCException ex) {
            throw new ResourceException("rsrc.msg0014", ex);
        }

        mFileMover = inFileMover;

        // Must follow the mFileMover assignment, because that field is passed in.
        mCheckInInterface = new CLICheckInInterface(mFileMover, theNetSubsystem);

        // Registers the CLI-side check-in handler under the CLIRemoteCheckInInterface class. An
        // RPCException from this step is not rewrapped and reaches the caller as is.
        inApplication.getNetSubsystem().getRPC()
                .registerService(CLIRemoteCheckInInterface.class,
                        mCheckInInterface);
    }

    /**
     * Constructor meant for client use.
     */
    public CliRsrcData()
            throws ResourceException, RPCException {
        // All three arguments come from the static Context, so that Context must already hold the
        // server address and application.
        this(Context.getServerAddress(),
                Context.getApp(),
                new FileMover(ResourceSubsystem.FTHID, Context.getApp()));
    }

    /**
     * Return the resource info for a resource
     *
     * @param inResourceName the resource's name
     * @param inVersion      the version of the resource desired, or
     *                       <code>null</code> for the most recent version
     * @return the resource info
     * @throws RPCException      for RPC errors
     * @throws ResourceException
     *               <ul>
     *               <li>ROE if inResourceName is
     *               <code>null</code>
     *               <li>ROE if invalid resource name syntax
     *               </ul>
     */
    public RsrcInfo getRsrcInfo(String inResourceName,
                                VersionNumber inVersion)
            throws RPCException, ResourceException {
        // ResourceSpec rejects a null name or invalid name syntax before any remote call.
        ResourceSpec theResourceSpec = new ResourceSpec(inResourceName);

        // A null version means the most recent version. A null answer from the server becomes
        // ResourceNotLocalException rsrc.msg0020 naming the resource.
        if (inVersion == null) {
            RsrcInfo theRsrcInfo = mRemoteResourceMgr.checkForMostRecentVersion(theResourceSpec);

            if (theRsrcInfo == null) {
                throw new ResourceNotLocalException("rsrc.msg0020", new Object[]{inResourceName});
            }

            return theRsrcInfo;
        }

        // A specific version is fetched directly. Failures surface as exceptions from the remote
        // manager rather than a null check here.
        return new RsrcInfo(mRemoteResourceMgr.getResource(theResourceSpec, inVersion, null));
    }

    /**
     * Get the top resource entry for a resource.
     *
     * @param inResourceID the resource desired
     * @return the matching ResourceEntry
     */
    public ResourceEntry getTopResourceEntry(ResourceID inResourceID)
            throws RPCException, ResourceException {
        return mRemoteResourceMgr.getTopResourceEntry(inResourceID);
    }

    /**
     * @return the RemoteResourceMgr
     */
    public RemoteResourceMgr getRemoteResourceMgr() {
        return mRemoteResourceMgr;
    }

    /**
     * Return the resource info for a resource
     *
     * @param inResourceID the resource ID to get the info for
     * @return the <code>RsrcInfo</code>
     */
    public RsrcInfo getRsrcInfo(ResourceID inResourceID)
            throws ResourceException, RPCException {
        Resource theResourceEntry = mRemoteResourceMgr.getResource(inResourceID, null);
        return new RsrcInfo(theResourceEntry);
    }

    /**
     * Concrete implementation of CheckInInterface for the CLI side.
     */
    class CLICheckInInterface extends CheckInInterface
            implements CLIRemoteCheckInInterface {
        /**
         * Explicit constructor.
         */
        CLICheckInInterface(FileMover inFileMover,
                            NetSubsystem inNetworkSubsys) {
            super(inFileMover, inNetworkSubsys);
        }

        /**
         * Return the RemoteResourceMgr associated with this Resource context.
         *
         * @return the rsrc mgr
         */
        public RemoteResourceMgr getMSRsrcMgr()
                throws ResourceException {
            // Returns the outer object's manager, obtained in the constructor before this handler
            // was registered.
            return mRemoteResourceMgr;
        }
    }
}
