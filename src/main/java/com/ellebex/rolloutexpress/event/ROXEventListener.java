package com.ellebex.rolloutexpress.event;

import java.util.EventListener;

/**
 * @see     ROXEvent
 */
public interface ROXEventListener
    extends  EventListener
{
    /**
     * Called when some event happens in the vicinity of the listener
     * (perhaps the relevance cannot be determined without some filtering
     * operation, but an event is received first) The event passed describes
     * the happened event.
     *
     * See individual event subclasses for details here.
     */
    abstract public void eventHappened(ROXEvent event);
}
