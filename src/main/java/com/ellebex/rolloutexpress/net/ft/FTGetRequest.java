package com.ellebex.rolloutexpress.net.ft;

import com.ellebex.rolloutexpress.net.NetMessageCode;
import com.ellebex.rolloutexpress.net.transport.ErrorDetails;
import com.ellebex.rolloutexpress.net.transport.MessageNotExpected;
import com.ellebex.rolloutexpress.net.transport.RoxAddress;
import com.ellebex.rolloutexpress.net.transport.TransportException;
import com.ellebex.util.logger.Logger;

import java.io.IOException;
import java.io.InputStream;

/**
 * Implements the GET functionality for the File Transfer protocol layer.
 *
 */
class FTGetRequest extends RequestAcceptor implements Runnable
{
    //**********************************************************************
	// VARIABLE DECLARATION
	//**********************************************************************
    
    //Reading source
    private InputStream dataSource;

    //----------------------ErrorDetails---------------------------
    private volatile ErrorDetails errDetails=null;
  
    //----------------------State---------------------------
    private volatile boolean eof;

    
    //-----------------------------Constructor------------------------------------------------
    private FTGetRequest(FileTransferManager ftm, RoxAddress from, int interactionId, InputStream ds) {
      super(ftm, from, interactionId);
      dataSource=ds;
    }

    //---------------------Static creation method---------------------------------
    

    public static FTGetRequest createGetRequest(FileTransferManager ftm, FTDatagram ftd) {
      try {
            // The request header names the handler and the DataId whose data is fetched.
            byte handler=FileTransferManager.readRequestHeaderHandlerId(ftd);
            DataId dataId=FileTransferManager.readRequestHeaderDataId(ftd);
            
            if(Logger.isDebugEnabled(FTGetRequest.class)) {
                Logger.debug("createFTGetRequest:hndlr:"+handler+":dataID:"+dataId,FTGetRequest.class);
            }        
            // Wrapped so the digest of the data follows it on the wire as the final content bytes.
            InputStream ds=FileTransferManager.createChecksumAppender(
                                                               ftm
                                                               .getHandler(handler,
                                                                           ftd
                                                                           .getPacket()
                                                                           .getTransportInfo())
                                                               .fetchData(ftd.getPacket().getSourceId(),
                                                                          dataId,
                                                                          ftd.getPacket()
                                                                          .getTransportInfo())
                                                               );
            return new FTGetRequest(ftm, ftd.getPacket().getSourceId(), ftd.getInteractionId(), ds);
        } catch(FileTransferException fte) {
            if(Logger.isErrorEnabled(FTGetRequest.class)) {
                Logger.error("Error accepting get request:"+ftd, fte, FTGetRequest.class);
            }
            //Send back an error
            ftm.sendError(ftd.getPacket().getSourceId(), ftd.getInteractionId(),
                          FTDatagram.FLAG_GET, fte);
	    }
	    // Reached only after an error reply was sent; callers get null and must not start the
	    // request.
	    return(null);
    }  

    //-----------------------Overriden Accept method from RequestAcceptor---------------------------


    protected void accept(FTDatagram ftd) throws MessageNotExpected {
        // Only error datagrams are expected from the receiver. Setting eof ends the run loop after
        // the datagram being built.
        if(ftd.isErr()) {
          //Stop sending more and return
          eof=true;
          return;
        }
        if(Logger.isErrorEnabled(this)) {
        Logger.error("Unexpected packet in accept:"+ftd, this);
        }
        throw new MessageNotExpected(NetMessageCode.FT_UNEXPECTED_GET_DATAGRAM,
                                     new String[] {ftd.toString()});
    }

    // **********************************************************************
    // Runnable interface
    // **********************************************************************
    
    // --------------- Data Handling methods -----------------
    
    public void run() {
        // Starts at SEQID_FIRST and rises by one per datagram, matching the sequence FTGetResponse
        // expects.
        int seqId=FTDatagram.SEQID_FIRST; 
        try {
          while(!eof) {
            int bytesRead=0;
            FTDatagram ftDatagram =
                new FTDatagram(from,interactionId,seqId,(byte)(FTDatagram.FLAG_GET | FTDatagram.FLAG_DATA));
            //Pack as much data into the buffer as possible
            int offset=FTDatagram.CONTENT_OFFSET;

            // Shrinks with every read so the source never writes beyond MAX_OFFSET; a full
            // datagram carries 1368 content bytes.
            int requestBytes=FTDatagram.MAX_OFFSET - offset;
            // Keeps reading until the datagram is full or the source ends, since one read may
            // return fewer bytes.
            while(offset < FTDatagram.MAX_OFFSET) {
              if((bytesRead=dataSource.read(ftDatagram.getBody(), offset, requestBytes)) < 0) {
                eof=true;        
                break;
              }
              offset+=bytesRead;
              requestBytes-=bytesRead;
            }
            //Mark the last datagram once the source is exhausted
            if(eof) {
              // If the source ends exactly at a datagram boundary, this last datagram has no
              // content. It is also flagged LAST when eof came from an error datagram.
              ftDatagram.setFlags((byte)(ftDatagram.getFlags() | FTDatagram.FLAG_LAST));
            }
          	ftDatagram.setBodyLength(offset - FTDatagram.CONTENT_OFFSET);
          	if(Logger.isDebugEnabled(this)) {
          		Logger.debug("Sending GETPacket:"+ftDatagram, this);
          	}
            ftManager.sendFTMessage(ftDatagram);
            resetTimeout();
          	//Allow it some time for the response to arrive
            //if the response reaches before this is context
            //switched out it will most probably set an error
            //in that case the checking code below takes action.
		    Thread.yield();
          	//Check if there was an error while delivering packet
          	if(errDetails!=null) {
          		// errDetails is set by errorDeliveringPacket; a delivery failure ends the
          		// transfer.
          		throw new FileDatagramDeliveryException(errDetails);
          	}
            seqId++;
          }
        } catch(IOException ioe) {
          // Only a failure reading the source is reported to the requester; transport and transfer
          // errors are just logged.
          if(Logger.isWarnEnabled(this)) {
            Logger.warn("Error sending data for GET:", ioe, this);
          }
          //Send back an error
          ftManager.sendError(from,
                              interactionId, FTDatagram.FLAG_GET, ioe);     
        } catch(TransportException te) {
          if(Logger.isErrorEnabled(this)) {
            Logger.error("Error sending GET data to source", te, this);
          }
        } catch(FileTransferException fte) {
          if(Logger.isErrorEnabled(this)) {
            Logger.error("Error replying to GET request",fte, this);
          }
        } finally {
          // Runs in every case: the source is closed and the request deregistered whether the
          // transfer ended normally or not.
          try {
            //In case of an error we just close the input
            dataSource.close();
          } catch(IOException ie) {
            if(Logger.isWarnEnabled(this)) {
              Logger.warn("Error closing dataSource", ie,this);
            }
          }
          ftManager.requestDoneGET(this);
        }
    }

	//---------------------Utility methods--------------------------

	/*
	 * Called to force error status on a packet being delivered
	 *
	 */
	void errorDeliveringPacket(ErrorDetails errDetails) {
		// May be called while run is sending; run checks the value after each datagram.
		this.errDetails=errDetails;
	}
}
