/*
 * Runs a request/reply protocol on top of the transport. Outbound requests are registered under an
 * allocated id so that reply packets can be routed to their ClientRequest's accumulator, while
 * inbound request packets are grouped into ServerRequest records by sender and interaction id.
 * When an accumulator completes, doneAccumulating either wakes the waiting client or hands the
 * server request to a pool thread that calls the subclass's handleRequest. Two scheduled tasks,
 * started by the constructor, drop inbound requests that stop receiving packets and send periodic
 * status replies for requests still being handled. outputClosed sends a finished reply stream.
 */
package com.ellebex.rolloutexpress.net.command;

import com.ellebex.rolloutexpress.ConfigurationException;
import com.ellebex.rolloutexpress.net.NetMessageCode;
import com.ellebex.rolloutexpress.net.NetSubsystem;
import com.ellebex.rolloutexpress.net.transport.ErrorDetails;
import com.ellebex.rolloutexpress.net.transport.MessageNotExpected;
import com.ellebex.rolloutexpress.net.transport.ProtocolManager;
import com.ellebex.rolloutexpress.net.transport.RoxAddress;
import com.ellebex.rolloutexpress.net.transport.TransportException;
import com.ellebex.rolloutexpress.net.transport.TransportMessage;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.threadpool.NoMoreThreads;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

public abstract class RequestReply extends ProtocolManager
{
    /** For the specified ProtocolManager, can be used to hold a specific subclassed instance of the
        NetSubsystem instance */
    protected   NetSubsystem                      netSubsystem;

    /** Special Id for each command initiated */
    private     int                               commandId = 0;
    /** How long an outbound request can wait for a reply before timing out - Can be configured */
    public      final int                         COMMAND_TIMEOUT;
    /** Describes how often to send out status message to stale datagrams - Can be configured */
    public      final int                         STATUS_UPD_TASK_RANGE;
    /** Describes how often to check for timing out stale datagrams - Can be configured */
    public      final int                         INBOUND_REQUEST_TIMEOUT_TASK_RANGE;
    
    /**
     * Maps an Integer interaction id to its ClientRequest. initiateRequest adds the entry and
     * getResponse removes it, so a reply packet that arrives after getResponse has returned finds
     * no entry and is rejected.
     */
    private Hashtable outboundRequests  = null;
    /**
     * Maps an InboundRequestKey (sender address plus interaction id) to its ServerRequest, since
     * different senders may use the same id. An entry lives from the first request packet until
     * doneAccumulating or the timeout task removes it.
     */
    private Hashtable inboundRequests   = null;
    
    /**
     * Holds the ServerRequests whose handleRequest is currently running, which are the ones
     * sendStatusUpdates considers. Every access synchronizes on the set itself.
     */
    private HashSet	  requestsBeingProcessed = new HashSet();

    /** The ProtocolManager subclass must pass in a NetSubsystem instance */
    protected    RequestReply( NetSubsystem nss ) throws ConfigurationException
    {
        this.netSubsystem   = nss;
        outboundRequests    = new Hashtable();
        inboundRequests     = new Hashtable(); 

        // The two task ranges below must be assigned before any ServerRequest is built, because
        // each ServerRequest copies them into its own countdown counters.
        COMMAND_TIMEOUT     = nss.getCommandTimeout();
        STATUS_UPD_TASK_RANGE              = nss.getConfigRRStatusMsgTaskRange();
        INBOUND_REQUEST_TIMEOUT_TASK_RANGE = nss.getConfigRRInboundRequestTimeoutTaskRange();

        //Start task to monitor stale inbound requests
        nss.getScheduler().scheduleTask( new Runnable()
        {
        	public void run()
        	{
        		// A record is dropped after this many consecutive runs without a new packet
        		// arriving. With a range of 3 its counter goes 3, 2, 1, 0, and the record is
        		// removed on the third run, because 0 < 1.
        		timeoutInboundRequests();
        	}

        	public String toString()
        	{
        		return "RequestReply:Inbound request timeout";
        	}
        }, nss.getConfigRRInboundRequestTimeoutTaskInterval() );

        //Start task to resend our status messages 
        nss.getScheduler().scheduleTask( new Runnable()
        {
        	public void run()
        	{
        		// Each run counts down every running request's status counter. With a range of 2,
        		// a given request gets a status packet on every second run.
        		sendStatusUpdates();
        	}

        	public String toString()
        	{
        		return "RequestReply:Send Status messages";
        	}
        }, nss.getConfigRRStatusMsgTaskInterval() );
    }

    /**
     * Synchronized so that concurrent initiateRequest callers receive distinct ids. Ids run 1, 2,
     * … up to Integer.MAX_VALUE and then restart at 1, so 0 and negative ids never occur.
     */
    private synchronized int allocateId()
    {
        if ( commandId < Integer.MAX_VALUE )
        {
            return ++commandId;
        }
        else
        {
            commandId = 1;
            return 1;
        }
    }

    /**
     * Registers the request before returning it, so a reply to any packet sent through it is found
     * by receiveMessage.
     */
    protected final ClientRequest initiateRequest( RoxAddress dest ) throws ProtocolException
    {
    	if( Logger.isDebugEnabled( this ) )
    	{
    		Logger.debug( "initiateRequest:for dest:" + dest, this );
    	}

        int requestId               = allocateId();
        ClientRequest cr            = new ClientRequest( this, dest , requestId );
        synchronized ( outboundRequests )
        {
            outboundRequests.put( new Integer( requestId ),cr );
        }

        if( Logger.isDebugEnabled( this ) )
        {
        	Logger.debug( "Added new outbound request:" + cr, this );
        }

        return cr;
    }

    /**
     * Blocks in the accumulator until the reply has been gathered. The finally block drops the
     * outbound record whether the wait returns normally or throws.
     */
    protected final InputStream getResponse( ClientRequest req ) throws ProtocolException
    {
        try
        {
        	if( Logger.isDebugEnabled( this ) )
        	{
        		Logger.debug( "getResponse:for ClientRequest:" + req, this );
        	}

            DatagramAccumulator dac  = req.getReplyAccumulator();
            dac.waitForResponse();
            return dac.getInputStream();
        }
        finally
        {
            synchronized ( outboundRequests )
            {
                outboundRequests.remove( new Integer( req.getInteractionId() ) );
            }
        }
    }

    /**
     * Called on a pool thread by RequestServer only after every packet of the request has been
     * accumulated. Exceptions it throws are logged there and otherwise swallowed.
     */
    protected abstract void handleRequest( ServerRequest request);
    
    /**
   	 * This is the callback called by the transport for delivering a packet received from the underlying
   	 * transport - We need to extract the fields and combine all the packets together to reconstruct
   	 * the target message buffers.
   	 */
     
    protected void receiveMessage( TransportMessage msg ) throws MessageNotExpected
    {
       	try
        {
        	// Wraps msg rather than copying it; every header field is read from msg's body just
        	// past the transport header.
        	RRDatagram datagram = new RRDatagram( msg );

       		// The version is checked first, so the flags of a packet from an unsupported version
       		// are never interpreted.
       		if( datagram.getVersion() != RRDatagram.VERSION )
       		{
       			if( Logger.isErrorEnabled( this  ) )
       			{
       				Logger.error( "Packet with unsupported version:" + datagram, this );
       			}

       			throw new MessageNotExpected( NetMessageCode.COM_PACKET_UNSUPPORTED_VERSION,
       										 new String[]{ String.valueOf( RRDatagram.VERSION ), String.valueOf( datagram.getVersion() ) } );
       		}

       		if( Logger.isDebugEnabled( this ) )
       		{
       			Logger.debug( "receiveMessage:" + datagram, this );
       		}

        	// The reply bit is tested before the request bit, so a packet with both bits set is
        	// treated as a reply. Status packets, sent with reply and status set, also take this
        	// path into the client's accumulator.
        	if ( datagram.isReply() )// If the the incoming message is a reply packet
            {
                ClientRequest cr = ( ( ClientRequest ) outboundRequests.get( new Integer( datagram.getInteractionId() ) ) );
                if ( cr == null )
                {
                	if( Logger.isWarnEnabled( this ) )
                	{
                		Logger.warn( "Unexpected packet:No pending request found" + datagram, this );
                	}

                	throw new MessageNotExpected( NetMessageCode.COM_NO_PENDING_REQUEST_FOR_REPLY_PACKET,
                			new String[]{ datagram.toString() } );
                }

                DatagramAccumulator dac = cr.getReplyAccumulator();
                dac.append( datagram );
            }
            else if ( datagram.isRequest() )//Handle an incoming request
            {
                InboundRequestKey irk    = new InboundRequestKey( msg.getSourceId(), datagram.getInteractionId() );
                ServerRequest     server = ( ( ServerRequest ) inboundRequests.get( irk ) );
                if ( server == null )
                {
                    // Only the packet with sequence id 1 may open a new record. A later fragment
                    // whose record was timed out, or was never created, is rejected instead of
                    // starting a partial request.
                    if ( datagram.getSequenceId() != RRDatagram.SEQID_FIRST )
                    {
                    	if( Logger.isWarnEnabled( this ) )
                    	{
                    		Logger.warn( "Unexpected packet:No record in the inbound requests and sequenceId != 1:packet:" + datagram, this );
                    	}

                    	throw new MessageNotExpected( NetMessageCode.COM_NO_EXISTING_REQUEST_FOR_REQUEST_PACKET,
                                new String[]{ datagram.toString() } );
                    }
                    
                    server = new ServerRequest( this, datagram );
                    inboundRequests.put( irk, server );
                    if( Logger.isDebugEnabled( this ) )
                    {
                    	Logger.debug( "Created & Added new server request:" + server + ":table:" + inboundRequests, this );
                    }
                    
                    // Fetching the accumulator through getRequestAccumulator also resets the
                    // record's timeout counter, so each arriving packet keeps the request alive.
                    server.getRequestAccumulator().append( datagram );
                }
                else
                {
                    server.getRequestAccumulator().append( datagram );
                }
            }
            else //If neither a request nor reply, Server cannot handle
            {
           		if( Logger.isWarnEnabled( this ) )
           		{
           			Logger.warn( "Illegal packet:Neither request nor reply:packet:" + datagram, this );
           		}

           		// This is reached when the flags carry neither the request bit nor the reply bit,
           		// for example a packet with only the last or status bit set.
           		throw new MessageNotExpected( NetMessageCode.COM_PACKET_NEITHER_REQ_NOT_REPLY,
                        		new String[]{ datagram.toString() } );
            }
        }
    	catch( IllegalProtocolState ips )
        {
    		// IllegalProtocolState and InvalidDatagram, raised while creating or appending to
    		// accumulators, are rewrapped as MessageNotExpected with the original exception as the
    		// cause, so the transport sees a single exception type.
    		if( Logger.isErrorEnabled( this ) )
    		{
    			Logger.error( "Illegal protocol state receiving message:" + msg, ips, this );
    		}

    		throw new MessageNotExpected( NetMessageCode.COM_ILLEGAL_PROTOCOL_STATE,
    				ips, new String[]{msg.toString()} );
        }
    	catch( InvalidDatagram id )
    	{
    		if( Logger.isWarnEnabled( this ) )
    		{
    			Logger.warn( "Invalid datagram:" + msg, id, this );
    		}

    		throw new MessageNotExpected( NetMessageCode.COM_INVALID_DATAGRAM,
    				id, new String[]{msg.toString()} );
    	}
    }

    /**
     * Receives the fragment that failed to send. Only a failed request packet is passed on, to the
     * waiting client's accumulator. A failed reply packet has no waiter and is only logged. Any
     * exception is caught and logged, so this callback never throws.
     */
    protected void errorDeliveringMessage( TransportMessage originalPacketFragment,ErrorDetails errDetails )
    {
    	try
    	{
    		RRDatagram datagram = new RRDatagram( originalPacketFragment );

    		//Failed sent a request packet
    		if ( datagram.isRequest() )
    		{
    			ClientRequest request =
    				( ( ClientRequest ) outboundRequests.get( new Integer( datagram.getInteractionId() ) ) );
    			if ( request != null )
    			{
    				DatagramAccumulator dac = request.getReplyAccumulator();
    				dac.notifyError( errDetails );
    			}
    			else
    			{
    				if( Logger.isWarnEnabled( this ) )
    				{
    					Logger.warn( "Error packet received but no pending request found" + datagram, this );
    				}
    			}
    		}
    		//Else we are trying to send a reply packet - Log warning & return
    		else
    		{
    			if( Logger.isWarnEnabled( this ) )
    			{
    				Logger.warn( "Error delivering reply packet:" + datagram, this );
    			}
    		}
    	}
    	catch( Exception e )
    	{
    		if( Logger.isWarnEnabled( this ) )
    		{
    			Logger.warn( "Exception when handling Transport delivery error", e, this );
    		}
    	}
    }

    /**
     * Works in two passes. Keys of expired records are collected first and removed after the
     * enumeration ends, all under the table's lock, so puts from receiveMessage wait until both
     * passes finish. Each key is rebuilt from the record's source and interaction id, and it must
     * match the key receiveMessage used.
     */
    private void timeoutInboundRequests()
    {
    	ServerRequest server = null;
        Vector tmp           = new Vector();

        synchronized ( inboundRequests )
        {
            for ( Enumeration enu = inboundRequests.elements(); enu.hasMoreElements(); )
            {
                server = ( ( ServerRequest ) enu.nextElement() );
                if ( server.testTimeOut() )
                {
                    tmp.add( new InboundRequestKey( server.getSource(), server.getInteractionId() ) );
                }
            }

            for ( Enumeration enu = tmp.elements(); enu.hasMoreElements(); )
            {
                Object obj = enu.nextElement();
                if( Logger.isWarnEnabled( this ) )
                {
                	Logger.warn( "Time out stale inbound request:" + obj, this );
                }

                inboundRequests.remove( obj );
            }
        }
    }

    /**
     * Due requests are collected while holding the set's lock, and the datagrams are sent after
     * releasing it, so network sends do not block RequestServer threads that are adding or
     * removing entries.
     */
    private void sendStatusUpdates()
    {
    	ServerRequest       server    = null;
        RRDatagram          datagram  = null;
        LinkedList values = new LinkedList();


        if( Logger.isDebugEnabled( this ) )
        {
        	Logger.debug( "Checking to send status updates", this );
        }
        
        //Find out which inbound requests we can send a status update on
        synchronized ( requestsBeingProcessed)
        {
        	Iterator requests = requestsBeingProcessed.iterator(); 
        	while ( requests.hasNext() )
        	{
        		server = ( ( ServerRequest ) requests.next() );
        		if ( server.sendStatusUpdate() )
        		{
        			values.add( server );
        		}
        	}
        }

        //Send the status updates out
        for ( Iterator requests = values.iterator(); requests.hasNext(); )
        {
        	server = (ServerRequest)requests.next();
        	
            try
            {
                // A status packet echoes the request's interaction id with sequence id 0 and is
                // sent back to the request's source.
                datagram = new RRDatagram( server.getSource(),server.getInteractionId(), 0, (byte) ( RRDatagram.FLAG_REPLY | RRDatagram.FLAG_STATUS ) );
                // A zero body length makes the transport length just the 9-byte RR header.
                datagram.setBodyLength( 0 );
                if( Logger.isDebugEnabled( this ) )
                {
                	Logger.debug( "Sending status update message:" + datagram, this );
                }

                sendMessage( datagram.getPacket() );
            }
            catch ( Exception e )
            {
            	// A failed send is logged and the loop continues with the remaining requests.
            	if( Logger.isErrorEnabled( this ) )
            	{
            		Logger.error( "Error sending status update message:" + datagram, e, this );
            	}
            }
        }
    }

    /**
     * Called when an accumulator holds a complete message. On the server side, the record is
     * removed before the pool thread is started, so the timeout task no longer counts it down and
     * a later packet with the same key must start afresh with sequence id 1. If the pool is
     * exhausted, the record is already gone and the request is dropped.
     */
    void doneAccumulating( DatagramAccumulator dac ) throws MessageNotExpected
    {
    	if( Logger.isDebugEnabled( this ) )
    	{
    		Logger.debug( "doneAccumulating:" + dac, this );
    	}

    	try
    	{
    		if ( dac.isRequest() ) //this is server side accumulation
    		{
    			//Remove the request record
    			InboundRequestKey irk		= new InboundRequestKey( dac.getSourceId(), dac.getInteractionId() );
    			ServerRequest     server	= ( ( ServerRequest ) inboundRequests.get( irk ) );
    			if ( server == null )
    			{
    				Logger.warn( "doneAccumulating notification received for a non-existing server request from DatagramAccumulator:" + dac + ":table:" + inboundRequests, this );
    				throw new MessageNotExpected( NetMessageCode.COM_NO_REQUEST_FOR_DONE_ACCUMULATING_NOTIFY,
    						new String[]{ dac.toString(), inboundRequests.toString() } );
    			}

    			//Spawn thread so we don't block the processing of other requests/replies
    			RequestServer requestServer = new RequestServer( server );

    			inboundRequests.remove( irk );

    			if( Logger.isDebugEnabled( this ) )
    			{
    				Logger.debug( "Removed inbound request:" + irk , this );
    			}

    			//If we are out of threads, then log error
    			try
    			{
    			    netSubsystem.getThreadPool().start( requestServer ); 
    			}
    			catch( NoMoreThreads nmt )
    			{
    				if( Logger.isErrorEnabled( this ) )
    				{
    					Logger.error( "Cannot create threads to handle requests:",nmt, this );
    				}

    				throw new MessageNotExpected( NetMessageCode.COM_THREADS_EXHAUSTED,
    						nmt );
    			}
    		}
    		else//this is a client side accumulation
    		{
    			// This wakes the thread blocked in getResponse for this reply.
    			dac.notifyWaiters();

    			if( Logger.isDebugEnabled( this ) )
    			{
    				Logger.debug( "Received reply for:" + dac, this );
    			}
    		}
    	}
    	catch( IllegalProtocolState e )
    	{
    		if( Logger.isErrorEnabled( this ) )
    		{
    			Logger.error( "Exception handling doneAccumulating notification", e, this );
    		}

    		throw new MessageNotExpected( NetMessageCode.COM_ILLEGAL_PROTOCOL_STATE_DONE_ACCUMULATING,
    				e, new String[]{ dac.toString() } );
    	}
    }

    /**
     * Runs one completed request on a pool thread. The request stays in requestsBeingProcessed for
     * the whole handleRequest call, so status updates go out while it runs, and the finally block
     * removes it even when the handler throws.
     */
    private class RequestServer implements Runnable
    {
        ServerRequest  serverRequest;
        
        RequestServer( ServerRequest sr )
        {
            serverRequest = sr;
        }

        
        public void run()
        {
        	try
        	{

        		if( Logger.isDebugEnabled( this ) )
        		{
        			Logger.debug( "Invoking handleRequest:" + serverRequest, this );
        		}

        		synchronized( requestsBeingProcessed )
        		{
        			requestsBeingProcessed.add( serverRequest );
        		}
        		
        		// set the context classloader so we can retrieve system resources
        		// from the Thread object.
        		Thread.currentThread().
        			setContextClassLoader(getClass().getClassLoader());
        		
        		// The context class loader has just been set to this class's loader, so handler
        		// code that looks up resources through the thread finds them.
        		handleRequest( serverRequest );
        	}
        	catch ( Exception e )
        	{
        		if( Logger.isWarnEnabled( this ) )
        		{
        			Logger.warn( "Unexpected exception when handling request:" + serverRequest, e, this );
        		}
        	}
        	finally
        	{
        		synchronized( requestsBeingProcessed )
        		{
        			requestsBeingProcessed.remove( serverRequest );
        		}
        	}

        }
        
        public String toString()
        {
        	return "RequestReply:RequestServer";
        }
    }

    /**
     * Sends each datagram in the order the stream's iterator returns them. A TransportException
     * from any send propagates at once, and the remaining datagrams are not sent.
     */
    void outputClosed( DatagramOutputStream dos ) throws IllegalProtocolState, TransportException
    {
    	if( Logger.isDebugEnabled( this ) )
    	{
    		Logger.debug( "outputClosed:" + dos, this );
    	}

    	//Send out all the output streams
        for ( Iterator iterator = dos.getIterator(); iterator.hasNext(); )
        {
            RRDatagram datagram = ( ( RRDatagram ) iterator.next() );
            sendMessage( datagram.getPacket() );
            Thread.yield();//yield to processing thread
        }
    }

    public String toString()
    {
        return getClass().getName() + "Current commandid:" + commandId;
    }
}
