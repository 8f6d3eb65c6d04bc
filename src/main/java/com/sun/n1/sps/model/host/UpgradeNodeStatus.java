package com.sun.n1.sps.model.host;

/**
 * Status of a single node in an upgrade task
 */
public interface UpgradeNodeStatus {
    
    /* Observers */
    
    public UpgradeNodeState getState();
    
    public String getDetail();
    
    public String getName();
    
    /**
     * The node's application kind, given as an AppType.
     */
    public AppType getType();
}
