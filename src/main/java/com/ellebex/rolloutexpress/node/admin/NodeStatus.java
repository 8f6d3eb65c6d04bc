package com.ellebex.rolloutexpress.node.admin;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.AppType;

import java.util.Hashtable;

/**
 * used by the administration interface to display status about this
 *        particular node such as cache size, snapshots size, etc.
 */
public class NodeStatus implements RPCSerializable {
    /**
     * Setters are package-private, so only code in this package fills a status; remote callers
     * only read it. App type is RA for agents, LD for distributors, and null otherwise.
     */
    private AppType mAppType;
    private String mAppVersion;
    private String mBuild;
    private String mUserRunningAs;
    private long mResCacheMaxSize;
    private long mResCacheCurrentSize;
    /**
     * Filled only for agents; otherwise 0.
     */
    private long mResSnapshotCurrentSize;
    /**
     * Entries read from the default configuration file when the status was requested.
     */
    private Hashtable mConfigProperties;

    /**
     * returns the type of app this is (RA or LD)
     * @return the AppType
     */
    public AppType getAppType() { return mAppType; }
    void setAppType(AppType inAppType) { mAppType = inAppType; }

    /**
     * returns the version of the app
     * @return the version of the app
     */
    public String getAppVersion() { return mAppVersion; }
    void setAppVersion(String inAppVersion) { mAppVersion = inAppVersion; }

    /**
     * returns the build of the app
     * @return the build of the app
     */
    public String getBuild() { return mBuild; }
    void setBuild(String inBuild) { mBuild = inBuild; }

    /**
     * returns the user that the application is running as
     * @return the user that the application is running as
     */
    public String getUserRunningAs() { return mUserRunningAs; }
    void setUserRunningAs(String inUserRunningAs) { mUserRunningAs = inUserRunningAs; }

    /**
     * returns the maximum allowed size the non multi source cache can be
     * @return the maximum allowed size the non multi source cache can be
     */
    public long getResCacheMaxSize() { return mResCacheMaxSize; }
    void setResCacheMaxSize(long inResCacheMaxSize) { mResCacheMaxSize = inResCacheMaxSize; }

    /**
     * returns the current size of the non multi source cache
     * @return the current size of the non multi source cache
     */
    public long getResCacheCurrentSize() { return mResCacheCurrentSize; }
    void setResCacheCurrentSize(long inResCacheCurrentSize) { mResCacheCurrentSize = inResCacheCurrentSize; }

    /**
     * returns the current size of the multi source snapshots
     * @return the current size of the multi source snapshots
     */
    public long getResSnapshotCurrentSize() { return mResSnapshotCurrentSize; }
    void setResSnapshotCurrentSize(long inResSnapshotCurrentSize) { mResSnapshotCurrentSize = inResSnapshotCurrentSize; }

    /**
     * returns a hashtable of the properties set in the node's default configuration file
     * @return a hashtable of the properties set in the node's default configuration file
     */
    public Hashtable getConfigProperties() { return mConfigProperties; }
    void setConfigProperties(Hashtable inConfigProperties) { mConfigProperties = inConfigProperties; }

    /**
     * Only code in this package can create instances.
     */
    NodeStatus()
    {
    }
}
