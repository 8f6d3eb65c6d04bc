package com.ellebex.rolloutexpress.executor.eventhandlers;

import com.ellebex.rolloutexpress.event.ROXEvent;
import com.ellebex.rolloutexpress.event.ROXTaskStartEvent;
import com.ellebex.rolloutexpress.executor.TaskInfo;
import com.ellebex.rolloutexpress.executor.TaskStatus;
import com.ellebex.rolloutexpress.net.rpc.CommandException;

/**
 * Handles a TaskStart event.  Marks the task as running preflight and records the start date.
 */
public class TaskStartEventHandler
    extends EventHandlerBase
{

    protected void handleEvent ( ROXEvent    inEvent,
                                 TaskInfo    inTaskInfo )
        throws CommandException
    {
        ROXTaskStartEvent  event     = (ROXTaskStartEvent)inEvent;
        // A task always starts in the preflight running status, whatever the event holds.
        inTaskInfo.setTaskStatus(TaskStatus.PREFLIGHT_RUNNING);
        inTaskInfo.setTaskStart(inEvent.getDate());
    }

    /**
     * Returns the name of the event class this handler is registered for.
     */
    protected static String getRegisterClassName() {
        return ROXTaskStartEvent.class.getName();
    }
}
