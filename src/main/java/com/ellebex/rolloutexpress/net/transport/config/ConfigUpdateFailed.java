/*
 * Command exception for a failed configuration update, built from a message code plus either a
 * nested cause or message arguments.
 */
package com.ellebex.rolloutexpress.net.transport.config;

import com.ellebex.rolloutexpress.net.NetMessageCode;
import com.ellebex.rolloutexpress.net.rpc.CommandException;

public class ConfigUpdateFailed extends CommandException {

  /**
   * Kept private, so code outside the class must supply a message code.
   */
  private ConfigUpdateFailed() {}

  
  public ConfigUpdateFailed(NetMessageCode msg) {
    super(msg);
  }

  public ConfigUpdateFailed(NetMessageCode msg,
                            Throwable nested) {
    super(msg, nested);
  }

  public ConfigUpdateFailed(NetMessageCode msg,
                            Object[] args) {
    super(msg, args);
  }
}
