/*
 * Server-side command that lists the components installed on one host. A caller sets a host ID
 * and, optionally, a category filter. `execute` turns them into a host query fixed to the current
 * target type and stores the selected beans for `getResult`. One static help object, shared by
 * every instance, describes the two arguments and the result to the command help system, with
 * message keys built from one prefix.
 */
package com.ellebex.rolloutexpress.ui.componentdb.commands;

import com.ellebex.rolloutexpress.event.query.bean.InstalledComponentBean;
import com.ellebex.rolloutexpress.executor.target.TargetType;
import com.ellebex.rolloutexpress.systemmodel.catdb.CategoryID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.installdb.MultiInstalledComponentQuery;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.util.Vector;

/**
 * List InstalledComponents by Host.
 */
public class InstalledComponentListByHost extends SessionBase {
    // Setup command help
    private static CommandHelp sHelp = new InstalledComponentListByHostHelp();

    // ================= Input Parameters ==============
    private HostID mHostID;
    /**
     * Stays null unless `setCategoryFilter` is called, and `execute` hands it to the query
     * unchanged, including when it is still null.
     */
    private CategoryID mCategoryFilter = null;

    /**
     * Gets the HostID.
     */
    public HostID getHostID() {
        return mHostID;
    }

    /**
     * Sets the Host ID.
     */
    public void setHostID(HostID hostID) {
        mHostID = hostID;
    }

    /**
     * Gets the category filter.
     */
    public CategoryID getCategoryFilter() {
        return mCategoryFilter;
    }

    /**
     * Sets the optional category filter.
     */
    public void setCategoryFilter(CategoryID inFilter) {
        mCategoryFilter = inFilter;
    }

    // ================= Response Parameters ==============
    private InstalledComponentBean[] mResult;

    /**
     * Protected since this is expected to be called only by the server.
     */
    protected void setResult(InstalledComponentBean[] result) {
        mResult = result;
    }

    /**
     * Returns the InstalledComponentBean[].
     */
    public InstalledComponentBean[] getResult() {
        return mResult;
    }

    // =============== Required implementation from SessionBase ======
    /**
     * Include infrastructure help in this command's help.
     */
    public CommandHelp getHelp() {
        return sHelp;
    }

    // =============== Server-side implementation details ============
    /**
     * Get the InstalledComponents.
     */
    public void execute() throws Exception {
        // Builds the query from the host given to `setHostID`, so that setter has to be called
        // before `execute`. `TargetType.CURRENT` is fixed here and is not a caller option.
        MultiInstalledComponentQuery query =
            MultiInstalledComponentQuery.byHost(getHostID(), TargetType.CURRENT);
        query.setCategoryFilter(getCategoryFilter());
        // Turns on the query's created-target retrieval before `select`, so that setting applies
        // to this selection.
        query.setRetrieveCreatedTarget(true);
        // The selected array replaces any earlier result, and `getResult` returns null until
        // `execute` has run.
        setResult(query.select());
    }

    /**
     * The argument list adds a required host ID and an optional category filter to the session
     * base list, and the result is reported under the name `result`.
     */
    protected static class InstalledComponentListByHostHelp
        extends SessionBase.SessionBaseHelp {
        //==============================================
        // Constants
        //==============================================
        private final static String COMMAND_PREFIX = "KEY:ui.cdb.ic.lbh.";

        // Argument descriptions
        private final static String MSG_HOSTID_DESC =
            COMMAND_PREFIX + "HOSTID_DESC";
        /**
         * Each key is the prefix plus a suffix, and the prefix carries the trailing dot:
         * "KEY:ui.cdb.ic.lbh." + "CATEGORY_FILTER_DESC" gives
         * "KEY:ui.cdb.ic.lbh.CATEGORY_FILTER_DESC".
         */
        private final static String MSG_CATEGORY_FILTER_DESC =
            COMMAND_PREFIX + "CATEGORY_FILTER_DESC";

        // Result descriptions
        private final static String MSG_RESULT_DESC =
            COMMAND_PREFIX + "RESULT_DESC";

        // Command description
        private final static String MSG_COMMAND_DESC =
            COMMAND_PREFIX + "COMMAND_DESC";

        //==============================================
        // ClientHelp implementation
        //==============================================
        protected Vector getArgumentMap() {
            // `addElement` appends, so the base session arguments stay ahead of the two added
            // here.
            Vector map = super.getArgumentMap();
            // Marked required, unlike `categoryFilter` below, because `execute` always builds its
            // query from the host ID.
            map.addElement(new CommandHelpBase.RequiredArgInfo(
                "hostID",        // get/setHostID
                MSG_HOSTID_DESC,
                "host"));
            map.addElement(new CommandHelpBase.OptionalArgInfo(
                "categoryFilter",// get/setCategoryFilter
                MSG_CATEGORY_FILTER_DESC,
                "cat"));
            return map;
        }

        protected CommandHelpBase.ResultInfo getResultMap() {
            return new CommandHelpBase.ResultInfo(
                "result",       // InstalledComponentBean[] getResult()
                MSG_RESULT_DESC);
        }

        InstalledComponentListByHostHelp () {
            // Ties this help to the command class and its description key.
            super(InstalledComponentListByHost.class, MSG_COMMAND_DESC);
        }
    }
}
