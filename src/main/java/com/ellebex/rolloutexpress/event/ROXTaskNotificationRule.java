/*
 * Notification rule that accepts only ROXTaskEvent instances whose task ID equals the ID given at
 * construction and rejects every other event.
 */
package com.ellebex.rolloutexpress.event;

import com.ellebex.rolloutexpress.persist.ObjectID;

/**
 * Marks the events of one task as interesting.
 */
public class ROXTaskNotificationRule
        implements ROXNotificationRule {

    // Private Instance Variables ********************
    
    private ObjectID mTaskID;

    // Constructors **********************************
    
    public ROXTaskNotificationRule( ObjectID aTaskID ) {
        
        mTaskID = aTaskID;
    
    }

    // Implementation of ROXNotificationRule *********
    
    public boolean isInteresting( ROXEvent anEvent ) {
        
        if ( anEvent instanceof ROXTaskEvent ) {
            
            ROXTaskEvent aTaskEvent = (ROXTaskEvent)anEvent;
            
            // The event's task ID must be non-null here, since equals is called on it.
            return aTaskEvent.getTaskID().equals( mTaskID );
        
        } else {
            
            return false;
        
        }
    }
}
