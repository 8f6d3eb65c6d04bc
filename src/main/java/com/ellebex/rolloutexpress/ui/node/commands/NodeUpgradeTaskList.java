package com.ellebex.rolloutexpress.ui.node.commands;

import com.ellebex.rolloutexpress.node.NodeManagementServices;
import com.ellebex.rolloutexpress.node.upgrade.UpgradeTaskSummary;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

/**
 * This class represents the command line task that lists the summaries
 * of all upgrade tasks in the interactive RoXClient shell.
 *
 */
public class NodeUpgradeTaskList extends SessionBase {

    /**
     * One help instance is shared by every instance of the command.
     */
    private static CommandHelp sHelp = new NodeUpgradeTaskListHelp();
    /**
     * Stays null until execute() runs or setResult() is called.
     */
    private UpgradeTaskSummary[] mResult;

    /**
     * Basic constructor.
     */
    public NodeUpgradeTaskList() {
    }

    /**
     * Provides easy access to the CommandHelp of this command.
     *
     * @return The CommandHelp instance of this command.
     */
    public CommandHelp getHelp(){
        return sHelp;
    }

    public void setResult(UpgradeTaskSummary[] result) {
        mResult = result;
    }

    public UpgradeTaskSummary[] getResult() {
        return mResult;
    }

    /**
     * Replaces any earlier result with the summaries of all upgrade tasks.
     */
    public void execute() throws Exception {
        NodeManagementServices nodeMS = Context.getNodeManagementServices();
        setResult(nodeMS.getAllUpgradeTaskSummary());
    }

    protected static class NodeUpgradeTaskListHelp extends SessionBaseHelp {

        // String constants to use with keyed messages:
        private static final String COMMAND_PREFIX = "KEY:ui.node.au.la.";

        private static final String MSG_RESULT_DESC  =
            COMMAND_PREFIX + "RESULT_DESC";
        private static final String MSG_COMMAND_DESC =
            COMMAND_PREFIX + "COMMAND_DESC";

        protected ResultInfo getResultMap() {
            // "result" names the getResult/setResult property pair.
            return new ResultInfo("result", MSG_RESULT_DESC);
        }

        NodeUpgradeTaskListHelp() {
            super(NodeUpgradeTaskList.class, MSG_COMMAND_DESC); 
        }

    }
}
