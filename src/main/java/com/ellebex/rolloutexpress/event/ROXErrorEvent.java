package com.ellebex.rolloutexpress.event;

import com.ellebex.rolloutexpress.event.query.bean.ExceptionBean;
import com.ellebex.rolloutexpress.event.query.bean.ExceptionInterface;
import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.rolloutexpress.net.rpc.CommandException;

import java.util.Date;

/**
 * A ROX event that represents an 'error' episode.
 */
public class ROXErrorEvent extends ROXAbnormalEvent
			implements ExceptionInterface,
				   ROXEventFactoryInterface,
				   Messages {

    /**
     * Replaced by a fresh bean in reconstitute, so a previously held exception does not carry
     * over.
     */
    private ExceptionBean	mException = new ExceptionBean();

    /**
     * Constructs an errored ROX event, in the case
     * that an exception occurred during a method
     * call at the client.
     *
     * @param inException the exception caught
     */
    public ROXErrorEvent(Date inDate, String inMessage, String inSubsystemName, CommandException inException) {
	// Delegates first so severity is set to ERROR, then attaches the exception.
	this(inDate, inMessage, inSubsystemName);
	mException.setException(inException);
    }

    /**
     * Constructs a non-exceptional ROX Event
     */
    public ROXErrorEvent(Date inDate, String inMessage, String inSubsystemName) {
	super(inDate, inMessage, ROXEvent.ERROR, inSubsystemName);
    }

    /**
     * Constructs a ROXErrorEvent from persistent storage.
     */
    public ROXErrorEvent() {
	// Overrides the INFO default set by the ROXEvent no-arg constructor.
	setSeverity(ROXEvent.ERROR);
    }


    public void setException(CommandException inException) {
	mException.setException( inException );
    }

    public CommandException getException() {
	return mException.getException();
    }

    public void setExceptionDescription(String inExceptionDescription) {
	mException.setExceptionDescription( inExceptionDescription );
    }

    public String getExceptionDescription() {
	return mException.getExceptionDescription();
    }

    /**
     * Creates an ROXEventFactory under which to store the event's state
     * and post it to the database.
     *
     * @return an ROXEventFactory populated with this event's state
     */
    public ROXEventFactory prepareForPersist() {
	ROXEventFactory ref = super.prepareForPersist();
	// Both the description and the exception object are handed to the factory. Either may be null.
	ref.setExceptionDescription( getExceptionDescription() );
	ref.setException( getException() );

	return ref;
    }

    /**
     * Fills the fields of this ROXErrorEvent with the information
     * found in inFactory.
     *
     * @param inFactory factory preloaded with event data
     */
    public void reconstitute(ROXEventFactory inFactory) {
	super.reconstitute(inFactory);
	// The bean is reset before copying, so a null stored exception leaves none rather than an old
	// one.
	mException = new ExceptionBean();

	setExceptionDescription( inFactory.getExceptionDescription() );
	// The description is copied even when null, but a null exception is never passed to the bean.
	if (null != inFactory.getException()) {
	    setException( inFactory.getException() );
	}
    }

    public String describe() {
	return ROXMessageManager.messageAsString("event.ERROR_DESCRIPTION");
    }

    /**
     * Perform the necessary lookups to generate a message.
     */
    protected void doLookup() {
	mException.doLookup();
    }
}
