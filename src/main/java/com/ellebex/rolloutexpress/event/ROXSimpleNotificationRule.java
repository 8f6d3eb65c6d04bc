package com.ellebex.rolloutexpress.event;

/**
 * This class supports the default rule that any event a user requests will
 * be delivered.  This class represents the "no rule" case, and performs
 * no further checking of an event, simply returning true.
 *
 */
public class ROXSimpleNotificationRule implements ROXNotificationRule
{
    /**
     * Accepts every event, including null, because the argument is never read.
     */
    public boolean isInteresting( ROXEvent anEvent )
    {
        // no further checking
        return true;
    }// isInteresting

}
