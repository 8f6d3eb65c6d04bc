package com.ellebex.rolloutexpress.net.ft;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.NetMessageCode;

/**
 * Implementors of FileHandler should catch all exceptions/faults and
 * throw FileHandlerException
 *
 */
public class FileHandlerException extends FileTransferException {

    /**
     * creates an FileHandlerException with the specified NetMessageCode
     * as its message code.
     *
     * @param inMessage the passed in NetMessageCode.
     */
    public FileHandlerException(NetMessageCode inMessage) {
        super(inMessage);
    }

    /**
     * creates an FileHandlerException with the specified NetMessageCode
     * as its message code and nestedException, the causal exception.
     *
     * @param inMessage the passed in NetMessageCode.
     * @param nestedException the causal exception.
     */
    public FileHandlerException(NetMessageCode inMessage, Throwable nestedException) {
        // Keeps the handler's original failure as the cause, so it travels with the wrapping
        // exception.
        super(inMessage, nestedException);
    }

    /**
     * constructs a new FileHandlerException with the specified ROXMessage as its
     * message code.
     */
    public FileHandlerException(ROXMessage msg) {
        // This is public although the matching superclass constructor is protected. Handler
        // implementations outside this package can therefore build one from a ROXMessage.
        super(msg);
    }

    /**
     * constructs a new FileHandlerException resulting from the specified nested
     * exception, using the message code found in the specified ROXMessage.
     *
     */
    public FileHandlerException(ROXMessage msg, Throwable nested) {
        super(msg, nested);
    }
}
