/*
 * RPC interface for changing a host's transport configuration. Routes are added and removed by
 * destination address, and client connections are added and removed by their setup attributes.
 * Each method returns nothing and reports failure through RPCException or ConfigUpdateFailed.
 */
package com.ellebex.rolloutexpress.net.transport.config;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCInterface;
import com.ellebex.rolloutexpress.net.transport.ConnectionSetupAttribute;

public interface ConfigServices extends RPCInterface {

  /**
   * Add outbound child connection.
   */
  public void addRoute(ConfigAddress destination,
                       ConfigAddress nextHop)
                                           throws RPCException,
                                           ConfigUpdateFailed;

  /**
   * Remove outbound connection.
   */
  public void removeRoute(ConfigAddress destination)
                                              throws RPCException,
                                              ConfigUpdateFailed;


  /**
   * Unlike routes, a client connection is identified by a ConnectionSetupAttribute rather than a
   * ConfigAddress.
   */
  public void addClientConnection(ConnectionSetupAttribute attrib)
                                                                  throws RPCException,
                                                                  ConfigUpdateFailed;


  /**
   * Takes the same attribute type as addClientConnection.
   */
  public void removeClientConnection(ConnectionSetupAttribute attrib)
                                                                     throws RPCException,
                                                                     ConfigUpdateFailed;
}
