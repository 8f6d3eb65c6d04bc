package com.ellebex.rolloutexpress.net.ft;

import com.ellebex.rolloutexpress.net.NetMessageCode;
import com.ellebex.rolloutexpress.net.transport.MessageNotExpected;
import com.ellebex.rolloutexpress.net.transport.RoxAddress;
import com.ellebex.util.logger.Logger;

import java.io.IOException;

/**
 *  Responds to the datagrams for a
 *  GET transfer, writing the received data to the
 *  output stream and verifying its checksum once the
 *  last datagram arrives.
 */
class FTGetResponse extends ResponseAcceptor {
//**********************************************************************
	// VARIABLE DECLARATION
	//**********************************************************************
    private VerifiableStream output;
    private FileTransferManager ftManager;

    //Datagram sequence ID associated with the request
    private int seqId=FTDatagram.SEQID_FIRST; 
	//-------------------Constructors---------------------------------------

    FTGetResponse(FileTransferManager ftm, RoxAddress dest, int interactionId, VerifiableStream os) {
      super(dest, interactionId);
      output=os;
      ftManager=ftm;
    }

    //-------------------------Overriden accept from ResponseAcceptor---------------------------

    /**
     * Called when a get datagram has been received by this
     * request
     *
     */
    protected void accept(FTDatagram ftDatagram) throws MessageNotExpected {
        // Only in-order GET data datagrams are taken. A duplicate, a gap or a request datagram is
        // rejected before anything is written.
        if(!ftDatagram.isGet() || !ftDatagram.isData() ||
                ftDatagram.isReq() || ftDatagram.getSequenceId()!=seqId) {
            if(Logger.isErrorEnabled(this)) {
                Logger.error("Unexpected datagram in accept:"+ftDatagram,this);
            }            
            throw new MessageNotExpected(NetMessageCode.FT_UNEXPECTED_GET_RESPONSE_PACKET,
                                         new String[] {ftDatagram.toString(),this.toString()});
        }
        try {
            output.write(ftDatagram.getBody(), FTDatagram.CONTENT_OFFSET,
                         ftDatagram.getBodyLength());
            // Advanced only after the write succeeds.
            seqId++;
            if(ftDatagram.isLast()) {
              // Closed before verification, so a checksum mismatch still leaves the output closed.
              output.close();
              //This will generate an error if the checksum doesnt
              //match.
              output.verifyCheckSum();
              notifyWaiter();
            } else {
              // Each non-final datagram restarts the timeout.
              notifyResetTimeout();
            }
        } catch(IOException ie) {
          //An error occured while writing data
          error=new FileTransferException(NetMessageCode.FT_ERROR_WRITING_OUTPUT, ie);
          // The failure is recorded, the output closed and the waiter woken; then the peer is sent
          // an error with GET|REQ flags.
          try {
            output.close();
          } catch(IOException ioe) {
            if(Logger.isErrorEnabled(ioe)) {
              Logger.error("Error closing the output stream",ioe);
            }
          }
          notifyWaiter();
          //Need to send an error
          ftManager.sendError(destId,
                              interactionId, (byte)(FTDatagram.FLAG_GET | FTDatagram.FLAG_REQ),
                              ie);
        } catch(FileTransferException fte) {
          //Remember the error and let the waiter re-throw the Exception
          error=new FileTransferException(NetMessageCode.FT_ERROR_WRITING_OUTPUT, fte);
          // Unlike a write failure, no error is sent to the peer here.
          notifyWaiter();
        }
    }
}
