package com.ellebex.rolloutexpress.event;

import com.ellebex.rolloutexpress.message.ROXMessageManager;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledResource;

/**
 * Event indicating a resource has been uninstalled from a target.
 */
public class ROXResourceUninstallEvent extends ROXResourceEvent
    implements ROXEventFactoryInterface
{

	/**
	 * Passes everything to the resource event base, including the caller's preflight flag
	 * unchanged.
	 */
	public ROXResourceUninstallEvent(java.util.Date inDate,
									 java.lang.String inMessage,
									 InstalledResource inResource,
									 boolean isPreflight)
	{
		super(inDate, inMessage, inResource,isPreflight);
	}

	public ROXResourceUninstallEvent()
	{
	}

    /**
     * Describe this event.  Used when showing big lists of the possible
     * events.
     *
     * @return   a localized description of this event
     */
    public String describe()
    {
        return ROXMessageManager.messageAsString("event.RESOURCEUNINSTALL_DESCRIPTION");
    }


    /**
     * Format the message for this event.  By default this should be the
     * describe method with values appropriatly replaced in.
     * @return   a localized description of this event
     */
    public String formatMessage()
    {
        // Each field shows "*" when nothing is known, the ID followed by "*" when only the ID is
        // set, and the plain name once the related object resolves.
        String lResourceName="*";
        String lComponentName="*";
        String lTargetName="*";
        String lExecPlanName="*";

        if (null!=getResourceID())
        {   lResourceName = getResourceID().toString()+"*";
        }

        if (null!=getComponentID())
        {   lComponentName = getComponentID().toString()+"*";
        }

        if (null!=getTargetID())
        {   lTargetName = getTargetID().toString()+"*";
        }

        if (null!=getExecutionPlanID())
        {   lExecPlanName = getExecutionPlanID().toString()+"*";
        }

        // The name checks run after the ID checks, so a resolved name always replaces the ID form.
        if (null!=getResourceInfo())
        {   lResourceName = getResourceInfo().getResourceSpec().getName();
        }

        if (null!=getComponent())
        {   lComponentName = getComponent().getName();
        }

        // Uses the target's current host name; step events use the initial host instead.
        if (null!=getTarget())
        {   lTargetName = getTarget().getCurrentHost().getName();
        }

        if (null!=getExecutionPlan())
        {  lExecPlanName = getExecutionPlan().getName();
        }

        // Preflight reaches the message as the number 1 or 0, and the date is the last argument.
        return ROXMessageManager.messageAsString("event.RESOURCEUNINSTALL_MESSAGE",
            new Object[] { lResourceName,
                           lComponentName,
                           lTargetName,
                           lExecPlanName,
                           new Double((getIsPreflight()==true)?1:0),
                           getDate()} );
    }


}
