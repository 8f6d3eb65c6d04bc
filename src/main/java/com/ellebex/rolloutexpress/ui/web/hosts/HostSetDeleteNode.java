/*
 * Renders one row of the host set delete confirmation. getObject loads the host set summary using
 * the ID of the candidate's parent. preRender uses the inherited name, description, ID and
 * undeletable flag to build the rest of the row's HTML into mContents.
 */
package com.ellebex.rolloutexpress.ui.web.hosts;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.persist.DeleteSessionCandidate;
import com.ellebex.rolloutexpress.persist.StandardObject;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetID;
import com.ellebex.rolloutexpress.ui.web.StandardObjectDeleteNode;
import com.ellebex.rolloutexpress.ui.web.UriUtil;
import com.ellebex.rolloutexpress.ui.web.Util;

/**
 * Node for the host set delete session.
 */
public class HostSetDeleteNode
	extends StandardObjectDeleteNode
{

	/** how many columns the delete field colspans */
	private static final int DELETE_CONFIRM_COLSPAN = 2;

	public HostSetDeleteNode(DeleteSessionCandidate candidate)
		throws EllebexException
	{
		super(candidate);
	}

	/**
	 * The page reads this to span the delete field over a fixed two columns.
	 */
	public int getDeleteConfirmColspan() {
		return DELETE_CONFIRM_COLSPAN;
	}

	public String getDeleteContext()
	{
		return "hostSetDelete";
	}

	public StandardObject getObject(DeleteSessionCandidate candidate)
		throws EllebexException
	{
		// The cast expects the parent's object ID to be a HostSetID; any other type throws
		// ClassCastException.
		HostSetID hostSetID = (HostSetID) candidate.getParent().getObjectID();
		return hostSetID.getByIDQuery().selectSummaryView();
	}

	public void preRender()
		throws EllebexException
	{
		// Undeletable rows get error criticality so they stand apart from normal rows.
		mRowLevel = (mIsUndeletable ? Util.CRITICALITY_LEVEL_ERROR : Util.CRITICALITY_LEVEL_NORMAL);
		String editURI = UriUtil.hostSetEditURI(mObjectID.toString());
		String toolTip = "Show host set details";

		// The name attribute embeds the object ID, so each row's link gets a distinct name.
		String nameLink =
			Util.standardLink(editURI, toolTip, mName,
							  "name=\"nameLink-" + mObjectID + "\"");

		String descLink =
			Util.standardLink(editURI, toolTip, mDescription);

		String cellStart = Util.standardCellStart(0, "nowrap", mRowLevel);

		StringBuffer buf = new StringBuffer();

		// the name cell is already open; close it and add the description cell
		buf.append(nameLink);
		buf.append(Util.standardCellEnd());
		buf.append(cellStart);
		buf.append(descLink);
		buf.append(Util.standardCellEnd());
		// Closes the row that was opened before mContents is inserted.
		buf.append("</tr>");
		mContents = buf.toString();
	}
}
