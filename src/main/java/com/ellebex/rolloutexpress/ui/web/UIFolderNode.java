package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.folderdb.CachedFolderTreeNode;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.folderdb.SummaryFolder;
import com.ellebex.util.string.CSVUtil;

import java.util.Hashtable;
import java.util.Vector;

/**
* Represents a node in a folder tree.
*
*/

public class UIFolderNode extends UITreeNode {
    public static String FOLDER_JAVASCRIPT_FUNCTION = "sendFolderTree";

    //Holds data for this particular node
    private CachedFolderTreeNode mCachedFolder = null;
    private String mFolderID = "";
    private String mPath = "";
    private UIFolderNode mParent = null;

    /**
    * Constructs a folder node of the given type for the given folder.
    */
    public UIFolderNode(UITreeNodeType inType, FolderID inFolderID) {
        super(inType);
        // Only the ID string and the path are kept; remakeTree rebuilds the FolderID from
        // mFolderID.
        mFolderID = inFolderID.toString();
        mPath = inFolderID.getFullPathString();
    }

    protected String getJavascriptFunction() {
        return FOLDER_JAVASCRIPT_FUNCTION;
    }

    public UIFolderNode getParent() {
        return mParent;
    }

    public void setParent(UIFolderNode inParent) {
        mParent = inParent;
    }

    private CachedFolderTreeNode getCachedFolder() {
        return mCachedFolder;
    }

    private void setCachedFolder(CachedFolderTreeNode inCachedFolder) {
        mCachedFolder = inCachedFolder;
    }

    /**
    * If the tree becomes corrupted, use this method to "re-make"
    * the tree.
    */
    public void remakeTree() {
        try {
            // Lookup failures are passed on to the caller, and refresh then does not run.
            SummaryFolder sf = new FolderID(mFolderID).getByIDQuery().selectSummaryView();
            mCachedFolder = new CachedFolderTreeNode(sf);
            mCachedFolder.retrieveChildren();
        } catch(PersistenceManagerException pme) {
            throw new RuntimeException("Unable to remake folder tree for " + mPath, pme);
        } catch(EllebexException re) {
            throw new RuntimeException("Unable to remake folder tree for " + mPath, re);
        }
        refresh(true);
    }

    public void refresh(boolean recurse) {
        finishOpen();
        // finishOpen runs on this node whatever its type, so even a closed node gets its children
        // and its empty or closed type recomputed. Only open branches recurse.
        if (recurse && mType == UITreeNodeType.BRANCH_OPEN) {
            for (int i = 0; i < mChildren.size(); i++) {
                UIFolderNode child = (UIFolderNode)mChildren.elementAt(i);
                child.refresh(recurse);
            }
        }
    }

    /**
    * Renders this folder as a "select" link showing its name.
    */
    public String finishRender(StringBuffer sb, String path) {
        // The folder name is taken as the element before the last one. An empty name marks the
        // root.
        String[] paths = CSVUtil.split('"', '/', mPath);
        StringBuffer linkValue = new StringBuffer("");
        //If the folder name is empty, then the node is root (denoted [top]).
        String pathString = paths[paths.length-2];
        if (pathString.equals("")) {
            pathString = "[top]";
        }

        //Mark the node as the current selected node
        if (this == mTree.getMarkedNode()) {
            pathString = "<B>" + pathString + "</B>";
        }

        linkValue.append("javascript:");
        // path is the dotted index path built by traverse, such as "0.2.1", which comes back to
        // UITree.findNode.
        String args = getJavascriptFunction() + "('" +
                    mTree.getID() + "','" +
                    "select" + "'," +
                    "'" + path + "'" +
                    ");";
        linkValue.append(args);

        linkValue.append("void(0);");
        sb.append(
            Util.standardLink(linkValue.toString(), "Select",
                  "<img src=\"ellebexPouch/dir.gif\" border=\"0\">" +
                  Util.preserveSpace(pathString))
        );
        sb.append("<BR>\n");
        return sb.toString();
    }

    public void finishOpen() {
        //Build the new children from the cached folder
        Vector newChildren = createNewChildren();

        //Transfer back old children where names match
        Hashtable h = new Hashtable();
        UIFolderNode cf, of;
        int i;
        for (i = 0; i < mChildren.size(); i++) {
            of = (UIFolderNode)mChildren.elementAt(i);
            h.put(of.toString(), of);
        }
        for (i = 0; i < newChildren.size(); i++) {
            cf = (UIFolderNode)newChildren.elementAt(i);
            of = (UIFolderNode)h.get(cf.toString());
            if (of != null) {
                of.setCachedFolder(cf.getCachedFolder());
                newChildren.setElementAt(of, i);
            }
        }

        mChildren = newChildren;
        // A branch left with no children becomes empty even if it was open. An empty branch that
        // gains children becomes closed, not open.
        if (mChildren.size() == 0) {
            mType = UITreeNodeType.BRANCH_EMPTY;
        } else if (mType == UITreeNodeType.BRANCH_EMPTY && mChildren.size() > 0) {
            mType = UITreeNodeType.BRANCH_CLOSED;
        }
    }

    /**
    * Finds and creates the new collection of children nodes.
    * @return Populated children nodes.
    */
    private Vector createNewChildren() {
        UIFolderNode node;
        Vector newChildren;

        newChildren = new Vector();
        // Relies on mCachedFolder having been set, either by the parent's createNewChildren or by
        // remakeTree.
        CachedFolderTreeNode[] children = mCachedFolder.getChildren();
        for (int i = 0; i < children.length; i++) {
            // New children start as empty or closed branches, never open.
            if (children[i].getChildren().length == 0) {
                node = new UIFolderNode(UITreeNodeType.BRANCH_EMPTY, children[i].getFolder().getID());
            } else {
                node = new UIFolderNode(UITreeNodeType.BRANCH_CLOSED, children[i].getFolder().getID());
            }
            node.setCachedFolder(children[i]);
            node.setParent(this);
            node.setTree(mTree);
            newChildren.addElement(node);
        }
        return newChildren;
    }

    public void finishClose() {
        // Children are discarded, so reopening rebuilds them and the open state of deeper nodes is
        // lost.
        mChildren = new Vector();
    }

    public String toString() {
        return mPath;
    }
}
