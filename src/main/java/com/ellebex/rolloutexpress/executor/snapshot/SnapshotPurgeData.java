package com.ellebex.rolloutexpress.executor.snapshot;

import com.ellebex.rolloutexpress.executor.ServerBootID;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponentID;
import com.ellebex.rolloutexpress.systemmodel.installdb.SnapshotID;

import java.util.Arrays;

/**
 * Data about a snapshot purge operation.
 *
 */
public class SnapshotPurgeData implements RPCSerializable {

    /**
     * The request and boot IDs identify the purge request and are only carried here and printed by
     * toString.
     */
    private long mRequestID;
    private ServerBootID mServerBootID;
    private InstalledComponentID[] mInstalledComps;
    private SnapshotID[] mInstalledSnaps;

    /**
     * Create a snapshot-purge data object.
     *
     * @param inRequestID the request ID
     * @param inServerBootID the server boot ID.
     * @param inInstalledComps the installed components to repurge.
     * @param inInstalledSnaps the specific snapshots to repurge.
     */
    public SnapshotPurgeData(long inRequestID,
                             ServerBootID inServerBootID,
                             InstalledComponentID[] inInstalledComps,
                             SnapshotID[] inInstalledSnaps) {

        mRequestID = inRequestID;
        mServerBootID = inServerBootID;
        // The arrays are stored and later returned without copying, so caller changes show
        // through.
        mInstalledComps = inInstalledComps;
        mInstalledSnaps = inInstalledSnaps;
    }

    public long getRequestID() {
        return mRequestID;
    }
    
    public ServerBootID getServerBootID() {
        return mServerBootID;
    }

    public InstalledComponentID[] getInstalledComps() {
        return mInstalledComps;
    }

    public SnapshotID[] getInstalledSnaps() {
        return mInstalledSnaps;
    }

    /**
     * Private so clients must specify data.
     */
    private SnapshotPurgeData() {
    }

    public String toString() {
        // Both arrays must be non-null here, because Arrays.asList throws NullPointerException on
        // a null array. Their elements are listed through their own toString.
        return "purgeData:BootID:" + mServerBootID + ":ID:" + mRequestID +
            ":inst:" + Arrays.asList(mInstalledComps) +
            ":snaps:" + Arrays.asList(mInstalledSnaps);
    }
}
