/*
 * Bundles the target, two top-level config generators, the config generator manager and a bag ID
 * into one holder that is set once by the constructor and only read back through getters.
 */
package com.ellebex.rolloutexpress.executor.virtual;

import com.ellebex.rolloutexpress.command.stickydata.BagID;
import com.ellebex.rolloutexpress.config.ConfigGenManager;
import com.ellebex.rolloutexpress.config.ConfigGenerator;
import com.ellebex.rolloutexpress.executor.target.Target;

/**
 * Container for all of the data needed to create a new VirtualAgent.
 */
public class VACreationData {
    private Target mTarget;
    private ConfigGenerator mTopLevelCG;
    private ConfigGenerator mTopLevelPasswdSafeCG;
    private ConfigGenManager mCGMgr;
    private BagID            mBagID;
    
    /**
     * Stores each argument by reference as given, with no null checks, so any getter can return
     * null if the caller passed null.
     */
    public
    VACreationData(Target           inTarget,
                   ConfigGenerator  inTopLevelCG,
                   ConfigGenerator  inTopLevelPasswdSafeCG,
                   ConfigGenManager inCGMgr,
                   BagID            inThisTaskIDBagID)
    {
        mTarget                = inTarget;
        mTopLevelCG            = inTopLevelCG;
        mTopLevelPasswdSafeCG  = inTopLevelPasswdSafeCG;
        mCGMgr                 = inCGMgr;
        // The argument named inThisTaskIDBagID is kept as mBagID and returned by getBagID.
        mBagID                 = inThisTaskIDBagID;
    }

    public Target getTarget()                     { return mTarget; }
    public ConfigGenerator getTopLevelCG()        { return mTopLevelCG; }
    public ConfigGenerator getTopLevelPasswdSafeCG() { return mTopLevelPasswdSafeCG; }
    public ConfigGenManager getCGMgr()            { return mCGMgr; }
    public BagID getBagID()                       { return mBagID; }
}
