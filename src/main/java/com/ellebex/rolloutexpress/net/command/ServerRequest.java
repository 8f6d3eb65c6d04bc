package com.ellebex.rolloutexpress.net.command;

import com.ellebex.rolloutexpress.net.NetMessageCode;
import com.ellebex.rolloutexpress.net.transport.RoxAddress;
import com.ellebex.rolloutexpress.net.transport.TransportInfo;
import com.ellebex.util.logger.Logger;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Server side of one inbound interaction. It gathers the request packets and holds the reply
 * stream addressed back to the same source and interaction id.
 */
public class ServerRequest 
{
    /**
     * The accumulator used to gather the incoming data 
     */
    private DatagramAccumulator                 request;

    /**
     * Used as a container for datagrams to send as replies
     */
    private DatagramOutputStream                reply;

    /**
     * The transport specific info for the message that generated this server request
     */
    private TransportInfo                       transportInfo;
    
    /* Internal bookkeeping to time out an inbound request, if occurs too often, then
     * this indicates that the inbound request is most likely stale, so time it out
     */
    private final int                           INBOUND_REQUEST_TIMEOUT_TASK_RANGE;
    /**
     * Counts down once per timeout task run and is refilled whenever a packet arrives.
     */
    private int                                 timeOutCount;

    /* Internal status counter */
    private final int                           STATUS_UPD_TASK_RANGE;
    /**
     * Counts down once per status task run while the handler is running.
     */
    private int                                 statusUpdateMsgCount;

    /**
     * Creates a server request from the first packet of the request.
     * @param rr the RequestReply managing this ServerRequest
     * @param packet the first packet in the request.
     */
    ServerRequest( RequestReply rr, RRDatagram packet ) throws InvalidDatagram
    {
        request                    = new DatagramAccumulator( rr, packet );
        reply                      = new DatagramOutputStream( rr, packet.getPacket().getSourceId(), packet.getInteractionId(),
                                                               false );
        transportInfo              = packet.getPacket().getTransportInfo();
        
        //Timeout counters
        statusUpdateMsgCount       = STATUS_UPD_TASK_RANGE = rr.STATUS_UPD_TASK_RANGE;
        // Both counters start at their full range, so a new request gets a complete timeout
        // window.
        timeOutCount               = INBOUND_REQUEST_TIMEOUT_TASK_RANGE = rr.INBOUND_REQUEST_TIMEOUT_TASK_RANGE;
    }

    /**
     * Gets the source address of this request.  Info will come from a remote location. 
     * @return RoxAddress of the sender of this request.
     */
    public RoxAddress getSource()
    {
        return request.getSourceId();
    }

    /**
     * gets the DatagramAccumulator for this request.
     * @return DatagramAccumulator for this request
     */
    DatagramAccumulator getRequestAccumulator()
    {
        // Every call resets the timeout, including those made just to append an incoming packet.
        resetTimeOut();
        
        return request;
    }

    /**
     * Retrieves the interaction id for this request.
     * @return interaction id of the request
     */
    public int getInteractionId()
    {
        return request.getInteractionId();
    }

    /**
     * Returns the main body of the request.
     * @return rquest's <code>InputStream</code>
     * @exception IllegalProtocolState when the data is not ready to be retrieved.
     */
    public InputStream getInputStream() throws IllegalProtocolState
    {
        return request.getInputStream();
    }

    /**
     * Returns the reply stream for this request, to be used to respond back
     * to the request.
     * @return reply <code>OutputStream</code>
     * @exception IllegalProtocolState when the output or inputs streams are
     * being used in the incorrect sequence.
     * @see DatagramOutputStream
     */
    public OutputStream getOutputStream() throws IllegalProtocolState
    {
        return getReplyStream();
    }
    
    /**
     * return the transportInfo object for the io that created this request
     * @return TransportInfo stored away from the request
     */
    public TransportInfo getTransportInfo(  )
    {
        return transportInfo;
    }

    /**
     * Provides access to the reply datagram stream.  Throws an exception if
     * it is too soon to receive it.
     * @return DatagramOutputStream
     * @exception IllegalProtocolState is request datagram has not been accumulated yet
     */
    DatagramOutputStream getReplyStream() throws IllegalProtocolState
    {
        // A reply may only be written once the request accumulator is closed; until then this
        // throws.
        if ( request.isClosed() )
        {
            return reply;
        }
        else
        {
            throw new IllegalProtocolState( NetMessageCode.COM_NO_REPLY_STREAM_INPUTSTREAM_OPEN );
        }
    }

    /* For identifying and timing out stale inbound requests */
    synchronized boolean testTimeOut()
    {
        // With a range of 3, the third call in a row without a reset returns true. With a range of
        // 1 or less, the first call does.
        return (--timeOutCount) < 1;
    }

    /**
     * Synchronized because both the receiving thread and the timeout task reach this counter.
     */
    private synchronized void resetTimeOut()
    {
        timeOutCount = INBOUND_REQUEST_TIMEOUT_TASK_RANGE;
    }
    
    /* For generating a status update message */
    synchronized boolean sendStatusUpdate()
    {
    	if( Logger.isDebugEnabled( this ) )
    	{
    		Logger.debug( "statusUpdVal:" + statusUpdateMsgCount, this );
    	}

    	// With a range of 4, every fourth call returns true and the count refills. With a range of
    	// 0 or less, every call returns true.
    	if ( --statusUpdateMsgCount <= 0 )
        {
            statusUpdateMsgCount = STATUS_UPD_TASK_RANGE;
            return true;
        }
        else
        {
            return false;
        }
    }

    
    public String toString()
    {
    	StringBuffer sb = new StringBuffer();

    	sb.append( this.getClass().getName() ).append( ":" );
    	sb.append( "Source:" ).append( getSource() ).append( ":" );
    	sb.append( "Interaction:" ).append( getInteractionId() );

    	return sb.toString();
    }
    
}
