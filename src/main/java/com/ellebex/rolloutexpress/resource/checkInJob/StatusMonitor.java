package com.ellebex.rolloutexpress.resource.checkInJob;

import com.ellebex.rolloutexpress.resource.checkInJob.checkInStatus.CheckInStatus;
import com.ellebex.rolloutexpress.resource.exception.ResourceException;

/**
 * Monitors a given check-in operation.
 */

public interface StatusMonitor {

    /**
     * returns the current status of the job.
     */
    public CheckInStatus getStatus();

    /**
     * cancels the operation.
     */
    public void cancel();

    /**
     * waits while the job is in progress and returns the
     * resulting status.
     */

    public CheckInStatus waitWhileInProgress() throws ResourceException;
}
