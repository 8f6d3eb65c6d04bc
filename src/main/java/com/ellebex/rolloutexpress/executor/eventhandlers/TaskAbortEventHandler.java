/*
 * Responds to a task-abort event by recording INCOMPLETE_ABORT as the task's pending status,
 * without queuing anything for saving.
 */
package com.ellebex.rolloutexpress.executor.eventhandlers;

import com.ellebex.rolloutexpress.event.ROXEvent;
import com.ellebex.rolloutexpress.event.ROXTaskAbortEvent;
import com.ellebex.rolloutexpress.executor.TaskInfo;
import com.ellebex.rolloutexpress.executor.TaskStatus;
import com.ellebex.rolloutexpress.net.rpc.CommandException;

/**
 * Handles a TaskAbort event.  Just marks the task as aborted.
 */
public class TaskAbortEventHandler
    extends EventHandlerBase
{
    protected void handleEvent ( ROXEvent    inEvent,
                                 TaskInfo    inTaskInfo )
        throws CommandException
    {
        ROXTaskAbortEvent  event     = (ROXTaskAbortEvent)inEvent;

        // Only the pending status changes here. The task's status takes this value later, when the
        // task-complete handler calls setTaskStatusToPending.
        inTaskInfo.setPendingTaskStatus(TaskStatus.INCOMPLETE_ABORT);
    }
}
