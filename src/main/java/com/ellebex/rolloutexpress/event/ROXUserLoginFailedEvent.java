/*
 * Records a failed login, adding an optional CommandException and its description, held in an
 * ExceptionBean, to the user event fields. Both the exception and its description go through the
 * persistence factory. formatMessage flags whether an exception is present so the message can
 * include its text.
 */
package com.ellebex.rolloutexpress.event;

import com.ellebex.rolloutexpress.event.query.bean.ExceptionBean;
import com.ellebex.rolloutexpress.event.query.bean.ExceptionInterface;
import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.rolloutexpress.net.rpc.CommandException;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserID;

import java.util.Date;

/**
 * ROXUserLoginFailedEvent defines a message for when a user login
 * fails.
 *
 */
public class ROXUserLoginFailedEvent extends ROXUserEvent implements ExceptionInterface, ROXEventFactoryInterface, Messages {

    /**
     * Holds the failure's exception and description; the ExceptionInterface methods delegate to
     * it.
     */
    private ExceptionBean mException = new ExceptionBean();
    
    public ROXUserLoginFailedEvent(Date inDate, String inMessage, UserID inUserID) {
        super(inDate, inMessage, inUserID);
    }

    public ROXUserLoginFailedEvent(Date inDate, String inMessage, UserID inUserID, CommandException inException) {
        super(inDate, inMessage, inUserID);
		// The exception is attached after super has set the user, and only by the constructors
		// that take one.
		setException(inException);
    }

    public ROXUserLoginFailedEvent(Date inDate, String inMessage, String inUsername) {
        super(inDate, inMessage, inUsername);
    }

    public ROXUserLoginFailedEvent(Date inDate, String inMessage, String inUsername, CommandException inException) {
        super(inDate, inMessage, inUsername);
		setException(inException);
    }

    /**
     * Leaves user and exception empty until set or reconstituted.
     */
    public ROXUserLoginFailedEvent() {
    }


    //***************************************************
    //          ExceptionInterface Implementation
    //***************************************************


    public CommandException getException() {
        return mException.getException();
    }


    public void setException(CommandException inException) {
        mException.setException(inException);
    }

    public String getExceptionDescription() {
        return mException.getExceptionDescription();
    }

    public void setExceptionDescription(String inDescription) {
        mException.setExceptionDescription(inDescription);
    }



    //***************************************************
    //          ROXEventFactoryInterface Implementation
    //***************************************************


    public ROXEventFactory prepareForPersist() {
        ROXEventFactory ref = super.prepareForPersist();
        ref.setExceptionDescription(getExceptionDescription());
        // Both the description and the exception object are written, so each can be restored
        // separately.
        ref.setException(getException());

        return ref;
    }


    public void reconstitute(ROXEventFactory inFactory) {
        super.reconstitute(inFactory);

        // A fresh bean clears earlier data; the description is copied even when null, but the
        // exception only when the factory has one.
        mException = new ExceptionBean();
        setExceptionDescription(inFactory.getExceptionDescription());
        if (null != inFactory.getException()) {
            setException(inFactory.getException());
        }
    }


    //***************************************************
    //                INSTANCE METHODS
    //***************************************************

    public String  describe() {
        return ROXMessageManager.messageAsString("event.USERLOGINFAILED_DESCRIPTION");
    }
    
    protected void doLookup() {
        // Overrides ROXUserEvent.doLookup without calling it, so only the exception bean is looked
        // up.
        mException.doLookup();
    }
    


    public String      formatMessage() {

        // The precedence is reversed from login and logout: the username comes first, then the ID
        // plus "*", and otherwise a localized unknown-user text instead of "*".
        String  userName = ROXMessageManager.messageAsString("event.UNKNOWN_USER");

        if(null != getUsername()) {
            userName = getUsername();
        }else if(null != getUserID()) {
            userName = getUserID().toString() + "*";
        }

        Exception   e = getException();

        // 1.0 or 0 signals whether an exception exists; its message, or null, follows, then the
        // date.
        return ROXMessageManager.messageAsString("event.USERLOGINFAILED_MESSAGE",
                                                    new Object[] { userName,
                                                                   new Double(null == e ? 0 : 1.0),
                                                                   null == e ? null : e.getMessage(),
                                                                   getDate() });
    }
}
