package com.ellebex.rolloutexpress.executor;

import com.ellebex.rolloutexpress.message.ROXMessage;

/**
 * Warning subtype of PlanExecutionException. Any catch of PlanExecutionException also catches
 * warnings, so code that treats them differently must catch this type first.
 */
public class PlanExecutionWarning extends PlanExecutionException {

    public PlanExecutionWarning(ROXMessage inMsg) {
        super(inMsg);
    }

    public PlanExecutionWarning(ROXMessage inMsg, Throwable t, int wrappingMode) {
        super(inMsg, t, wrappingMode);
    }

    public PlanExecutionWarning(ROXMessage inMsg, Throwable t) {
        super(inMsg, t);
    }

    public PlanExecutionWarning(Throwable t) {
        super(t);
    }

}
