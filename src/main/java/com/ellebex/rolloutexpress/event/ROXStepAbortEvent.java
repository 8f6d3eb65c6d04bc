package com.ellebex.rolloutexpress.event;

import com.ellebex.rolloutexpress.executor.RunLevel;
import com.ellebex.rolloutexpress.executor.StepInfo;
import com.ellebex.rolloutexpress.message.ROXMessageManager;

/**
 * Event indicating the Execution Step aborted before completion.
 */
public class ROXStepAbortEvent extends ROXStepEvent
    implements ROXEventFactoryInterface, Messages
{
    /**
     * Default constructor.
     */
    public ROXStepAbortEvent()
    {
        // Severity 2, the same value the full constructor passes, so both constructors start
        // alike.
        setSeverity( ROXEvent.INFO );
    }

    public ROXStepAbortEvent(java.util.Date inDate,
                             java.lang.String inMessage,
                             StepInfo inStepInfo,
                             int inSubPlanIndex)
    {
        // Preflight is derived from the step's run level, so inStepInfo and its run level must not
        // be null.
        super(inDate,
              inMessage,
              ROXEvent.INFO,
              inStepInfo,
              (inStepInfo.getRunLevel().equals(RunLevel.PREFLIGHT)),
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
        return ROXMessageManager.messageAsString("event.STEPABORT_DESCRIPTION");
    }


    /**
     * Format the message for this event.  By default this should be the
     * describe method with values appropriatly replaced in.
     * @return   a localized description of this event
     */
    public String formatMessage()
    {
        // Each name falls back to "*" or to the ID plus "*"; a resolved plan or target name
        // replaces either.
        String lExecPlanName="*";
        String lTargetName="*";

        if (null!=getExecutionPlanID())
        {   lExecPlanName = getExecutionPlanID().toString()+"*";
        }

        if (null!=getTargetID())
        {   lTargetName = getTargetID().toString()+"*";
        }

        if (null!=getExecutionPlan())
        {  lExecPlanName = getExecutionPlan().getName();
        }

        if (null!=getTarget())
        {   lTargetName = getTarget().getInitialHost().getName();
        }


        // Argument order is fixed by the message text: step type, plan, preflight as 1 or 0,
        // target, then date.
        return ROXMessageManager.messageAsString("event.STEPABORT_MESSAGE",
            new Object[] { getStepTypeDescription(),
                           lExecPlanName,
                           new Double((getIsPreflight()==true)?1:0),
                           lTargetName,
                           getDate()});
    }


}
