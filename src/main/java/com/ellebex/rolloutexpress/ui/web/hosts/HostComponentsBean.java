/*
 * Holds the data for one host's installed-components page: loadHostInfo fills the host details
 * (name, type, physicality, parent and virtual children) from host queries, and generateList
 * queries the components installed on that host and flattens each result row into parallel arrays
 * that the getters hand to the page. setHostID must be called before either load method, because
 * both build their queries from mHostID. The constructor seeds every field with "" or an empty
 * array, so the getters return usable values even before anything is loaded. Sorting, paging and
 * the category filter come from the inherited list-bean state through prepQuery and
 * getCategoryFilter.
 */
package com.ellebex.rolloutexpress.ui.web.hosts;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.event.NotificationRPCInterface;
import com.ellebex.rolloutexpress.event.query.bean.InstalledComponentBean;
import com.ellebex.rolloutexpress.executor.TaskID;
import com.ellebex.rolloutexpress.executor.target.TargetType;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SummaryHost;
import com.ellebex.rolloutexpress.systemmodel.installdb.InstalledComponentOrder;
import com.ellebex.rolloutexpress.systemmodel.installdb.MultiInstalledComponentQuery;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserID;
import com.ellebex.rolloutexpress.ui.web.ServletListBean;
import com.ellebex.rolloutexpress.ui.web.Util;
import com.ellebex.rolloutexpress.ui.web.compx.types.ComponentTypesListBean;

/**
 * Java Model for the hostComponents.jsp page.
 */

public class HostComponentsBean extends ServletListBean {

    /*** members for the host details */
    private String mName;
    private String mDescription;
    private String mHostID; 
    /**
     * Parallel with mChildrenIDs: index i in both arrays describes the same child host.
     */
    private String[] mChildrenNames; //for the virtual children list
    private String[] mChildrenIDs; 
    /**
     * Both parent fields stay "" when the host has no parent host.
     */
    private String mParentName;
    private String mParentID; 
    private String mTypeName; //host type
    /**
     * Only ever "physical" or "virtual", chosen in loadHostInfo from host.isVirtual().
     */
    private String mHostPhysicality; 
   
    /*** members for the installed components */
    private String[] mComponentNames;
    /**
     * All of the component arrays, including the two boolean arrays, are parallel and are rebuilt
     * together with one slot per row returned by the last generateList call.
     */
    private String[] mComponentTypes;
    private String[] mComponentVersions;
    private String[] mInstallPaths;
    private String[] mVariableSettingsNames;
    private String[] mVariableSettingsIDs;
    private String[] mPlanNames;
    private String[] mPlanVersions;
    private String[] mUserNames;
    private String[] mInstallDates;
    private String[] mTaskIDs;
    private String[] mComponentIDs;
    private String[] mInstalledComponentIDs;
    private String[] mPlanIDs;
    /**
     * Element i is true when row i's task ID or user ID equals the matching sentinel constant, so
     * the page can tell those rows apart.
     */
    private boolean[] mIsSentinelTaskIDs;
    private boolean[] mIsSentinelUserIDs;


    /*** for standard notification UI */
    private NotificationRPCInterface mNotMgr = null;

    /**
     * constructor
     */
    public HostComponentsBean(NotificationRPCInterface notMgr) {
        super();

        /*** first set all members to their defaults */
        mName = "";
        mDescription = "";
        mHostID = ""; 
        mChildrenNames = new String[0];
        mChildrenIDs = new String[0];
        mParentName = ""; 
        mParentID = "";
        mTypeName = "";
        // Default until loadHostInfo replaces it from the host record.
        mHostPhysicality = "physical";

        /*** fields for the installed components */
        mComponentNames = new String[0];
        mComponentTypes = new String[0];
        mComponentVersions = new String[0];
        mInstallPaths = new String[0];
        mVariableSettingsNames = new String[0];
        mVariableSettingsIDs = new String[0];
        mPlanNames = new String[0];
        mPlanVersions = new String[0];
        mUserNames = new String[0];
        mInstallDates = new String[0];
        mTaskIDs = new String[0];
        mComponentIDs = new String[0];
        mInstalledComponentIDs = new String[0];
        mPlanIDs = new String[0];
        mIsSentinelTaskIDs = new boolean[0];
        mIsSentinelUserIDs = new boolean[0];

        /*** hang on to the notification manager */
        mNotMgr = notMgr;
    }

    ////////////////////////
    // fields for the jsp //
    ////////////////////////

    public String getName() {
        return mName;
    }
    public String getDescription() {
        return mDescription;
    }
    public String getTypeName() {
        return mTypeName;
    }
    public String getHostPhysicality() {
        return mHostPhysicality;
    }
    public String getID() {
        return mHostID;
    }
    public String[] getChildrenNames() {
        return mChildrenNames;
    }
    public String[] getChildrenIDs() {
        return mChildrenIDs;
    }
    public String getParentName() {
        return mParentName;
    }
    public String getParentID() {
        return mParentID;
    }
    public String[] getComponentNames() {
        return mComponentNames;
    }
    public String[] getComponentTypes() {
        return mComponentTypes;
    }
    public String[] getComponentVersions() {
        return mComponentVersions;
    }
    public String[] getInstallPaths() {
        return mInstallPaths;
    }
    public String[] getVariableSettingsNames() {
        return mVariableSettingsNames;
    }
    public String[] getVariableSettingsIDs() {
        return mVariableSettingsIDs;
    }
    public String[] getPlanNames() {
        return mPlanNames;
    }
    public String[] getPlanVersions() {
        return mPlanVersions;
    }
    public String[] getUserNames() {
        return mUserNames;
    }
    public String[] getInstallDates() {
        return mInstallDates;
    }
    public String[] getTaskIDs() {
        return mTaskIDs;
    }
    public String[] getComponentIDs() {
        return mComponentIDs;
    }
    public String[] getInstalledComponentIDs() {
        return mInstalledComponentIDs;
    }
    public String[] getPlanIDs() {
        return mPlanIDs;
    }
    public boolean[] getIsSentinelTaskIDs() {
        return mIsSentinelTaskIDs;
    }
    public boolean[] getIsSentinelUserIDs() {
        return mIsSentinelUserIDs;
    }
    
    /**
     * Not checked here; an empty or unknown ID only fails later, when loadHostInfo or generateList
     * builds its query from it.
     */
    public void setHostID(String in) {
        mHostID = in;
    }

    /**
     * Queries the database and loads the host name, description, etc.
     * used in host details page.
     */
    public void loadHostInfo() throws EllebexException {
        // Resolves the string ID to the host record; every other value below is read from this one
        // object.
        SummaryHost host = HostsBean.getSummaryHostByID(mHostID);
        mName = host.getName();
        mDescription = host.getDescription();
        // The type name needs a second query, because the host carries only its type ID.
        mTypeName = host.getHostTypeID().getByIDQuery().
            selectSummaryView().getName();
        mHostPhysicality = host.isVirtual() ? "virtual" : "physical";

        /*** get the parent info */
        if (host.getParentHostID() != null) {
            // The parent name costs another query on the parent ID, which runs only when the host
            // has a parent.
            mParentID = host.getParentHostID().toString();
            mParentName = host.getParentHostID().getByIDQuery().
                selectSummaryView().getName();
        } else {
            // Reset explicitly so that a bean reused for a host without a parent does not keep the
            // previous host's parent.
            mParentID = "";
            mParentName = "";
        }

        /*** get the virtual children */
        SummaryHost[] children = host.getID().getVirtualChildHostsQuery().
            selectSummaryView();
        // Arrays are sized to the child count, so a host without virtual children yields two empty
        // arrays.
        mChildrenNames = new String[children.length];
        mChildrenIDs = new String[children.length];
        for (int i = 0; i < children.length; i++) {
            mChildrenNames[i] = children[i].getName();
            mChildrenIDs[i] = children[i].getID().toString();
        }
    }

    /**
     * Queries the installdb and pulls up all of the installdb rows
     * that have a matching hostID.
     */
    public void generateList() throws EllebexException {
        
        // Restricted to this host and to TargetType.CURRENT, so the list shows the components
        // currently recorded for the host.
        MultiInstalledComponentQuery query = MultiInstalledComponentQuery.
            byHost(new HostID(mHostID), TargetType.CURRENT);
        // The category filter comes from inherited state that the caller loads before generateList
        // runs.
        query.setCategoryFilter(getCategoryFilter());
        // Passes a fixed date-descending order instead of deriving one from the sort name, as
        // lists that use getSortOrderByName do.
        prepQuery(query, InstalledComponentOrder.BY_DATE_DESC);
        generateOutputArrays(query.select());

    }

    /**
     * Generate output arrays after we have the database rows.
     */
    private void generateOutputArrays(InstalledComponentBean[] components)
        throws EllebexException {

        /*** initialize arrays */
        int len = components.length;
        // Every array is reallocated to the row count, so the indexes stay aligned and an empty
        // result replaces the previous contents with empty arrays.
        mComponentNames = new String[len];
        mComponentTypes = new String[len];
        mComponentVersions = new String[len];
        mInstallPaths = new String[len];
        mVariableSettingsNames = new String[len];
        mVariableSettingsIDs = new String[len];
        mPlanNames = new String[len];
        mPlanVersions = new String[len];
        mUserNames = new String[len];
        mInstallDates = new String[len];
        mTaskIDs = new String[len];
        mComponentIDs = new String[len];
        mInstalledComponentIDs = new String[len];
        mPlanIDs = new String[len];
        mIsSentinelTaskIDs = new boolean[len];
        mIsSentinelUserIDs = new boolean[len];

        /*** loop through the InstalledComponentBean set and generate */
        for (int i = 0; i < len; i++) {
            mComponentNames[i] = components[i].getComponent().getFullName();
            // The raw name of the type the component extends is passed through normalizeName
            // before display.
            mComponentTypes[i] = ComponentTypesListBean.
                normalizeName(components[i].
                    getComponent().getExtendsTypeName());
            mComponentVersions[i] = components[i].getComponent().
                getVersionNumber().getAsString();
            mInstallPaths[i] = components[i].getComponentRAInstallPath();
            // The name comes from the generated variable-settings object, while the ID comes from
            // a separate getter on the row.
            mVariableSettingsNames[i] = components[i].getGeneratedVariableSettings().getName();
            mVariableSettingsIDs[i] = components[i].getGeneratedVariableSettingsID().toString();
            mPlanNames[i] = components[i].getExecutionPlan().getFullName();
            mPlanVersions[i] = components[i].getExecutionPlan().
                getVersionNumber().getAsString();
            mUserNames[i] = components[i].getUsername();
            // Util.formatDate turns the install date into the display string.
            mInstallDates[i] = Util.formatDate(components[i].getDate());
            mTaskIDs[i] = components[i].getTaskID().toString();
            mComponentIDs[i] = components[i].getComponentID().toString();
            mInstalledComponentIDs[i] = components[i].getInstalledComponentID().
                toString();
            mPlanIDs[i] = components[i].getExecutionPlanID().toString();
            // The sentinel check runs after getTaskID().toString() above, so it only compares IDs
            // that have already been read successfully.
            mIsSentinelTaskIDs[i] = TaskID.TASK_SENTINEL_ID.
                equals(components[i].getTaskID());
            mIsSentinelUserIDs[i] = UserID.USER_SENTINEL_ID.
                equals(components[i].getUserID());
        }

    }
    
}
