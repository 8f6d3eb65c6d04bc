/*
 * Serves the transport RPC calls by handing each one to the TransportManager. Ping and traceroute
 * go to its control object, and config requests go to its host update manager. Transport and
 * config errors are wrapped in a RemoteTransportException that holds a message code and the
 * failing address or app ID. Traceroute exceptions reach the caller unchanged.
 */
package com.ellebex.rolloutexpress.net.transport;

import com.ellebex.rolloutexpress.net.NetMessageCode;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.transport.config.TransportConfig;
import com.ellebex.rolloutexpress.net.transport.config.TransportConfigException;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.AppInstanceID;

/**
 * Implemnentation of TransportService RPC Interface.
 */
class TransportServicesImpl implements TransportServices {

  /** The transport manager this object will interact with. */
  private TransportManager tManager;


  /**
   * Create a new TransportServicesImpl.
   */
  public TransportServicesImpl(TransportManager tManager) {
    // Each call looks up the manager's control or update component through this reference when the
    // call is made, not once here.
    this.tManager = tManager;
  }


  public PingResult ping(RoxAddress remoteAddr)
                                               throws RPCException,
                                               RemoteTransportException,
                                               HostNotFound {
    try {
      return tManager.getControl().ping(remoteAddr);
    } catch (TransportException te) {
      // The remote address string is the only message argument, so the report names the host that
      // failed.
      throw new RemoteTransportException(NetMessageCode.TRNS_PING_FAILED,
                                         te,
                                         new String[] { remoteAddr.toString() } );
    }
  }

  public TraceResult traceroute(RoxAddress remoteAddr)
                                                   throws RPCException,
                                                   TraceFailed,
                                                   HostNotFound  {
    // There is no try block, so TraceFailed and HostNotFound from the control reach the RPC caller
    // as declared.
    return tManager.getControl().traceroute(remoteAddr);
  }

  public TransportConfig getTransportConfig(AppInstanceID myID)
                                                               throws RPCException,
                                                               RemoteTransportException {
    try {
      // The config is generated fresh for the requesting app ID on each call.
      return tManager.getHostUpdateManager().createTransportConfigFor(myID);
    } catch (TransportException te) {
      throw new RemoteTransportException(NetMessageCode.TRNS_CONFIG_GEN_FAILED,
                                         te,
                                         new String[] { myID.toString() } );
    } catch (TransportConfigException tce) {
      // Both failure kinds use the same message code and argument; only the nested cause differs.
      throw new RemoteTransportException(NetMessageCode.TRNS_CONFIG_GEN_FAILED,
                                         tce,
                                         new String[] { myID.toString() } );
    }
  }

}
