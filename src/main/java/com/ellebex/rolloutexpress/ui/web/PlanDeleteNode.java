/*
 * Builds the table-row HTML for one execution plan in a delete-confirmation list. The constructor
 * runs the base setup, loads the plan's summary through getObject, copies its full name and
 * version, and then calls preRender. preRender combines those values with inherited state (object
 * ID, description, undeletable flag) into mContents.
 */
package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.persist.DeleteSessionCandidate;
import com.ellebex.rolloutexpress.persist.StandardObject;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanID;
import com.ellebex.rolloutexpress.systemmodel.plandb.SummaryExecutionPlan;

public class PlanDeleteNode
    extends StandardObjectDeleteNode
{


    /**
     * Three, matching the name, version and description cells that preRender emits.
     */
    private static final int DELETE_CONFIRM_COLSPAN=3;

    private String mVersion = "";

    public PlanDeleteNode(DeleteSessionCandidate inChild)
        throws EllebexException
    {
        // The base constructor runs first, so inherited fields such as mObjectID are set before
        // preRender reads them.
        super(inChild);
        SummaryExecutionPlan plan = (SummaryExecutionPlan) getObject(inChild);
        mName = plan.getFullName();
        mVersion = plan.getVersionNumber().getAsString();
        preRender();
    }


    public int getDeleteConfirmColspan()
    {
        return DELETE_CONFIRM_COLSPAN;
    }
    
    public String getDeleteContext()
    {
    	return "planDelete";
    }

    public StandardObject getObject(DeleteSessionCandidate inChild)
        throws EllebexException
    {
        // The plan's ID is taken from the candidate's parent, not the candidate itself; the cast
        // fails if that parent's ID is not an ExecutionPlanID.
        ExecutionPlanID id = (ExecutionPlanID) inChild.getParent().
            getObjectID();
        return id.getByIDQuery().selectSummaryView();
    }


    public void preRender() {
        // Undeletable plans get the error criticality level, which is also passed to the cell
        // start tags below.
        mRowLevel = mIsUndeletable ? Util.CRITICALITY_LEVEL_ERROR : Util.CRITICALITY_LEVEL_NORMAL;

        String destURL = UriUtil.planDetailsURI(mObjectID.toString());
        String title = "Show plan details";
        



		// The link gets a name attribute built from the object ID, for example name="nameLink-42"
		// for ID 42.
		String nameLink = Util.standardLink(destURL,
                                            title,
                                            Util.preserveSpace(mName),
                                            "name=\"nameLink-" + mObjectID + "\"");
        String versionLink = Util.standardLink(destURL, title, mVersion);
        String descLink = Util.standardLink(destURL,
                                            title,
                                            mDescription);

        String startTag = Util.standardCellStart(0,
                                                  "nowrap",
                                                  mRowLevel);

        // Only the version and description cells get a start tag here; the name link is followed
        // directly by a cell end, and the string ends by closing the row.
        StringBuffer contents = new StringBuffer();
        contents.append(nameLink);
        contents.append(Util.standardCellEnd());

        contents.append(startTag);
        contents.append(versionLink);
        contents.append(Util.standardCellEnd());

        contents.append(startTag);
        contents.append(descLink);
        contents.append(Util.standardCellEnd());

        contents.append("</tr>");
        mContents = contents.toString();
    }

}
