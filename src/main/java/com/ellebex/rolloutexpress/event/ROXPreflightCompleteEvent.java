/*
 * Event recording the completion of a preflight for an execution plan. Its message names the plan
 * and the event date, and falls back to the plan ID, or to a bare asterisk, when the plan object
 * is not available.
 */
package com.ellebex.rolloutexpress.event;

import com.ellebex.rolloutexpress.executor.TaskID;
import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanID;

import java.util.Date;

/**
 * Event occurring at the completion of a preflight.
 */
public class ROXPreflightCompleteEvent
    extends ROXTaskEvent
    implements ROXEventFactoryInterface,Messages

{


    /**
     * Non-args constructor; sets the severity to info (2).
     */
    public ROXPreflightCompleteEvent()
    {
        super();
        // Instances built empty get severity INFO; the full constructor takes severity from its
        // caller instead.
        setSeverity(ROXEvent.INFO);
    }

    /**
     * Constructor for events created within a preflight.
     */
    public ROXPreflightCompleteEvent(Date            date,
                                     String          message,
                                     int             severity,
                                     TaskID          taskID,
                                     ExecutionPlanID planID)
    {

        // The trailing argument is fixed to true for every event built through this constructor.
        super(date,message,severity,taskID,planID,true);
    }

    public String describe()
    {
        return ROXMessageManager.messageAsString("event.PREFLIGHTCOMPLETE_DESCRIPTION");
    }
    /**
     * Return a message for this object.
     */
    public String formatMessage()
    {
        // Fallbacks are layered: "*" when nothing is known, then the ID plus "*" (for example
        // "42*"), and finally the resolved plan name, which overrides both.
        String planName = "*";
        if (null != getExecutionPlanID())
        {
            planName = getExecutionPlanID().toString()+"*";
        }
        if (null != getExecutionPlan())
        {
            planName = this.getExecutionPlan().getName();
        }
        return ROXMessageManager.messageAsString("event.PREFLIGHTCOMPLETE_MESSAGE",
                                                 new Object[]{planName,getDate()});
    }

}
