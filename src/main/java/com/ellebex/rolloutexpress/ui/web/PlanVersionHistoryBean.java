package com.ellebex.rolloutexpress.ui.web;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.persist.Visibility;
import com.ellebex.rolloutexpress.persist.query.NoSuchOrderException;
import com.ellebex.rolloutexpress.persist.query.ObjectOrder;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanID;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanOrder;
import com.ellebex.rolloutexpress.systemmodel.plandb.MultiExecutionPlanQuery;
import com.ellebex.rolloutexpress.systemmodel.plandb.SummaryExecutionPlan;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserManager;

/**
 * Lists every version of one plan for the version history page. The arrays are filled in parallel,
 * one index per version, in query order.
 */
public class PlanVersionHistoryBean
{
    //------------------------------------------------------------------------
    // Member Variables
    //------------------------------------------------------------------------

    private String[] planIDs = new String[0];
    private String[] checkInTimes = new String[0];
    private String[] checkInUsers = new String[0];
    private String[] versions = new String[0];
    private boolean[] isHidden = new boolean[0];

    /**
     * An empty or unrecognised name falls back to the default order when loading.
     */
    private String sortName = "";


    // the user db
    private UserManager mUserDB;


    //------------------------------------------------------------------------
    // Constructor(s)
    //------------------------------------------------------------------------

    public PlanVersionHistoryBean(UserManager userDBInterface) {
        mUserDB = userDBInterface;
    }


    //------------------------------------------------------------------------
    // Public accessors
    //------------------------------------------------------------------------

    public String[] getPlanIDs() {
        return planIDs;
    }
    public String[] getCheckInTimes() {
        return checkInTimes;
    }
    public String[] getCheckInUsers() {
        return checkInUsers;
    }
    public String[] getVersions() {
        return versions;
    }
    public boolean[] getIsHidden() {
        return isHidden;
    }
    public String   getSortName() {
        return sortName;
    }

    public void     setSortName(String sortBy) {
        sortName = sortBy;
    }



    //------------------------------------------------------------------------
    // Public methods
    //------------------------------------------------------------------------

    private static ExecutionPlanOrder DEFAULT_SORT_ORDER
        = ExecutionPlanOrder.BY_VERSION_DESC;


    /**
     * Get information for all versions of a given plan and load it briefly for a history listing.
     * This is a list of the plan versions by date checked in and by which user, with a few
     * other useful information bits.
     *
     * @param pPlanID The plan we are looking for versions of.
     * @exception EllebexException
     */
    public void loadPlanVersionHistory(ExecutionPlanID pPlanID)
        throws EllebexException {
        ObjectOrder order;
        try {
            // An unknown sort name, or a null one set through setSortName, falls back to version
            // descending. sortName is then rewritten so the page shows the order actually used.
            order = ExecutionPlanOrder.FACTORY.getObjectOrder(sortName);
        } catch (NoSuchOrderException nsoe) {
            order = DEFAULT_SORT_ORDER;
            sortName = DEFAULT_SORT_ORDER.getName();
        } catch (java.lang.NullPointerException e) {
            order = DEFAULT_SORT_ORDER;
            sortName = DEFAULT_SORT_ORDER.getName();
        }

        // construct a query to get all versions of the plan
        MultiExecutionPlanQuery theQuery = pPlanID.getAllVersionsQuery();

        theQuery.setObjectOrder(order);

        SummaryExecutionPlan[] thePlans = theQuery.selectSummaryView();

        // copy all the desired stuff into the member variables
        int len = thePlans.length;
        // Each load replaces all arrays with new arrays of the same length, so an empty result
        // leaves them all empty.
        planIDs = new String[len];
        checkInTimes = new String[len];
        checkInUsers = new String[len];
        versions = new String[len];
        isHidden = new boolean[len];

        for (int i = 0; i < len; i++) {
            planIDs[i] = thePlans[i].getID().toString();
            checkInTimes[i] = Util.formatDate(thePlans[i].getTimeStamp());
            // This looks up one user per version, by the user ID stored on that version.
            checkInUsers[i] = mUserDB.getUser(thePlans[i].getUserID()).getUsername();
            versions[i] = thePlans[i].getVersionNumber().getAsString();
            isHidden[i] = (thePlans[i].getVisibility().equals(Visibility.HIDDEN));
        }
    }



    /**
     * Update the visibility of all versions of a plan by identifying the plan by only one
     * of its members.
     *
     * @param planID The specific ID of a plan to set versions of
     * @param isHiddenVal New visibility value for all versions
     * @exception EllebexException
     */
    public void updateVisibilityAll(String planID, boolean isHiddenVal)
        throws EllebexException {

        // Any one version's ID selects the whole plan. Every version gets the same visibility, and
        // the list is then reloaded using the current sortName.
        Visibility val = isHiddenVal ? Visibility.HIDDEN : Visibility.VISIBLE;
        ExecutionPlanID thePlanID = new ExecutionPlanID(planID);

        thePlanID.getAllVersionsQuery().updateVisibility(val);

        // load it again from the new stuff
        loadPlanVersionHistory(thePlanID);
    }

}
