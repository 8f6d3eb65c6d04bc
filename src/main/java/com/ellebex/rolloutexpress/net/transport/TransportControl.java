package com.ellebex.rolloutexpress.net.transport;

import com.ellebex.rolloutexpress.ConfigurationException;
import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.net.NetMessageCode;
import com.ellebex.rolloutexpress.net.NetSubsystem;
import com.ellebex.util.logger.Logger;

import java.util.Hashtable;

/**
 * Provides network and transport control functions.
 * <p>
 * It is possible to use this class to perform Transport level checks in a network.
 * <p>
 * This cass can use used locally to execute Transport layer control commands
 * and to make distributed calls to perform the same.
 * <P>
 * @see ProtocolManager
 *
 */
public final class TransportControl extends ProtocolManager {
    /**
     * Constuct this with the network subsystem and transport manager.
     */
    TransportControl(NetSubsystem nss, TransportManager tMgr)
    throws ConfigurationException{
        this.tManager = tMgr;
        this.INTERACTION_TIMEOUT =
            nss.getConfigTransportControlInteractionTimeout();
    }

    /**
     * Returns the protocol Id of this protocol manager.
     * @return the protocol id identifying this element
     */
    public byte getProtocolId() {
        return PROTOCOL_ID;
    }

    /**
     * Hook to notify this manager when an error has occured sending
     * a message.
     *
     * @param originalMessage The original payload message.
     * @param errDetails Details regarding the delivery error.
     */
    protected void errorDeliveringMessage(TransportMessage originalMessage,
            ErrorDetails errDetails) {
        // A failed ping request wakes its waiter with a failing PingResult carrying the fault
        // node, code and the message's TTL, so ping and traceroute get an answer instead of
        // waiting out the timeout. Failures of other control messages are only logged.
        TransportControlMessage tcm =
                new TransportControlMessage (originalMessage);

        if (tcm.isPingRequest ()) {
            Short interId = new Short(tcm.getInteractionId());
            // The interaction may already be gone after a timeout or pingAsync, so a late error is
            // only logged.
            Interaction inter  = (Interaction) interactions.get (interId);
            if (inter != null) {
                PingResult pr =
                    new PingResult (errDetails.getFaultNode(),
                            errDetails.getFaultCode (), errDetails.getFaultString(),
                            originalMessage.getTTL());
                inter.notifyWaiter (pr);
            } else {
                if ( Logger.isDebugEnabled( this ) ) {
                    Logger.debug("Ping request error response" +
                            " for unknown interaction:" + tcm, this);
                }
            }
        } else {
            if ( Logger.isErrorEnabled( this ) ) {
                Logger.error("Error delivering control message:" +
                        originalMessage + ":Details:" + errDetails, this);
            }
        }
    }

    /**
     * Called after receiving a <CODE>TransportMessage</CODE> on this manager's
     * <CODE>PROTOCOL_ID</CODE>.
     *
     * @param msg The <CODE>TransportMessage</CODE>
     */
    protected void receiveMessage(TransportMessage  msg){
        TransportControlMessage tcm = new TransportControlMessage (msg);
        if ( Logger.isDebugEnabled( this ) ) {
            Logger.debug("Received Control Message:" + tcm, this);
        }

        byte type = tcm.getType ();

        if (tcm.isPingRequest ()) {
            handlePingRequest (tcm);
        } else if (tcm.isPingReply ()) {
            handlePingReply (tcm);
        } else if (tcm.isError ()) {
            handleErrorPacket (tcm);
        } else {
            if ( Logger.isErrorEnabled( this ) ) {
                Logger.error("Unexpected packet type in receiveMessage"
                        + tcm, this);
            }
        }
    }

    private void handlePingRequest(TransportControlMessage tcm) {
        // The reply goes back to the request's sender and echoes its interaction id so the
        // requester can match it. A failed send is logged, not thrown.
        TransportControlMessage replyMsg =
            new TransportControlMessage (tcm.getPacket().getSourceId());
        replyMsg.setType (TransportControlMessage.TYPE_PING_REPLY);
        replyMsg.setInteractionId (tcm.getInteractionId ());
        replyMsg.setExtraBytes ("doing good!");
        try{
            sendMessage( replyMsg.getPacket() );

        }catch(TransportException te){
            if ( Logger.isWarnEnabled( this ) ) {
                Logger.warn("Error replying to ping:" + tcm,te, this);
            }
        }
    }

    private void handlePingReply(TransportControlMessage tcm) {
        Short interId = new Short(tcm.getInteractionId());
        Interaction inter  = (Interaction) interactions.get (interId);
        if (inter != null) {
            // Records the sender and the reply packet's TTL. notifyWaiter adds the elapsed time.
            PingResult pr =
                new PingResult (tcm.getPacket().getSourceId(), tcm.getPacket().getTTL());
            inter.notifyWaiter (pr);
        } else {
            if ( Logger.isWarnEnabled( this ) ) {
                Logger.warn("Ping reply for unknown interaction:" +
                        tcm + ":tbl:"+ interactions, this);
            }
        }
    }

    private void handleErrorPacket(TransportControlMessage tcm) {
        try{
            // The error goes to the protocol manager owning the enclosed message's type, naming
            // the sender of this error packet as the fault node.
            TransportMessage encap = tcm.getEncapsulatedMessage ();
            if (encap != null) {
                ProtocolManager pm =
                    tManager.getProtocolManager (encap.getType ());
                ErrorDetails errDetail =
                    new ErrorDetails (tcm.getCode(), tcm.getExtraBytesAsString (),
                            tcm.getPacket().getSourceId());
                pm.errorDeliveringMessage (encap, errDetail);
            } else {
                if ( Logger.isWarnEnabled( this ) ) {
                    Logger.warn("No encapsulated message,dunno what to do"
                            +   tcm, this);
                }
            }
        }catch(NoProtocolManager npm){
            if ( Logger.isWarnEnabled( this ) ) {
                Logger.warn("No protocol manager for the error control message" +
                        tcm, npm, this);
            }
        }
    }

    void transportError(TransportMessage msg, byte code, Exception e) {
        try {
            TransportControlMessage tcm = null;
            //if this is already and error message, then dump it
            if (msg.getType ()  == getProtocolId ()) {
                tcm = new TransportControlMessage (msg);
                if (tcm.isError ()) {
                    if ( Logger.isWarnEnabled( this ) ) {
                        Logger.warn("Error delivering control message:" + tcm +
                                ":code:" + code, e, this);
                    }
                    return;
                }
            }
            // The error is addressed back to the original sender, with the failed message
            // enclosed.
            tcm = tcm = new TransportControlMessage (msg.getSourceId());
            tcm.setType (TransportControlMessage.TYPE_ERROR);
            tcm.setCode (code );
            tcm.setEncapsulatedMessage (msg);

            String errMsg;
            if (e == null) {
                errMsg = "TransportError";
            }
            else{
                errMsg = getExceptionMessage(  e );
            }
            tcm.setExtraBytes (errMsg) ;

            if ( Logger.isDebugEnabled( this ) ) {
                Logger.debug("Sending err packet:" + tcm, this);
            }
            sendMessage( tcm.getPacket() );
        } catch(TransportException te) {
            if ( Logger.isErrorEnabled( this ) ) {
                Logger.error("Error handling transport error:", te, this);
            }
            if ( Logger.isErrorEnabled( this ) ) {
                Logger.error("Original error with msg:" + msg, e, this);
            }
        } catch( Exception ex ) {
            if ( Logger.isErrorEnabled( this ) ) {
                Logger.error("Unexpected exception handling transport error:",
                             ex, this);
            }
        }
    }

    /**
     * Pings the address.
     * @param destination  The address to ping.
     * @return  The results of the ping
     * @exception  HostNotFound thrown only if a host with the specified address does not exist.
     * @exception  TransportException thrown if err occured that allows this exception to be recived.
     */
    public PingResult ping(RoxAddress destination)
            throws TransportException, HostNotFound {
        // HostNotFound is thrown before anything is sent. A TTL of -1 leaves the packet's default
        // TTL in place.
        checkAddressExistence(destination);
        try {
            Interaction interaction = doPing(destination, (byte) -1);

            // TimedOut is a TransportException, so a timeout or a send failure comes back as a
            // failed PingResult rather than an exception.
            interaction.waitForResponse ();
            return interaction.getResult();
        }catch (TransportException te){
            return new PingResult(destination, FailureCodes.CODE_TRANSPORT_FAILURE,
                    getExceptionMessage(te), TransportMessage.DEFAULT_TTL);
        }
    }

    /**
     * Asynchronously ping the address.  Does not wait for a reply.
     * @param destination  The address to ping.
     * @exception  HostNotFound thrown only if a host with the
     *  specified address does not exist.
     * @exception  TransportException thrown if err occured that allows
     *  this exception to be recived.
     */
    public void pingAsync(RoxAddress destination)
        throws TransportException, HostNotFound {
        checkAddressExistence(destination);
        Interaction interaction = null;
        try {
            // The interaction is dropped as soon as the request is sent. Any reply then arrives
            // for an unknown interaction and is only logged.
            interaction = doPing(destination, (byte) -1);
        } finally {
            if ( interaction != null ) {
                interaction.remove();
            }
        }
    }

 
    private Interaction doPing(RoxAddress destination, byte ttl)
        throws TransportException {
        TransportControlMessage tcm =
                new TransportControlMessage (destination);
        tcm.setType (TransportControlMessage.TYPE_PING_REQUEST);
        tcm.setCode ((byte) 0);
        // Only a positive TTL overrides the packet's default; ping and pingAsync pass -1.
        if (ttl > 0) {
            tcm.getPacket().setTTL( ttl );
        }

        Short interId = new Short(allocateInteractionId());
        tcm.setInteractionId (interId);
        tcm.setExtraBytes ("Howdy?");

        Interaction interaction = new Interaction(interId);
        // Registered before sending, so a reply or delivery error that arrives at once still finds
        // its interaction. It is removed again if the send throws.
        interactions.put(interId, interaction);

        boolean sendFailed = true;
        try {
            sendMessage( tcm.getPacket() );
            sendFailed = false;
        } finally {
            if ( sendFailed ) {
                interaction.remove();
            }
        }
        return interaction;
    }
    
    /**
     * Traceroutes the address
     * @param destination The address to trace to
     * @return  returns partial trace on failure,full trace on success
     * @exception  HostNotFound  thown if the destination address does
     *  not represent a host in the network.
     * @exception  TraceFailed  Thrown if the trace has failed due to an err.If
     * partial info is obtained it can be fetched from this exceprion.
     */
    public TraceResult traceroute(RoxAddress destination)
            throws TraceFailed,  HostNotFound {
        checkAddressExistence(destination);
        TraceResult returnValue = new TraceResult(destination);
        PingResult tmpResult  = null;
        Interaction interaction = null;
        try {
            // Probes TTL 1 through 9, so at most nine hops are tried. Each result is added before
            // setSuccess, so every hop but the last gets its TTL failure hidden.
            for (byte ttl = 1; ttl < TRACEROUTE_MAX_HOPS; ++ttl) {

                interaction = doPing(destination, ttl);
                interaction.waitForResponse();
                tmpResult = interaction.getResult();
                PingResult result = tmpResult;
                
                byte failureCode = tmpResult.failureCode();
                // if we get a TTL expired error, then we'll continue the loop
                if ( failureCode == FailureCodes.CODE_EXCEEDED_TTL ) {
                    returnValue.addHop(tmpResult);
                    continue;
                }
                
                // if we have a successful response, we're done
                // if we have some non-TTL-expired failure, we're done too
                if ( tmpResult.isSuccess() ) {
                    returnValue.addHop(tmpResult);
                    returnValue.setSuccess(true);
                    return returnValue;
                } else {
                    returnValue.addHop(tmpResult);
                    returnValue.setSuccess(false);
                    return returnValue;
                }
            }
        } catch( TransportException te ) {
            // Carries the hops recorded before the failing probe. setSuccess was not called, so
            // none of their TTL failures are hidden.
            throw new TraceFailed(NetMessageCode.TRNS_TRACEROUTE_FAILED, returnValue, te, new String[] {destination.toString()});
        }
        
        // if we got here, we couldn't find the host 
        returnValue.setSuccess(false);
        // All nine probes expired on the way. The exception still carries every hop.
        throw new TraceFailed(NetMessageCode.TRNS_CONTROL_TTL_EXPIRED, returnValue, new String[] {destination.toString(), String.valueOf(TRACEROUTE_MAX_HOPS)});
    }

    private synchronized short allocateInteractionId() {
        // Ids run from 1 to 32766 and then wrap back to 1; 0 and negative ids are never issued.
        // For example, after 32766 the next id is 1.
        if (interactionCounter >= Short.MAX_VALUE) {
            interactionCounter = 1;
        }
        return interactionCounter++;
    }

    private Hashtable interactions = new Hashtable();
    private short interactionCounter = 1;
    private TransportManager tManager;

    private class Interaction {
        Interaction (short id) {
            this.id = id;
            this.timeStamp  = System.currentTimeMillis();
        }

        /**
         * The notified check covers a reply that arrives before the wait starts. The interaction
         * is removed from the table whether it was answered, timed out or interrupted.
         */
        synchronized void waitForResponse() throws TimedOut {
            try{
                if (notified) {
                    return;
                } else {
                    wait ( INTERACTION_TIMEOUT);
                }
            }catch (java.lang.InterruptedException i) {
                throw new TimedOut(NetMessageCode.TRNS_CONTROL_WAIT_INTERRUPTED, i );
            } finally {
                remove ();
            }
            if ( !notified ) {
                throw new TimedOut(NetMessageCode.TRNS_CONTROL_WAIT_TIMED_OUT, new String[] {String.valueOf(INTERACTION_TIMEOUT)});
            }
        }

        synchronized void notifyWaiter(PingResult pr) {
            this.pr = pr;
            // Time taken is measured from when the interaction was created, just before the
            // request was sent.
            pr.setTimeTaken (System.currentTimeMillis() - this.timeStamp);
            notified = true;
            notify ();
            remove();
        }

        long getStartTimeStamp() {
            return timeStamp;
        }

        short getId()   {
            return id;
        }

        void remove() {
            interactions.remove (new Short(id));
        }

        PingResult getResult() {
            return pr;
        }

        public String toString() {
            return getClass().getName() + ":id:" + id
                    + ":timeStamp:" + timeStamp
                    + ":notified:" + notified + ":result:" + pr;
        }

        short id;
        long timeStamp;
        boolean notified = false;
        private PingResult pr = null;
    }

    public static byte PROTOCOL_ID = 0;
    /**
     * Passed to Object.wait, so it is in milliseconds, and 0 would mean waiting without limit.
     */
    private final int INTERACTION_TIMEOUT;

    /**
     * This checks the existence of the destination address.
     * @param addr
     */
    private void checkAddressExistence(RoxAddress addr) throws HostNotFound {
        try {
            // Local addresses skip the lookup. For other addresses only the NoRouteToHost from
            // getNextHop matters; its result is unused.
            if (!tManager.isLocal(addr)) {
                tManager.getRouteTable().getNextHop(addr);
            }

        } catch(NoRouteToHost e) {
            throw new HostNotFound(NetMessageCode.TRNS_HOST_ROUTE_NOT_FOUND, e, new String[] {addr.toString()});
        }
    }

    private String getExceptionMessage( Throwable t ) {
        StringBuffer sb = new StringBuffer();
        // Joins messages along the nested chain while each link is a EllebexException, with no
        // separator. A null message appears as "null".
        do {
            sb.append( t.getMessage() );
        } while( t instanceof EllebexException
                 && (t = ((EllebexException)t)
                     .nestedException()) != null);
        return sb.toString();
    }


    private final static int TRACEROUTE_MAX_HOPS = 10;
}
