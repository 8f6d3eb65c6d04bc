package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.event.NotificationRPCInterface;
import com.ellebex.rolloutexpress.event.query.bean.RunningPlanBean;
import com.ellebex.rolloutexpress.executor.PlanInterface;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.NamedBlockType;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserManager;

import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Gathers the information about the RolloutExpress plan run history to
 * provide for display
 */
public class PlanRunHistoryBean extends PlanInfoBean implements PlansErrorConstants {

    /**
     * The ID of the plan whose history was loaded
     */
    private String mPlanID = "";

    /**
     * A list of task IDs
     */
    private String[] mPlanTaskIDs = new String[0];

    /**
     * Plan ID of each listed run, at the same index as mPlanTaskIDs once processBeans has run;
     * determinePlanID reads only the first entry.
     */
    private String[] mPlanIDs = new String[0];

    /**
     * A list of the versions of the plan
     */
    private String[] mPlanRunsVersions = new String[0];
    /**
     * A list of the types of the plan
     */
    private String[] mPlanRunsTypes = new String[0];
    /**
     * A list of the users of the plan
     */
    private String[] mPlanRunsUsers = new String[0];
    /**
     * A list of the completed times of the plan
     */
    private String[] mPlanRunsCompletedTimes = new String[0];
    /**
     * A list of the status of the plans
     */
    private String[] mPlanRunsLastStatuses = new String[0];
    /**
     * A list of booleans as to whether or not the plans are running
     */
    private boolean[] mPlanRunsIsLives = new boolean[0];
    /**
     * The MultiCheckbox iterator that goes through the list of Plans
     */
    private MultiCheckbox mMultiCheckbox = new MultiCheckbox("bulk", new String[0]);
    /**
     * The list of plan run object beans
     */
    private RunningPlanBean[] mBeans = null;

    /**
     * Used only by loadPlanExecutionHistory, to query the runs of a plan by its name.
     */
    private final NotificationRPCInterface mEventDBInterface;

    public PlanRunHistoryBean(PlanInterface inPlanInterface, UserManager inUserDBInterface,
                              NotificationRPCInterface inEventDBInterface) {
        super(inPlanInterface, inUserDBInterface);

        mEventDBInterface = inEventDBInterface;
    }

    public String[] getTaskIDs() {
        return mPlanTaskIDs;
    }

    public String[] getPlanIDs() {
        return mPlanIDs;
    }

    /**
     * @return The versions of the plan
     */
    public String[] getVersions() {
        return mPlanRunsVersions;
    }

    /**
     * @return The completed times of the plan
     */
    public String[] getCompletedTimes() {
        return mPlanRunsCompletedTimes;
    }
    /**
     * @return The statuses of the plan
     */
    public String[] getStatuses() {
        return mPlanRunsLastStatuses;
    }
    /**
     * @return The types of the plan
     */
    public String[] getRunTypes() {
        return mPlanRunsTypes;
    }
    /**
     * @return The users of the plan
     */
    public String[] getRunUsers() {
        return mPlanRunsUsers;
    }
    /**
     * @return The booleans as to whether each plan is running or not
     */
    public boolean[] getIsLives() {
        return mPlanRunsIsLives;
    }
    /**
     * @return The checkbox set over the task IDs of the plan runs
     */
    public MultiCheckbox getMultiCheckbox() {
        return mMultiCheckbox;
    }

    /**
     * Load the plan run history for a plan by its ID.
     * @param inPlanID
     */
    public void loadPlanExecutionHistory(String inPlanID) throws EllebexException {

        mPlanID = inPlanID;
        // The history query below keys on mPlanName, not on the ID passed in, so the plan is
        // loaded first.
        loadPlanByID(mPlanID);

        Vector theRunningPlanBeans = mEventDBInterface.queryRunningOrCompletedPlans(mPlanName, Integer.MAX_VALUE);
        // The Vector must hold only RunningPlanBean objects; any other element makes this array
        // copy throw ArrayStoreException.
        mBeans = (RunningPlanBean[]) theRunningPlanBeans.toArray(new RunningPlanBean[0]);
    }

    /**
     * Load the generated plan history for a given procedure by name.
     * @param inComponentID
     * @param inProcedureName
     * @param inProcedureType
     */
    public void loadGeneratedHistory(String inComponentID, String inProcedureName, String inProcedureType) throws EllebexException {

        ComponentID componentID = new ComponentID(inComponentID);

        NamedBlockType type;
        // Any type string other than the INSTALL or UNINSTALL names, including an unknown one, is
        // treated as CONTROL. A null inProcedureType throws NullPointerException here.
        if ( inProcedureType.equals(NamedBlockType.INSTALL.toString()) ) {
            type = NamedBlockType.INSTALL;
        } else if ( inProcedureType.equals(NamedBlockType.UNINSTALL.toString()) ) {
            type = NamedBlockType.UNINSTALL;
        } else {
            type = NamedBlockType.CONTROL;
        }

        Vector runningPlans =
         mPlanInterface.queryAutoComponentPlansAllVersions(componentID, inProcedureName, type);
        // Replaces the beans from any earlier load; the display arrays keep their old contents
        // until processBeans runs.
        mBeans = (RunningPlanBean[])runningPlans.toArray(new RunningPlanBean[0]);
    }

    /**
     * Loads the plan of the first listed plan run, if there is one.
     */
    public void determinePlanID() throws EllebexException {
        // Meaningful only after processBeans. Before that, or when no run was started, mPlanIDs is
        // empty and no plan is loaded.
        if (mPlanIDs.length > 0) {
            loadPlanByID(mPlanIDs[0]);
        }
    }

    /**
     * Builds the display information for the loaded RunningPlanBeans
     * and sorts it.
     */
    public void processBeans(ServletInfo servletInfo) throws EllebexException {
        Vector vPlanRunInfos = new Vector();

        //
        // Compile a list of the plans.
        //
        for (int p = 0; p < mBeans.length; p++) {
            RunningPlanBean currPlanBean = mBeans[p];
            PlanRunInfoBean planRunInfo = new PlanRunInfoBean(currPlanBean.getTaskID().toString(),
                                                              mPlanInterface,
                                                              mUserDBInterface);

            //
            // Add this plan to a list if it was ever started
            //
            planRunInfo.loadPlanExecutionInfo(currPlanBean.getExecutionPlan(), currPlanBean.getTaskInfo(), servletInfo);

            // Runs that never started are left out, so the display arrays can be shorter than
            // mBeans.
            if (planRunInfo.getTaskStatusInfo().isStarted()) {
                vPlanRunInfos.add(planRunInfo);
            }
        }

        //
        // Sort and create the completed times, statuses and Plan Run objects
        //
        createSortedStringArrays(vPlanRunInfos);
    }

    /**
     * Puts information such as run date and status in a sorted array of
     * strings. Each type of information is sorted and placed in the array
     * with its corresponding task id so that it can be accessed upon demand
     * by the task id and displayed on the page.
     */
    private void createSortedStringArrays(Vector vPlanRunInfos) {
        int numPlanRuns = vPlanRunInfos.size();
        // With no started runs, the earlier arrays and checkbox are kept as they are; on a new
        // bean they are the empty defaults.
        if (numPlanRuns == 0) {
            return;
        }

        //
        // Place these into a sorted list.  The comparator is defined in PlanRunInfoBean.
        //
        TreeSet treeSet = new TreeSet(PlanRunInfoBean.getComparator());
        for (int p = 0; p < numPlanRuns; p++) {
            treeSet.add(vPlanRunInfos.get(p));
        }

        //
        // Now place these into an array.
        //
        mPlanRunsVersions        = new String[numPlanRuns];
        // All these arrays share one index: entry i of each describes the same run, in comparator
        // order.
        mPlanTaskIDs          = new String[numPlanRuns];
        mPlanIDs          = new String[numPlanRuns];
        mPlanRunsTypes           = new String[numPlanRuns];
        mPlanRunsUsers           = new String[numPlanRuns];
        mPlanRunsCompletedTimes  = new String[numPlanRuns];
        mPlanRunsIsLives         = new boolean[numPlanRuns];
        mPlanRunsLastStatuses    = new String[numPlanRuns];

        int i = 0;
        for (Iterator it = treeSet.iterator(); it.hasNext(); i++) {
            PlanRunInfoBean planRunInfo = (PlanRunInfoBean) it.next();

            mPlanTaskIDs[i] = planRunInfo.getTaskID();
            mPlanIDs[i] = planRunInfo.getPlanID();
            mPlanRunsVersions[i] = planRunInfo.getVersion();
            mPlanRunsTypes[i] = planRunInfo.getRunType();
            mPlanRunsUsers[i] = planRunInfo.getRunningUser();
            mPlanRunsIsLives[i] = planRunInfo.getTaskStatusInfo().isRunning();
            mPlanRunsCompletedTimes[i] = planRunInfo.getCompletion();
            mPlanRunsLastStatuses[i] = planRunInfo.getStatus();
        }

        // Built from the sorted task IDs, so each checkbox value matches the row at the same
        // index.
        mMultiCheckbox = new MultiCheckbox("bulk", mPlanTaskIDs);
    }
}
