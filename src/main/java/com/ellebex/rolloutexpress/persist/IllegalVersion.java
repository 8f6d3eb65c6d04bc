package com.ellebex.rolloutexpress.persist;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;

/**
 * Incoming or stored version number is not conforming to the expected
 * version number format.
 */
public class IllegalVersion
          extends PersistenceManagerException {

   /**
    * Wraps only a message; no nested cause is recorded.
    */
   public IllegalVersion(ROXMessage inMessage) {
      super(inMessage);
   }

   public IllegalVersion(ROXMessage inMessage,
                         Throwable inNestedException,
                         int inWrappingMode) {
      super(inMessage, inNestedException, inWrappingMode);
   }

   /**
    * Private, so outside code must supply a message to build this exception.
    */
   private IllegalVersion() {}

}
