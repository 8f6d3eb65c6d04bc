package com.ellebex.rolloutexpress.ui.web.hosts;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.Visibility;
import com.ellebex.rolloutexpress.persist.exception.PersistenceManagerException;
import com.ellebex.rolloutexpress.persist.query.ObjectOrder;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentType;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentTypeRefID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SingleComponentTypeRefQuery;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetOrder;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.MultiHostSetQuery;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.SummaryHostSet;
import com.ellebex.rolloutexpress.systemmodel.plugindb.SystemPluginConstants;
import com.ellebex.rolloutexpress.ui.web.MultiCheckbox;
import com.ellebex.rolloutexpress.ui.web.PermissionChecker;
import com.ellebex.rolloutexpress.ui.web.ServletListBean;
import com.ellebex.util.ArrayEdit;

import java.util.HashSet;
import java.util.Vector;

/**
 * Generates a list of host sets for display.  Can generate lists of
 * all host sets, all platforms, etc.
 *
 */

public class HostSetsListBean extends ServletListBean {

    /**
     * Used as the fallback sort when no sort name is chosen; getDefaultSortOrder returns it.
     */
    private static ObjectOrder DEFAULT_SORT_ORDER =
        HostSetOrder.BY_NAME_ASC;


    /***************
     * Constructor *
     **************/

    public HostSetsListBean() {
    }




    /*********
     * State *
     *********/


    private String[]        mNames = new String[0];
    private String[]        mDescriptions = new String[0];
    private String[]        mIDs = new String[0];
    private boolean[]       mIsHidden = new boolean[0];

    /**
     * Starts with no IDs. Only the one-argument generateOutputArrays rebuilds it from the current
     * mIDs.
     */
    private MultiCheckbox   mMultiCheckbox = new MultiCheckbox("bulk",new String[0]);

    private String          mMode = "";

    /**
     * Stays true until a list is generated. After that it holds the result of PermissionChecker.
     */
    private boolean         mHasWriteOnHostSets = true;



    /*****************
     * Interrogation *
     *****************/


    public String[] getNames() { return mNames; }
    public String[] getDescriptions() { return mDescriptions; }
    public String[] getIDs() { return mIDs; }
    public boolean[] getIsHidden() { return mIsHidden; }

    public MultiCheckbox getMultiCheckbox() {return mMultiCheckbox;}

    public String getMode() { return mMode; }
    public void setMode(String mode) { mMode = mode; }

    public boolean getHasWriteOnHostSets() {return mHasWriteOnHostSets;}


    /***********
     * Actions *
     ***********/

    public void generateList() throws EllebexException {
        MultiHostSetQuery query = MultiHostSetQuery.all();
        // generateList is the only loader that runs prepQuery, so it is the only one that honours
        // the chosen sort.
        prepQuery(query,getSortOrderByName(getSortName()));
        generateOutputArrays(query.selectSummaryView());
    }

    /**
     * Loads all host sets, regardless of any support or visibility
     * filters.
     */
    public void loadAllHostSets() throws EllebexException {
        // need a new query, since prepQuery() method applies
        // visibility and isSupported filters.

        MultiHostSetQuery query = MultiHostSetQuery.all();
        generateOutputArrays(query.selectSummaryView());
    }

    /**
     * Loads all supported host sets (ignoring any visibility filters).
     */
    public void loadAllSupportedHostSets() throws EllebexException {
        // need a new query, since prepQuery() method applies
        // visibility and isSupported filters.

        MultiHostSetQuery query = MultiHostSetQuery.all();
        query.setIsSupportedFilter(Boolean.TRUE);
        generateOutputArrays(query.selectSummaryView());
    }

    /**
     * Loads all host sets, listing first those of the given IDs that
     * are hidden.
     */
    public void loadAllHostSetsPlusExtras(String[] extraIDs)
        throws EllebexException {

        // Tracks IDs already handled, so a repeated ID is looked up once and listed at the top
        // only once.
        HashSet hs = new HashSet();
        Vector extraSets = new Vector();
        for (int i = 0;i < extraIDs.length;i++) {
            if (!hs.contains(extraIDs[i])) {
                hs.add(extraIDs[i]);
                // Every distinct ID is fetched, but only sets whose visibility is HIDDEN are kept
                // as extras. An empty extraIDs array leaves just the full list.
                SummaryHostSet shs = HostSetsBean.getSummaryHostSetByID(extraIDs[i]);
                if (shs.getVisibility().equals(Visibility.HIDDEN)) {
                    extraSets.add(shs);
                }
            }
        }

        // need a new query, since prepQuery() method applies
        // visibility and isSupported filters.

        MultiHostSetQuery query = MultiHostSetQuery.all();
        // The extras go at the front of the output arrays, ahead of every host set from the query.
        generateOutputArrays(query.selectSummaryView(),extraSets);
    }


    /**
     * Loads all platforms from all plugins.
     */
    public void loadAllPlatforms() throws EllebexException {
        // we don't apply PersistenceConstants.VISIBLE_ONLY_FILTER here
        // so we can still get fully qualified names.

        MultiHostSetQuery query =
            SystemPluginConstants.getInstance().ALL_PLATFORMS_ID.getDescendantsQuery();

        SummaryHostSet[] sets =
            query.selectSummaryView();

        loadAllPlatformsHelper(sets);
    }


    /**
     * Loads all supported platforms for a given component.
     *
     * @param hsID if this is unsupported, add it to the list.
     */
    public void loadAllSupportedPlatforms(HostSetID hsID,ComponentType ct)
        throws EllebexException {

        // First get the platforms this component says it support:

        ComponentTypeRefID ctrid =
            SingleComponentTypeRefQuery.byName(ct.getTypeName()).select().getID();


        // Now we want to use a query object to only select the
        // platforms referenced by the component type:

        MultiHostSetQuery mhsq = ctrid.getPlatformsQuery();


        // add the isSupported filter

        mhsq.setIsSupportedFilter(Boolean.TRUE);


        SummaryHostSet[] sets = mhsq.selectSummaryView();


        // It's possible that the 'selected' host set is not supported, and should
        // therefore be shown in the list:

        SummaryHostSet sHS = hsID.getByIDQuery().selectSummaryView();
        if (!sHS.isSupported()) {
            // The selected set is appended after the supported platforms, so it can still be
            // chosen even though the filter dropped it.
            sets = (SummaryHostSet[]) ArrayEdit.add(sets, sHS);
        }

        // Load data/fixup display name

        loadAllPlatformsHelper(sets);
    }


    /**
     * @param platformID reference to the current platform ID to be edited in the
     *        execution environment
     */
    public void loadSupportedPlatforms(HostSetID platformID) throws EllebexException {

        MultiHostSetQuery mhsq = platformID.getDescendantsQuery();

        // ALSO: add the isSupported filter

        mhsq.setIsSupportedFilter(Boolean.TRUE);

        SummaryHostSet[] sets = mhsq.selectSummaryView();

        // Load data/fixup display name

        loadAllPlatformsHelper(sets);
    }


    /**
     * Loads all supported platforms from all plugins.
     *
     * @param hsID if this is unsupported, add it to the list.
     */
    public void loadAllSupportedPlatforms(HostSetID hsID) throws EllebexException {

        // we don't apply PersistenceConstants.VISIBLE_ONLY_FILTER here
        // so we can still get fully qualified names.

        MultiHostSetQuery query =
            SystemPluginConstants.getInstance().ALL_PLATFORMS_ID.getDescendantsQuery();

        // but we do add the isSupported filter
        query.setIsSupportedFilter(Boolean.TRUE);


        SummaryHostSet[] sets = query.selectSummaryView();




        // It's possible that the 'selected' host set is not supported, and should
        // therefore be shown in the list:

        SummaryHostSet sHS = hsID.getByIDQuery().selectSummaryView();
        if (!sHS.isSupported()) {
            sets = (SummaryHostSet[]) ArrayEdit.add(sets, sHS);
        }

        // Load data/fixup display name

        loadAllPlatformsHelper(sets);
    }


    private void loadAllPlatformsHelper(SummaryHostSet[] sets)
        throws RPCException, PersistenceManagerException {

        // move the "all platforms" host set to the top so it shows
        // first in the list.

        for (int i = 0;i < sets.length;i++) {
            // The first set matching ALL_PLATFORMS_ID moves to index 0, and every earlier set
            // shifts down one place in order. For example, [A,B,ALL,C] becomes [ALL,A,B,C]. The
            // caller's array is changed in place, and with no match the order stays as it is.
            if (sets[i].getID().equals(SystemPluginConstants.getInstance().ALL_PLATFORMS_ID)) {
                SummaryHostSet all = sets[i];
                for (int j = i - 1;j >= 0;j--) {
                    sets[j+1] = sets[j];
                }
                sets[0] = all;
                break;
            }
        }

        generateOutputArrays(sets);
    }


    /**
     * Rebuilds four parallel arrays, where index i in each refers to the same host set. It also
     * recreates the bulk checkbox from the new IDs and refreshes the write permission.
     */
    private void generateOutputArrays(SummaryHostSet[] sets) {
        mNames = new String[sets.length];
        mDescriptions = new String[sets.length];
        mIDs = new String[sets.length];
        mIsHidden = new boolean[sets.length];

        for (int i = 0;i < sets.length;i++) {
            mNames[i] = sets[i].getName();
            mDescriptions[i] = sets[i].getDescription();
            mIDs[i] = sets[i].getID().toString();
            mIsHidden[i] = sets[i].getVisibility().equals(Visibility.HIDDEN);
        }

        mMultiCheckbox = new MultiCheckbox("bulk",mIDs);
        mHasWriteOnHostSets = PermissionChecker.hasWriteOnHostSets();
    }



    /**
     * This overload leaves mMultiCheckbox and mHasWriteOnHostSets with whatever values they
     * already had.
     */
    private void generateOutputArrays(SummaryHostSet[] sets, Vector extra) {
        mNames = new String[sets.length + extra.size()];
        mDescriptions = new String[sets.length + extra.size()];
        mIDs = new String[sets.length + extra.size()];
        mIsHidden = new boolean[sets.length + extra.size()];

        // Extras fill indices 0 to extra.size()-1, and query results are offset by extra.size().
        // For example, 2 extras and 3 sets give length 5, with the sets at indices 2 to 4.
        for (int i = 0;i < extra.size();i++) {
            SummaryHostSet shs = (SummaryHostSet) extra.elementAt(i);
            mNames[i] = shs.getName();
            mDescriptions[i] = shs.getDescription();
            mIDs[i] = shs.getID().toString();
            mIsHidden[i] = shs.getVisibility().equals(Visibility.HIDDEN);
        }

        for (int i = 0;i < sets.length;i++) {
            mNames[i + extra.size()] = sets[i].getName();
            mDescriptions[i + extra.size()] = sets[i].getDescription();
            mIDs[i + extra.size()] = sets[i].getID().toString();
            mIsHidden[i + extra.size()] = sets[i].getVisibility().equals(Visibility.HIDDEN);
        }
    }


    /********************
     * Parent Interface *
     ********************/

    protected ObjectOrder getSortOrderByName(String sortName) {
        // Maps the requested sort name through HostSetOrder.FACTORY.
        return getSortOrderByName(HostSetOrder.FACTORY,sortName);
    }

    public ObjectOrder getDefaultSortOrder() { return DEFAULT_SORT_ORDER; }

    public boolean getCanBeHidden() { return true; }
}
