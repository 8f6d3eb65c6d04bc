/*
 * Captures a read-only snapshot of one check-in job for return over RPC. The package-local
 * constructor copies the monitor's ID, status, component name and type, source host, component
 * version and task owner once. The getters only return those copies, so later changes to the job
 * are not reflected in an existing snapshot.
 */
package com.ellebex.rolloutexpress.hierarchies.compexport;

import com.ellebex.rolloutexpress.hierarchies.compexport.status.CompCheckInID;
import com.ellebex.rolloutexpress.hierarchies.compexport.status.CompStatus;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.persist.VersionNumber;
import com.ellebex.rolloutexpress.systemmodel.userdb.JobInfo;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserID;

/**
 * Container of relevant ComponentCheckIn information.
 *
 */


public class CompCheckInInfo implements RPCSerializable, JobInfo {
    private CompCheckInID mID = null;
    private CompStatus mStatus = null;
    private String mComponentName = null;
    private String mComponentType = null;
    private String mHostName = null;
    private VersionNumber mComponentVer = null;
    private UserID mTaskOwner = null;

    private CompCheckInInfo() {
    }

    /**
     * The monitor's component must be non-null, since its version number is read through it.
     * Values the monitor never set stay null here, such as the host name when the export context
     * had no source host.
     */
    CompCheckInInfo(CompCheckInMonitor mon) {
        mID = mon.getCheckInID();
        mStatus = mon.getStatus();
        mComponentName = mon.getComponentName();
        mComponentType = mon.getComponentType();
        mHostName = mon.getHostName();
        mComponentVer = mon.getComponent().getVersionNumber();
        mTaskOwner = mon.getTaskOwner();
    }
    
    public CompCheckInID getID() {
        return mID;
    }
    
    public CompStatus getStatus() {
        return mStatus;
    }

    public String getComponentName() {
        return mComponentName;
    }

    public String getComponentType() {
        return mComponentType;
    }

    public String getHostName() {
        return mHostName;
    }

    public VersionNumber getComponentVersion() {
        return mComponentVer;
    }
    
    public UserID getTaskOwner() {
        return mTaskOwner;
    }
}
