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
     * Returns the name of the event class this handler is registered for; the Class is loaded on
     * the first call and cached.
     */
    protected static String getRegisterClassName()
    {
        return (TaskCompleteEventHandler.taskCompleteEventClass == null
             ? (TaskCompleteEventHandler.taskCompleteEventClass=loadClass("com.ellebex.rolloutexpress.event.ROXTaskCompleteEvent"))
             : TaskCompleteEventHandler.taskCompleteEventClass)
               .getName();
    }

    private static Class taskCompleteEventClass;
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // A missing event class is rethrown as an Error with the ClassNotFoundException as its
            // cause, because this path declares no checked exception.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
