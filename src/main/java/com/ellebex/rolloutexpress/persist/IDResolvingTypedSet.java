/*
 * An RPC-serializable type whose resolveIDs call returns a MultiSelectableObjectQuery; how that
 * query is built is left to each implementation.
 */
package com.ellebex.rolloutexpress.persist;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.persist.query.MultiSelectableObjectQuery;

public interface IDResolvingTypedSet
    extends RPCSerializable
{
    public MultiSelectableObjectQuery resolveIDs();
}
