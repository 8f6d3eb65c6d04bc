/*
 * Holds one host's upgrade state as a node in a tree whose links are kept by setParent, which
 * keeps each node in only one parent's child list. setUpgradeJars stores the node's jar route and
 * adds those files to this node's deploy set and to the set of every ancestor up to the root. So a
 * parent's deploy files are the union of its own and its attached descendants' files. setParent
 * must therefore come before setUpgradeJars, or the ancestors never receive the files. Visitors
 * walk the tree through traversePreOrder or traversePostOrder, and getStatus turns the node into
 * an RPC-ready status value.
 */
package com.ellebex.rolloutexpress.node.upgrade;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.AppInstance;
import com.ellebex.util.logger.Logger;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

/**
 *
 * This data structure holds the state about the upgrade process of a host
 *
 */
public class UpgradeNode
{
    /**
     * Visits every child subtree before this node, so leaves are handled first; the visitor's
     * boolean result is ignored here, so returning false cannot cut this walk short.
     */
    void traversePostOrder(UpgradeNodeVisitor inVisitor) throws Exception
    {
        Iterator iter = mChildren.iterator();
        while(iter.hasNext()) {
            ((UpgradeNode)iter.next()).traversePostOrder(inVisitor);
        }

        inVisitor.visit(this);
    }

    /**
     * A false return from visit skips only this node's children; the caller's loop still goes on
     * to this node's siblings.
     */
    void traversePreOrder(UpgradeNodeVisitor inVisitor) throws Exception
    {
        if (inVisitor.visit(this)) {
            Iterator iter = mChildren.iterator();
            while(iter.hasNext()) {
                ((UpgradeNode)iter.next()).traversePreOrder(inVisitor);
            }
        }
    }
    
    UpgradeNode[] getChildren()
    {
        return (UpgradeNode[])mChildren.toArray(new UpgradeNode[mChildren.size()]);
    }

    /**
     * Resolves the host name at construction through a query on the host ID, so building a node
     * can fail with the RPC or persistence exceptions.
     */
    UpgradeNode(AppInstance inApp) throws RPCException, PersistenceManagerException
    {
        mApp = inApp;
        mHostName = inApp.getHostID().getByIDQuery().selectSummaryView().getName();
    }

    void setPlatform(String inPlatform)
    {
        mPlatform = inPlatform;
    }

    void setVersion(String inVersion)
    {
        mVersion = inVersion;
    }
    
    AppInstance getAppInstance()
    {
        return mApp;
    }

    UpgradeNodeState getState()
    {
        return mState;
    }

    void setState(UpgradeNodeState inState)
    {
        mState = inState;
    } 
    
    String getHostName()
    {
        return mHostName;
    }
    
    UpgradeNodeStatus getStatus()
    {
        // Builds a new status each call, so a returned status does not follow later state or
        // detail changes.
        return new UpgradeNodeStatus(mHostName, getAppInstance().getType(), mDetail, mState);
    }

    String getDetail()
    {
        return mDetail;
    }

    void setDetail(String inDetail)
    {
        mDetail = inDetail;
        if(Logger.isDebugEnabled(this)) {
            // The exception is created only so the debug log carries the caller's stack trace; it
            // is never thrown.
            Logger.debug("Setting detail to:"+inDetail, new Exception("stackTrace"), this);
        }
    }
    
    UpgradeNode getParent()
    {
        return mParent;
    }

    boolean hasChildren()
    {
        return !mChildren.isEmpty();
    }
    
    /**
     * Passing null makes this node a root. Already collected deploy files stay where they are: the
     * old parent keeps them and the new parent does not receive them.
     */
    void setParent(UpgradeNode inNode)
    {
        if (null != mParent) {
            mParent.mChildren.remove(this);
        }

        mParent = inNode;

        if (null != mParent) {
            mParent.mChildren.add(this);
        }
    }

    String getVersion()
    {
        return mVersion;
    }
    
    String getPlatform()
    {
        return mPlatform;
    }

    UpgradeFileData[] getUpgradeJars()
    {
        return mUpgradeJars;
    }
    
    /**
     * inRoutes must be non-null, because addDeployFiles reads its length.
     */
    void setUpgradeJars(UpgradeFileData[] inRoutes)
    {
        mUpgradeJars = inRoutes;
        addDeployFiles(inRoutes);
    }

    boolean hasFilesToDeploy()
    {
        return !mAllFileList.isEmpty();
    }
    
    boolean canBeUpgraded()
    {
        // An empty route counts the same as none, for example after findUpgradePath found no jars.
        return ((null != mUpgradeJars) && (mUpgradeJars.length > 0));
    }
    
    /**
     * Recurses once per ancestor until getParent is null. Because each set is a HashSet, the same
     * UpgradeFileData entry added through two children is kept only once in their shared parent.
     */
    private void addDeployFiles(UpgradeFileData[] inRoutes)
    {
        for (int i = 0; i < inRoutes.length; i++) {
            mAllFileList.add(inRoutes[i]);
        }

        if (null != getParent()) {
            getParent().addDeployFiles(inRoutes);
        }
    }
    
    UpgradeFileData[] getDeployFiles()
    {
        return (UpgradeFileData[])mAllFileList.toArray(new UpgradeFileData[mAllFileList.size()]);
    }

    boolean isUpgradeAPIUpgrade() {
        // The last jar's target is the final version of the whole route; this needs at least one
        // jar (see canBeUpgraded), or the array access fails.
        return UpgradeEnvironmentDependencies.isUpgradeAPIUpgrade(mUpgradeJars[mUpgradeJars.length - 1].getTargetVerString());
    }

    boolean willUseOldUpgradeAPI() {
        return UpgradeEnvironmentDependencies.willUseOldUpgradeAPI(mUpgradeJars[mUpgradeJars.length - 1].getTargetVerString());
    }

    boolean isReportStatus() {
        return mReportStatus;
    }

    void setReportStatus(boolean inReportStatus) {
        mReportStatus = inReportStatus;
    }
    
    public String toString()
    {
        StringBuffer str = new StringBuffer();

        str.append("UpgradeNode:Host=");
        str.append(mHostName);
        str.append(":Platforn=");
        str.append(mPlatform);
        str.append(":Ver=");
        str.append(mVersion);
        str.append(":State=");
        str.append(mState);
        str.append(":Report=");
        str.append(mReportStatus);
        str.append(":Detail=");
        str.append(mDetail);
        str.append(":Files=");
        str.append(mAllFileList);
        
        return str.toString();
    }

    //node specific state data
    private UpgradeNodeState   mState = UpgradeNodeState.UNPROCESSED;
    
    private UpgradeNode        mParent;
    private LinkedList         mChildren = new LinkedList();
    private AppInstance        mApp;
    private String             mHostName;
    /**
     * Holds this node's jars plus those its descendants added while they were attached below it.
     */
    private HashSet            mAllFileList = new HashSet();
    private String             mDetail;
    private String             mPlatform;
    private String             mVersion;
    private UpgradeFileData[]  mUpgradeJars;
    private boolean            mReportStatus;
}
