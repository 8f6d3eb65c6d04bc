/*
 * Filter that decides whether a given event is of interest.
 */
package com.ellebex.rolloutexpress.event;

public interface ROXNotificationRule 
{
    public abstract boolean isInteresting (ROXEvent event);
}
