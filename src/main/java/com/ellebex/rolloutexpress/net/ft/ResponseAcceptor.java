/*
 * Base for acceptors of transfers this node started. The starting thread blocks in waitForResponse
 * while receiving threads deliver replies, report errors or extend the wait. A notification that
 * arrives before the wait begins still counts through the notified flag. error carries the failure
 * that the waiter rethrows.
 */
package com.ellebex.rolloutexpress.net.ft;

import com.ellebex.rolloutexpress.net.NetMessageCode;
import com.ellebex.rolloutexpress.net.transport.ErrorDetails;
import com.ellebex.rolloutexpress.net.transport.MessageNotExpected;
import com.ellebex.rolloutexpress.net.transport.RoxAddress;
import com.ellebex.util.logger.Logger;

/**
 * This class may be not notified or notified before waitForResponse is called.
 *
 * waitForResponse acts as the synchronizing point.
 */
abstract class ResponseAcceptor {

    protected final int interactionId;
    protected final RoxAddress destId;
    /**
     * Set once a final reply or error has arrived; read and written under the object lock.
     */
    private boolean notified = false;
    /**
     * Set by notifyResetTimeout so the waiter starts a full new wait period.
     */
    private boolean resetTimeout = false;
    /**
     * Failure handed to the waiter; null means success.
     */
    protected FileTransferException error;

    protected ResponseAcceptor(RoxAddress dest, int interId) {
        interactionId = interId;
        destId = dest;
    }

    synchronized void waitForResponse(int waitTimeout)
        throws FileTransferException
    {
        try{
            // A wake-up without a reset request leaves the loop, and notified then decides between
            // success, a rethrown error and TimedOut. With a 5000 ms timeout and two resets, the
            // total wait can reach three full periods.
            while (!notified) {
                wait(waitTimeout);
                // stop waiting unless the timeout was reset
                if (!resetTimeout)
                    break;
                resetTimeout = false;
            }
            if (notified) {
                if (error==null)
                    return;
                else
                    throw error;
            } else
                throw new TimedOut(NetMessageCode.FT_TRANSFER_TIMED_OUT,
                                   new String [] {String.valueOf(waitTimeout)});
        } catch (InterruptedException ie) {
            // Interruption is reported as a TimedOut with its own message code.
            throw new TimedOut(NetMessageCode.FT_WAIT_FOR_RESPONSE_INTERRUPTED, ie);
        }
    }

    protected void notifyError(ErrorDetails errDetails) {
        // Wraps the transport's error details for the waiter to rethrow.
        error = new FileDatagramDeliveryException(errDetails);
        notifyWaiter();
    }

    protected synchronized void notifyWaiter() {
        // The order inside the lock does not matter: the waiter only resumes after this method
        // releases the lock and then sees the flag already set.
        notify();
        notified = true;
    }

    protected synchronized void notifyResetTimeout() {
        notify();
        resetTimeout = true;
    }

    void receive(FTDatagram ftDatagram) throws MessageNotExpected {

        if (ftDatagram.getInteractionId()==interactionId) {
            // An error packet ends the wait with the remote error text; any other packet goes to
            // the subclass.
            if (ftDatagram.isErr()) {
                error = new FileTransferException(NetMessageCode.FT_TRANSFER_FAILED,
                                                  new String [] {ftDatagram.getErrString()});
                notifyWaiter();
            } else
                accept(ftDatagram);
        } else {
            if (Logger.isWarnEnabled(this))
                Logger.warn("Illegal Packet, interactionId doesn't match:" +
                            ftDatagram + this, this);
            throw new MessageNotExpected(NetMessageCode.FT_INTERACTION_ID_MISMATCH,
                                         new String [] {ftDatagram.toString(), toString()});
        }
    }
    
    public String toString() {
        return ("ResponseAcceptor:interactionId:" + interactionId +
                ":destination:" + destId);
    }

    protected abstract void accept(FTDatagram ftDatagram)
        throws MessageNotExpected;
}
