/*
 * Event raised when an abort of a differencing analysis job has been requested, at INFO severity.
 * describe gives a localized summary, and formatMessage names the settings object in the same way
 * as the abort event, using a message key of its own.
 */
package com.ellebex.rolloutexpress.event;

import com.ellebex.rolloutexpress.difference.DifferenceJobID;
import com.ellebex.rolloutexpress.difference.differencedb.DifferenceSettingsID;
import com.ellebex.rolloutexpress.message.ROXMessageManager;

import java.util.Date;

/**
 * <p>When a differencing analysis job abort is requested, a
 * ROXDifferenceAbortRequestedEvent is generated.</p>
 */
public class ROXDifferenceAbortRequestedEvent extends ROXDifferenceEvent implements ROXEventFactoryInterface, Messages {
  public ROXDifferenceAbortRequestedEvent(Date inDate, String inMessage, DifferenceJobID inDifferenceJobID,
                                          DifferenceSettingsID inDifferenceSettingsID) {
    super(inDate, inMessage, ROXEvent.INFO, inDifferenceJobID, inDifferenceSettingsID);
  }

  public ROXDifferenceAbortRequestedEvent(Date inDate, String inMessage, DifferenceJobID inDifferenceJobID) {
    super(inDate, inMessage, ROXEvent.INFO, inDifferenceJobID);
  }

  /**
   * Set here because the no-argument path never passes a severity to the superclass.
   */
  public ROXDifferenceAbortRequestedEvent() {
    setSeverity(ROXEvent.INFO);
  }

  /**
   * describe returns a general description of what the event represents.
   *
   * @return String a brief description of the event
   */
  public String describe() {
    return ROXMessageManager.messageAsString("event.DIFFERENCEABORTREQUESTED_DESCRIPTION");
  }

  public String formatMessage() {
    String theMessageKey = "event.DIFFERENCEABORTREQUESTED_MESSAGE";
    // Localized text shown when no settings ID is set.
    String theDifferenceObject = ROXMessageManager.messageAsString("event.NO_DIFFERENCE_SETTINGS");

    if( null != getDifferenceSettingsID() ) {
      // Known ID without a resolved object gives its text plus "*", e.g. "<id>*".
      theDifferenceObject = new StringBuffer().append( getDifferenceSettingsID().toString() ).append( "*" ).toString();
    }

    // A resolved name replaces both earlier choices.
    if( null != getDifferenceSettings() ) {
      theDifferenceObject = getDifferenceSettings().getName();
    }

    // Argument order is date, then settings label.
    return ROXMessageManager.messageAsString( theMessageKey, new Object[]{ getDate(), theDifferenceObject } );
  }
}
