/*
 * Deletes an application instance by its ID. execute loads the instance, loads the host named by
 * the instance's own host ID, removes the instance from that host by its type, and saves the host.
 * No result is produced.
 */
package com.ellebex.rolloutexpress.ui.hostdbx.commands;

import com.ellebex.rolloutexpress.systemmodel.hostdbx.AppInstance;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.AppInstanceID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.util.Vector;

/**
 * ui Command associated with deleting an AppInstance.
 */
public class AppDelete extends SessionBase {

    /**
     * Instance to delete; it must be set before execute, which starts by loading it.
     */
    private AppInstanceID mID;
    private static CommandHelp sHelp;

    public AppDelete() {
    }

    public void setID(AppInstanceID ID) {
        mID = ID;
    }

    public AppInstanceID getID() {
        return mID;
    }

    /**
     * Returns information about the usage of the command.
     */
    public CommandHelp getHelp() {
        return sHelp;
    }

    public void execute() throws Exception {
        // The instance is loaded first because the host and the removal key both come from it; the
        // caller supplies only the instance ID.
        AppInstance app = getID().getByIDQuery().select();
        Host host = app.getHostID().getByIDQuery().select();
        // The removal goes by the instance's type, not its ID, so the host's entry for that type
        // is the one dropped.
        host.removeAppInstance(app.getType());
        // Unlike AppAdd and AppModify, a TransportConfigUpdateFailure from this save is not turned
        // into a warning; it propagates out of execute.
        host.save();
    }

    //command help class
    protected static class AppDeleteHelp extends SessionBaseHelp {
        private static final String COMMAND_PREFIX = "KEY:ui.hdb.a.del";
        private static final String
            MSG_ID_DESC = COMMAND_PREFIX + ".ID_DESC",
            MSG_COMMAND_DESC = COMMAND_PREFIX + ".COMMAND_DESC";

        protected Vector getArgumentMap() {
            Vector args = super.getArgumentMap();
            args.addElement(new RequiredArgInfo("ID", MSG_ID_DESC));
            return args;
        }

        AppDeleteHelp() {
            super(com.ellebex.rolloutexpress.ui.hostdbx.commands.AppDelete.class, MSG_COMMAND_DESC);
        }
    }

    static {
        // Created once at class load and shared by all AppDelete instances.
        sHelp = new AppDeleteHelp();
    }
}
