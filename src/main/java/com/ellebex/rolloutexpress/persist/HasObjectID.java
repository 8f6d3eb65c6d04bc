/*
 * Marks an RPC-serializable object that can report its ObjectID.
 */
package com.ellebex.rolloutexpress.persist;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;

public interface HasObjectID extends RPCSerializable
{
    public ObjectID getObjectID();
}
