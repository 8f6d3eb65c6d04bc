package com.ellebex.rolloutexpress.executor.eventhandlers;

import com.ellebex.rolloutexpress.event.ROXEvent;
import com.ellebex.rolloutexpress.event.ROXTaskAbortRequestedEvent;
import com.ellebex.rolloutexpress.executor.TaskInfo;
import com.ellebex.rolloutexpress.net.rpc.CommandException;

/**
 * Handles a TaskAbortRequested event.  Just marks that an abort was requested for the task.
 */
public class TaskAbortRequestedEventHandler
    extends EventHandlerBase
{
    protected void handleEvent ( ROXEvent    inEvent,
                                 TaskInfo    inTaskInfo )
        throws CommandException
    {
        ROXTaskAbortRequestedEvent  event     = (ROXTaskAbortRequestedEvent)inEvent;

        // Only records the request as a flag; the task status is left unchanged.
        inTaskInfo.setAbortRequested(true);
    }
}
