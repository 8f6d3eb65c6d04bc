/*
 * Transport exception whose message arguments are the fixed value 1 followed by the received
 * version, both as strings.
 */
package com.ellebex.rolloutexpress.net.transport;

import com.ellebex.rolloutexpress.net.NetMessageCode;

public class UnsupportedVersionException extends TransportException {

  UnsupportedVersionException(NetMessageCode inMsgCode,
                              int receivedVersion) {
    super(inMsgCode,
          new Object[] {String.valueOf(1),
                        String.valueOf(receivedVersion) } );
  }
  
}
