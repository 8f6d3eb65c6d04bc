/*
 * Empty marker interface; it declares no methods for implementers to provide.
 */
package com.ellebex.rolloutexpress.net.rpc;

public interface RPCInterface 
{

}
