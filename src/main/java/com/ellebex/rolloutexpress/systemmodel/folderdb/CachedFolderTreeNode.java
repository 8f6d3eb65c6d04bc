package com.ellebex.rolloutexpress.systemmodel.folderdb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.util.collections.CollectionUtil;

import java.util.Vector;

/**
 * A <code>CachedFolderTreeNode</code> stores a <code>SummaryFolder</code> and
 * references to all <code>SummaryFolder</code>'s whose path descends from this
 * one (i.e. all children, grandchildren and so on).
 */

public class CachedFolderTreeNode implements RPCSerializable {

    private SummaryFolder /* @invariant !null */ mSummaryFolder;

    private Vector /* of (CachedFolderTreeNode) @invariant !null */
                       mChildrenOrdered = new Vector();

    //////////////////////////////////////////////////////////////////////////////////
    // CONSTRUCTORS ///////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////

    private CachedFolderTreeNode() {
    }

    /**
     * Create a <code>CachedFolderTreeNode</code> for this
     * <code>SummaryFolder</code>, initially without children.
     *
     * @param inFolder the folder held by this node, may not be null.
     */
    public CachedFolderTreeNode(SummaryFolder inFolder) {
        // Enforces the non-null invariant that getFolder and toString rely on.
        if (inFolder == null) { throw new NullPointerException(); }
        mSummaryFolder = inFolder;
    }

    //////////////////////////////////////////////////////////////////////////////////
    // PUBLIC INTERFACE ///////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////


    public CachedFolderTreeNode[] /* @returnInvariant !null */
                                              getChildren() {
        // Reads the cached children without a query, unlike retrieveChildren.
        return (CachedFolderTreeNode[])CollectionUtil.mapClass(mChildrenOrdered, CachedFolderTreeNode[].class);
    }

    public CachedFolderTreeNode[] /* @invariant !null */
                                      retrieveChildren()
        throws RPCException, PersistenceManagerException {
        // Runs a query on every call; the cached children are neither read nor updated.
        return MultiCachedFolderTreeNodeQuery.allChildrenOf( this ).select();
    }

    Vector getChildrenAsVector() {
        // Hands out the live Vector, so changes made by the caller alter this node's children.
        return mChildrenOrdered;
    }

    public SummaryFolder getFolder() { return mSummaryFolder; }


    public String toString() { return mSummaryFolder.getFullPathString(); }

    void setChildren(CachedFolderTreeNode[] inChildSummaries) {
        // A new Vector is assigned instead of clearing the old one, so a Vector obtained earlier
        // from getChildrenAsVector keeps the previous children. The array order is kept.
        this.mChildrenOrdered = new Vector();

        for (int i = 0; i < inChildSummaries.length; i++) {
            mChildrenOrdered.add(inChildSummaries[i]);
        }
    }

}
