package com.ellebex.rolloutexpress.resource;

import com.ellebex.rolloutexpress.net.AcceptsUpstreamInvocations;
import com.ellebex.rolloutexpress.net.ft.DataId;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCInterface;
import com.ellebex.rolloutexpress.net.transport.RoxAddress;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.resource.exception.ResourceException;

/**
 * The interface for a RPCInterface used to move files around.
 */
interface FileSiphonInterface 
    extends RPCInterface,
            AcceptsUpstreamInvocations
{
    /**
     * This method is used to manage the transfer of a file indicated by the
     * specified remote host addr sends data to the specified absolutified
     * file spec which has been sent as a data id.
     *
     * @param inRemoteHost the host which contains the source data content.
     * @param inFileSpec the file spec used to decide what file will be written.
     * @param inDataId the data id that should make up the specified file.
     * @param inPushID the pushID under which the file being moved exists.
     *
     * @throws ResourceException if an error occurs during the transfer of the
     * file.
     * @throws RPCException if there is a problem with the RPC call.
     */
    void pullAndPushDataId(
        RoxAddress inRemoteHost,
        AbsoluteFileSpec inFileSpec,
        DataId inDataId,
        ObjectID inPushID) 
        throws ResourceException, RPCException;
}
