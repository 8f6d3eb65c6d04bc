/*
 * Models an error-severity event for a difference job that failed. It carries the job's
 * CommandException and a description in an ExceptionBean, next to the job and settings IDs from
 * ROXDifferenceEvent, and ROXDifferenceEvent.jobFailed creates it from a job ID and an exception.
 * It persists and restores through a ROXEventFactory like its sibling events and runs the base
 * lookup before its own in doLookup. Its message is built from the settings name and the
 * exception's own message.
 */
package com.ellebex.rolloutexpress.event;

import com.ellebex.rolloutexpress.difference.DifferenceJobID;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettingsID;
import com.ellebex.rolloutexpress.event.query.bean.ExceptionBean;
import com.ellebex.rolloutexpress.event.query.bean.ExceptionInterface;
import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.rolloutexpress.net.rpc.CommandException;

import java.util.Date;

public class ROXDifferenceJobFailedEvent
    extends ROXDifferenceEvent
    implements ExceptionInterface, ROXEventFactoryInterface, Messages
{
    private ExceptionBean   mException = new ExceptionBean();

    public ROXDifferenceJobFailedEvent()
    {
        setSeverity(ROXEvent.ERROR);
    }

    /* (non-Javadoc)
     * @see ROXDifferenceEvent#ROXDifferenceEvent(Date, String, int, DifferenceJobID)
     */
    public ROXDifferenceJobFailedEvent(Date aDate,
                                       String aMessage,
                                       DifferenceJobID aDifferenceJobID,
                                       DifferenceSettingsID aDifferenceSettingsID,
                                       CommandException anEx)
    {
        super(aDate, aMessage, ROXEvent.ERROR, aDifferenceJobID, aDifferenceSettingsID);
        mException.setException(anEx);
    }

    /**
     * This is the constructor jobFailed uses; with no settings ID, the base constructor queries
     * the notification manager for the job's start event to find one.
     */
    public ROXDifferenceJobFailedEvent(Date aDate,
                                       String aMessage,
                                       DifferenceJobID aDifferenceJobID,
                                       CommandException anEx)
    {
        super(aDate, aMessage, ROXEvent.ERROR, aDifferenceJobID);
        mException.setException(anEx);
    }

    public ROXDifferenceJobFailedEvent(Date aDate,
                                       String aMessage,
                                       DifferenceJobID aDifferenceJobID,
                                       DifferenceSettingsID aDifferenceSettingsID)
    {
        super(aDate, aMessage, ROXEvent.ERROR, aDifferenceJobID, aDifferenceSettingsID);
    }

    public ROXDifferenceJobFailedEvent(Date aDate, String aMessage,
                                       DifferenceJobID aDifferenceJobID)
    {
        super(aDate, aMessage, ROXEvent.ERROR, aDifferenceJobID);
    }

    public void setException(CommandException aException)
    {
        mException.setException(aException);
    }

    public CommandException getException()
    {
        return mException.getException();
    }

    public void setExceptionDescription(String aExceptionDescription)
    {
        mException.setExceptionDescription(aExceptionDescription);
    }

    public String getExceptionDescription()
    {
        return mException.getExceptionDescription();
    }


    public ROXEventFactory prepareForPersist()
    {
        ROXEventFactory ref = super.prepareForPersist();
        // Only the description is written to the factory here, not the exception object.
        ref.setExceptionDescription(getExceptionDescription());
        return ref;
    }

    /**
     * Make this object's attributes EXACTLY reflect those stored in aFactory.
     * This is call following a construction from either the proxy server
     * or from persistence to make sure this object is just like the original.
     *
     * @param aFactory
     */
    public void reconstitute(ROXEventFactory aFactory)
    {
        super.reconstitute(aFactory);
        mException = new ExceptionBean();
        setExceptionDescription(aFactory.getExceptionDescription());

        // The exception is set only when the factory holds one, so a null never overwrites the
        // fresh bean's value; the description is copied even when null.
        if ( null != aFactory.getException() )
        {
            setException(aFactory.getException());
        }
    }

    public String describe() {
        return ROXMessageManager.messageAsString("event.DIFFERENCEJOBFAILED_DESCRIPTION");
    }

    protected void doLookup()
    {
        super.doLookup();
        mException.doLookup();
    }

    public String formatMessage()
    {
        // The settings name falls back from the no-settings message to the settings ID text with
        // an asterisk, and then to the settings' name once the full settings object is available.
        String differenceName = ROXMessageManager.messageAsString("event.NO_DIFFERENCE_SETTINGS");

        if ( null != getDifferenceSettingsID() )
        {
            differenceName = getDifferenceSettingsID().toString() + "*";
        }

        if ( null != getDifferenceSettings() )
        {
            differenceName = getDifferenceSettings().getName();
        }

        // The text here is the exception's own message, not the stored description, passed with a
        // 0 or 1 flag (as a Double) saying whether an exception is present. With no exception, the
        // flag is 0 and the text argument is null.
        Exception e = getException();
        return ROXMessageManager.messageAsString("event.DIFFERENCEJOBFAILED_MESSAGE",
                                            new Object[] {
                                               new Double(((null == e) ? 0 : 1)),
                                               (null == e) ? null : e.getMessage(),
                                               getDate(),
                                               differenceName});
    }
}
