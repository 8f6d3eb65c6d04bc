package com.ellebex.rolloutexpress.net.transport.config;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.net.NetMessageCode;

/**
 * Raised when an incoming configuration would result in an illegal
 * configuration on the destination host (eg. two outbound connections
 * to the same address.)
 */
public class IllegalTransportConfig extends EllebexException {

  /**
   * Only inMessage.getCode() reaches EllebexException, so a null message code throws here instead
   * of in the superclass.
   */
  public IllegalTransportConfig(NetMessageCode inMessage) {
    super(inMessage.getCode());
  }

  public IllegalTransportConfig(NetMessageCode inMsg, Throwable inNested) {
    super(inMsg.getCode(), inNested);
  }
  
  public IllegalTransportConfig(NetMessageCode inMsg, Object[] args) {
    super(inMsg.getCode(), args);
  }
}
