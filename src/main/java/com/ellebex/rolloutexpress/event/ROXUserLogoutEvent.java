/*
 * Marks a user logout, adding only a description and a message formatter to the user fields from
 * ROXUserEvent.
 */
package com.ellebex.rolloutexpress.event;

import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserID;

import java.util.Date;

/**
 * ROXUserLogoutEvent defines a message for when a user is logged out.
 * 
 */
public class ROXUserLogoutEvent extends ROXUserEvent implements ROXEventFactoryInterface, Messages {

    //***************************************************
    //            Constructors
    //***************************************************


    public ROXUserLogoutEvent(Date inDate, String inMessage, UserID inUserID) {
        // Only the user ID is taken; the username is left for later lookup or setters.
        super(inDate, inMessage, inUserID);
    }

    public ROXUserLogoutEvent() {
    }


    //***************************************************
    //                INSTANCE METHODS
    //***************************************************

    public String  describe() {
        return ROXMessageManager.messageAsString("event.USERLOGOUT_DESCRIPTION");
    }
    

    public String      formatMessage() {

        // Same labeling as login: the username when set, else the ID plus "*", else "*".
        String  userName = "*";

        if(null != getUserID()) {
            userName = getUserID().toString() + "*";
        }

        if(null != getUsername()) {
            userName = getUsername();
        }

        // The pattern receives the user label and the event date, in that order.
        return ROXMessageManager.messageAsString("event.USERLOGOUT_MESSAGE",
                                                 new Object[] { userName, getDate() });
    }
}
