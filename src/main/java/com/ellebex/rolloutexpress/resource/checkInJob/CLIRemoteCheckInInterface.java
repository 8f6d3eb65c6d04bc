/*
 * Marker type that combines the RPC, remote check-in and upstream-invocation interfaces, with no
 * members of its own.
 */
package com.ellebex.rolloutexpress.resource.checkInJob;

import com.ellebex.rolloutexpress.net.AcceptsUpstreamInvocations;
import com.ellebex.rolloutexpress.net.rpc.RPCInterface;

public interface CLIRemoteCheckInInterface extends RPCInterface, RemoteCheckInInterface, AcceptsUpstreamInvocations {

  // this is a marker interface...
}
