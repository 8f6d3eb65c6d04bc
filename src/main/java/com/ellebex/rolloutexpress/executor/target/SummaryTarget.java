/*
 * Read-only view of a target: its own ID and the host IDs for its initial, current and physical
 * roles, also retrievable by TargetType.
 */
package com.ellebex.rolloutexpress.executor.target;

import com.ellebex.rolloutexpress.persist.HasObjectID;
import com.ellebex.rolloutexpress.persist.ObjectID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;

public interface SummaryTarget extends HasObjectID {
    public abstract ObjectID getObjectID();
    
    public TargetID getID();
    public HostID getInitialHostID();
    public HostID getCurrentHostID();
    public HostID getPhysicalHostID();

    public HostID getHostID( TargetType inTargetType );
}
