/*
 * Turns transport ErrorDetails into a file-transfer exception carrying the delivery-failed code,
 * with the details' text as its message argument. toString adds the fault fields to the base text,
 * for example "<base>:Fault @:<node>:Fault Code:<code>:Fault String:<text>".
 */
package com.ellebex.rolloutexpress.net.ft;

import com.ellebex.rolloutexpress.net.NetMessageCode;
import com.ellebex.rolloutexpress.net.transport.ErrorDetails;

public class FileDatagramDeliveryException extends FileTransferException {

    private ErrorDetails errDetails;

    FileDatagramDeliveryException(ErrorDetails errDetails) {
        super(NetMessageCode.FT_DATAGRAM_DELIVERY_FAILED,
              new String[] { errDetails.toString() });
        this.errDetails = errDetails;
    }

    public String toString() {
        StringBuffer strBuf = new StringBuffer().append(super.toString());

        strBuf.append(":Fault @:");
        strBuf.append(errDetails.getFaultNode());

        strBuf.append(":Fault Code:");
        strBuf.append(errDetails.getFaultCodeString());

        strBuf.append(":Fault String:");
        strBuf.append(errDetails.getFaultString());

        return strBuf.toString();
    }

}
