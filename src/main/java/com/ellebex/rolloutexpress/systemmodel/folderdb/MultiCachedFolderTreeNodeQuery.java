package com.ellebex.rolloutexpress.systemmodel.folderdb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;

import java.util.HashMap;
import java.util.Vector;

/**
 * <p>Note that this class is not thread safe.
 */
class MultiCachedFolderTreeNodeQuery {

    private CachedFolderTreeNode            mParentFolderTreeNode = null;


    /**
     * Only records the parent; select() runs the query.
     */
    public static MultiCachedFolderTreeNodeQuery allChildrenOf(CachedFolderTreeNode inParentTreeNode)
    throws PersistenceManagerException
    {
        return new MultiCachedFolderTreeNodeQuery(inParentTreeNode);
    }

    private MultiCachedFolderTreeNodeQuery(CachedFolderTreeNode inParentFolder)
    throws PersistenceManagerException
    {
        setParentFolderTreeFilter(inParentFolder);
    }

    public void setParentFolderTreeFilter(CachedFolderTreeNode inParent) {
        mParentFolderTreeNode = inParent;
    }

    public CachedFolderTreeNode getParentFolderTreeFilter() {
        return mParentFolderTreeNode;
    }

    public CachedFolderTreeNode[] select()
    throws RPCException, PersistenceManagerException
    {
        //
        // Get the summaries of all the folders beneath the search root
        //

        MultiFolderQuery theMFQ = MultiFolderQuery.all();

        // A null parent node means the tree is built from the root folder.
        FolderID theSearchRoot = (mParentFolderTreeNode == null)
            ? FolderID.ROOT_FOLDER_ID
            : mParentFolderTreeNode.getFolder().getID();

        // Recursive mode with no pattern: one query returns every folder beneath the root. The
        // name order carries into each child array.
        FullPathFilter theFPF = new FullPathFilter(
            theSearchRoot, null, true);

        theMFQ.setPathFilter(theFPF);
        theMFQ.setObjectOrder(FolderOrder.BY_NAME_ASC);

        SummaryFolder[] theChildSummaries =
            theMFQ.selectSummaryView();

        //
        // For each summary, make a node from it and associate it to
        // its parent.
        //
        HashMap theParIDToContainedNodesVecMap = new HashMap();
        Vector theNodesVec = new Vector(); // a vector of CachedFolderTreeNodes

        for (int i = 0; i < theChildSummaries.length; i ++) {
            SummaryFolder theChild = theChildSummaries[i];
            // Nodes are grouped by parent ID, so the map relies on FolderID equals and hashCode.
            // Each group keeps the query's name order.
            Vector theByParentIDVec = (Vector)theParIDToContainedNodesVecMap.get(
                theChild.getParentFolderID());
            if (theByParentIDVec == null) {
                theByParentIDVec = new Vector();
                theParIDToContainedNodesVecMap.put(
                    theChild.getParentFolderID(), theByParentIDVec);
            }
            CachedFolderTreeNode theNode = new CachedFolderTreeNode(theChild);
            theByParentIDVec.add(theNode);
            theNodesVec.add(theNode);
        }

        //
        // Add the parent node, if any, to the list of nodes so that
        // its children get attached too.
        //
        if (mParentFolderTreeNode != null) {
            // The query does not return the parent itself, so it is added here to receive its
            // direct children.
            theNodesVec.add(mParentFolderTreeNode);
        }

        //
        // Loop through the nodes, associating each node with its children
        //
        for (int i = 0; i < theNodesVec.size(); i ++) {
            CachedFolderTreeNode theNode = (CachedFolderTreeNode)theNodesVec.get(i);
            FolderID theNodeFolderID = theNode.getFolder().getID();
            Vector theChildren =
                (Vector)theParIDToContainedNodesVecMap.get(theNodeFolderID);
            // Nodes with no children found are left untouched; setChildren is not called with an
            // empty array.
            if (theChildren != null) {
                //
                // Associate the children with these nodes
                //
                theNode.setChildren((CachedFolderTreeNode[])theChildren.toArray(new CachedFolderTreeNode[0]));
            }
        }

        //
        // Finally, each node is associated with each of its children.
        // Return what the caller wants.
        //
        Vector theSearchRootChildNodes = (Vector)theParIDToContainedNodesVecMap.get(theSearchRoot);
        // Only the direct children of the search root are returned; deeper folders are reached
        // through each node's children. An empty array is returned when there are none.
        return (theSearchRootChildNodes == null)
            ? new CachedFolderTreeNode[0]
            : (CachedFolderTreeNode[])theSearchRootChildNodes.toArray(new CachedFolderTreeNode[0]);
    }
}
