package com.ellebex.rolloutexpress.ui.web.plugins;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.persist.query.ObjectOrder;
import com.ellebex.rolloutexpress.systemmodel.plugindb.MultiPluginQuery;
import com.ellebex.rolloutexpress.systemmodel.plugindb.PluginOrder;
import com.ellebex.rolloutexpress.systemmodel.plugindb.SummaryPlugin;
import com.ellebex.rolloutexpress.ui.web.MultiCheckbox;
import com.ellebex.rolloutexpress.ui.web.PermissionChecker;
import com.ellebex.rolloutexpress.ui.web.ServletListBean;

/**
 * The bean that controls the listing of Plugins.
 */
public class PluginsListBean
    extends ServletListBean
{
    /**
     * The default sort order for the list of Plugins.
     */
    private static final PluginOrder DEFAULT_SORT_ORDER = PluginOrder.BY_NAME_ASC;

    private static final String deleteCandidateHeader =
        "plugins.delCandidate.header";
    /**
     * The summary plugin information that is held in
     * arrays of strings associated with this view.
     */
    private String[] mPluginIDs = new String[0];
    private String[] mPluginNames = new String[0];
    private String[] mPluginVersions = new String[0];
    private String[] mPluginMenuOrders = new String[0];
    private String[] mPluginDescriptions = new String[0];

    private MultiCheckbox mMultiCheckbox = new MultiCheckbox("bulk", new String[0]);

    /**
     * Stays true until generateList asks PermissionChecker.
     */
    private boolean mWriteOnPlugin = true;

    private String mMode = "";

    public String[] getPluginIDs ()
    {
        return mPluginIDs;
    }

    public String[] getPluginNames()
    {
        return mPluginNames;
    }

    public String[] getPluginVersions()
    {
        return mPluginVersions;
    }

    public String[] getPluginMenuOrders()
    {
        return mPluginMenuOrders;
    }

    public String[] getPluginDescriptions()
    {
        return mPluginDescriptions;
    }

    public MultiCheckbox getMultiCheckbox()
    {
        return mMultiCheckbox;
    }

    public boolean getWriteOnPlugin()
    {
        return mWriteOnPlugin;
    }

    public String getMode()
    {
        return mMode;
    }

    public void setMode(String mode)
    {
        mMode = mode;
    }

    /**
     * Generate the list details view of all the Plugin objects in the db
     */
    public void generateList()
        throws EllebexException
    {

        MultiPluginQuery mpq = MultiPluginQuery.all();
        // The sort comes from the requested sort name, resolved through PluginOrder.FACTORY.
        prepQuery(mpq, getSortOrderByName(PluginOrder.FACTORY, getSortName()));

        generateOutputArrays(mpq.selectSummaryView());

        mWriteOnPlugin = PermissionChecker.hasWriteOnPlugin();

        // The checkbox is rebuilt only after generateOutputArrays, so its values are the plugin
        // ids just loaded.
        mMultiCheckbox = new MultiCheckbox("bulk", mPluginIDs);

     }

    /**
     * Fill in the plugin String[] arrays to hold the data from
     * the summary plugin objects.
     *
     * @param spa the summary plugin array that will be coming back from the list query
     */

    private void generateOutputArrays(SummaryPlugin[] spa)
    {
        // An empty query result gives zero-length arrays, not null.
        int arrySize = spa.length;

        mPluginIDs = new String[arrySize];
        mPluginNames = new String [arrySize];
        mPluginVersions = new String [arrySize];
        mPluginMenuOrders = new String[arrySize];
        mPluginDescriptions = new String[arrySize];


        for (int i = 0; i < arrySize; i++)
        {
            SummaryPlugin sp = spa[i];
            mPluginIDs[i] = sp.getID().toString();
            mPluginNames[i] = sp.getName();
            mPluginVersions[i] = sp.getVersionNumber().getAsString();
            mPluginMenuOrders[i] = sp.getMenuOrder();
            mPluginDescriptions[i] = sp.getDescription();
        }
    }

    /***
     * Returns the default sort order, by name ascending.
     */
    public ObjectOrder getDefaultSortOrder()
    {
        return DEFAULT_SORT_ORDER;
    }
}
