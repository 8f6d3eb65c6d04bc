/*
 * Builds one HTML table row in a delete-confirmation tree for the user group that is the parent of
 * a delete candidate. The constructor loads the group through the GroupManager, records whether
 * the candidate's status is IN_USE or NOT_DELETABLE, and caches the name and description cells
 * through preRender. getDescendents then attaches an error DeleteConfirmNode, with one nested node
 * per using object for in-use failures, and adding any child turns the node from a leaf into a
 * closed branch. finishRender wraps the cached cells in a prologue whose rowspan is the visible
 * child count, so it has to run after children are added.
 */
package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.persist.DeleteSessionCandidate;
import com.ellebex.rolloutexpress.persist.DeleteSessionCandidateStatus;
import com.ellebex.rolloutexpress.persist.UsingObject;
import com.ellebex.rolloutexpress.persist.exception.ObjectInUseException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.userdb.Group;
import com.ellebex.rolloutexpress.systemmodel.userdb.GroupID;
import com.ellebex.rolloutexpress.systemmodel.userdb.GroupManager;
import com.ellebex.util.string.StringUtil;

/**
 * This UI Tree Node is used for the direct subtree of the UserGroupsDeleteTree
 * which represents the parent of the requested object.  This Node in turn creates
 * the necessary DeleteConfirmNode children to explain why the parent cannot be
 * deleted.
 */

public class UserGroupsDeleteNode extends UITreeNode {

    /**
     * Column span handed to every DeleteConfirmNode this node creates, matching the two cells
     * (name and description) that this row renders.
     */
    private static final int DELETE_CONFIRM_COLSPAN = 2;

    private GroupID mGroupID = null;
    private String mName = "";
    private String mDescription = "";

    /**
     * Set once in the constructor; it chooses the error styling in preRender and decides whether
     * getDescendents adds any children.
     */
    private boolean mIsUndeletable = false;

    private int mRowLevel = Util.CRITICALITY_LEVEL_NORMAL;
    /**
     * mPrologue is rebuilt on each finishRender call, while mContents is cached once by preRender.
     */
    private String mPrologue = "";
    private String mContents = "";

    /**
     * Creates a new <code>UserGroupsDeleteNode</code> for the parent object of
     * the given delete candidate.      
     * @exception EllebexException 
     */
    public UserGroupsDeleteNode(DeleteSessionCandidate inCandidate, GroupManager inManager)
        throws EllebexException {
        super();

        // The node starts as a leaf; addChild switches it to BRANCH_CLOSED as soon as a child is
        // attached.
        mType = UITreeNodeType.LEAF;

        DeleteSessionCandidateStatus status = inCandidate.getStatus();
        mIsUndeletable = status.equals(DeleteSessionCandidateStatus.IN_USE) ||
                         status.equals(DeleteSessionCandidateStatus.NOT_DELETABLE);
        
        // The row shows the candidate's parent group, not the candidate itself.
        GroupID groupID = (GroupID)(inCandidate.getParent().getObjectID());
        Group group = inManager.getGroup(groupID);
        mGroupID = groupID;
        mName = group.getName();
        mDescription = StringUtil.normalizeEmpty(group.getDescription());

        // preRender runs last because it reads mGroupID, mName, mDescription and mIsUndeletable,
        // which must already be set.
        preRender();
    }

    public void getDescendents(DeleteSessionCandidate inCandidate) {
        // Deletable candidates get no children, so the node stays a leaf.
        if (mIsUndeletable) {
            // The candidate's exception is read as a PersistenceManagerException, and its message
            // becomes the text of the first child.
            PersistenceManagerException pme = (PersistenceManagerException)inCandidate.getException();
            String errMsg = pme.getMessage();
            DeleteConfirmNode confirmNode = new DeleteConfirmNode(errMsg, Util.CRITICALITY_LEVEL_ERROR, DELETE_CONFIRM_COLSPAN);
            this.addChild(confirmNode);
            
            // For an in-use failure, each using object is nested under the message node rather
            // than under this node, so blockers appear one level deeper.
            if (pme instanceof ObjectInUseException) {
                UsingObject[] blockers = ((ObjectInUseException)pme).getUsingObjects();
                for (int j = 0; j < blockers.length; j++) {
                    DeleteConfirmNode blockerNode = new DeleteConfirmNode(blockers[j], Util.CRITICALITY_LEVEL_ERROR, DELETE_CONFIRM_COLSPAN);
                    confirmNode.addChild(blockerNode);
                }
            }
        }
    }

    public void preRender() {
        mRowLevel = (mIsUndeletable ? Util.CRITICALITY_LEVEL_ERROR : Util.CRITICALITY_LEVEL_NORMAL);

        // Both cells link to the same group edit page; only the name link carries a name
        // attribute, formed as nameLink- followed by the group ID.
        String editURI = UriUtil.groupEditURI(mGroupID.toString());
        String toolTip = "Show user group details";

        String nameLink = Util.standardLink(editURI, toolTip, Util.escapeHTML(mName), "name=\"nameLink-"+mGroupID+"\"");
        String descLink = Util.standardLink(editURI, toolTip, Util.escapeHTML(mDescription));

        String cellStart = Util.standardCellStart(0, "nowrap", mRowLevel);

        StringBuffer buf = new StringBuffer();

        // The opening tag of the name cell is not written here because finishRender emits it in
        // the prologue, so mContents starts inside that cell and ends by closing the row.
        buf.append(nameLink);
        buf.append(Util.standardCellEnd());

        buf.append(cellStart);
        buf.append(descLink);
        buf.append(Util.standardCellEnd());

        buf.append("</tr>");

        mContents = buf.toString();
    }

    /**
     * Children share this node's tree, and the first child also changes the node type to a closed
     * branch.
     */
    public void addChild(UITreeNode child) {
        mChildren.add(child);
        child.setTree(mTree);
        mType = UITreeNodeType.BRANCH_CLOSED;
    }

    public String finishRender(StringBuffer contents, String path) {
        // For example, three visible children give rowspan="3", so the intro cell spans this row
        // and the children's rows.
        String rowspanStr = new StringBuffer().append("rowspan=\"").append(getVisibleChildCount()).append("\"").toString();

        mPrologue = new StringBuffer().append("<tr>\n").append(Util.introStandardCell(rowspanStr, mRowLevel)).append(Util.standardCellStart(0, "nowrap", mRowLevel)).toString();

        // Output order is the prologue, then the already-rendered children passed in, then the
        // cached name and description cells.
        return new StringBuffer().append(mPrologue).append(contents).append(mContents).toString();
    }

    public void finishOpen() {
        // do nothing
    }

    public void finishClose() {
        // do nothing
    }

    protected String getJavascriptFunction() {
        return "sendTree";
    }

}
