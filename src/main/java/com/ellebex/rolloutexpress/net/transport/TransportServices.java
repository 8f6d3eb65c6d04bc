package com.ellebex.rolloutexpress.net.transport;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCInterface;
import com.ellebex.rolloutexpress.net.transport.config.TransportConfig;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.AppInstanceID;

/**
 * Interface implemented by the transport for remote
 * administration of the transport.
 *
 */
public interface TransportServices extends RPCInterface {
	/**
	 * This is implemented by TransportServicesImpl, which the transport registers only when it
	 * holds a host update manager.
	 */
	public PingResult ping(RoxAddress remote)
		throws RPCException, RemoteTransportException, HostNotFound;

	public TraceResult traceroute(RoxAddress remote)
		throws RPCException, TraceFailed, HostNotFound;

	/**
	 * Returns a transport config as it was originally initialized by
	 * the app instance.
	 */
	public TransportConfig getTransportConfig (AppInstanceID inAppInstId)
		throws RPCException, RemoteTransportException;
}
