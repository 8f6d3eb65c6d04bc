/*
 * Signals an executed raise step, passing its text as the only argument of the pe.RAISE_EXECUTED
 * message.
 */
package com.ellebex.rolloutexpress.executor;

public class PlanRaiseException extends PlanExecutionException {

    /**
     * Constructor.
     */
    public PlanRaiseException (String messsage) {
        super("pe.RAISE_EXECUTED", new Object[] {messsage});
    }
}
