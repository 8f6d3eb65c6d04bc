/*
 * Interface for rule actions, run as listeners when an event happens.
 */
package com.ellebex.rolloutexpress.event.rule;

import com.ellebex.rolloutexpress.event.ROXEvent;
import com.ellebex.rolloutexpress.event.ROXEventListener;

public interface Action extends ROXEventListener
{
	public void eventHappened(ROXEvent event);
}
