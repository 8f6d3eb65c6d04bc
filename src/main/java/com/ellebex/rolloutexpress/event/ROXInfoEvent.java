package com.ellebex.rolloutexpress.event;

import com.ellebex.rolloutexpress.message.ROXMessageManager;

import java.util.Date;

/**
 * Indicates informational messages to the user regarding the state of the
 *  system.
 *
 * @see ROXEvent
 */
public class ROXInfoEvent
    extends ROXAbnormalEvent
    implements ROXEventFactoryInterface
{
    /**
     * Brand new instance, somebody else will initialize it later.
     */
    public ROXInfoEvent ()
    {
        super();
        // Severity 2 is the info level. The no-arg path must set it here because only the full
        // constructor passes it to super.
        setSeverity(ROXEvent.INFO);
    }
    public String describe()
    {
        return ROXMessageManager.messageAsString("event.INFO_DESCRIPTION");
    }

    /**
     * Basic constructor for this event, to streamline creation of specific
     * subtypes.
     *
     * The following parameters must match the contract of the base class
     * <code>ROXEvent</code>.  The remaining parameters are specific to this
     * event, and thus should be detailed here.
     *
     */
    public ROXInfoEvent (Date    inDate,
                             String    inMessage,
                             String    inSubsystemName)
    {
        // Severity is fixed at 2 (info) and cannot be chosen by callers.
        super(inDate, inMessage, ROXEvent.INFO, inSubsystemName);
    }
    
}
