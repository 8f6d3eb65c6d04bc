package com.ellebex.rolloutexpress.net.transport.config;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.net.transport.RoxAddress;
import com.ellebex.rolloutexpress.net.transport.TransportException;

/**
 * Basic address class for the ConfigServices RPC interface.  Encapsulates
 * a host and port.
 */
class ConfigAddress implements RPCSerializable {

  /** Hostname or IP address of remote Rox host. */
  public String hostname;

  /** Transport Port of remote Rox host. */
  public int port;


  /*
   * used for serialization
   */
  private ConfigAddress() {}


  public ConfigAddress(String inHost, int inPort) {
    this.hostname = inHost;
    this.port = inPort;
    
  }
  
  
  /**
   * Hostnames compare as exact strings, so a host name and its IP address are different addresses.
   * hostname must be non-null or this throws.
   */
  public boolean equals(Object obj) {
    if (obj instanceof ConfigAddress) {
      ConfigAddress cfgAddr = (ConfigAddress) obj;
      return hostname.equals(cfgAddr.hostname) &&
        this.port == cfgAddr.port;
    } else {
      return false;
    }
  }


  /**
   * This agrees with equals: the same hostname and port always give the same hash.
   */
  public int hashCode() {
    return hostname.hashCode() ^ port;
  }


  /**
   * Any TransportException raised while building the RoxAddress propagates to the caller.
   */
  RoxAddress getRoxAddress()
                            throws TransportException {
    return new RoxAddress(hostname,
                          port);
  }

  public String toString() {
    return new StringBuffer().append("ConfigAddr:").
      append(hostname).
      append(":").
      append(port).
      toString();
  }

}
