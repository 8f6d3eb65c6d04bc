package com.sun.n1.sps.model.host;

import java.util.Date;

/**
 * Summary status of an upgrade task
 */
public interface UpgradeTaskSummary {
    
    /* Observers */
    public UpgradeTaskID getTaskID();
    /**
     * A summary view: state, times and the abort flag, without any per-node status.
     */
    public UpgradeTaskState getTaskState();
    public Date getStartTime();
    public Date getEndTime();
    public boolean isAborted();
}
