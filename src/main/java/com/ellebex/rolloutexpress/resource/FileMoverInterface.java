package com.ellebex.rolloutexpress.resource;

import com.ellebex.rolloutexpress.net.ft.DataId;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCInterface;
import com.ellebex.rolloutexpress.resource.exception.ResourceException;

/**
 * The interface for a RPCInterface used to move files around.
 */
interface FileMoverInterface 
    extends RPCInterface
{
    /**
     * This method is used to manage the whole-file move of a file according to
     * the specified absolute file specification and data id.
     *
     * @param inFileSpec the file spec used to decide what file will be written.
     * @param inDataId the data id that should make up the specified file.
     * @param inMode the Mode that governs how the local target file is
     * prepared.
     *
     * @throws ResourceException if an error occurs during the transfer of the
     * file.
     * @throws RPCException if there is a problem with the RPC call.
     */
    void pullDataId(
        AbsoluteFileSpec inFileSpec,
        DataId inDataId, 
        int inMode)
        throws ResourceException, RPCException;
    
    /**
     * This method is used to manage the whole-file push of a file according to
     * the specified absolute file specification and data id.
     *
     * @param inFileSpec the file spec used to decide what file will be written.
     * @param inDataId the data id that should make up the specified file.
     *
     * @throws ResourceException if an error occurs during the transfer of the
     * file.
     * @throws RPCException if there is a problem with the RPC call.
     */
    void pushDataId(
        AbsoluteFileSpec inFileSpec,
        DataId inDataId) 
        throws ResourceException, RPCException;
}
