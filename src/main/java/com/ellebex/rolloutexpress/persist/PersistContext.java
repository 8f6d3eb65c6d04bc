package com.ellebex.rolloutexpress.persist;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;

/**
 * Context class that allows passing out of band non-crucial
 * information through the layers of persistence management.
 */
public abstract class PersistContext implements RPCSerializable  {

}
