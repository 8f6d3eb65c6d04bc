package com.sun.n1.sps.model.host;

/**
 * Defines status information for an upgrade task
 */
public interface UpgradeTaskStatus {
    
    /* Observers */
    
    public UpgradeTaskID getID();
    /**
     * Completion and abortion are reported as flags separate from the task state.
     */
    public boolean isComplete();
    public int getNumNodes();
    public boolean isAborted();
    public String getDetail();
    public UpgradeTaskState getTaskState();
    public UpgradeNodeStatus[] getAllNodeStatus();
}
