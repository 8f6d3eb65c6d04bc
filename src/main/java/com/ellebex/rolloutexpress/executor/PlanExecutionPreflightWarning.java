/*
 * Preflight kind of PlanExecutionWarning; each constructor passes its message, cause and wrapping
 * mode straight to the parent class.
 */
package com.ellebex.rolloutexpress.executor;

import com.ellebex.rolloutexpress.message.ROXMessage;

public class PlanExecutionPreflightWarning extends PlanExecutionWarning {

    public PlanExecutionPreflightWarning(ROXMessage inMsg) {
        super(inMsg);
    }

    public PlanExecutionPreflightWarning(ROXMessage inMsg, Throwable t,
                                         int wrappingMode) {
        super(inMsg, t, wrappingMode);
    }

    public PlanExecutionPreflightWarning(Throwable t) {
        super(t);
    }

}
