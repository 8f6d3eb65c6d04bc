/*
 * Gives access to a target by ID, in summary or full form, and to its host ID, with a setter for
 * the ID.
 */
package com.ellebex.rolloutexpress.event.query.bean;

import com.ellebex.rolloutexpress.executor.target.SummaryTarget;
import com.ellebex.rolloutexpress.executor.target.Target;
import com.ellebex.rolloutexpress.executor.target.TargetID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;

/**
 * Interface to be used when accessing target information
 *
 *
 */
public interface TargetInterface {
    public TargetID getTargetID();
    public void setTargetID(TargetID inTargetID);

    public SummaryTarget getSummaryTarget();
    public Target getTarget();

    /**
     * TargetBean returns null here when the target can't be loaded.
     */
    public HostID getHostID();
}
