package com.ellebex.rolloutexpress.ui.web;

import java.util.Random;
import java.util.Vector;

/**
 * This class is currently just used in the TestTree object.  It will
 * literally generate random output and be fully functional... woa
 */
public class UIDemoNode extends UITreeNode {

    public UIDemoNode(UITreeNodeType type) {
        super(type);
    }

    public String finishRender(StringBuffer sb, String path) {
        sb.append(path);
        sb.append("<BR>\n");
        return sb.toString();
    }

    public void finishOpen() {
        // first reset all of the elements of this tree.  this will keep it
        // from continually growing
        mChildren = new Vector();

        // now, lets configure ourself to never have more then 10 children
        Random random = new Random();
        // Regenerates 1 to 10 children on each open; nextInt(10) + 1 gives 1..10.
        int r = random.nextInt(10) + 1;
        for (int i = 0; i < r; i++) {
            // Each child is equally likely to be a leaf, a closed branch or an empty branch.
            int r2 = random.nextInt(3);
            if (r2 == 0) {
                addChild(new UIDemoNode(UITreeNodeType.LEAF));
            } else if (r2 == 1) {
                addChild(
                    new UIDemoNode(UITreeNodeType.BRANCH_CLOSED));
            } else {
                addChild(
                    new UIDemoNode(UITreeNodeType.BRANCH_EMPTY));
            }

        }
    }

    public void finishClose() {
        // Closing drops all children, so the next open builds a fresh random set.
        mChildren = new Vector();
    }

    protected String getJavascriptFunction() {
        return "sendDemoTree";
    }

}
