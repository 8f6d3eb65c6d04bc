/*
 * Uninstall event for a component: describe returns a localized description, and formatMessage
 * builds the uninstall message from the plan, preflight flag, component, host and date, using real
 * names where the objects are resolved.
 */
package com.ellebex.rolloutexpress.event;

import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponentID;

import java.util.Date;

public class ROXComponentUninstallEvent extends ROXComponentEvent implements ROXEventFactoryInterface {
  public ROXComponentUninstallEvent(Date inDate, String inMessage, InstalledComponentID inInstalledComponentID, boolean inIsPreflight) {
    super(inDate, inMessage, inInstalledComponentID, inIsPreflight);
  }

  /**
   * Used to rebuild the event from stored data; all fields come later through reconstitute.
   */
  public ROXComponentUninstallEvent() {
  }

  /**
   * describe returns a general description of what the event represents.
   *
   * @return String a brief description of the event
   */
  public String describe() {
    return ROXMessageManager.messageAsString("event.COMPONENTUNINSTALL_DESCRIPTION");
  }

  /**
   * Fallback order per name: "*" with nothing known, ID text with a trailing "*" with only the ID,
   * the object's name once resolved. A later check overwrites an earlier one, so a resolved name
   * always wins over the ID.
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
      theHostName = getTarget().getCurrentHost().getName();
    }

    if( null != getExecutionPlanID() ) {
      thePlanName = new StringBuffer().append( getExecutionPlanID().toString() ).append( "*" ).toString();
    }

    if( null != getExecutionPlan() ) {
      thePlanName = getExecutionPlan().getName();
    }

    return ROXMessageManager.messageAsString( "event.COMPONENTUNINSTALL_MESSAGE",
                                              new Object[]{thePlanName,
                                                           new Double(getIsPreflight() ? 1 : 0),
                                                           theCompName,
                                                           theHostName,
                                                           getDate() } );
  }
}
