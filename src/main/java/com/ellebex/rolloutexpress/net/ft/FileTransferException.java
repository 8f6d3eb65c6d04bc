package com.ellebex.rolloutexpress.net.ft;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.NetMessageCode;

/**
 * generic file transfer exception. Every exception should extend from
 * this class
 *
 */
public class FileTransferException extends EllebexException {

    /**
     * creates an FileTransferException with the specified NetMessageCode
     * as its message code.
     *
     * @param inMessage the passed in NetMessageCode.
     */
    public FileTransferException(NetMessageCode inMessage) {
        // Only the numeric code of the NetMessageCode is passed to EllebexException, so inMessage
        // must not be null.
        super(inMessage.getCode());
    }

    /**
     * creates an FileTransferException with the specified NetMessageCode
     * as its message code.
     *
     * @param inMessage the passed in NetMessageCode.
     * @param args The format substitution arguments
     */
    public FileTransferException(NetMessageCode inMessage,
                                 Object[] args) {
        // args are substituted into the message format for this code. Their count and order must
        // match that format.
        super(inMessage.getCode(), args);
    }

    /**
     * creates an FileTransferException with the specified NetMessageCode
     * as its message code and nestedException, the causal exception.
     *
     * @param inMessage the passed in NetMessageCode.
     * @param nestedException the causal exception.
     */
    public FileTransferException(NetMessageCode inMessage, Throwable nestedException) {
        super(inMessage.getCode(), nestedException);
    }

    /**
     * creates an FileTransferException with the specified NetMessageCode
     * as its message code and nestedException, the causal exception.
     *
     * @param inMessage the passed in NetMessageCode.
     * @param nestedException the causal exception.
     * @param args The format substitution arguments
     */
    public FileTransferException(NetMessageCode inMessage, Throwable nestedException, Object[] args) {
        // Combines a cause with format arguments. The code is taken from inMessage just as in the
        // other NetMessageCode constructors.
        super(inMessage.getCode(), nestedException, args);
    }

    /**
     * constructs a new FileTransferException with the specified ROXMessage as its
     * message code.
     */
    protected FileTransferException(ROXMessage msg) {
        // Protected, so only subclasses can build from a ROXMessage. FileHandlerException makes
        // this form public.
        super(msg);
    }

    /**
     * constructs a new FileTransferException resulting from the specified nested
     * exception, using the message code found in the specified ROXMessage.
     *
     */
    protected FileTransferException(ROXMessage msg, Throwable nested) {
        super(msg, nested);
    }
}
