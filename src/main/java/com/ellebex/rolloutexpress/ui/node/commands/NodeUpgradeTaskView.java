/*
 * Implements a command that reports the status of one upgrade task. The caller sets the task ID
 * first. execute then gets the node management services from Context, fetches the status for that
 * ID and stores it through setResult, so getResult is only filled after execute has run. The
 * static help object describes the required "upgradeTaskID" argument and a result named "result".
 * That name matches the getResult/setResult pair.
 */
package com.ellebex.rolloutexpress.ui.node.commands;

import com.ellebex.rolloutexpress.node.NodeManagementServices;
import com.ellebex.rolloutexpress.node.upgrade.UpgradeTaskID;
import com.ellebex.rolloutexpress.node.upgrade.UpgradeTaskStatus;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.util.Vector;

public class NodeUpgradeTaskView extends SessionBase {

    /**
     * Shared by all instances, the same way as in the stop command. It is built once when the
     * class loads.
     */
    private static CommandHelp sHelp = new NodeUpgradeTaskViewHelp();

    //
    // Properties
    //

    private UpgradeTaskID mUpgradeTaskID;
    /**
     * Stays null until execute stores the service's answer. A formatter would later print it.
     */
    private UpgradeTaskStatus mResult;

    /**
     * {@inheritDoc}
     */
    public CommandHelp getHelp() {
        return sHelp;
    }

    //
    // Arguments/Result
    //

    public UpgradeTaskID getUpgradeTaskID() {
        return mUpgradeTaskID;
    }

    public void setUpgradeTaskID(UpgradeTaskID upgradeTaskID) {
        mUpgradeTaskID = upgradeTaskID;
    }

    public UpgradeTaskStatus getResult() {
        return mResult;
    }

    public void setResult(UpgradeTaskStatus result) {
        mResult = result;
    }

    /**
     * Use the NodeManagementServices to get the status of the upgrade task
     *
     * @throws Exception if anything goes wrong in getting the task status
     */
    public void execute() throws Exception {
        NodeManagementServices nodeMS = Context.getNodeManagementServices();
        // Goes through setResult instead of writing the field directly, so the stored value always
        // passes through the public property.
        setResult(nodeMS.getUpgradeTaskStatus(mUpgradeTaskID));
    }

    protected static class NodeUpgradeTaskViewHelp extends SessionBaseHelp {

        /**
         * This prefix differs from the stop command's, so each command looks up its own message
         * texts.
         */
        private static final String COMMAND_PREFIX = "KEY:ui.node.au.lo.";

        private static final String UPTASKID_DESC =
                COMMAND_PREFIX + "UPTASKID_DESC";

        private static final String MSG_RESULT_DESC =
                COMMAND_PREFIX + "RESULT_DESC";

        private static final String MSG_COMMAND_DESC =
                COMMAND_PREFIX + "COMMAND_DESC";

        /**
         * Adds one required argument on top of the base class's arguments. It is declared exactly
         * as in the stop command.
         */
        protected Vector getArgumentMap() {
            Vector map = super.getArgumentMap();
            map.addElement(new CommandHelpBase.RequiredArgInfo(
                    "upgradeTaskID",
                    UPTASKID_DESC,
                    "ID"));
            return map;
        }

        protected CommandHelpBase.ResultInfo getResultMap() {
            // The name "result" must match the getResult/setResult property, and MSG_RESULT_DESC
            // holds the key for its description text.
            return new CommandHelpBase.ResultInfo("result", MSG_RESULT_DESC);
        }

        NodeUpgradeTaskViewHelp() {
            super(NodeUpgradeTaskView.class, MSG_COMMAND_DESC);
        }
    }
}
