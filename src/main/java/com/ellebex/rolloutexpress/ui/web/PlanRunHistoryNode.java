package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.event.query.bean.RunningPlanBean;
import com.ellebex.rolloutexpress.executor.TaskID;
import com.ellebex.rolloutexpress.executor.query.MultiRunningPlanQuery;
import com.ellebex.rolloutexpress.persist.DeleteSessionCandidate;
import com.ellebex.rolloutexpress.persist.StandardObject;
import com.ellebex.rolloutexpress.systemmodel.plandb.SummaryExecutionPlan;

/**
 * Renders a plan run's name, version and completion time as links to
 * the details of that run.
 */
public class PlanRunHistoryNode extends StandardObjectDeleteNode {
    /**
     * Number of columns skipped for each underlying object line on the delete confirm page.
     */
    private static final int DELETE_CONFIRM_COLSPAN = 3;
    private String mTaskID = "";
    private String mVersion = "";
    private String mCompletedTime = "";

    /**
     * This constructor takes a delete session candidate, and implements
     * a delete node based on it.
     * @param candidate The session candidate to lay out in this node.
     * @throws com.ellebex.rolloutexpress.EllebexException
     */
    public PlanRunHistoryNode(DeleteSessionCandidate candidate) throws EllebexException {
        super(candidate);
        // getObject returns the run's execution plan, and that plan is what this cast expects.
        SummaryExecutionPlan plan = (SummaryExecutionPlan)getObject(candidate);
        mName= plan.getFullName();
        mVersion = plan.getVersionNumber().getAsString();

        // The candidate's parent holds the run's TaskID; the plan being shown belongs to that run.
        TaskID taskID = (TaskID)candidate.getParent().getObjectID();
        RunningPlanBean [] runningPlans = MultiRunningPlanQuery.byTaskIDs(new TaskID [] {taskID}).select();
        // Only the first run returned for the task ID is used.
        RunningPlanBean planRun = runningPlans[0];

        mTaskID = taskID.toString();
        mCompletedTime = Util.formatDate(planRun.getCompleteDate());
        // Must come after the fields above are set, because preRender builds its HTML from mName,
        // mVersion and mCompletedTime.
        preRender();
    }

    /**
     * Specify the colspan to use when drawing the underlying objects of
     * the object being deleted in a delete confirm page.
     * @return the number of columns to skip for each of the underlying
     * object lines.
     */
    public int getDeleteConfirmColspan() {
        return DELETE_CONFIRM_COLSPAN;
    }

    /**
     * Defines the context for which this type of node applies.
     * @return an arbitrary string defining the context for which this object
     * is used.
     */
    public String getDeleteContext() {
        return "planRunHistoryDelete";
    }
    public StandardObject getObject(DeleteSessionCandidate candidate) throws EllebexException{
        TaskID taskID = (TaskID)candidate.getParent().getObjectID();
        RunningPlanBean [] runningPlans = MultiRunningPlanQuery.byTaskIDs(new TaskID [] {taskID}).select();
        RunningPlanBean planRun = runningPlans[0];
        return planRun.getExecutionPlan();
    }
    /**
     * Prepare HTML to render this node from the data set in the object.
     */
    public void preRender() {
        // Undeletable rows use row level 2 for their cell style; all other rows use 0.
        int rowLevel = Util.CRITICALITY_LEVEL_NORMAL;

        // watch to see if this component is deletable
        if (mIsUndeletable) {
            rowLevel = Util.CRITICALITY_LEVEL_ERROR;
        }
        String editURI = UriUtil.planRunHistoryDetailsURI(mTaskID);
        // The name, version and time cells all link to the same details page for this task.
        String nameLink = Util.standardLink(editURI, "Results of this plan or preflight", Util.preserveSpace(mName), "name=\"nameLink-"+mObjectID+"\"");
        String vhLink = Util.standardLink(editURI, "Results of this plan or preflight", mVersion);
        String timeLink = Util.standardLink(editURI, "Results of this plan or preflight", mCompletedTime);

        String cellStart = Util.standardCellStart(0, "nowrap" ,rowLevel);

        StringBuffer buf = new StringBuffer();
        buf.append(nameLink+ Util.standardCellEnd());
        buf.append(cellStart+vhLink+Util.standardCellEnd());
        buf.append(cellStart+timeLink+Util.standardCellEnd());
        buf.append("</tr>");
        // Package up this object record HTML into mContents as the final step
        mContents = buf.toString();
    }

}
