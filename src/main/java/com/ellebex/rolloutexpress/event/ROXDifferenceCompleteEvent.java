/*
 * Event raised when a differencing analysis job completes, at INFO severity. Besides formatting
 * its message, it persists and restores the difference settings ID through the event factory, and
 * reports a status for each host named by the job's difference settings. That status is the same
 * for every host and comes from querying the notification manager for a failure event with the
 * same job ID.
 */
package com.ellebex.rolloutexpress.event;

import com.ellebex.rolloutexpress.Server;
import com.ellebex.rolloutexpress.difference.DifferenceJobID;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettingsID;
import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;

import java.util.Date;
import java.util.Vector;

/**
 * <p>When a differencing analysis job is complete, a ROXDifferenceCompleteEvent is
 * generated.</p>
 */
public class ROXDifferenceCompleteEvent extends ROXDifferenceEvent implements ROXEventFactoryInterface, Messages, AffectedHost {
  public ROXDifferenceCompleteEvent(Date inDate, String inMessage, DifferenceJobID inDifferenceJobID,
                                    DifferenceSettingsID inDifferenceSettingsID) {
    super(inDate, inMessage, ROXEvent.INFO, inDifferenceJobID, inDifferenceSettingsID);
  }

  public ROXDifferenceCompleteEvent(Date inDate, String inMessage, DifferenceJobID inDifferenceJobID) {
    super(inDate, inMessage, ROXEvent.INFO, inDifferenceJobID);
  }

  /**
   * Explicit INFO because the no-argument path does not pass a severity to the superclass.
   */
  public ROXDifferenceCompleteEvent() {
    setSeverity(ROXEvent.INFO);
  }

  /**
   * The settings ID is restored only when the factory has a non-null string; otherwise whatever
   * the superclass restored remains.
   */
  public void reconstitute(ROXEventFactory inFactory) {
    super.reconstitute(inFactory);
    String theID = inFactory.getDifferenceSettingsID();
    if( null != theID ) {
      setDifferenceSettingsID(new DifferenceSettingsID(theID));
    }
  }

  /**
   * Writes the settings ID so that reconstitute can read it back later.
   */
  public ROXEventFactory prepareForPersist() {
    ROXEventFactory theFactory = super.prepareForPersist();
    theFactory.setDifferenceSettingsID(getDifferenceSettingsID());
    return theFactory;
  }

  /**
   * describe returns a general description of what the event represents.
   *
   * @return String a brief description of the event.
   */
  public String describe() {
    return ROXMessageManager.messageAsString("event.DIFFERENCECOMPLETE_DESCRIPTION");
  }

  public String formatMessage() {
    String theMessageKey = "event.DIFFERENCECOMPLETE_MESSAGE";
    // The fallback order is the localized "no settings" text, then the ID with a trailing "*",
    // then the resolved settings name.
    String theDifferenceObject = ROXMessageManager.messageAsString("event.NO_DIFFERENCE_SETTINGS");

    if( null != getDifferenceSettingsID() ) {
      theDifferenceObject = new StringBuffer().append( getDifferenceSettingsID().toString() ).append( "*" ).toString();
    }

    if( null != getDifferenceSettings() ) {
      theDifferenceObject = getDifferenceSettings().getName();
    }

    return ROXMessageManager.messageAsString( theMessageKey, new Object[]{ getDate(), theDifferenceObject } );
  }

  /**
   * Expects getDifferenceSettings to return a non-null object, since its affected-host list is
   * read directly.
   */
  public HostStatus[] getAllAffectedHosts() {
    Vector theHosts = getDifferenceSettings().getAffectedHosts();
    HostStatus[] theHostStatus = new HostStatus[theHosts.size()];
    // Computed once before the loop, so the notification query runs once per call rather than once
    // per host.
    int theStatus = getGlobalHostStatus(getDifferenceJobID());
    for( int i = 0; i < theHosts.size(); i++ ) {
      HostID currHostID = (HostID) theHosts.get(i);
      theHostStatus[i] = new HostStatus(currHostID, theStatus);
    }

    return theHostStatus;
  }

  /**
   * Returns null when the host is not among the settings' affected hosts; otherwise it returns the
   * same job-wide status as getAllAffectedHosts.
   */
  public HostStatus getHostStatus(HostID inID) {
    Vector theHosts = getDifferenceSettings().getAffectedHosts();
    HostStatus theHostStatus = null;
    int theStatus = getGlobalHostStatus(getDifferenceJobID());
    if( theHosts.contains(inID) ) {
      theHostStatus = new HostStatus(inID, theStatus);
    }
    return theHostStatus;
  }

  /**
   * Determines the host status to report for the difference job by querying
   * for ROXDifferenceFailedEvents of that job.
   *
   * @return 1 if the query gave no result, otherwise 2
   */
  private int getGlobalHostStatus(DifferenceJobID inJobID) {

    // look to see if we had a ROXDifferenceFailedEvent
    ROXDifferenceFailedEvent theQuery = new ROXDifferenceFailedEvent();
    // Only the job ID is set on the query event, so it selects failure events of this job.
    theQuery.setDifferenceJobID(inJobID);
    ROXEvent[] queryArray = new ROXEvent[1];
    queryArray[0] = theQuery;
    ROXEvent[] events = null;
    try {
      // The notification manager is taken from the running server application at each call.
      NotificationManager theNM = Server.getApp().getNotificationManager();
      events = theNM.query(queryArray);
    }
    // exceptions are ignored; events then stays null
    catch( Exception e ) { }
    // Every affected host receives this single value.
    return (events == null) ? HostStatus.SUCCESS : HostStatus.FAILURE;
  }
}
