/*
 * Ties one outbound request to its reply under a single interaction id. Callers write the request
 * body to the output stream, and only after that stream is closed do the reply accumulator and its
 * input stream become reachable. The destination and interaction id are read back from the output
 * stream, not stored here.
 */
package com.ellebex.rolloutexpress.net.command;

import com.ellebex.rolloutexpress.net.NetMessageCode;
import com.ellebex.rolloutexpress.net.transport.RoxAddress;

import java.io.InputStream;
import java.io.OutputStream;

public
class ClientRequest {

    private DatagramOutputStream  dos;
    private DatagramAccumulator   replyAccumulator;

    ClientRequest(RequestReply  rr, RoxAddress  dest, int interactionId) {


        // The true flag makes request packets, while the accumulator gets false so that it accepts
        // only reply packets.
        dos   = new DatagramOutputStream(rr,dest, interactionId,true);
        replyAccumulator = new DatagramAccumulator(rr,false,interactionId);

    }

    public RoxAddress getDestination() {
       return ( dos.getDestId() );
    }

    public OutputStream getOutputStream() {
        return (dos);
    }

    int getInteractionId() {
        return (dos.getInteractionId());
    }

    InputStream getInputStream() throws IllegalProtocolState {
        return ( getReplyAccumulator().getInputStream() );
    }
    DatagramAccumulator getReplyAccumulator() throws IllegalProtocolState {
        // Reaching the reply before the request is closed is refused, so the reply can never be
        // read while the request is still being written.
        if(!dos.isDone()) {
            throw new IllegalProtocolState(NetMessageCode.COM_REQ_OUTPUT_NOT_CLOSED);
        }
        return (replyAccumulator);
    }

    // returns a string with the destination, interaction id, request stream and reply accumulator
    public String toString() {
        return ( getClass().getName() +
                 ":Destination:" + getDestination() +
                 ":InteractionId:" + getInteractionId()  +
                 ":request:" + dos +
                 ":reply:" + replyAccumulator);
    }

}
