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
     * Returns the name of the event class this handler is registered for; the Class is loaded on
     * the first call and cached.
     */
    protected static String getRegisterClassName() {
        return (TaskStartEventHandler.taskStartEventClass == null
          ? (TaskStartEventHandler.taskStartEventClass=loadClass("com.ellebex.rolloutexpress.event.ROXTaskStartEvent"))
          : TaskStartEventHandler.taskStartEventClass).getName();
    }

    private static Class taskStartEventClass;
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // A missing event class is rethrown as an Error, keeping the ClassNotFoundException as
            // its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
