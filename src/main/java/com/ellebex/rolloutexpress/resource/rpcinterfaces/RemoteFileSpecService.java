package com.ellebex.rolloutexpress.resource.rpcinterfaces;

import com.ellebex.rolloutexpress.command.commandresult.FileSpec;
import com.ellebex.rolloutexpress.net.ft.DataId;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCInterface;
import com.ellebex.rolloutexpress.resource.exception.RemoteResourceException;

/**
 * Service to be installed on a requester, in order to be called with a
 * {@link FileSpec} and a corresponding {@link DataId}.
 */
public interface RemoteFileSpecService extends RPCInterface {

  /**
   * Prepare to receive a file, for the given {@link FileSpec} and
   * {@link DataId}.
   *
   * @param inFileSpec {@link FileSpec} of the file to be received
   * @param inDataId {@link DataId} of the file to be received
   *
   * @throws RemoteResourceException if problem occurs on remote end
   * @throws RPCException if other problem occurs
   */
  public void prepareToSendFile( FileSpec inFileSpec, DataId inDataId )
    throws RemoteResourceException, RPCException;

  /**
   * Call after when the file transfer is complete.  This allows the remote
   * end to (if it wants to), perform cleanup.
   *
   * @param inFileSpec {@link FileSpec} of the file transferred
   * @param inDataId {@link DataId} of the file transferred
   *
   * @throws RemoteResourceException if problem occurs on remote end
   * @throws RPCException if other problem occurs
   */
  public void sendFileComplete( FileSpec inFileSpec, DataId inDataId )
    throws RemoteResourceException, RPCException;
}
