/*
 * Carries a snapshot of one node's host name, application type, detail text and state as an
 * RPC-serializable value. It has no setters, so its values stay as built.
 */
package com.ellebex.rolloutexpress.node.upgrade;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.AppType;

public class UpgradeNodeStatus
    implements RPCSerializable
{
    /**
     * Package-private, so only code in this package, such as UpgradeNode.getStatus, creates filled
     * instances.
     */
    UpgradeNodeStatus(String inHostName, AppType inAppType, String inDetail, UpgradeNodeState inState)
    {
        mName = inHostName;
        mType = inAppType;
        mDetail = inDetail;
        mState = inState;
    }
    
    public UpgradeNodeState getState() {
        return mState;
    }

    public String getDetail() {
        return mDetail;
    }

    public String getName() {
        return mName;
    }
    
    public AppType getType()
    {
        return mType;
    }

    /**
     * Leaves every field null; the public constructors never produce such an instance.
     */
    private UpgradeNodeStatus() {}

    public String toString() {
        StringBuffer buff = new StringBuffer("UpgradeNodeState:");
        buff.append("name=");
        buff.append(mName);
        buff.append(":Type=");
        buff.append(mType);
        buff.append(";Detail=");
        buff.append(mDetail);
        buff.append(":State=");
        buff.append(mState);

        return buff.toString();
    }
    
    private String mName;
    private AppType mType;
    private String mDetail;
    private UpgradeNodeState mState;

}
