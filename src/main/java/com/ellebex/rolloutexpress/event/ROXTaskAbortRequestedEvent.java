package com.ellebex.rolloutexpress.event;

import com.ellebex.rolloutexpress.executor.TaskID;
import com.ellebex.rolloutexpress.message.ROXMessageManager;

import java.util.Date;

/**
 * Event sent when a task has been requested to abort.
 */
public class ROXTaskAbortRequestedEvent
        extends ROXTaskEvent
        implements ROXEventFactoryInterface, Messages {

    /** Constructor used by factory. */
    public ROXTaskAbortRequestedEvent(Date inDate,
            String inMessage,
            TaskID inTaskID) {
        // Only the task ID is set here. Plan ID stays null and the preflight flag unset, so the
        // plan shows as "*" unless a plan ID is set later.
        super(inDate,
              inMessage,
              ROXEvent.INFO,
              inTaskID);
    }

    /** Reconstitution use only */
    public ROXTaskAbortRequestedEvent() {
        // Matches the severity 2 passed by the other constructor.
        this.setSeverity(ROXEvent.INFO);
    }

    //--------------------------------------------------------------------------
    // Implementation of abstract methods from ROXEvent

    /** Implementation of abstract method describe. */
    public String describe() {
        return ROXMessageManager
                .messageAsString("event.TASKABORTREQUESTED_DESCRIPTION");
    }

    /**
     * Returns a formatted message describing the details of this event and
     * the object about which the event was generated.
     */
    public String formatMessage() {

        String planName = "*";
        if (null != getExecutionPlanID()) {
            planName = getExecutionPlanID().toString() + '*';
        }
        if (null != getExecutionPlan()) {
            planName = getExecutionPlan().getName();
        }

        return ROXMessageManager
                .messageAsString("event.TASKABORTREQUESTED_MESSAGE",
                new Object[] { getDate(),
                               planName });
    }
}
