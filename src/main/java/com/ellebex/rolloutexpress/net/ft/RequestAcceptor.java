/*
 * Base for acceptors of transfers a peer started. Each one holds the peer address and interaction
 * id it serves and passes matching packets to the subclass's accept. It also keeps an idle counter
 * that the manager's sweep counts down and each received packet resets.
 */
package com.ellebex.rolloutexpress.net.ft;

import com.ellebex.rolloutexpress.net.NetMessageCode;
import com.ellebex.rolloutexpress.net.transport.ErrorDetails;
import com.ellebex.rolloutexpress.net.transport.MessageNotExpected;
import com.ellebex.rolloutexpress.net.transport.RoxAddress;
import com.ellebex.util.logger.Logger;

abstract class RequestAcceptor {
    protected final RoxAddress from;
    protected final int interactionId;
    protected final FileTransferManager ftManager;
    private int timeOutCounter;

    protected RequestAcceptor(FileTransferManager ftm, RoxAddress from, int interactionId) {
        this.from = from;
        this.interactionId = interactionId;
        ftManager = ftm;
        // The counter starts at the configured number of sweep runs.
        timeOutCounter = ftManager.STALE_REQUEST_TIMEOUT_TASK_RANGE;
    }

    // sub-classes implement their state logic in accept
    void receive(FTDatagram ftd) throws MessageNotExpected {
        // reset timeout
        resetTimeout();
        // The timeout is reset before this check, so even a mismatched packet counts as activity.
        if (ftd.getPacket().getSourceId().equals(from) &&
            ftd.getInteractionId()==interactionId) {
            accept(ftd);
        } else {
            if (Logger.isErrorEnabled(this))
                Logger.error("Illegal Packet, source or interactionId do not" +
                             " match:" + ftd, this);
            throw new MessageNotExpected(NetMessageCode.FT_PACKET_ID_MISMATCH,
                                         new String [] {String.valueOf(ftd), toString()});
        }
    }

    abstract void errorDeliveringPacket(ErrorDetails errDetails);

    protected abstract void accept(FTDatagram ftd)
        throws MessageNotExpected;

    /**
     * Called once per sweep. The pre-decrement means a range of 1 times out on the first call, and
     * a range of 3 returns false, false, then true.
     */
    synchronized boolean testTimeout() { return --timeOutCounter < 1; }

    protected synchronized void resetTimeout() {
        timeOutCounter = ftManager.STALE_REQUEST_TIMEOUT_TASK_RANGE;
    }

    public String toString() {
        return "RequestAcceptor:from:" + from + ":interactionId:" + interactionId;
    }
}
