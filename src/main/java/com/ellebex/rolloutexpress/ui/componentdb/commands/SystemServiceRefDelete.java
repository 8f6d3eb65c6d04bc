/*
 * Command that deletes one system service reference: the caller supplies its ID through `setID`,
 * and `execute` calls `delete` on that ID. Unlike the add command, it extends `SessionBase`
 * directly and sets no result. Its static help lists only the required ID argument.
 */
package com.ellebex.rolloutexpress.ui.componentdb.commands;

import com.ellebex.rolloutexpress.systemmodel.componentdb.SystemServiceRefID;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.util.Vector;

public class SystemServiceRefDelete
    extends SessionBase
{
    // Setup command help
    private static CommandHelp sHelp = new SystemServiceRefDeleteHelp();

    // ================= Input Parameters ==============

    /**
     * The SystemServiceRefID to delete.
     */
    private SystemServiceRefID mID;

    /**
     * Sets the ID.
     */
    public void setID(SystemServiceRefID ID) {
        mID = ID;
    }

    /**
     * Gets the ID.
     */
    public SystemServiceRefID getID() {
        return mID;
    }

    // =============== Required implementation from SessionBase ======
    /**
     * Include commands.SystemServiceRefDelete help in this command's help.
     */
    public CommandHelp getHelp() {
        return sHelp;
    }

    // =============== Server-side implementation details ============
    /**
     * Deletes the SystemServiceRef.
     */
    public void execute() throws Exception
    {
        // Deletes through the ID object itself, with no lookup of the reference first. `setID`
        // must have been called, since a null ID makes this call throw a `NullPointerException`.
        getID().delete();
    }

    /**
     * Adds only the command description and the `ID` argument to what `SessionBaseHelp` supplies,
     * and defines no result map of its own.
     */
    protected static class SystemServiceRefDeleteHelp
        extends SessionBase.SessionBaseHelp {
        //==============================================
        // Constants
        //==============================================
        private final static String COMMAND_PREFIX =
            "KEY:ui.cdb.ssr" + ".del";

        // Argument descriptions
        private final static String MSG_ID_DESC =
            COMMAND_PREFIX + ".ID_DESC";

        // Command description
        private final static String MSG_COMMAND_DESC =
            COMMAND_PREFIX + ".COMMAND_DESC";

        //==============================================
        // ClientHelp implementation
        //==============================================
        protected Vector getArgumentMap() {
            Vector map = super.getArgumentMap();
            // The description key is "KEY:ui.cdb.ssr.del" plus ".ID_DESC", giving
            // "KEY:ui.cdb.ssr.del.ID_DESC". The name `ID` matches the `setID` and `getID` pair
            // above.
            map.addElement(new CommandHelpBase.RequiredArgInfo(
                "ID",
                MSG_ID_DESC));
            return map;
        }

        SystemServiceRefDeleteHelp () {
            // Ties this help to the delete command class and its description key.
            super(SystemServiceRefDelete.class, MSG_COMMAND_DESC);
        }
    }
}
