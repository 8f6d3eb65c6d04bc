/*
 * Carries one request across RPC. It holds a data id, an array of active data ids, a numeric
 * request id and the ServerBootID of the server instance that issued it. All are set once in the
 * constructor and only read afterwards.
 */
package com.ellebex.rolloutexpress.node.upgrade;

import com.ellebex.rolloutexpress.net.ft.DataId;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;

public class FileAssociationRequest
    implements RPCSerializable {

    /**
     * Stores the activeSet array as passed, so the caller's later changes show through
     * getActiveIdSet.
     */
    public FileAssociationRequest (DataId id, DataId[] activeSet,
                                   long requestID, ServerBootID initID) {
        mDataId     = id;
        mActiveIdSet= activeSet;
        mRequestID  = requestID;
        mInitStamp  = initID;
    }
    
    public DataId getDataId () {
        return mDataId;
    }
    
    public DataId[] getActiveIdSet () {
        return mActiveIdSet;
    }
    
    public long getRequestID () {
        return mRequestID;
    }
    
    public ServerBootID getInitStamp () {
        return mInitStamp;
    }
    
    private DataId      mDataId;
    private DataId[]    mActiveIdSet;
    private long        mRequestID;
    private ServerBootID mInitStamp;
    
    /** implementation of RPCSerializer.
     */
    private FileAssociationRequest() {
    }
}
