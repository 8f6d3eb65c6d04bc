package com.ellebex.rolloutexpress.resource.util;

import com.ellebex.rolloutexpress.net.AcceptsUpstreamInvocations;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCInterface;
import com.ellebex.rolloutexpress.resource.exception.ResourceException;

/**
 * Takes a callback, and dispatches the callback to a {@link
 * CallbackClosure} which is registered to handle it.
 */
public interface CallbackDispatcherInterface extends RPCInterface,
                                          AcceptsUpstreamInvocations {

  /**
   * Called to execute a callback.
   *
   * @param inCBParm the callback parameter which identifies a registered
   *         closure which can handle it
   */
  public void dispatch( CallbackClosure.CBParm inCBParm )
    throws RPCException, ResourceException;
}
