/*
 * Holds the SystemServiceRef that a modify command works on and supplies its help. The help lists
 * one required target argument and five optional ones (name, description, and installed-component
 * name, version and path), and declares a single result named "result". Each help message key is
 * formed by appending a suffix to one shared COMMAND_PREFIX.
 */
package com.ellebex.rolloutexpress.ui.componentdb.commands;

import com.ellebex.rolloutexpress.systemmodel.componentdb.SystemServiceRef;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.util.Vector;

public class SystemServiceRefModify extends SystemServiceRefEditBase
{
    /**
     * Created once when the class loads and shared by every instance, so getHelp returns the same
     * object each time.
     */
    private static CommandHelp  sHelp = new SystemServiceRefModifyHelp();

    /**
     * Null until setTarget is called.
     */
    private SystemServiceRef mTarget;

    /**
     * Set the SystemServiceRef to modify.
     */
    public void setTarget(SystemServiceRef target)
    {
        mTarget = target;
    }

    /**
     * Returns the SystemServiceRef that will be modified.
     */
    public SystemServiceRef getTarget()
    {
        return mTarget;
    }

    /**
     * Returns the static help instance for this command.
     */
    public CommandHelp getHelp()
    {
        return sHelp;
    }


    /**
     * Describes this command's arguments and result to the help system, using the message keys
     * declared below.
     */
    protected static class SystemServiceRefModifyHelp
        extends SessionBase.SessionBaseHelp
    {
        // Error/status message prefix
        private static final String COMMAND_PREFIX = "KEY:ui.cdb.ssr.mod";

        private static final String MSG_TARGET_DESC =
            COMMAND_PREFIX + ".TARGET_DESC";
        private static final String MSG_NAME_DESC =
            COMMAND_PREFIX + ".NAME_DESC";
        private static final String MSG_DESCRIPTION_DESC =
            COMMAND_PREFIX + ".DESCRIPTION_DESC";
        private static final String MSG_INST_COMP_NAME_DESC =
            COMMAND_PREFIX + ".INST_COMP_NAME_DESC";
        private static final String MSG_INST_COMP_VERSION_DESC =
            COMMAND_PREFIX + ".INST_COMP_VERSION_DESC";
        private static final String MSG_INST_COMP_PATH_DESC =
            COMMAND_PREFIX + ".INST_COMP_PATH_DESC";


        private static final String MSG_RESULT_DESC =
            COMMAND_PREFIX + ".RESULT_DESC";
        private static final String MSG_COMMAND_DESC =
            COMMAND_PREFIX + ".COMMAND_DESC";

        protected Vector getArgumentMap()
        {
            // Starts from the superclass's argument list, so the arguments added here come after
            // the session ones in the returned Vector.
            Vector arguments = super.getArgumentMap();
            // Target is the only required argument added here; all the others are optional.
            arguments.addElement(new CommandHelpBase.RequiredArgInfo("target",
                       MSG_TARGET_DESC, "ssr"));
            arguments.addElement(new CommandHelpBase.OptionalArgInfo("name", MSG_NAME_DESC));
            arguments.addElement(new CommandHelpBase.OptionalArgInfo("description",
                       MSG_DESCRIPTION_DESC, "desc"));
            arguments.addElement(new CommandHelpBase.OptionalArgInfo("instCompName",
                       MSG_INST_COMP_NAME_DESC, "icn"));
            arguments.addElement(new CommandHelpBase.OptionalArgInfo("instCompVersion",
                       MSG_INST_COMP_VERSION_DESC, "icv"));
            arguments.addElement(new CommandHelpBase.OptionalArgInfo("instCompPath",
                       MSG_INST_COMP_PATH_DESC, "icp"));
            return arguments;
        }

        protected CommandHelpBase.ResultInfo getResultMap()
        {
            // The command reports exactly one result property.
            return new CommandHelpBase.ResultInfo("result", MSG_RESULT_DESC);
        }

        SystemServiceRefModifyHelp()
        {
            // Ties this help to the command class and its description key.
            super(SystemServiceRefModify.class, MSG_COMMAND_DESC);
        }
    }
}
