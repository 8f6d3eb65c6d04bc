package com.sun.n1.sps.model.executor;

import com.sun.n1.sps.model.host.HostID;

/**
 * Represents the status of a running target.
 *
 */
public interface TargetStatus {

    /**
     * Returns the status of the target.
     *
     * @return The target status.
     */
    int getStatus();


    /**
     * Returns the task ID associated with this target.
     *
     * @return The TaskID for this target.
     */
    TaskID getTaskID();

    /**
     * Returns the target of the status.
     *
     * @return The target object the status belongs to.
     */
    Target getTarget();

    /**
     * Returns the ID of the host related to the status.
     *
     * @return The host ID.
     */
    HostID getHostID();

    /**
     * Returns the status code of the target.
     *
     * @return The status.
     */
    TargetStatusCode getTargetStatusCode();

}
