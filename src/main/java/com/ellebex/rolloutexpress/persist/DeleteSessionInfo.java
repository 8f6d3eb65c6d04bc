/*
 * Read-only snapshot of one delete session's owner, progress, status and ID, as handed back by
 * DeleteSessionID.getSessionInfo and exposed through JobInfo. Only code in the persist package can
 * build one, through the package-private constructor.
 */
package com.ellebex.rolloutexpress.persist;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.systemmodel.userdb.JobInfo;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserID;

public class DeleteSessionInfo
    implements JobInfo, RPCSerializable
{
    //-------------------------------------------------------------------------
    // Object Fields
    //-------------------------------------------------------------------------

    private UserID        mTaskOwnerID;
    /**
     * Stored as passed in; no range is checked here.
     */
    private double              mProgress;
    private DeleteSessionStatus mStatus;
    /**
     * The session this snapshot describes.
     */
    private DeleteSessionID     mSessionID;

    //-------------------------------------------------------------------------
    // Constructor
    //-------------------------------------------------------------------------

    DeleteSessionInfo( UserID inTaskOwnerID, double inProgress,
                       DeleteSessionStatus inStatus, DeleteSessionID inSessionID )
    {
        mTaskOwnerID = inTaskOwnerID;
        mProgress = inProgress;
        mStatus = inStatus;
        mSessionID = inSessionID;
    }

    public double getProgress()
    { return mProgress; }

    public DeleteSessionStatus getStatus()
    { return mStatus; }

    public DeleteSessionID getSessionID()
    { return mSessionID; }

    public UserID getTaskOwner()
    { return mTaskOwnerID; }

    private DeleteSessionInfo() {}
}
