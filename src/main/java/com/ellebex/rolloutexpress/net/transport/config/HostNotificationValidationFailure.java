/*
 * Transport config exception for a failed host notification validation. Each constructor passes a
 * message code, plus optional arguments or a nested cause, straight to the superclass.
 */
package com.ellebex.rolloutexpress.net.transport.config;

import com.ellebex.rolloutexpress.net.NetMessageCode;

public class HostNotificationValidationFailure extends TransportConfigException {

  public HostNotificationValidationFailure(NetMessageCode msg) {
    super(msg);
  }

  public HostNotificationValidationFailure(NetMessageCode msg,
                                           Object[] args) {
    super(msg, args);
  }

  public HostNotificationValidationFailure(NetMessageCode msg, Throwable nested) {
    super(msg, nested);
  }
}
