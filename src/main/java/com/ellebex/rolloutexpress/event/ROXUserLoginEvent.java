/*
 * Marks a successful user login, adding only a description and a message formatter on top of the
 * user fields from ROXUserEvent.
 */
package com.ellebex.rolloutexpress.event;

import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserID;

import java.util.Date;

/**
 * ROXUserLoginEvent defines a message for when a user successfully logs in.
 *
 */
public class ROXUserLoginEvent extends ROXUserEvent implements ROXEventFactoryInterface, Messages {

    //***************************************************
    //            Constructors
    //***************************************************

    public ROXUserLoginEvent() {
    }

    public ROXUserLoginEvent(Date inDate, String inMessage, UserID inUserID) {
        super(inDate, inMessage, inUserID);
    }

    //***************************************************
    //                INSTANCE METHODS
    //***************************************************

    public String  describe() {
        return ROXMessageManager.messageAsString("event.USERLOGIN_DESCRIPTION");
    }
    

    /**
     * The username wins when set; otherwise the user ID plus "*" is used (ID 7 gives "7*"), and
     * "*" when both are absent.
     */
    public String      formatMessage() {

        String  userName = "*";

        if(null != getUserID()) {
            userName = getUserID().toString() + "*";
        }

        if(null != getUsername()) {
            userName = getUsername();
        }

        // The pattern receives the user label and the event date, in that order.
        return ROXMessageManager.messageAsString("event.USERLOGIN_MESSAGE",
                                                 new Object[] { userName, getDate() });
    }
}
