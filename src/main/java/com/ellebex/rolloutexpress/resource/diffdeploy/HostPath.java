package com.ellebex.rolloutexpress.resource.diffdeploy;

import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;

/**
 * Used to record a path on a host.
 */
public class HostPath {
    private HostID mPhysicalHostID;
    private String mPath;

    /**
     * Create a HostPath.
     *
     * @param inPhysicalHostID ID of the host who has the resource on it.
     * @param inPath Path on the host.
     */
    public HostPath(HostID inPhysicalHostID, String inPath) {
        // Both values are rejected when null at construction, so getPhysicalHostID and getPath
        // never return null.
        if (inPhysicalHostID == null) {
            throw new NullPointerException();
        }
        if (inPath == null) {
            throw new NullPointerException();
        }
        mPhysicalHostID = inPhysicalHostID;
        mPath = inPath;
    }


    /**
     * Returns the physical host ID.
     *
     * @return the physical host ID.
     */
    public HostID getPhysicalHostID() {
        return mPhysicalHostID;
    }


    /**
     * Returns the path.
     *
     * @return the path.
     */
    public String getPath() {
        return mPath;
    }

}  // class
