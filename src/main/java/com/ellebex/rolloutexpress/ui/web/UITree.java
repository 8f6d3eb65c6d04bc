package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.util.string.CSVUtil;

import javax.servlet.http.HttpServletRequest;

/**
* Class that implements a visual folder tree system.
* <p>
* This class is used to manage a hierarchial folder tree view.
* <p>
* This class is used in conjunction with the UITreeNode subclasses.
*
* @see UITreeNode
*/

public class UITree extends ServletBean {
    /**
     * Paths are child indexes separated by ".", with the root as "0". For example, "0.2.1" is the
     * second child of the root's third child.
     */
    public static char PATH_QUALIFIER = '"';
    public static String PATH_SEPARATOR_STRING = ".";
    public static char PATH_SEPARATOR = PATH_SEPARATOR_STRING.charAt(0);
    public static String PATH_ROOT_STRING = "0";

    private final static String MSG_PATH_PARSE_FAILED = "ui.web.uitree.PATH_PARSE_FAILED";
    private final static String MSG_NO_SUCH_PATH = "ui.web.uitree.NO_SUCH_PATH";

    /** The root node of this tree. */
    private UITreeNode mRoot = null;
    private UITreeNode mMarkedNode = null;

    /**
    * Gets the currently marked node.
    * @return a <code>UITreeNode</code> that contains the marked node.
    */
    public UITreeNode getMarkedNode() {
        return mMarkedNode;
    }

    /**
    * Sets the currently marked node.
    * @param inMarkedNode a <code>UITreeNode</code> that contains the marked node.
    */
    public void setMarkedNode(UITreeNode inMarkedNode) {
        mMarkedNode = inMarkedNode;
    }

    /**
    * Sets the root for this tree, allowing any nodes in this tree to
    * find their fellow associates.
    * @param inRoot
    */
    public void setRoot(UITreeNode inRoot) {
        mRoot = inRoot;
        // Only the root is given this tree here; children already attached keep whatever tree they
        // had.
        mRoot.setTree(this);
    }

    /**
    * Returns the root node to this tree.
    * @returns a <code>UITreeNode</code> that represents the root.
    */
    public UITreeNode getRoot() {
        return mRoot;
    }

    /**
    * Renders the entire tree starting from the root
    * of this tree.
    */
    public String traverse() {
        return traverse(0);
    }

    /**
    * Renders the entire tree starting from the root of this
    * tree, starting with intial indent 'depth'.
    * @param depth Indent depth to start.
    */
    public String traverse(int depth) {
        if (mRoot == null) {
            return "";
        } else {
            return mRoot.traverse(depth, PATH_ROOT_STRING);
        }
    }

    /**
    * Renders the root node of this tree if it is present,
    * Otherwise, returns "".
    * @returns a <code>String</code> that represents the root icon
    * for this tree.
    */
    public String rootIcon() {
        if (mRoot == null) {
            return "";
        } else {
            // Draws just the root's indent and icon at depth 0, without the name.
            return mRoot.coreRender(0, PATH_ROOT_STRING).toString();
        }
    }

    /**
    * Handles an HTTP request by receiving its data and performing the
    * appropriate action on it.
    */
    public void handleRequest(HttpServletRequest inRequest) throws UIActionException {
        String action = inRequest.getParameter("treeAction");
        String path = inRequest.getParameter("treePath");

        // Any action other than open or close is ignored.
        if (action.equals("open")) {
            open(path);
        } else if (action.equals("close")) {
            close(path);
        }
    }

    /**
    * Opens the given node within the tree.
    * @param inPath a <code>String</code> that represents a serialized path.
    */
    public void open(String inPath) throws UIActionException {
        UITreeNode node = findNode(inPath);
        node.open();
    }

    /**
    * Closes the given node within the tree.
    * @param inPath a <code>String</code> that represents a serialized path.
    */
    public void close(String inPath) throws UIActionException {
        UITreeNode node = findNode(inPath);
        node.close();
    }

    /**
    * Locates the node represented by 'path', a list of child indexes
    * separated by PATH_SEPARATOR.  If the path cannot be parsed or does
    * not name an existing node, an error is thrown.
    */
    public UITreeNode findNode(String inPath) throws UIActionException {
        String[] paths = CSVUtil.split(UITree.PATH_QUALIFIER, UITree.PATH_SEPARATOR, inPath);
        UITreeNode node = mRoot;

        //Start at 1.  The first node is the "0" which denotes the root.
        for (int i = 1; i < paths.length; i++) {
            int index = 0;
            try {
                index = Integer.parseInt(paths[i]);
            } catch(NumberFormatException nfe) {
                throw (new UIActionException(MSG_PATH_PARSE_FAILED));
            }
            // Each index is checked against the current child list, so a stale or out-of-range
            // index gives NO_SUCH_PATH.
            if (index < 0 || index >= node.getChildren().size()) {
                throw (new UIActionException(MSG_NO_SUCH_PATH));
            }
            node = (UITreeNode)node.getChildren().elementAt(index);
        }
        return node;
    }

    /**
    * Fully expands a tree path.
    */
    public void fullExpandPath(String inPath) throws UIActionException {
        // Opens each prefix in turn ("0", "0.2", "0.2.1") because a child only exists once its
        // parent is open. Nodes that are already open are left alone so their subtrees survive.
        StringBuffer fullTreePath = new StringBuffer("");
        String[] treePaths = CSVUtil.split('"', '.', inPath);
        for (int i = 0; i < treePaths.length; i++) {
            fullTreePath.append(treePaths[i]);
            UITreeNode node = findNode(fullTreePath.toString());
            if (node.getType() != UITreeNodeType.BRANCH_OPEN) {
                open(fullTreePath.toString());
            }
            fullTreePath.append(PATH_SEPARATOR_STRING);
        }
    }
}
