package com.ellebex.rolloutexpress.ui.userdb.commands;

import com.ellebex.rolloutexpress.systemmodel.userdb.SessionManager;
import com.ellebex.rolloutexpress.systemmodel.userdb.SessionVarDescriptorID;
import com.ellebex.rolloutexpress.systemmodel.userdb.SessionVariableSet;
import com.ellebex.rolloutexpress.systemmodel.userdb.SingleSessionVarDescriptorQuery;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.Context;

import java.util.Vector;

/**
 * Used to delete a session variable and its descriptor from the database
 */
public class SessionVariableDelete extends SessionVariableEditBase
{
    /**
     * The command's help
     */
    private static CommandHelp sHelp = new SessionVariableDeleteHelp();

    /**
     * Returns the help.
     * 
     * @see com.ellebex.rolloutexpress.ui.commands.CommandBase#getHelp()
     */
    public CommandHelp getHelp() {
        return sHelp;
    }

    /**
     * @see com.ellebex.rolloutexpress.ui.commands.CommandBase#execute()
     */
    public void execute() throws Exception {
        // get the session manager
        SessionManager sm = Context.getSessionManager();

        // get the session variables
        SessionVariableSet svs = sm.getSessionVariables();

        // remove the session variable, throwing an exception if it is not
        // present in the set
        if (svs.remove(getName()) == null) {
            // For an unknown name this throws before anything is saved or deleted. Otherwise the
            // variable is removed and the set saved first; only then is the descriptor looked up
            // by the same name and deleted. If the descriptor step throws, the saved set already
            // lacks the variable.
            PackageInfo.throwSessionVarNotValid(getName());
        }

        // save the session variables
        saveSessionVars(svs);

        // get the SessionVarDescriptor's ID
        SessionVarDescriptorID svdid = SingleSessionVarDescriptorQuery.byName(
            getName()).select().getID();

        // delete it
        svdid.delete();
    }

    //==============================================================
    // Help object
    //==============================================================

    protected static class SessionVariableDeleteHelp
                           extends SessionBaseHelp
    {
        //////////////////////////////////////////////
        //  Prefix Message Keys
        //////////////////////////////////////////////

        /**
         * Prefix for used for all message IDs contained in here.
         */
        private static final String COMMAND_PREFIX =
            "KEY:ui.udb.sv.del";

        ////////////////////////////////////////
        //  Args Description Message Keys
        ////////////////////////////////////////

        private static final String MSG_NAME_DESC =
            SessionVariableDeleteHelp.COMMAND_PREFIX + ".NAME_DESC";

        ////////////////////////////////////////
        //  Command Descriptions
        ////////////////////////////////////////

        private static final String MSG_COMMAND_DESC =
            SessionVariableDeleteHelp.COMMAND_PREFIX + ".COMMAND_DESC";

        ////////////////////////////////////////
        //  Methods
        ////////////////////////////////////////

        /**
         * Get the argument map.
         */
        protected Vector getArgumentMap() {
            Vector args = super.getArgumentMap();
            // Only the name is needed. It selects both the session variable and the descriptor
            // with the same name.
            args.addElement(new RequiredArgInfo(
                "name", SessionVariableDeleteHelp.MSG_NAME_DESC));
            return args;
        }

        /**
         * The prefix lacks a trailing dot, so the key resolves to KEY:ui.udb.sv.del.COMMAND_DESC.
         */
        SessionVariableDeleteHelp() {
            super(SessionVariableDelete.class,
                  SessionVariableDeleteHelp.MSG_COMMAND_DESC);
        }
    }
}
