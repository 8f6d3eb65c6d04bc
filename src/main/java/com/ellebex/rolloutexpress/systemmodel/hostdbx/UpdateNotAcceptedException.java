package com.ellebex.rolloutexpress.systemmodel.hostdbx;

import com.ellebex.rolloutexpress.message.ROXMessage;

/**
 * Thrown by save(...) when the system rejects an update based on a computed
 * rolloutability.
 *
 */
public class UpdateNotAcceptedException extends HostDBException {
   
   ///// CONSTRUCTORS /////
   /**
    * Constructs a new instance.  Only available for use by derived classes.
    */
   protected UpdateNotAcceptedException() {
   }
   
   /**
    * Constructs a new exception instance with a message and a throwable.
    */
   public UpdateNotAcceptedException(ROXMessage msg, Throwable t) {
      // Keeps the underlying cause chained to the rejection message.
      super(msg, t);
   }

   /**
    * Constructs a new exception instance with a message.
    */
   public UpdateNotAcceptedException(ROXMessage msg) {
      // Use this form when there is no underlying cause to chain.
      super(msg);
   }
}
