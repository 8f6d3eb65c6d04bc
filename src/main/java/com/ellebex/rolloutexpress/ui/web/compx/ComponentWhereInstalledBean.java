/*
 * Builds the data for a page listing every installation of one component. A caller sets the
 * component id, then calls generateList, which reads the component's full name and queries its
 * installations newest first. The method then fills a set of parallel arrays, one entry per
 * installation at the same index, and the getters hand those arrays to the view. Until
 * generateList runs, every array is empty and the full name is blank. The footnote flag records
 * whether any row's physical host differs from its current host.
 */
package com.ellebex.rolloutexpress.ui.web.compx;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.event.query.bean.InstalledComponentBean;
import com.ellebex.rolloutexpress.executor.TaskID;
import com.ellebex.rolloutexpress.executor.target.Target;
import com.ellebex.rolloutexpress.persist.query.ObjectOrder;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SingleComponentQuery;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SummaryComponent;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponentOrder;
import com.ellebex.rolloutexpress.systemmodel.installdb.MultiInstalledComponentQuery;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserID;
import com.ellebex.rolloutexpress.ui.web.ServletListBean;
import com.ellebex.rolloutexpress.ui.web.Util;
import com.ellebex.util.string.StringUtil;

/**
 *  Bean that holds and generates a client-side view of a series of {@link
 *  com.ellebex.rolloutexpress.event.query.bean.InstalledComponentBean}.
 */
public class ComponentWhereInstalledBean extends ServletListBean {

    /**
     * Raw id text supplied through setComponentID and parsed into a ComponentID by generateList.
     */
    private String mComponentID               = "";
    private String mComponentFullName         = "";
    /**
     * This and each array below are reallocated together in generateList to the query's result
     * length, so index i in every array describes the same installation.
     */
    private String [] mComponentIDs           = new String[0];
    private String [] mCurrentHostNames       = new String[0];
    private String [] mCurrentHostIDs         = new String[0];

    /**
     * Holds an empty string for a row unless that row has a target whose physical host differs
     * from its current host.
     */
    private String [] mPhysicalHostNames      = new String[0];
    private String [] mInstallPaths           = new String[0];
    private String [] mVarSettings            = new String[0];
    private String [] mVarSettingIDs          = new String[0];
    private String [] mVersions               = new String[0];
    private String [] mLabels                 = new String[0];
    private String [] mInstalledDates         = new String[0];
    private String [] mTaskIDs                = new String[0];

    private String [] mInstalledByPlans       = new String[0];
    private String [] mInstalledByUsers       = new String[0];
    private String [] mInstalledByUserIDs     = new String[0];
    private String [] mInstalledComponentIDs  = new String[0];
    private String [] mPlanIDs                = new String[0];
    /**
     * Per-row flags that mark rows whose task id or user id equals the matching sentinel id.
     */
    private boolean[] mIsSentinelTaskIDs      = new boolean[0];
    private boolean[] mIsSentinelUserIDs      = new boolean[0];

    /**
     * Only ever set to true inside generateList, never back to false, so once set it stays true
     * for later calls on the same bean.
     */
    private boolean   mFootnoteEnabled        = false;

    public ComponentWhereInstalledBean() {
    }


    /**
     *  Generate the list of installations of the current component, newest
     *  first, and inflate the attribute fields of this bean from the
     *  resulting {@link com.ellebex.rolloutexpress.event.query.bean.InstalledComponentBean}
     *  entries.
     *
     *  @exception EllebexException if a query fails
     */
    public void generateList()
        throws EllebexException
    {
        // Relies on setComponentID having been called, since the id text comes only from that
        // setter.
        ComponentID cid = new ComponentID(mComponentID);

        SingleComponentQuery      scq = cid.getByIDQuery();
        // The summary view is used here only to read the component's full name for the page
        // heading.
        SummaryComponent             sc = scq.selectSummaryView();

        mComponentFullName = sc.getFullName();

        MultiInstalledComponentQuery micq =
            MultiInstalledComponentQuery.byComp(cid);

        // Dates descending puts the most recent installation at index 0 of every array.
        ObjectOrder sortOrder = InstalledComponentOrder.BY_DATE_DESC;

        // The inherited prepQuery receives the query and the sort order before select runs, so it
        // must be called first.
        prepQuery(micq, sortOrder);

        // Do the query.
        InstalledComponentBean [] installedComponents = micq.select();

        // Inflate the various attribute fields in the bean.
        int installedComponentsSize = installedComponents.length;

        // A zero-length result leaves every array empty, and the view then has no rows to show.
        mComponentIDs      = new String[installedComponentsSize];
        mCurrentHostNames  = new String[installedComponentsSize];
        mCurrentHostIDs    = new String[installedComponentsSize];
        mPhysicalHostNames = new String[installedComponentsSize];
        mInstallPaths      = new String[installedComponentsSize];
        mVarSettings       = new String[installedComponentsSize];
        mVarSettingIDs     = new String[installedComponentsSize];
        mVersions          = new String[installedComponentsSize];
        mLabels            = new String[installedComponentsSize];
        mTaskIDs           = new String[installedComponentsSize];

        mInstalledDates    = new String[installedComponentsSize];
        mInstalledByPlans  = new String[installedComponentsSize];
        mInstalledByUsers  = new String[installedComponentsSize];
        mPlanIDs           = new String[installedComponentsSize];
        mInstalledByUserIDs =new String[installedComponentsSize];
        mInstalledComponentIDs = new String[installedComponentsSize];
        mIsSentinelTaskIDs = new boolean[installedComponentsSize];
        mIsSentinelUserIDs = new boolean[installedComponentsSize];

        for (int i = 0; i < installedComponentsSize; i++) {
            InstalledComponentBean icb = installedComponents[i];

            mComponentIDs[i]     = icb.getComponentID().toString();

            Target target   = icb.getTarget();

            // With no target, both host fields become empty strings instead of being left null.
            if (target != null) {
                mCurrentHostNames[i] = target.getCurrentHost().getName();
                mCurrentHostIDs[i]   = target.getCurrentHostID().toString();
            }
            else {
                mCurrentHostNames[i] = "";
                mCurrentHostIDs[i]   = "";
            }

            // Example: a target with current host A and physical host B gets B's name here and
            // turns the footnote on. If both ids are equal, or there is no target, the cell is an
            // empty string.
            if ( target == null || target.getCurrentHostID().equals(target.getPhysicalHostID()) ) {
                mPhysicalHostNames[i] = "";
            }
            else {
                mPhysicalHostNames[i] = target.getPhysicalHost().getName();
                mFootnoteEnabled = true;
            }

            mInstallPaths[i]     = StringUtil.normalizeEmpty(icb.getComponentRAInstallPath());

            // The settings name and its id are stored side by side so the view can pair a label
            // with its id.
            mVarSettings[i]      = icb.getGeneratedVariableSettings().getName();
            mVarSettingIDs[i]    = icb.getGeneratedVariableSettingsID().toString();

            // Concatenating with an empty string makes the stored value a String.
            mVersions[i]         = "" + icb.getComponent().getVersionNumber().getAsString();
            mLabels[i]           = icb.getComponent().getLabel();
	    mTaskIDs[i]          = icb.getTaskID().toString();

            // Dates are formatted into display text here, so the view receives strings rather than
            // date objects.
            mInstalledDates[i]   = Util.formatDate(icb.getDate());
            mInstalledByPlans[i] = icb.getExecutionPlan().getFullName();
            mInstalledByUsers[i] = icb.getUsername();
            mInstalledByUserIDs[i] = icb.getUserID().toString();
            mInstalledComponentIDs[i] = icb.getInstalledComponentID().toString();
            mPlanIDs[i]          = icb.getExecutionPlanID().toString();
            // Calling equals on the sentinel constant means the comparison itself does not
            // dereference the row's id.
            mIsSentinelTaskIDs[i]= TaskID.TASK_SENTINEL_ID.equals( icb.getTaskID() );
            mIsSentinelUserIDs[i] = UserID.USER_SENTINEL_ID.equals( icb.getUserID() );
        }
    }

    public String getComponentID() {
        return mComponentID;
    }

    /**
     * Must be called before generateList, which reads this value to pick the component.
     */
    public void setComponentID(String id) {
        mComponentID = id;
    }

    public String getComponentFullName() {
        return mComponentFullName;
    }

    /**
     * Each getter returns the bean's own array, not a copy, so a caller that changes an element
     * changes the bean's data.
     */
    public String [] getComponentIDs() {
        return mComponentIDs;
    }

    public String [] getCurrentHostNames() {
        return mCurrentHostNames;
    }

    public String [] getCurrentHostIDs() {
        return mCurrentHostIDs;
    }

    public String [] getPhysicalHostNames() {
        return mPhysicalHostNames;
    }

    public String [] getInstallPaths() {
        return mInstallPaths;
    }

    public String [] getVarSettings() {
        return mVarSettings;
    }

    public String [] getVarSettingIDs() {
        return mVarSettingIDs;
    }

    public String [] getVersions() {
        return mVersions;
    }

    public String [] getLabels() {
        return mLabels;
    }

    public String [] getInstalledDates() {
        return mInstalledDates;
    }

    public String [] getTaskIDs() {
        return mTaskIDs;
    }

    public String [] getInstalledByPlans() {
        return mInstalledByPlans;
    }

    public String [] getInstalledByUsers() {
        return mInstalledByUsers;
    }

    public String [] getPlanIDs() {
        return mPlanIDs;
    }

    /**
     * Returns the installing user ids, which are held in mInstalledByUserIDs.
     */
    public String [] getUserIDs() {
        return mInstalledByUserIDs;
    }

    public String [] getInstalledComponentIDs() {
        return mInstalledComponentIDs;
    }

    /**
     * Each flag is aligned by index with the other arrays, so the view can use it to treat a
     * sentinel task id differently in that row.
     */
    public boolean [] getIsSentinelTaskIDs() {
        return mIsSentinelTaskIDs;
    }

    /**
     * Aligned by index like the task flags, marking rows whose installing user id is the user
     * sentinel.
     */
    public boolean [] getIsSentinelUserIDs() {
        return mIsSentinelUserIDs;
    }

    /**
     *  Returns true if any listed installation is on a physical host other
     *  than its current host, so footnote text should appear on the page.
     */
    public boolean getFootnoteEnabled() {
        return mFootnoteEnabled;
    }
}
