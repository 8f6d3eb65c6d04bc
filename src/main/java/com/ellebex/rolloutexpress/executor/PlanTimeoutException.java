/*
 * Reports plan timeouts. The no-argument form uses the per-host message key. The int forms put the
 * number of timeouts into the overall-timeout message. The other forms pass a key, message or
 * cause straight to PlanExecutionException.
 */
package com.ellebex.rolloutexpress.executor;

import com.ellebex.rolloutexpress.message.ROXMessage;

public class PlanTimeoutException extends PlanExecutionException {


    /**
     * Constructor.
     */
    public PlanTimeoutException() {
        super("pe.PLAN_TIMED_OUT_HOST");
    }


    public PlanTimeoutException (String inMsgKey, Throwable t) {
        super(inMsgKey, t);
    }

    /**
     * Constructor.
     */
    public PlanTimeoutException(int nTimeouts) {
        // For example, new PlanTimeoutException(3) fills the pe.PLAN_TIMED_OUT_OVERALL argument
        // with Integer 3.
        super("pe.PLAN_TIMED_OUT_OVERALL", new Object[] {new Integer(nTimeouts)});
    }

    /**
     * Constructor.
     */
    public PlanTimeoutException(int nTimeouts, Throwable t) {
        super("pe.PLAN_TIMED_OUT_OVERALL", t, new Object[] {new Integer(nTimeouts)});
    }


    /**
     * Constructor.
     */
    public PlanTimeoutException(ROXMessage inMsg, Throwable t) {
        super(inMsg, t);
    }


    /**
     * Constructor.
     */
    public PlanTimeoutException(Throwable t) {
        super(t);
    }

}
