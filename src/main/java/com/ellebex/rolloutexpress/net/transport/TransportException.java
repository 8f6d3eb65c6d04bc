/*
 * Transport-level exception that turns a NetMessageCode into what its EllebexException base takes:
 * most constructors pass the bare code, with optional arguments or a nested cause. The
 * constructors are package-private, so only code in this package can create one.
 */
package com.ellebex.rolloutexpress.net.transport;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.net.NetMessageCode;

/**
 * <p>Common base exception class for all transport level
 * exceptions.</p>
 */
public class TransportException extends EllebexException {

     TransportException(NetMessageCode inMessage) {
          super(inMessage.getCode());
     }

     TransportException(NetMessageCode inMessage,
                                  Object[] args) {
          super(inMessage.getCode(), args);
     }


     TransportException(NetMessageCode inMessage,
                                  Throwable nested) {
          super(inMessage.getCode(), nested);
     }

     TransportException(NetMessageCode inMessage,
                                  Throwable nested,
                                  Object[] args) {
          super(inMessage.getCode(), nested, args);
     }

     /**
      * Unlike the other constructors, this one gives the base the message built by
      * roxMessage(args) instead of the bare code, plus the wrapping mode.
      */
     TransportException(NetMessageCode inMessage,
                                  Throwable nested,
                                  Object[] args,
                                  int wrappingMode) {

          super(inMessage.roxMessage(args), nested, wrappingMode);
     }
}
