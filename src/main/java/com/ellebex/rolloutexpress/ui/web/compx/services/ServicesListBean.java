package com.ellebex.rolloutexpress.ui.web.compx.services;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.systemmodel.componentdb.InstalledComponentRef;
import com.ellebex.rolloutexpress.systemmodel.componentdb.MultiSystemServiceRefQuery;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SingleComponentQuery;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SummaryComponent;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SystemServiceRef;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SystemServiceRefID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SystemServiceRefOrder;
import com.ellebex.rolloutexpress.ui.web.MultiCheckbox;
import com.ellebex.rolloutexpress.ui.web.PermissionChecker;
import com.ellebex.rolloutexpress.ui.web.ServletListBean;

/**
 * Provides a list of the system services that the user has access to via the
 * web ui.
 *
 */
public class ServicesListBean extends ServletListBean {

    //
    //  members
    //

    //  Variables for the output arrays representing the services.
    private String[] mServiceIDs = new String[0];
    /**
     * All six arrays start empty, so the page sees zero rows before generateList runs. They are
     * replaced together, and index i in each describes the same service.
     */
    private String[] mServiceNames = new String[0];
    private String[] mServiceDescs = new String[0];
    private String[] mComponentIDs = new String[0];
    private String[] mComponentNames = new String[0];
    private String[] mComponentVersions = new String[0];

    //  Whether the user may write to System Services.  The JSP uses this to
    //  enable or disable UI elements.  It says what the user is allowed to
    //  do, not whether a given operation will succeed.
    private boolean mWriteOnSystemService = true;

    //  This class handles all the multi-select delete functionality.
    private MultiCheckbox mMultiCheckbox = new MultiCheckbox("bulk", new String[0]);


    //
    //  operations
    //

    public String[] getServiceIDs() {
        return mServiceIDs;
    }

    public String[] getServiceNames() {
        return mServiceNames;
    }

    public String[] getServiceDescs() {
        return mServiceDescs;
    }

    public String[] getComponentIDs() {
        return mComponentIDs;
    }

    public String[] getComponentNames() {
        return mComponentNames;
    }

    public String[] getComponentVersions() {
        return mComponentVersions;
    }

    public boolean getWriteOnSystemService() {
        return mWriteOnSystemService;
    }

    public MultiCheckbox getMultiCheckbox() {
        return mMultiCheckbox;
    }

    /**
     * Queries all system services, sorted by name, and fills the output
     * arrays of this bean.
     *
     * @throws  EllebexException Something bad happened.
     */
    public void generateList() throws EllebexException {
        // Every system service is fetched, ordered by name ascending through prepQuery.
        MultiSystemServiceRefQuery mssrq = MultiSystemServiceRefQuery.all();
        prepQuery(mssrq, SystemServiceRefOrder.BY_NAME_ASC);
        generateOutputArrays(mssrq.select());
    }

    //
    //  privates
    //

    /**
     * Given the list of System Service Reference objects, build up the output
     * arrays.
     *
     * @param   ssrs    The array of query result objects.
     * @throws  EllebexException Something bad happened.
     */
    private void generateOutputArrays(SystemServiceRef[] ssrs) throws EllebexException {
        //  Create the output arrays.
        int numServices = ssrs.length;
        // Arrays are sized to the result count. An empty result gives empty arrays and an empty
        // checkbox set.
        mServiceIDs = new String[numServices];
        mServiceNames = new String[numServices];
        mServiceDescs = new String[numServices];
        mComponentIDs = new String[numServices];
        mComponentNames = new String[numServices];
        mComponentVersions = new String[numServices];

        //  Run through the services that were returned, and marshall the
        //  appropriate information into the arrays.
        for (int i = 0; i < numServices; i++) {
            // Rows keep the query order, so the arrays stay sorted by service name.
            SystemServiceRef ssr = ssrs[i];
            SystemServiceRefID ssrID = ssr.getID();

            //  Set the service properties.
            mServiceIDs[i] = ssrID.toString();
            mServiceNames[i] = ssr.getName();
            mServiceDescs[i] = ssr.getDescription();

            //  Get the component information.
            InstalledComponentRef icr = ssr.getInstalledComponentRef();
            // The displayed name and version come from the installed component ref, but the ID
            // needs the separate query below.
            mComponentNames[i] = icr.getComponentFullName();
            mComponentVersions[i] = icr.getComponentVersion();

            // This is one extra query per service, so the cost of building the list grows with the
            // number of services.
            SummaryComponent summaryComponent = SingleComponentQuery.byRef(icr).selectSummaryView();
            mComponentIDs[i] = summaryComponent.getID().toString();
        }

        //  Recreate the MultiCheckbox information.
        mMultiCheckbox = new MultiCheckbox("bulk", mServiceIDs);

        //  Indicate whether or not the user will be able to write to System Services.
        mWriteOnSystemService  = PermissionChecker.hasWriteOnSystemService();
    }
}
