package com.ellebex.rolloutexpress.resource;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.transport.RoxAddress;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.resource.diffdeploy.ResPath;
import com.ellebex.rolloutexpress.resource.exception.ResourceException;
import com.ellebex.rolloutexpress.resource.exception.ResourcePersistenceException;
import com.ellebex.rolloutexpress.resource.exception.ResourcePushFinishedWithErrorsException;
import com.ellebex.rolloutexpress.resource.exception.ResourceRouteException;
import com.ellebex.rolloutexpress.resource.packageformat.RsrcManifest;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostDBException;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;

/**
 * This is the public interface to resource push
 * functionality.  It schedules, activates, and performs
 * operations on a set of active resource pushes.
 */
public class RsrcPush {

    /**
     * The actual implementation instance.
     */
    private RsrcPushImpl   mImpl = null;

    /**
     * Construct a new push object for a push to a single host.
     * @param inRsrcGroup the resources to push.
     * @param inHostID the host to which to push.  If null, no host
     * address is added to the push.
     * @param inRsrcCtx the ResourceSubsystem instance to use.
     */
    public RsrcPush(RsrcGroup        inRsrcGroup,
                    HostID           inHostID,
                    ResourceSubsystem inRsrcCtx,
                    boolean           inIsSimulated)
        throws ResourceException {

        // New pushes are refused once the subsystem is preparing for shutdown, before any host
        // lookup is done.
        if (inRsrcCtx.getPreparingForShutdown()) {
            throw new ResourceException("rsrc.msg0194");
        }

        //Create an AddrGroup to hold the address of the host.
        AddrGroup           theAddrs  = new AddrGroup ();

        //If a host was specified, add its address to the group.
        if (inHostID != null) {

            //Look up the RoxAddress of the host.
            try {
                // Lookup failures of three kinds are each wrapped in ResourceException, so callers
                // see a single exception type.
                RoxAddress  theHostAddress  =
                    inHostID.getByIDQuery().select().getRARoxAddress();

                //Add the address to the group.
                theAddrs.add(theHostAddress);
            }
            catch (RPCException e) {
                throw new ResourceException(e);
            }
            catch (HostDBException e) {
                throw new ResourceException(e);
            }
            catch (PersistenceManagerException e) {
                throw new ResourceException(e);
            }
        }

        // With a null host the address group stays empty and the push is still created. The host
        // ID is passed along as well as its address.
        mImpl = new RsrcPushImpl(inRsrcGroup, theAddrs, inRsrcCtx, inIsSimulated, inHostID);
    }

    /**
     * Construct a new push object.
     * @param inRsrcGroup the resources to push.
     * @param inAddrGroup the RoxAddresses to push to.
     * @param inRsrcCtx the ResourceSubsystem instance to use.
     */
    public RsrcPush(RsrcGroup        inRsrcGroup,
                    AddrGroup        inAddrGroup,
                    ResourceSubsystem inRsrcCtx,
                    boolean           inIsSimulated)
        throws ResourceException {

        // The same shutdown check applies to pushes built from an address group.
        if (inRsrcCtx.getPreparingForShutdown()) {
            throw new ResourceException("rsrc.msg0194");
        }

        //Verify that no deploy paths are specified in the RsrcGroup.
        int             theNumResources = inRsrcGroup.size();

        // Deploy paths are accepted only by the single-host constructor. Any resource with a
        // non-null path makes this form fail before the implementation is created.
        for (int i = 0; i < theNumResources; i++) {
            ResPath     theResPath      = inRsrcGroup.getResPath(i);

            if (theResPath.getDeployPath() != null) {
                throw new ResourceException("rsrc.msg0454");
            }
        }

        // No single host is associated with an address-group push, so null is passed for the host
        // ID.
        mImpl = new RsrcPushImpl(inRsrcGroup, inAddrGroup, inRsrcCtx, inIsSimulated, null);
    }

    /**
     * INTERNAL USE ONLY.
     */
    RsrcPush(RsrcPushImpl inRsrcPushImpl) {
        // This wraps an existing implementation without the shutdown check the public constructors
        // make.
        mImpl = inRsrcPushImpl;
    }

    /**
     * @return whether the push is simulated or real.
     */
    public boolean getIsSimulated() {
        return mImpl.getIsSimulated();
    }

    /**
     * @return the maximum route length for this push.
     */
    public int getMaxRouteLength() {
        return mImpl.getMaxRouteLength();
    }

    /**
     * Dispose the resource push context, tearing down its
     * context and persistent data.
     */
    public void dispose()
        throws ResourcePersistenceException,
               ResourceRouteException,
               ResourceException {

        mImpl.dispose();
    }

    /**
     * For test/debug only.
     * @return the number of bytes streamed to all hosts as of
     * this method call.
     */
    public long  forTestOnly_GetBytesStreamed() {
        return mImpl.forTestOnly_GetBytesStreamed();
    }

    /**
     * For test/debug only.  Sets the route for this push.
     */
    public void forTestOnly_SetRoute(RoxAddress[] inRoute) throws ResourceException {
        mImpl.forTestOnly_SetRoute(inRoute);
    }

    /**
     * For test/debug only.
     * 
     * Makes the dispose method of this push synchronous.
     */
    public void forTestOnly_SetDisposeSynchronous() {
        mImpl.forTestOnly_SetDisposeSynchronous();
    }

    /**
     * Tie a local-process to our process list for notification of
     * events.
     * @param inProcess the process to link to the push.
     * @param inResourceID the resource with which the process is associated.
     */
    public void addProcess(ResourceProcess inProcess, ResourceID inResourceID)
        throws ResourceException {

        mImpl.addProcess(inProcess, inResourceID);
    }

    /**
     * See RsrcPushImpl.isActive for details.
     * @return whether the pusher is active or not.
     */
    public boolean isActiveNow()
        throws ResourcePushFinishedWithErrorsException {

        // A push that finished with errors surfaces through the declared
        // ResourcePushFinishedWithErrorsException.
        return mImpl.isActive();
    }

    /**
     * @return the AddrGroup for this push.
     */
    public AddrGroup getAddrGroup() {
        return mImpl.getAddrGroup();
    }

    /**
     * @return the pushID associated with this push.
     */
    public PushID getPushID() {
        return mImpl.getPushID();
    }

    /**
     * Activate the push.
     *
     * @param inSynchronous if TRUE, caller wants a synchronous activate.
     */
    public void activateNow(boolean inSynchronous)
        throws ResourcePushFinishedWithErrorsException,
               ResourceException {

        // When inSynchronous is true the caller asks for the activation to be synchronous; the
        // flag is passed through unchanged.
        mImpl.activate(inSynchronous);
    }

    /**
     * @return the push status for the given RoxAddress.
     */
    public int getAddrStatus(RoxAddress inAddress)
        throws ResourceRouteException {

        return mImpl.getAddrStatus(inAddress);
    }

    /**
     * @return the diff-suppressed path stored for the given resource.
     */
    public String getDiffSuppressedPath(ResourceID inResourceID) {
        return mImpl.getDiffSuppressedPath(inResourceID);
    }

    /**
     * Given a specific directory resource, return the manifest which will be used for
     * diff-ing.
     */
    public RsrcManifest getVirtualManifest(ResourceID inResourceID)
        throws ResourceException {

        return mImpl.getVirtualManifest(inResourceID);
    }
}
