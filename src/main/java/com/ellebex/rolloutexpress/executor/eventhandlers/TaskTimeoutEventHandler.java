/*
 * Responds to a task-timeout event by recording INCOMPLETE_TIMEOUT as the task's pending status
 * and queuing the task for saving.
 */
package com.ellebex.rolloutexpress.executor.eventhandlers;

import com.ellebex.rolloutexpress.event.ROXEvent;
import com.ellebex.rolloutexpress.event.ROXTaskTimeoutEvent;
import com.ellebex.rolloutexpress.executor.TaskInfo;
import com.ellebex.rolloutexpress.executor.TaskStatus;
import com.ellebex.rolloutexpress.net.rpc.CommandException;

/**
 * Handles a TaskTimeout event.  Just marks the task as timed out.
 */
public class TaskTimeoutEventHandler
    extends EventHandlerBase
{
    protected void handleEvent ( ROXEvent    inEvent,
                                 TaskInfo    inTaskInfo )
        throws CommandException
    {
        ROXTaskTimeoutEvent  event     = (ROXTaskTimeoutEvent)inEvent;

        // This value becomes the task's status only when a task-complete event calls
        // setTaskStatusToPending.
        inTaskInfo.setPendingTaskStatus(TaskStatus.INCOMPLETE_TIMEOUT);
        // Unlike the abort handler, this handler also adds the task itself to the objects to save.
        addObjectToSave(inTaskInfo);
    }
}
