/*
 * Models an error-severity event saying a difference run failed. It adds an ExceptionBean, holding
 * the CommandException and its description, to the job and settings IDs kept by
 * ROXDifferenceEvent. prepareForPersist and reconstitute copy these fields to and from a
 * ROXEventFactory on top of the base class's IDs, and doLookup runs the base lookup before the
 * exception lookup. formatMessage builds the text from whatever settings data is present. The
 * AffectedHost methods find the hosts by querying the notification manager for the job's start
 * event and report each of its settings' hosts as failed.
 */
package com.ellebex.rolloutexpress.event;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.difference.DifferenceJobID;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettings;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettingsID;
import com.ellebex.rolloutexpress.event.query.bean.ExceptionBean;
import com.ellebex.rolloutexpress.event.query.bean.ExceptionInterface;
import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.rolloutexpress.net.rpc.CommandException;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.util.logger.Logger;

import java.util.Date;
import java.util.Vector;

public class ROXDifferenceFailedEvent
    extends ROXDifferenceEvent
    implements ExceptionInterface, ROXEventFactoryInterface, Messages, AffectedHost
{
    private ExceptionBean   mException = new ExceptionBean();

    /**
     * Used where an empty instance is needed, such as a query template; the severity is set here
     * because this path passes none to the base class.
     */
    public ROXDifferenceFailedEvent()
    {
        setSeverity(ROXEvent.ERROR);
    }

    /* (non-Javadoc)
     * @see ROXDifferenceEvent#ROXDifferenceEvent(Date, String, int, DifferenceJobID)
     */
    public ROXDifferenceFailedEvent(Date aDate, String aMessage,
                                    DifferenceJobID aDifferenceJobID,
                                    DifferenceSettingsID aDifferenceSettingsID,
                                    CommandException anEx)
    {
        super(aDate, aMessage, ROXEvent.ERROR, aDifferenceJobID, aDifferenceSettingsID);
        mException.setException(anEx);
    }

    /**
     * Without a settings ID, the base constructor tries to find one from the job's start event
     * through the notification manager, and only then is the exception stored.
     */
    public ROXDifferenceFailedEvent(Date aDate, String aMessage,
                                    DifferenceJobID aDifferenceJobID,
                                    CommandException anEx)
    {
        super(aDate, aMessage, ROXEvent.ERROR, aDifferenceJobID);
        mException.setException(anEx);
    }

    public ROXDifferenceFailedEvent(Date aDate, String aMessage,
                                    DifferenceJobID aDifferenceJobID,
                                    DifferenceSettingsID aDifferenceSettingsID)
    {
        super(aDate, aMessage, ROXEvent.ERROR, aDifferenceJobID, aDifferenceSettingsID);
    }

    public ROXDifferenceFailedEvent(Date aDate, String aMessage,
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

        // Both the description and the exception object are written, so reconstitute can restore
        // either.
        ref.setExceptionDescription(getExceptionDescription());
        ref.setException(getException());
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
        // The bean is rebuilt before copying, so values set before the restore do not survive it.
        // The exception is set only when the factory holds one, while the description is copied
        // even when null.
        mException = new ExceptionBean();
        setExceptionDescription(aFactory.getExceptionDescription());

        if ( null != aFactory.getException() )
        {
            setException(aFactory.getException());
        }
    }

    public String describe() {
        return ROXMessageManager.messageAsString("event.DIFFERENCEFAILED_DESCRIPTION");
    }

    protected void doLookup()
    {
        super.doLookup();
        mException.doLookup();
    }

    public String formatMessage()
    {
        // The name falls back in three steps: the no-settings message, then the settings ID text
        // with a trailing asterisk, then the settings' own name when the full object is available.
        // For example, an ID printing as 7 with no settings object gives "7*".
        String differenceName = ROXMessageManager.messageAsString("event.NO_DIFFERENCE_SETTINGS");

        if ( null != getDifferenceSettingsID() )
        {
            differenceName = getDifferenceSettingsID().toString() + "*";
        }

        if ( null != getDifferenceSettings() )
        {
            differenceName = getDifferenceSettings().getName();
        }

        String e = getExceptionDescription();
        // The first argument is 0 when there is no exception description and 1 when there is, a
        // flag the message pattern can use to include or leave out the description.
        return ROXMessageManager.messageAsString("event.DIFFERENCEFAILED_MESSAGE",
              new Object[] {
                 new Integer(((null == e) ? 0 : 1)),
                 (null == e) ? null : e,
                 getDate(),
                 differenceName});
    }

    /**
     * Returns the host status for the specified host ID
     *
     * @param aHostID the HostID of the host to check for
     */
    public HostStatus getHostStatus(HostID aHostID) {
       // Every host this event affects counts as failed, so a listed host gets a FAILURE status,
       // and any other host gets null, as does every host when the list cannot be found.
       Vector theHosts = getAffectedHosts();
       HostStatus theHostStatus = null;

       if (theHosts != null && theHosts.contains(aHostID)) {
           theHostStatus = new HostStatus(aHostID, HostStatus.FAILURE);
       }
       return theHostStatus;
   }

   /**
    * Returns the status of all the hosts affected by this event.
    *
    * @return HostStatus[] of all the hosts affected by this event.
    */
   public HostStatus[] getAllAffectedHosts() {
       Vector theHosts = getAffectedHosts();

       // A null host list, as when the query fails or finds no settings, gives an empty array
       // rather than null.
       if (theHosts == null) {
           return new HostStatus[0];
       }
       HostStatus[] theHostStatus = new HostStatus[theHosts.size()];

       for (int i=0; i<theHosts.size(); i++) {
           HostID currHostID = (HostID) theHosts.get(i);
           theHostStatus[i] = new HostStatus(currHostID, HostStatus.FAILURE);
       }
       return theHostStatus;
   }

   public Vector getAffectedHosts() {
       // The start event of the same job serves as the query template, with only its job ID set,
       // because the failed event holds no host list of its own.
       ROXDifferenceStartEvent theQuery = new ROXDifferenceStartEvent();
       theQuery.setDifferenceJobID(this.getDifferenceJobID());
       ROXEvent[] queryArray = {theQuery};

       ROXEvent[] events = null;

       try
       {
           NotificationManager theNM = Application.getApp().getNotificationManager();

           events = theNM.query(queryArray);
       }
       catch ( Exception e )
       {
           // Any failure of the lookup or the query is logged at error level and leaves events
           // null, so the method goes on to return null.
           if (Logger.isErrorEnabled(this))
           {
           Logger.error(ROXMessageManager.messageAsString("event.EVENTQUERY_FAILED"),
                  e,
                  this);
           }
       }

       if (Logger.isWarnEnabled(this))
       {
       Logger.warn(ROXMessageManager.messageAsString("event.FOUND_EVENTS", events), this);
       }

       // Only the first returned event is used. Its settings supply the affected hosts, and null
       // is returned when there is no event or it has no settings.
       if ((events != null) && (events.length > 0) && (events[0] != null))
       {
           DifferenceSettings settings =
                   ((ROXDifferenceStartEvent) events[0]).getDifferenceSettings();

           if (settings != null)
           {
               return settings.getAffectedHosts();
           }
       }
       return null;
   }


}
