package com.ellebex.rolloutexpress.ui.web;

import java.util.Vector;

/**
* UITreeNode represents any kind of node in a UITree.
*/
public abstract class UITreeNode {
    /** Children of this node. */
    protected Vector mChildren = new Vector();
    /** Base tree for this node. */
    protected UITree mTree = null;
    /** Is the value of this node visible? */
    protected boolean mVisible = true;
    /** Type of node represented by this node. */
    protected UITreeNodeType mType = UITreeNodeType.BRANCH_CLOSED;

    /**
    * Constructs a basic skeletal UITreeNode.
    * @param inType Type of tree node this is.
    */
    public UITreeNode(UITreeNodeType inType) {
        mType = inType;
    }

    /**
    * Constructs a default UITreeNode.
    */
    public UITreeNode() {
    }

    /** Gets the type that this node represents. */
    public UITreeNodeType getType() {
        return mType;
    }

    /** Returns all of the children underneath of this node. */
    public Vector getChildren() {
        return mChildren;
    }

    /** Sets the visibility of this node. */
    public void setVisible(boolean inVisible) {
        mVisible = inVisible;
    }

    /** Sets the base tree for this node. */
    public void setTree(UITree inTree) {
        mTree = inTree;
    }

    /** Adds a new node to this structure. */
    public void addChild(UITreeNode inNode) {
        // The child takes this node's tree, but nodes already below the child are not updated.
        mChildren.add(inNode);
        inNode.setTree(mTree);
    }

    /** Removes a child node from this structure. */
    public void removeChild(UITreeNode inNode) {
        mChildren.remove(inNode);
    }

    /** Gets the number of visible nodes in this node's open subtree, including itself. */
    public int getVisibleChildCount() {
        int retVal = 0;
        UITreeNode thisOne = null;

        // A hidden node adds 0, but its open subtree still counts. For example, an open visible
        // node with two visible leaves gives 3.
        if (mVisible) {
            retVal = 1;
        }
        if (mType.equals(UITreeNodeType.BRANCH_OPEN)) {
            for (int i = 0; i < mChildren.size(); i++) {
                thisOne = (UITreeNode)mChildren.elementAt(i);
                retVal += thisOne.getVisibleChildCount();
            }
        }
        return retVal;
    }

    /**
    * Traverses the entire tree underneath of this node and sends it as a
    * String.
    * @param depth Indent level
    * @param path path/context for this node
    */
    public String traverse(int depth, String path) {
        //traverse/render self
        StringBuffer sb = new StringBuffer(render(depth, path));

        //traverse all children
        if (mType.equals(UITreeNodeType.BRANCH_OPEN)) {
            for (int i = 0; i < mChildren.size(); i++) {
                UITreeNode child = (UITreeNode)mChildren.elementAt(i);
                // A child's path is the parent path plus "." plus its index, so child 2 of "0.1"
                // is "0.1.2". Hidden children still use up an index, which keeps paths matching
                // findNode as long as mChildren is not reordered between render and request.
                sb.append(child.traverse(depth + 1, path + UITree.PATH_SEPARATOR_STRING +
                                            (new Integer(i)).toString()));
            }
        }
        return sb.toString();
    }


    private static String INDENT = "<img height=\"8\" width=\"18\" src=\"ellebexPouch/spacer.gif\" border=\"0\">";
    private static String LEAF_ICON = "<img src=\"ellebexPouch/leaf.gif\" border=\"0\">";
    private static String BRANCH_CLOSED_ICON = "<img src=\"ellebexPouch/plus.gif\" border=\"0\">";
    private static String BRANCH_OPEN_ICON = "<img src=\"ellebexPouch/minus.gif\" border=\"0\">";
    private static String BRANCH_EMPTY_ICON = "<img src=\"ellebexPouch/empty.gif\" border=\"0\">";

    protected String getIndent() {
        return INDENT;
    }

    protected String getLeafIcon() {
        return LEAF_ICON;
    }

    protected String getBranchClosedIcon() {
        return BRANCH_CLOSED_ICON;
    }

    protected String getBranchOpenIcon() {
        return BRANCH_OPEN_ICON;
    }

    protected String getBranchEmptyIcon() {
        return BRANCH_EMPTY_ICON;
    }

    public StringBuffer coreRender(int depth, String path) {
        StringBuffer sb = new StringBuffer();
        // One INDENT image per depth level.
        for (int i = 0; i < depth; i++) {
            sb.append(getIndent());
        }

        if (mType == UITreeNodeType.LEAF) {
            sb.append(getLeafIcon());
        } else if (mType == UITreeNodeType.BRANCH_CLOSED) {
            // A closed branch links to "open" and an open one to "close". Leaves and empty
            // branches get a plain icon. Branch links need mTree to be set.
            sb.append(
                Util.standardLinkUntargeted("javascript:" + getJavascriptFunction() + "('" + mTree.getID() + "', 'open', '" + path + "'); void(0);", "Expand",
                             getBranchClosedIcon())
            );
        } else if (mType == UITreeNodeType.BRANCH_OPEN) {
            sb.append(
                Util.standardLinkUntargeted("javascript:" + getJavascriptFunction() + "('" + mTree.getID() + "', 'close', '" + path + "'); void(0);", "Collapse",
                             getBranchOpenIcon())
            );
        } else if (mType == UITreeNodeType.BRANCH_EMPTY) {
            sb.append(getBranchEmptyIcon());
        }

        return sb;
    }
    /**
    * Renders a particular node of the tree represented by this node.
    * @param depth Indent level
    * @param path path/context for this node
    */
    public String render(int depth, String path) {
        // A hidden node renders nothing, though traverse still renders its open children.
        if (!mVisible) {
            return "";
        }

        StringBuffer sb = coreRender(depth, path);

        return finishRender(sb, path);
    }

    /**
    * Finishes the rendering of the tree.
    * @param sb a <code>StringBuffer</code> that represents the serialized parts
    * of the rendered tree node parts.
    * @param path a <code>String</code> that represents this node's serialized path.
    */
    public abstract String finishRender(StringBuffer sb, String path);

    /** Opens this particular node. */
    public void open() {
        // The type is set before finishOpen, so subclasses may replace it; UIFolderNode turns a
        // childless node into BRANCH_EMPTY.
        mType = UITreeNodeType.BRANCH_OPEN;
        finishOpen();
    }

    /**
    * Finishes opening of the nodes.
    */
    public abstract void finishOpen();

    /** Closes this particular node. */
    public void close() {
        // Sets BRANCH_CLOSED for any node type, leaves included.
        mType = UITreeNodeType.BRANCH_CLOSED;
        finishClose();
    }

    /**
    * Finishes closing the node.
    */
    public abstract void finishClose();

    protected abstract String getJavascriptFunction();

}
