/*
 * Extends the plan-run info bean so that, after the parent loads one task's execution details, the
 * task info can be flattened into arrays and strings for the details page. It reads the preflight
 * flag, the host throttle and the two timeouts as "h:mm" hours, and whether the top-level plan is
 * simple. It also builds, per subplan, the name, a comma-joined host list, and parallel component
 * and variable-settings rows. All arrays start empty, so the plain getters return empty data
 * before loading, while the indexed getters throw.
 */
package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.config.GeneratedVariableSettings;
import com.ellebex.rolloutexpress.config.GeneratedVariableSettingsID;
import com.ellebex.rolloutexpress.config.VariableSettingsManager;
import com.ellebex.rolloutexpress.executor.PlanInterface;
import com.ellebex.rolloutexpress.executor.SubplanInfo;
import com.ellebex.rolloutexpress.executor.target.Target;
import com.ellebex.rolloutexpress.executor.target.TargetIDSet;
import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserManager;

import org.apache.struts.util.MessageResources;

public class PlanRunHistoryDetailsBean extends PlanRunInfoBean {

    // attributes of sub-plans
    protected String[] mPlanNames = new String[0];
    /**
     * Parallel to mPlanNames and indexed by subplan position; each entry is the host names joined
     * by ", ", possibly ending with the deleted-hosts message.
     */
    protected String[] mPlanHostNames = new String[0];

    protected boolean mPerformDetailedPreflight = false;

    /**
     * These limits are display strings; each value is "hours:minutes" and its units string is
     * always "hours".
     */
    protected String mHostsRunningLimit = "";
    protected String mPlanOverallLimitValue = "";
    protected String mPlanOverallLimitUnits = "";
    protected String mPlanNativeLimitValue = "";
    protected String mPlanNativeLimitUnits = "";

    /**
     * Stays true until loadTaskExecutionDetails reads the flag from the compiled top-level plan.
     */
    protected boolean mIsSimplePlan = true;

    /**
     * The first index is the subplan and the second is the component within it; after
     * extractSubplanInfo all five arrays share the same shape.
     */
    protected String[][] mComponentIDs = new String[0][0];
    protected String[][] mComponentNames = new String[0][0];
    protected String[][] mComponentLabels = new String[0][0];
    protected String[][] mVarSettingIDs = new String[0][0];
    protected String[][] mVarSettingNames = new String[0][0];

    protected VariableSettingsManager mVariableSettingsInterface;
    protected MessageResources mMessages;

    /**
     * This key is resolved through mMessages when a subplan's target set holds more IDs than the
     * hosts that can still be selected.
     */
    private static String MSG_HOSTS_DELETED = "hosts.deletedHosts";

    public PlanRunHistoryDetailsBean(String inTaskIDStr,
                              PlanInterface inPlanInterface,
                              UserManager inUserDBInterface,
                              VariableSettingsManager inVariableSettingsInterface) {
        super(inTaskIDStr, inPlanInterface, inUserDBInterface);

        mVariableSettingsInterface = inVariableSettingsInterface;

        // Fetched once per bean and used only by extractSubplanInfo for the deleted-hosts text.
        mMessages = ApplicationResources.getMessageResources();
    }

    public String[] getPlanNames() {
        return mPlanNames;
    }
    public String[] getHostNames() {
        return mPlanHostNames;
    }
    public boolean getPerformDetailedPreflight() {
        return mPerformDetailedPreflight;
    }
    public String getHostsRunningLimit() {
        return mHostsRunningLimit;
    }
    public String getOverallLimitUnits() {
        return mPlanOverallLimitUnits;
    }
    public String getNativeLimitUnits() {
        return mPlanNativeLimitUnits;
    }
    public String getOverallLimitValue() {
        return mPlanOverallLimitValue;
    }
    public String getNativeLimitValue() {
        return mPlanNativeLimitValue;
    }
    public boolean isSimplePlan() {
        return mIsSimplePlan;
    }

    /**
     * i is a subplan index; before loading, these arrays have length 0, so any index throws
     * ArrayIndexOutOfBoundsException.
     */
    public String[] getComponentIDs(int i) {
        return mComponentIDs[i];
    }
    public String[] getComponentNames(int i) {
        return mComponentNames[i];
    }
    public String[] getComponentLabels(int i) {
        return mComponentLabels[i];
    }

    public String[] getVarSettingIDs(int i) {
        return mVarSettingIDs[i];
    }
    public String[] getVarSettingNames(int i) {
        return mVarSettingNames[i];
    }

    public void loadTaskExecutionDetails(ServletInfo servletInfo) throws EllebexException {
        // The parent load runs first; every read of _taskInfo below follows it, and this class
        // never assigns _taskInfo itself.
        super.loadTaskExecutionDetails(servletInfo);

        extractSubplanInfo();

        // extract the preflight info
        mPerformDetailedPreflight = _taskInfo.getDetailedPreflight();

        // extract the settings
        mHostsRunningLimit = Integer.toString(_taskInfo.getPlanThrottle());
        // Both timeouts are in seconds and are split into whole hours and leftover minutes,
        // dropping any remaining seconds; for example, 3725 gives 1 hour and (3725 % 3600) / 60 =
        // 2 minutes.
        int planTimeout = _taskInfo.getPlanTimeoutSecs();
        int planNativeTimeout = _taskInfo.getNativeCallTimeoutSecs();
        int planTimeoutHours = planTimeout/3600;
        int planTimeoutMinutes = (planTimeout % 3600) / 60;
        int planNativeTimeoutHours = planNativeTimeout/3600;
        int planNativeTimeoutMinutes = (planNativeTimeout % 3600) / 60;

        // This pads the minutes to two digits, so 3725 seconds becomes "1:02" and 5400 becomes
        // "1:30".
        String mins = (planTimeoutMinutes < 10 ? "0" : "") + planTimeoutMinutes;
        mPlanOverallLimitValue = planTimeoutHours + ":" + mins;
        mPlanOverallLimitUnits = "hours";

        mins = (planNativeTimeoutMinutes < 10 ? "0" : "") + planNativeTimeoutMinutes;
        mPlanNativeLimitValue = planNativeTimeoutHours + ":" + mins;
        mPlanNativeLimitUnits = "hours";

        mIsSimplePlan = _taskInfo.getCompiledPlan().getTopLevelPlan().isSimplePlan();
    }

    /**
     * Iterates through the SubplanInfos, gathering the information that is relevant for display
     * by the JSP. This includes generating text descriptions of what sequence of hosts was specified
     * for each subplan and converting Component IDs and GVS IDs to names.
     */
    protected void extractSubplanInfo() throws EllebexException {
        // Each SubplanInfo yields one row in every array built below, kept in the returned order.
        SubplanInfo[] infos = _taskInfo.getSubplanInfos();

        int numTotalTasks = infos.length;

        // iterate through all the tasks
        mPlanNames = new String[numTotalTasks];
        mPlanHostNames = new String[numTotalTasks];

        // first extract the information about the hosts for each subplan,
        // in the same order as the getSubplanInfos() results
        for (int t = 0; t < numTotalTasks; ++t) {
            SubplanInfo spi = infos[t];

            mPlanNames[t] = spi.getSubplanName();

            StringBuffer sb = new StringBuffer();
            TargetIDSet idSet = spi.getTargetIDSet();
            // The ID count is taken before the select, because selecting can return fewer targets
            // than there are IDs; the gap is reported below as deleted hosts.
            int numHostsOriginal = idSet.size();

            Target[] planTargets = idSet.getByIDsQuery().select();
            int numHosts = planTargets.length;

            for (int h = 0; h < numHosts; ++h) {
                // The separator goes only between names, so a single host is listed with no
                // trailing comma.
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(planTargets[h].getInitialHost().getName());
            }
            // deleted hosts check
            if (numHostsOriginal > numHosts) {
                // The deleted-hosts message gets a leading ", " only when some host names were
                // appended; for example, three IDs with two found give "a, b, <message>", and none
                // found give just the message.
                if (numHosts > 0) {
                    sb.append(", ");
                }
                sb.append(mMessages.getMessage(MSG_HOSTS_DELETED));
            }

            // A subplan whose target set is empty gets an empty string here.
            mPlanHostNames[t] = sb.toString();
        }

        // then extract the information about the Components and GVS's in each subplan
        mComponentIDs = new String[numTotalTasks][];
        mComponentNames = new String[numTotalTasks][];
        mComponentLabels = new String[numTotalTasks][];
        mVarSettingIDs = new String[numTotalTasks][];
        mVarSettingNames = new String[numTotalTasks][];

        for (int i = 0; i < numTotalTasks; i++) {
            // the Component and GVS IDs are parallel arrays of equal length
            ComponentID[] compIDs = infos[i].getComponentIDs();
            GeneratedVariableSettingsID[] varSetIDs =
                infos[i].getGeneratedVariableSettingsIDs();

            // The length of compIDs sizes all five rows, so varSetIDs is indexed by the same j.
            int numComponents = compIDs.length;

            // one row per subplan; the components and variable settings of each
            // subplan are stored in parallel arrays at that subplan's index
            mComponentIDs[i] = new String[numComponents];
            mComponentNames[i] = new String[numComponents];
            mComponentLabels[i] = new String[numComponents];
            mVarSettingIDs[i] = new String[numComponents];
            mVarSettingNames[i] = new String[numComponents];

            for (int j = 0; j < numComponents; ++j) {
                // Each component is selected by its ID; the stored ID text comes from the returned
                // Component rather than from compIDs[j].
                Component comp = compIDs[j].getByIDQuery().select();
                mComponentIDs[i][j] = comp.getID().toString();
                mComponentNames[i][j] = comp.getFullName();
                // The label is the version text followed by the component's label in parentheses.
                mComponentLabels[i][j] =
                    comp.getVersionNumber().getAsString() + " (" + comp.getLabel() + ")";

                if (varSetIDs[j] == null) {
                    // an empty ID marks the default variable settings
                    mVarSettingIDs[i][j] = "";
                    mVarSettingNames[i][j] = "default";
                } else {
                    // Only a non-null ID triggers a lookup in the variable settings manager; the
                    // null case above does no query.
                    GeneratedVariableSettings gvs =
                        mVariableSettingsInterface.getVariableSettings(varSetIDs[j]);
                    mVarSettingIDs[i][j] = gvs.getID().toString();
                    mVarSettingNames[i][j] = gvs.getName();
                }
            }
        }
    }
}
