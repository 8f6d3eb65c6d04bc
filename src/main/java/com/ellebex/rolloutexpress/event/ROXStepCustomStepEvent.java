package com.ellebex.rolloutexpress.event;

import com.ellebex.rolloutexpress.executor.StepInfo;
import com.ellebex.rolloutexpress.executor.target.TargetID;
import com.ellebex.rolloutexpress.message.ROXMessageManager;

/**
 * Generic text-based event coming from custom steps in an Execution Plan.
 */
public class ROXStepCustomStepEvent extends ROXStepEvent
    implements AffectedTarget,
               ROXEventFactoryInterface, Messages
{


    /**
     * Default constructor.
     */
    public ROXStepCustomStepEvent()
    {
        // Severity 2, the same value the full constructor passes.
        setSeverity( ROXEvent.INFO );
    }


    /**
     * Constructor
     */
    public ROXStepCustomStepEvent(java.util.Date inDate,
                          java.lang.String inMessage,
                          StepInfo inStepInfo,
                          int inSubPlanIndex)
    {
        // Always recorded as not preflight, whatever the step's run level; unlike the other step
        // events, the run level is not read here.
        super(inDate,
              inMessage,
              ROXEvent.INFO,
              inStepInfo,
              false,
              inSubPlanIndex);
    }


    /**
     * Describe this event.  Used when showing big lists of the possible
     * events.
     *
     * @return   a localized description of this event
     */
    public String describe()
    {
        return ROXMessageManager.messageAsString("event.STEPCUSTOMSTEP_DESCRIPTION");
    }


    /**
     * Format the message for this event.  By default this should be the
     * describe method with values appropriatly replaced in.
     * @return   a localized description of this event
     */
    public String formatMessage()
    {
        // Returns the caller's text unchanged; no message key or arguments are applied.
        return getMessage();
    }


    /**
     * Returns a list of the target status information for all affected
     * targets.  For most events this will be one, but for some, such as
     * Bundle Installed, this list may be many objects.
     *
     * @return   an array of {@link TargetStatus}
     */
    public TargetStatus[] getAllAffectedTargets()
    {
        // there will be only one
        return new TargetStatus[] {
            new TargetStatus(getTargetID(),
                             TargetStatus.SUCCESS,
                             getTaskID())};
    }


    /**
     * Get the {@link TargetStatus} for this event, to the best of
     * it's ability to determine.
     *
     * @param    inID a TargetID to get the status for.
     * @return   a TargetStatus, if one can be determined from inID
     */
    public TargetStatus getTargetStatus( TargetID inID )
    {
        // Returns a status only when inID names this event's summary target, and null for a null
        // ID, an unresolved summary target or any other target.
        if ( inID != null &&
             getSummaryTarget() != null &&
             getSummaryTarget().getID().equals( inID ) )
        {
            // there will be only one
            return new TargetStatus(getTargetID(),
                                    TargetStatus.SUCCESS,
                                    getTaskID());
        }

        return null;
    }

}
