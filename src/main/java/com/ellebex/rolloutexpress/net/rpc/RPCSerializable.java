package com.ellebex.rolloutexpress.net.rpc;

/**
 * This interface denotes a class to be remote usable
 * in the network layer. Classes that implement this interface 
 * are available to be passed across host boundaries.
 *
 * @see RPCInterface
 */
public interface RPCSerializable extends com.sun.n1.util.RPCSerializable {
}
