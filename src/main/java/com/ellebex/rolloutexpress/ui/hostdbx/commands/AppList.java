/*
 * Lists every application instance in the host database, sorted by type in ascending order.
 * execute runs a query for all instances, sets the order, and stores the selected array as the
 * result for the caller to read through getResult. The command takes no arguments of its own
 * beyond those of the session base.
 */
package com.ellebex.rolloutexpress.ui.hostdbx.commands;

import com.ellebex.rolloutexpress.systemmodel.hostdbx.AppInstance;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.AppInstanceOrder;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.MultiAppInstanceQuery;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

/**
 * ui Command to list all the AppInstances in the host database.
 */
public class AppList extends SessionBase {
    /**
     * Null until execute runs; afterwards it holds the ordered query result.
     */
    private AppInstance[] mResult;
    private static CommandHelp sHelp;

    public AppList() {
    }

    protected void setResult(AppInstance[] result) {
        mResult = result;
    }

    public AppInstance[] getResult() {
        return mResult;
    }

    public CommandHelp getHelp() {
        return sHelp;
    }

    public void execute() throws Exception {
        MultiAppInstanceQuery query = MultiAppInstanceQuery.all();
        // The order must be set before select is called, because select produces the array that
        // becomes the result.
        query.setObjectOrder(AppInstanceOrder.BY_TYPE_ASC);
        setResult(query.select());
    }

    //command help class
    protected static class AppListHelp extends SessionBaseHelp {
        private static final String COMMAND_PREFIX = "KEY:ui.hdb.a.la";
        private static final String
            MSG_RESULT_DESC  = COMMAND_PREFIX + ".RESULT_DESC",
            MSG_COMMAND_DESC = COMMAND_PREFIX + ".COMMAND_DESC";

        /**
         * Describes the single result value; there is no argument map override, because the
         * listing takes no input.
         */
        protected ResultInfo getResultMap() {
            return new ResultInfo("result", MSG_RESULT_DESC);
        }

        AppListHelp() {
            super(com.ellebex.rolloutexpress.ui.hostdbx.commands.AppList.class, MSG_COMMAND_DESC);
        }
    }

    static {
        // Built once at class load and returned by every instance's getHelp.
        sHelp = new AppListHelp();
    }
}
