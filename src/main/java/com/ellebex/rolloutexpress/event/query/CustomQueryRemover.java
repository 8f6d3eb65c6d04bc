package com.ellebex.rolloutexpress.event.query;

import com.ellebex.rolloutexpress.event.NotificationManagerException;
import com.ellebex.rolloutexpress.event.ROXEvent;

/**
 *
 *  This interface is used by the Notification Manager to ensure
 *  that all outstanding queries no not hold references to deleted events.
 *
 *
 */
public interface CustomQueryRemover {

    /**
     *  Returns true if the query is running on the domain that the
     *  parameter handle describes.
     */
    public boolean removeFromDomain(ROXEvent inListenerDomain, ROXEvent inRemovalDomain)
    throws NotificationManagerException;
}
