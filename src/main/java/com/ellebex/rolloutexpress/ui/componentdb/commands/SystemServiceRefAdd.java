/*
 * Command that creates a new system service reference. Each instance starts from a fresh
 * `SystemServiceRef`, which `getTarget` hands to the inherited `execute` of
 * `SystemServiceRefEditBase`. That `execute` copies the set name, description and
 * installed-component fields onto it, saves it and stores it as the result. The static help object
 * lists the arguments the edit base reads and names the result.
 */
package com.ellebex.rolloutexpress.ui.componentdb.commands;

import com.ellebex.rolloutexpress.systemmodel.componentdb.SystemServiceRef;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.util.Vector;

public class SystemServiceRefAdd extends SystemServiceRefEditBase {
    // Setup command help
    private static CommandHelp sHelp = new SystemServiceRefAddHelp();

    // ================= Input Parameters ==============
    private SystemServiceRef mTarget;

    /**
     * Constructor
     */
    public SystemServiceRefAdd(){
        super();
        // A new target per command instance, so the inherited `execute` configures and saves a
        // fresh reference rather than an existing one.
        mTarget = new SystemServiceRef();
    }

    /**
     * Gets the SystemServiceRef used as the basis for this command.
     */
    public SystemServiceRef getTarget() {
        // Returns the same object on every call, and after `execute` this is also the object
        // `getResult` returns.
        return mTarget;
    }

    // =============== Required implementation from SessionBase ======
    /**
     * Include infrastructure help in this command's help.
     */
    public CommandHelp getHelp() {
        return sHelp;
    }

    protected static class SystemServiceRefAddHelp
        extends SessionBase.SessionBaseHelp {
        /**
         * Concatenates to "KEY:ui.cdb.ssr.add". Each key below appends a suffix that starts with a
         * dot, for example "KEY:ui.cdb.ssr.add.NAME_DESC".
         */
        private final static String COMMAND_PREFIX =
            "KEY:ui.cdb.ssr" + ".add";

        //==============================================
        // commands.SystemServiceRefAdd-specific arguments
        //==============================================
        // Argument descriptions
        private final static String MSG_NAME_DESC =
            COMMAND_PREFIX + ".NAME_DESC";
        private final static String MSG_DESCRIPTION_DESC =
            COMMAND_PREFIX + ".DESCRIPTION_DESC";
        private final static String MSG_INST_COMP_NAME_DESC =
            COMMAND_PREFIX + ".INST_COMP_NAME_DESC";
        private final static String MSG_INST_COMP_VERSION_DESC =
            COMMAND_PREFIX + ".INST_COMP_VERSION_DESC";
        private final static String MSG_INST_COMP_PATH_DESC =
            COMMAND_PREFIX + ".INST_COMP_PATH_DESC";

        // Result descriptions
        private final static String MSG_RESULT_DESC =
            COMMAND_PREFIX + ".RESULT_DESC";

        // Command description
        private final static String MSG_COMMAND_DESC =
            COMMAND_PREFIX + ".COMMAND_DESC";

        //==============================================
        // ClientHelp implementation
        //==============================================
        protected Vector getArgumentMap() {
            // Appends after the base session arguments. Each name matches a setter in
            // `SystemServiceRefEditBase`, such as `name` to `setName` and `instCompName` to
            // `setInstCompName`.
            Vector map = super.getArgumentMap();
            map.addElement(new CommandHelpBase.RequiredArgInfo(
                "name",
                MSG_NAME_DESC));
            map.addElement(new CommandHelpBase.OptionalArgInfo(
                "description",
                MSG_DESCRIPTION_DESC,
                "desc"));
            // The edit base splits this value at its last slash: "tools/db/comp" looks up folder
            // "tools/db/" and keeps "comp" as the name, while a value with no slash uses the root
            // folder.
            map.addElement(new CommandHelpBase.RequiredArgInfo(
                "instCompName",
                MSG_INST_COMP_NAME_DESC,
                "icn"));
            map.addElement(new CommandHelpBase.RequiredArgInfo(
                "instCompVersion",
                MSG_INST_COMP_VERSION_DESC,
                "icv"));
            // Optional because, when it is left unset, the edit base keeps the install path of any
            // `InstalledComponentRef` already on the target.
            map.addElement(new CommandHelpBase.OptionalArgInfo(
                "instCompPath",
                MSG_INST_COMP_PATH_DESC,
                "icp"));
            return map;
        }

        protected CommandHelpBase.ResultInfo getResultMap() {
            // The result is the saved `SystemServiceRef` that the edit base stores with
            // `setResult`.
            return new CommandHelpBase.ResultInfo(
                "result",       // SystemServiceRef getResult()
                MSG_RESULT_DESC);
        }

        SystemServiceRefAddHelp () {
            super(SystemServiceRefAdd.class, MSG_COMMAND_DESC);
        }
    }
}
