/*
 * Implements a command that stops an upgrade task. The caller sets the task ID through
 * setUpgradeTaskID before execute runs. execute gets the node management services from Context and
 * asks them to abort that task, and it returns no result. A single static help object describes
 * the one required "upgradeTaskID" argument, using message keys under this command's own prefix.
 */
package com.ellebex.rolloutexpress.ui.node.commands;

import com.ellebex.rolloutexpress.node.NodeManagementServices;
import com.ellebex.rolloutexpress.node.upgrade.UpgradeTaskID;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.util.Vector;

public class NodeUpgradeTaskStop extends SessionBase {

    /**
     * Static, so every instance of this command returns the same help object from getHelp.
     */
    private static CommandHelp sHelp = new NodeUpgradeTaskStopHelp();

    //
    // Properties
    //

    private UpgradeTaskID mUpgradeTaskID;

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

    /**
     * Use the NodeManagementServices to abort the upgrade task
     *
     * @throws Exception if anything goes wrong in aborting the upgrade task
     */
    public void execute() throws Exception {
        NodeManagementServices nodeMS = Context.getNodeManagementServices();
        // The ID is passed on exactly as it was set; this command does not check it first.
        nodeMS.abortUpgradeTask(mUpgradeTaskID);
    }

    protected static class NodeUpgradeTaskStopHelp extends SessionBaseHelp {

        /**
         * The argument description key and the command description key are both built from this
         * prefix plus a suffix.
         */
        private static final String COMMAND_PREFIX = "KEY:ui.node.au.stop.";

        private static final String UPTASKID_DESC =
                COMMAND_PREFIX + "UPTASKID_DESC";

        private static final String MSG_COMMAND_DESC =
                COMMAND_PREFIX + "COMMAND_DESC";

        protected Vector getArgumentMap() {
            // The inherited arguments come first, and upgradeTaskID is appended after them.
            Vector map = super.getArgumentMap();
            map.addElement(new CommandHelpBase.RequiredArgInfo(
                    "upgradeTaskID",
                    UPTASKID_DESC,
                    "ID"));
            return map;
        }

        NodeUpgradeTaskStopHelp() {
            // Ties this help to the command class and to the key used for the command description.
            super(NodeUpgradeTaskStop.class, MSG_COMMAND_DESC);
        }
    }
}
