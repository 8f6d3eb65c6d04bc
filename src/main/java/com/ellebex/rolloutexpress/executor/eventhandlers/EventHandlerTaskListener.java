package com.ellebex.rolloutexpress.executor.eventhandlers;

import com.ellebex.rolloutexpress.event.ROXEvent;
import com.ellebex.rolloutexpress.event.ROXEventListener;
import com.ellebex.rolloutexpress.event.ROXNotificationRule;
import com.ellebex.rolloutexpress.event.query.bean.TaskInterface;
import com.ellebex.rolloutexpress.executor.TaskInfo;
import com.ellebex.rolloutexpress.persist.PersistenceManager;

/**
 * This is an implementation of the ROXEventListener which makes
 * up part of the event implementation.  All events that pertain to this
 * listener's task will be handled by this listener.
 *
 */
public class EventHandlerTaskListener
implements ROXEventListener, ROXNotificationRule {
    
    
    /**
     * Each listener serves exactly one task.
     */
    private TaskInfo mTask;
    private PersistenceManager mPM;
    
    
    public EventHandlerTaskListener(TaskInfo inTask, PersistenceManager inPM) {
        mTask = inTask;
        mPM = inPM;
    }
    
    
    /**
     * When an event happens, it is passed off to the appropriate
     * EventHandler to perform logic on the event.  Persistence
     * of updated objects is also handled by those handlers.
     */
    public void eventHappened(ROXEvent inEvent) {
        
        // processEvent is static and synchronized, so events from all task listeners are handled
        // one at a time. Handler errors are logged there, not thrown here.
        EventHandlerBase.processEvent(mTask, inEvent, mPM);
    }
    
    
    /**
     * Determines if this is an interesting event.
     */
    public boolean isInteresting(ROXEvent inEvent) {
        
        // Events that do not carry a task ID are not interesting to this listener.
        if (inEvent instanceof TaskInterface) {
            
            TaskInterface taskEvent = (TaskInterface)inEvent;
            
            // A null task ID is rejected before equals is called, which avoids a
            // NullPointerException.
            if (null == taskEvent.getTaskID())
                return false;
            
            // Only events for this listener's own task are accepted.
            return taskEvent.getTaskID().equals(mTask.getTaskID());
        }
        
        return false;
    }
    
    
    protected TaskInfo getTaskInfo() {
        return mTask;
    }
    
}
