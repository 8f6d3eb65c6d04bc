package com.ellebex.rolloutexpress.resource;

import com.ellebex.rolloutexpress.net.AcceptsUpstreamInvocations;
import com.ellebex.rolloutexpress.net.ft.DataId;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCInterface;
import com.ellebex.rolloutexpress.net.transport.RoxAddress;
import com.ellebex.rolloutexpress.persist.VersionNumber;
import com.ellebex.rolloutexpress.resource.exception.ResourceException;
import com.ellebex.rolloutexpress.resource.exception.ResourcePersistenceException;
import com.ellebex.rolloutexpress.resource.packageformat.ResourceEntry;

/**
 * This is the RPC interface through which a resource system may access
 * resources on a remote resource system.
 *
 */
public interface RemoteResourceMgr extends RPCInterface, AcceptsUpstreamInvocations {

    /**
     * Returns TRUE iff a deployment optimization will be applied when this node
     * is deployed.
     */
    public boolean isSnapshotOptimizable(ResourceID inRsrcID,
            RoxAddress inClientRoxAddress) throws ResourceException, RPCException;

    /**
     * @param inRelPath the rel path of the entry to send back
     *
     * @param inDataId the data ID the server should use to talk back to the caller
     */
    public void sendResourceEntry(ResourceID inResourceID,
            String inRelPath,
            DataId inDataId)
            throws ResourceException, RPCException;

    /**
     * Checks for the most recent version of the given resource.
     */
    public RsrcInfo checkForMostRecentVersion(ResourceSpec inResourceSpec)
            throws ResourcePersistenceException, RPCException;

    /**
     * Server-side calls this only.
     *
     * @param inVersion must not be default version
     * @param inPushID If we're in the process of installing in some env, then
     * a non-null PushID of that install, otherwise null
     */
    public Resource getResource(ResourceSpec inResourceSpec,
                                VersionNumber inVersion,
                                PushID inPushID)
            throws ResourceException, RPCException;

    /**
     * Server-side calls this only.
     * @param inPushID If we're in the process of installing in some env, then a non-null
     * PushID of that install, otherwise null
     */
    public Resource getResource(ResourceID inResourceID, PushID inPushID)
        throws ResourceException, RPCException;

    /**
     * Server-side calls this only.
     */
    public RsrcCheckoutInfo getCheckoutInfo(ResourceID inResourceID)
            throws ResourceException, RPCException;

    /**
     * Server-side calls this only.
     */
    public void receiveStatusUpdate(PushID inPushID,
                                    RoxAddress inFromAddress,
                                    int inNodePushStatus,
                                    ResourceException inException)
            throws ResourceException, RPCException;


    /**
     * Server-side calls this only.  Has the server send the resource data
     * back to the client as a zip file.
     *
     * @param inVersionOrNull Version to use, or null if the default version.
     * @param inSaveTo File where the server will write the zip file, or null if
     * it wants to use its defaults.
     *
     * @return RsrcInfo for the resource.
     */
    public RsrcInfo sendResourceAsZipFile(ResourceSpec inResourceSpec,
                                          VersionNumber inVersionOrNull,
                                          AbsoluteFileSpec inSaveTo)
            throws ResourceException, RPCException;

    /**
     * Server-side calls this only.
     */
    public ResourceEntry getTopResourceEntry(ResourceID inRsrcID)
            throws ResourceException, RPCException;

    /**
     * Bypass everything and just retrieve the RsrcInfo for this ID.
     */
    RsrcInfo serverGetRsrcInfo(ResourceID inRsrcID)
    throws ResourceException, RPCException;
}
