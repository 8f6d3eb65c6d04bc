/*
 * Tells the repository, in return for setup, the source's OS name, whether it is POSIX, whether
 * the source is a directory tree (mHierarchical), and the DataId its receive pipe uses.
 */
package com.ellebex.rolloutexpress.resource.checkInJob;

import com.ellebex.rolloutexpress.net.ft.DataId;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;

public class RemoteSideCheckInData
    implements RPCSerializable {

    public String mSourceOSName;
    public boolean mSourceOSIsPosix;

    public boolean mHierarchical;
    public DataId mReceiveDataId;

    public RemoteSideCheckInData(
        String inSourceOSName,
        boolean inSourceOSIsPosix,
        boolean inHierarchical,
        DataId inReceiveDataId) {

        mSourceOSName = inSourceOSName;
        mSourceOSIsPosix = inSourceOSIsPosix;
        mHierarchical = inHierarchical;
        mReceiveDataId = inReceiveDataId;
    }

    private RemoteSideCheckInData() {}
}
