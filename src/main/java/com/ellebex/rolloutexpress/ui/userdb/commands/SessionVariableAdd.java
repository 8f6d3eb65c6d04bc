/*
 * Adds a session variable: execute hands null to the inherited setSessionVariable. Its help
 * extends SessionBaseHelp, so its argument list holds the session login arguments followed by
 * name, description, value and secure.
 */
package com.ellebex.rolloutexpress.ui.userdb.commands;

import com.ellebex.rolloutexpress.ui.CommandHelp;

import java.util.Vector;

/**
 * Used to add a session variable to the database
 *
 */
public class SessionVariableAdd extends SessionVariableEditBase
{
    /**
     * The command's help
     */
    private static CommandHelp sHelp = new SessionVariableAddHelp();

    /**
     * Returns the help.
     * 
     * @see com.ellebex.rolloutexpress.ui.commands.CommandBase#getHelp()
     */
    public CommandHelp getHelp() {
        // One static help instance is shared by every SessionVariableAdd object.
        return sHelp;
    }

    /**
     * @see com.ellebex.rolloutexpress.ui.commands.CommandBase#execute()
     */
    public void execute() throws Exception {
        // All of the command's work happens in the inherited setSessionVariable, which is given
        // null here.
        setSessionVariable(null);
    }

    //==============================================================
    // Help object
    //==============================================================

    protected static class SessionVariableAddHelp
                           extends SessionBaseHelp
    {
        //////////////////////////////////////////////
        //  Prefix Message Keys
        //////////////////////////////////////////////

        /**
         * Prefix for used for all message IDs contained in here.
         */
        private static final String COMMAND_PREFIX =
            "KEY:ui.udb.sv.add";

        ////////////////////////////////////////
        //  Args Description Message Keys
        ////////////////////////////////////////

        private static final String MSG_NAME_DESC =
            SessionVariableAddHelp.COMMAND_PREFIX + ".NAME_DESC";

        /**
         * The prefix has no trailing dot, so each suffix starts with one, giving
         * "KEY:ui.udb.sv.add.DESCRIPTION_DESC".
         */
        private static final String MSG_DESCRIPTION_DESC =
            SessionVariableAddHelp.COMMAND_PREFIX + ".DESCRIPTION_DESC";

        private static final String MSG_VALUE_DESC =
            SessionVariableAddHelp.COMMAND_PREFIX + ".VALUE_DESC";

        /**
         * Describes the secure argument added below.
         */
        private static final String MSG_ISSECURE_DESC =
            SessionVariableAddHelp.COMMAND_PREFIX + ".ISSECURE_DESC";

        ////////////////////////////////////////
        //  Command Descriptions
        ////////////////////////////////////////

        private static final String MSG_RESULT_DESC =
            SessionVariableAddHelp.COMMAND_PREFIX + ".RESULT_DESC";

        /**
         * The command description that the constructor passes to SessionBaseHelp.
         */
        private static final String MSG_COMMAND_DESC =
            SessionVariableAddHelp.COMMAND_PREFIX + ".COMMAND_DESC";

        ////////////////////////////////////////
        //  Methods
        ////////////////////////////////////////

        /**
         * Get the argument map.
         */
        protected Vector getArgumentMap() {
            // The parent fills in username, plaintextPassword, encodedPassword and sessionID
            // first, so the elements below follow them in order.
            Vector args = super.getArgumentMap();
            // Name is required and is given no short form.
            args.addElement(new RequiredArgInfo(
                "name", SessionVariableAddHelp.MSG_NAME_DESC));
            // Description may be omitted; "desc" is its short form.
            args.addElement(new OptionalArgInfo(
                "description", SessionVariableAddHelp.MSG_DESCRIPTION_DESC, "desc"));
            args.addElement(new RequiredArgInfo(
                "value", SessionVariableAddHelp.MSG_VALUE_DESC));
            // Secure is optional and, unlike description, has no short form.
            args.addElement(new OptionalArgInfo(
                "secure", SessionVariableAddHelp.MSG_ISSECURE_DESC));
            return args;
        }

        /**
         * Gets the result info.
         */
        protected ResultInfo getResultMap() {
            // The command's output is reported under the name "result".
            return new ResultInfo("result",
                SessionVariableAddHelp.MSG_RESULT_DESC);
        }

        SessionVariableAddHelp() {
            // Ties this help to SessionVariableAdd; the static sHelp field calls this
            // package-private constructor.
            super(SessionVariableAdd.class,
                  SessionVariableAddHelp.MSG_COMMAND_DESC);
        }
    }
}
