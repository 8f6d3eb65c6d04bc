/*
 * Serves as the base abnormal event with WARNING severity, differing from its parent only in
 * severity and description.
 */
package com.ellebex.rolloutexpress.event;

import com.ellebex.rolloutexpress.message.ROXMessageManager;

import java.util.Date;

/**
 * Root of all warning messages produced by servers.
 *
 *
 */
public class ROXWarningEvent extends ROXAbnormalEvent implements ROXEventFactoryInterface, Messages {


    //***************************************************
    //                   CONSTRUCTORS
    //***************************************************


    public ROXWarningEvent(Date inDate, String inMessage, String inSubsystemName) {
        // The severity is fixed to WARNING; callers supply only date, message and subsystem name.
        super(inDate, inMessage, ROXEvent.WARNING, inSubsystemName);
    }

    public ROXWarningEvent () {
        // The no-arg constructor sets the same WARNING severity so that all instances agree.
        setSeverity(ROXEvent.WARNING);
    }


    //***************************************************
    //                  INSTANCE METHODS
    //***************************************************


    public String  describe() {
        return ROXMessageManager.messageAsString("event.WARNING_DESCRIPTION");
    }
}
