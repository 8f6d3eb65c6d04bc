/*
 * Event raised when a differencing analysis job is aborted, always at INFO severity. formatMessage
 * names the difference settings involved, or a localized "no settings" text when neither their ID
 * nor their object is known.
 */
package com.ellebex.rolloutexpress.event;

import com.ellebex.rolloutexpress.difference.DifferenceJobID;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettingsID;
import com.ellebex.rolloutexpress.message.ROXMessageManager;

import java.util.Date;

/**
 * <p>When a differencing analysis job is aborted, a ROXDifferenceAbortEvent
 * is generated.</p>
 */
public class ROXDifferenceAbortEvent extends ROXDifferenceEvent implements ROXEventFactoryInterface, Messages {
  public ROXDifferenceAbortEvent(Date inDate, String inMessage, DifferenceJobID inDifferenceJobID,
                            DifferenceSettingsID inDifferenceSettingsID) {
    // Severity is fixed at INFO here, as in the other constructors.
    super(inDate, inMessage, ROXEvent.INFO, inDifferenceJobID, inDifferenceSettingsID);
  }

  public ROXDifferenceAbortEvent(Date inDate, String inMessage, DifferenceJobID inDifferenceJobID) {
    super(inDate, inMessage, ROXEvent.INFO, inDifferenceJobID);
  }

  /**
   * The no-argument path does not pass through the severity-taking superclass constructor, so INFO
   * is set explicitly.
   */
  public ROXDifferenceAbortEvent() {
    setSeverity(ROXEvent.INFO);
  }

  /**
   * describe returns a general description of what the event represents.
   *
   * @return String a brief description of the event
   */
  public String describe() {
    return ROXMessageManager.messageAsString("event.DIFFERENCEABORT_DESCRIPTION");
  }

  public String formatMessage() {
    String theMessageKey = "event.DIFFERENCEABORT_MESSAGE";
    // Default used only when the settings ID is null.
    String theDifferenceObject = ROXMessageManager.messageAsString("event.NO_DIFFERENCE_SETTINGS");

    if( null != getDifferenceSettingsID() ) {
      theDifferenceObject = new StringBuffer().append( getDifferenceSettingsID().toString() ).append( "*" ).toString();
    }

    // A resolved settings object overrides the ID text with its name.
    if( null != getDifferenceSettings() ) {
      theDifferenceObject = getDifferenceSettings().getName();
    }

    // The template receives the date first, then the settings label.
    return ROXMessageManager.messageAsString( theMessageKey,
					      new Object[]{ getDate(),
							    theDifferenceObject } );
  }
}
