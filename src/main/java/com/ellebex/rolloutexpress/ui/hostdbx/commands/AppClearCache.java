/*
 * Asks the node management services to clear the resource cache of one application instance,
 * identified by its ID. The caller sets the ID and then calls execute, which passes that ID
 * straight through to the service. There is no result value, and the help text describes a single
 * required argument.
 */
package com.ellebex.rolloutexpress.ui.hostdbx.commands;

import com.ellebex.rolloutexpress.systemmodel.hostdbx.AppInstanceID;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.util.Vector;

/**
 * ui command for clearing the nodeagent's resource cache.
 * The appinstance id is passed.
 */
public class AppClearCache extends SessionBase {

    /**
     * Target instance; execute passes it unchanged, so it must be set first.
     */
    private AppInstanceID mID;
    private static CommandHelp sHelp;

    public AppClearCache() {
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
        // Any exception from the service propagates out of execute, because nothing here catches
        // it.
        Context.getNodeManagementServices().clearResourceCache(getID());
    }

    //command help class
    protected static class AppClearCacheHelp extends SessionBaseHelp {
        private static final String COMMAND_PREFIX = "KEY:ui.hdb.a.clear";
        private static final String
            MSG_ID_DESC = COMMAND_PREFIX + ".ID_DESC",
            MSG_COMMAND_DESC = COMMAND_PREFIX + ".COMMAND_DESC";

        /**
         * Adds the single required ID argument to the list inherited from SessionBaseHelp.
         */
        protected Vector getArgumentMap() {
            Vector args = super.getArgumentMap();
            args.addElement(new RequiredArgInfo("ID", MSG_ID_DESC));
            return args;
        }

        AppClearCacheHelp() {
            super(com.ellebex.rolloutexpress.ui.hostdbx.commands.AppClearCache.class, MSG_COMMAND_DESC);
        }
    }

    static {
        // Built once at class load and returned by every instance's getHelp.
        sHelp = new AppClearCacheHelp();
    }
}
