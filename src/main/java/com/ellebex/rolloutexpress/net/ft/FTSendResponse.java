/*
 * Waits on the sending side for the receiver's reply to one send exchange. accept wakes the waiter
 * only for a send acknowledgement that is not a request, and logs anything else. Afterwards,
 * checkForErrorResponse rethrows any error held in the inherited field, or returns normally.
 */
package com.ellebex.rolloutexpress.net.ft;

import com.ellebex.rolloutexpress.net.transport.RoxAddress;
import com.ellebex.util.logger.Logger;

/**
 * FTSendResponse for accepting all the replies for a send request
 */
class FTSendResponse extends ResponseAcceptor {

    FTSendResponse(RoxAddress dest, int interactionId) {
        super(dest, interactionId);
    }

    protected void accept(FTDatagram ftDatagram) {
        //need not handle error
        if (ftDatagram.isSend() && !ftDatagram.isReq() && ftDatagram.isAck()) {
            notifyWaiter();
        } else {
            if ( Logger.isErrorEnabled(this) ) {
                Logger.error("Unexpected Datagram in accept:" + ftDatagram, this);
            }
        }
    }

    void checkForErrorResponse() throws FileTransferException {
        if (error == null) {
            return;
        } else {
            throw error;
        }
    }
}
