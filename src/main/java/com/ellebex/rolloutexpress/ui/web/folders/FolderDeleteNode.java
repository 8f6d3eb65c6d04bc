package com.ellebex.rolloutexpress.ui.web.folders;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.persist.DeleteSessionCandidate;
import com.ellebex.rolloutexpress.persist.StandardObject;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.ui.web.StandardObjectDeleteNode;
import com.ellebex.rolloutexpress.ui.web.UriUtil;
import com.ellebex.rolloutexpress.ui.web.Util;

/**
 * The FolderDeleteNode class represents and encapsulates a folder
 * delete node during the delete workflow.  This class is used
 * while a user is navigating through the context of delete in
 * the web ui.
 */
public class FolderDeleteNode extends StandardObjectDeleteNode  {
    // ui constraints
    private static final int DELETE_CONFIRM_COLSPAN = 2;


	/**
	 * Constructor.
	 */
	public FolderDeleteNode(DeleteSessionCandidate dsc)
        throws EllebexException {
		super(dsc);
	} // constructor


    /**
     * @see ObjectDeleteNodeBase#getDeleteConfirmColspan
     */
    public int getDeleteConfirmColspan() {
        return DELETE_CONFIRM_COLSPAN;
    } // getDeleteConfirmColspan


    /**
     * @see FilterNode#getDeleteContext
     */
    public String getDeleteContext() {
        return "folderDelete";
    } // getDeleteContext


    /**
     * @see ObjectDeleteNodeBase#getObject
     */
    public StandardObject getObject(DeleteSessionCandidate dsc)
        throws EllebexException {
        // The folder shown is the candidate's parent; its object ID must be a FolderID or the cast
        // throws ClassCastException.
        FolderID folderID = (FolderID) dsc.getParent().getObjectID();
        return folderID.getByIDQuery().selectSummaryView();
    } // getObject


    /**
     * Method called to allow the node to render itself in
     * it's intended state.
     */
    public void preRender()
        throws EllebexException {
        // Undeletable rows get row level 2 and others 0; the level is passed only to the
        // description cell start.
        mRowLevel = (mIsUndeletable) ? Util.CRITICALITY_LEVEL_ERROR : Util.CRITICALITY_LEVEL_NORMAL;

        // Name and description both link to the same folder details page.
        String destURI = UriUtil.folderDetailsURI(mObjectID.toString());
        String altText = "Show folder details";

        // Folder Name
        String nameLink = Util.standardLink(destURI, altText, Util.preserveSpace(mName),
            "name=\"nameLink-" + mObjectID + "\"");

        // Description
        String descLink = Util.standardLink(destURI, altText, mDescription);

        String rowStart = Util.standardCellStart(0,
            "nowrap", mRowLevel);
        // The contents start with the name link with no cell start of its own, then close that
        // cell, open the description cell and end the row.
        StringBuffer buf = new StringBuffer();
        buf.append(nameLink);
        buf.append(Util.standardCellEnd());
        buf.append(rowStart);
        buf.append(descLink);
        buf.append(Util.standardCellEnd());
        buf.append("</tr>");
        mContents = buf.toString();
    } // preRender
}
