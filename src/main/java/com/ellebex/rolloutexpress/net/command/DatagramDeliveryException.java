/*
 * Wraps transport ErrorDetails in a protocol exception with the delivery error code, using the
 * details' text as the message argument. It keeps the details so that toString can add the fault
 * node, code and string.
 */
package com.ellebex.rolloutexpress.net.command;

import com.ellebex.rolloutexpress.net.NetMessageCode;
import com.ellebex.rolloutexpress.net.transport.ErrorDetails;

public
class DatagramDeliveryException extends ProtocolException {

    private ErrorDetails errDetails;

    public DatagramDeliveryException(ErrorDetails errDetails) {
        super(NetMessageCode.COM_PACKET_DELIVERY_ERROR ,
              new String[] {errDetails.toString()  });
        this.errDetails = errDetails;

    }

    public String toString() {
        return(super.toString() + ":Fault @:" + errDetails.getFaultNode() +
               ":Fault Code:" + errDetails.getFaultCodeString() +
               ":Fault String:" + errDetails.getFaultString());
    }
}
