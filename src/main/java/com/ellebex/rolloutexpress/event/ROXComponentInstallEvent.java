/*
 * Install event for a component: describe returns a localized description, and formatMessage fills
 * the install message template with plan name, preflight flag, component name, host name and event
 * date, each name taken from the most resolved data available.
 */
package com.ellebex.rolloutexpress.event;

import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponentID;

import java.util.Date;

public class ROXComponentInstallEvent extends ROXComponentEvent implements ROXEventFactoryInterface {
  public ROXComponentInstallEvent( Date inDate, String inMessage,
                                   InstalledComponentID inInstalledComponentID,
                                   boolean inIsPreflight ) {
    super( inDate, inMessage, inInstalledComponentID, inIsPreflight );
  }

  /**
   * No-argument form, used when the event is rebuilt from stored data rather than created through
   * ROXComponentEvent.install.
   */
  public ROXComponentInstallEvent() {
  }

  /**
   * describe returns a general description of what the event represents.
   *
   * @return String a brief description of the event
   */
  public String describe() {
    return ROXMessageManager.messageAsString("event.COMPONENTINSTALL_DESCRIPTION");
  }


  /**
   * Each name starts as "*", becomes the ID's text plus "*" when only the ID is known, and becomes
   * the real name when the full object is available. For example, a component ID with no resolved
   * component gives "<id>*".
   */
  public String formatMessage() {

    String theCompName = "*";
    String theHostName = "*";
    String thePlanName = "*";

    if( null != getComponentID() ) {
      theCompName = new StringBuffer().append( getComponentID().toString() ).append( "*" ).toString();
    }

    if( null != getComponent() ) {
      theCompName = getComponent().getName();
    }

    if( null != getTargetID() ) {
      theHostName = new StringBuffer().append( getTargetID().toString() ).append( "*" ).toString();
    }

    if( null != getTarget() ) {
      // The host name comes from the target's current host.
      theHostName = getTarget().getCurrentHost().getName();
    }

    if( null != getExecutionPlanID() ) {
      thePlanName = new StringBuffer().append( getExecutionPlanID().toString() ).append( "*" ).toString();
    }

    if( null != getExecutionPlan() ) {
      thePlanName = getExecutionPlan().getName();
    }

    return ROXMessageManager.messageAsString( "event.COMPONENTINSTALL_MESSAGE",
                                              new Object[]{thePlanName,
                                                           new Double(getIsPreflight() ? 1 : 0),
                                                           theCompName,
                                                           theHostName,
                                                           getDate() } );

  }
}
