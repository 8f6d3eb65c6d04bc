/*
 * Builds one table row for a system service reference that is a candidate for deletion. The row
 * links to the service details, the component details and the component's version history. The
 * constructor loads the reference, records whether the candidate's status blocks deletion, and
 * renders the row cells into mContents through preRender. getDescendents adds an error child for a
 * blocked candidate, with one grandchild per using object when the error is an in-use exception;
 * adding any child turns the leaf into a closed branch. finishRender builds the row opening, whose
 * first cell spans the visible child count, and places the passed markup between it and the stored
 * cells.
 */
package com.ellebex.rolloutexpress.ui.web.compx.services;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.persist.DeleteSessionCandidate;
import com.ellebex.rolloutexpress.persist.DeleteSessionCandidateStatus;
import com.ellebex.rolloutexpress.persist.UsingObject;
import com.ellebex.rolloutexpress.persist.exception.ObjectInUseException;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SingleComponentQuery;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SystemServiceRef;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SystemServiceRefID;
import com.ellebex.rolloutexpress.ui.web.DeleteConfirmNode;
import com.ellebex.rolloutexpress.ui.web.UITreeNode;
import com.ellebex.rolloutexpress.ui.web.UITreeNodeType;
import com.ellebex.rolloutexpress.ui.web.UriUtil;
import com.ellebex.rolloutexpress.ui.web.Util;

/**
 * Tree node for System Services.
 *
 */
public class ServicesDeleteNode extends UITreeNode {

    /**
     * Column span given to every DeleteConfirmNode this node creates.
     */
    private static final int DELETE_CONFIRM_COLSPAN = 4;

    // ID of the system service
    private SystemServiceRefID mSystemServiceRefID = null;

    // Information about the system service
    private String mName = "";
    private String mDescription = "";
    private String mComponentName = "";
    private String mComponentID = "";
    private String mVersion = "";
    private boolean mIsUndeletable = false;
    /**
     * Recomputed in preRender from mIsUndeletable and used for each cell's styling.
     */
    private int mRowLevel = Util.CRITICALITY_LEVEL_NORMAL;
    /**
     * mPrologue is built in finishRender and mContents in preRender; finishRender joins them
     * around the passed markup.
     */
    private String mPrologue = "";
    private String mContents = "";

    /**
     *  Builds the node from a delete session candidate.
     */
    public ServicesDeleteNode(DeleteSessionCandidate candidate)
        throws EllebexException {

        // Starts as a leaf; addChild switches the node to a closed branch once a child is added.
        mType = UITreeNodeType.LEAF;
        DeleteSessionCandidateStatus status = candidate.getStatus();
        // The candidate is undeletable when its status is IN_USE or NOT_DELETABLE; every other
        // status is treated as deletable.
        mIsUndeletable = status.equals( DeleteSessionCandidateStatus.IN_USE) ||
                         status.equals( DeleteSessionCandidateStatus.NOT_DELETABLE);

        // The service reference ID comes from the candidate's parent object, cast to
        // SystemServiceRefID.
        SystemServiceRefID systemServiceRefID =
            (SystemServiceRefID)candidate.getParent().getObjectID();
        SystemServiceRef systemServiceRef = systemServiceRefID.getByIDQuery()
                                                              .select();

        mSystemServiceRefID = systemServiceRefID;
        mName = systemServiceRef.getName();
        mDescription = systemServiceRef.getDescription();
        // look up the component ID through the ref
        mComponentID = SingleComponentQuery.
                           byRef(systemServiceRef.getInstalledComponentRef()).
                               selectSummaryView().getID().toString();
        // Component name and version come from the reference's installed component ref, while the
        // ID comes from the component query above.
        mComponentName = systemServiceRef.getInstalledComponentRef().getComponentFullName();
        mVersion = systemServiceRef.getInstalledComponentRef().getComponentVersion();

        // preRender runs last because it reads every field set above.
        preRender();
    }

    /**
     * Adds children only for an undeletable candidate, and then expects the candidate to carry a
     * PersistenceManagerException, whose message becomes the error row.
     */
    public void getDescendents(DeleteSessionCandidate candidate) {
        if (mIsUndeletable) {
            PersistenceManagerException pme = (PersistenceManagerException)candidate.getException();
            String errMsg = pme.getMessage();
            DeleteConfirmNode confirmNode = new DeleteConfirmNode(errMsg, Util.CRITICALITY_LEVEL_ERROR, DELETE_CONFIRM_COLSPAN);
            addChild(confirmNode);
            // Only an in-use exception lists blockers; each blocker becomes a child of the error
            // row, not of this node.
            if (pme instanceof ObjectInUseException) {
                UsingObject[] blockers = ((ObjectInUseException)pme).getUsingObjects();
                for (int j=0; j<blockers.length; j++) {
                    DeleteConfirmNode blockerNode = new DeleteConfirmNode(blockers[j], Util.CRITICALITY_LEVEL_ERROR, DELETE_CONFIRM_COLSPAN);
                    confirmNode.addChild(blockerNode);
                }
            }
        }
    }

    protected String getJavascriptFunction() {
        return "sendTree";
    }

    public void preRender() {

        // Undeletable rows use the error level so the whole row is styled as an error.
        mRowLevel = (mIsUndeletable ? Util.CRITICALITY_LEVEL_ERROR : Util.CRITICALITY_LEVEL_NORMAL);

        // links
        String uri1 = UriUtil.serviceDetailsURI(mSystemServiceRefID.toString());
        // Both component links are built from the same component ID.
        String uri2 = UriUtil.componentDetailsURI(mComponentID);
        String uri3 = UriUtil.componentVersionHistoryURI(mComponentID);
        String link1 = "Show system service details";
        // The name link also gets a name attribute made of "nameLink-" followed by the reference
        // ID, so each row's link can be told apart.
        String name = Util.standardLink( uri1,
                                         link1,
                                         Util.escapeHTML(mName),
                                         new StringBuffer().append("name=\"nameLink-").append(mSystemServiceRefID).append("\"").toString());
        // The description links to the same service details page as the name.
        String description = Util.standardLink(uri1,
                                               link1,
                                               Util.escapeHTML(mDescription));
        // In the component cell only the icon is a link; the escaped component name follows it as
        // plain text.
        String componentName =
            Util.standardLink( uri2,
                               "Show component details",
                               "<img src=\"ellebexPouch/text.gif\" width=\"16\" height=\"16\" border=\"0\">")
            + Util.escapeHTML(mComponentName);
        String version = Util.standardLink(uri3,
                                           "Show version history",
                                           Util.escapeHTML(mVersion));

        // This cell start is reused for the second to fourth cells. The first cell's start comes
        // from the prologue in finishRender, which is why the name is appended without one.
        String cellStart = Util.standardCellStart(0, "nowrap", mRowLevel);
        StringBuffer buf = new StringBuffer();
        buf.append(name);
        buf.append(Util.standardCellEnd());
        buf.append(cellStart);
        buf.append(description);
        buf.append(Util.standardCellEnd());
        buf.append(cellStart);
        buf.append(componentName);
        buf.append(Util.standardCellEnd());
        buf.append(cellStart);
        buf.append(version);
        buf.append(Util.standardCellEnd());
        // Only the closing tag is stored here; the opening tag is added by finishRender.
        buf.append("</tr>");
        mContents = buf.toString();
    }

    /**
     * Adds the node to the list of children.  Sets the nodes UITree to be
     * the same instance as the parent.  Also sets the parent node's state
     * to CLOSED.
     */
    public void addChild(UITreeNode node) {
        // The child shares this node's tree, and the node becomes a closed branch.
        mChildren.add(node);
        node.setTree(mTree);
        mType = UITreeNodeType.BRANCH_CLOSED;
    }

    public String finishRender(StringBuffer sb, String path) {
        // The intro cell spans as many rows as there are visible children.
        String rowspanStr = new StringBuffer().append( "rowspan=\"")
                .append(getVisibleChildCount())
                .append("\"").toString();
        mPrologue = new StringBuffer().append("<tr>\n")
            .append(Util.introStandardCell(rowspanStr, mRowLevel))
            .append(Util.standardCellStart(0, "nowrap", mRowLevel)).toString();
        // Output order is row opening, the passed markup, then the stored cells.
        return new StringBuffer().append(mPrologue).append(sb).append(mContents).toString();
    }

    /**
     * Opening and closing need no extra work for this node.
     */
    public void finishOpen() {}
    public void finishClose() {}

}
