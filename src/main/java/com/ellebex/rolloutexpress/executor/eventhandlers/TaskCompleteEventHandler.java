package com.ellebex.rolloutexpress.executor.eventhandlers;

import com.ellebex.rolloutexpress.event.ROXEvent;
import com.ellebex.rolloutexpress.event.ROXTaskCompleteEvent;
import com.ellebex.rolloutexpress.executor.TaskInfo;
import com.ellebex.rolloutexpress.net.rpc.CommandException;

/**
 * Handles a TaskComplete event.  Records the completion date and sets the task status to the pending one.
 */
public class TaskCompleteEventHandler
    extends EventHandlerBase
{

    protected void handleEvent ( ROXEvent    inEvent,
                                 TaskInfo    inTaskInfo )
        throws CommandException
    {
        ROXTaskCompleteEvent  event     = (ROXTaskCompleteEvent)inEvent;

        inTaskInfo.setTaskComplete(inEvent.getDate());
        // Applies any pending status recorded earlier, such as by the abort or timeout handlers.
        inTaskInfo.setTaskStatusToPending();
    }

    /**
     * Returns the name of the event class this handler is registered for.
     */
    protected static String getRegisterClassName()
    {
        return ROXTaskCompleteEvent.class
               .getName();
    }
}
