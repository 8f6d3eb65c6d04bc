/*
 * Exception raised when plan execution fails, built either from plain text, from a ROXMessage, or
 * from a message key with arguments, optionally wrapping a cause. Every constructor passes its
 * values straight to CommandException, so message handling and cause chaining happen there.
 */
package com.ellebex.rolloutexpress.executor;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.net.rpc.CommandException;

public class PlanExecutionException extends CommandException {

    /**
     * Only subclasses can use this no-argument constructor, and it gives no message or cause.
     */
    protected PlanExecutionException() {}

    /**
     * Constractor with a simple text message (no messagekey or java
     * Exception) used for custom messages.
     */
    public PlanExecutionException(String message) {
        super(message);
    }

    /**
     * A constractor that wraps a given exception along with a custom
     * message.
     */
    public PlanExecutionException(String msg, Throwable t) {
        super(msg, t);
    }

    public PlanExecutionException(ROXMessage message) {
        super(message);
    }

    public PlanExecutionException(ROXMessage inMsg, Throwable t) {
        super(inMsg, t);
    }

    public PlanExecutionException(ROXMessage inMsg, Throwable t,
                                  int inWrappingMode) {
        super(inMsg, t, inWrappingMode);
    }

    public PlanExecutionException(Throwable t) {
        super(t);
    }

    public PlanExecutionException(String inMessageKey, Object inArg) {
        // A single argument is put into a one-element array so it reaches the same array-based
        // superclass constructor as the array overload below.
        super(inMessageKey, new Object [] { inArg });
    }

    public PlanExecutionException(String inMessageKey, Object [] inArg) {
        super(inMessageKey, inArg);
    }

    public PlanExecutionException(String inMessageKey, Throwable inException,
                                  Object inArg) {
        // As above, the single argument becomes a one-element array and is passed along with the
        // cause.
        super(inMessageKey, inException, new Object [] { inArg });
    }

    public PlanExecutionException(String inMessageKey, Throwable inException,
                                  Object inArg[]) {
        super(inMessageKey, inException, inArg);
    }

}
