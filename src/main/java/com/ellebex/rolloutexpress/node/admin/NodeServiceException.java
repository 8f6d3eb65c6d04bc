/*
 * Reports failures of the node admin calls, such as reading the log or configuration file or
 * clearing the cache, as a CommandException with a message and optional cause.
 */
package com.ellebex.rolloutexpress.node.admin;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.CommandException;

public class NodeServiceException extends CommandException {

    public NodeServiceException(ROXMessage inMsg) {
        super(inMsg);
    }

    /**
     * Keeps the underlying IOException or subsystem error as the nested cause.
     */
    public NodeServiceException(ROXMessage inMsg, Throwable inNested) {
        super(inMsg, inNested);
    }
    
  /**
   * The default constructor is used during deserialization
   */
  private NodeServiceException() {}

}
