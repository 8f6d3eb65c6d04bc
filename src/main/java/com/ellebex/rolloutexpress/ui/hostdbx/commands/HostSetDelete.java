/*
 * Deletes a host set identified by an ID that the caller sets before calling execute(). execute()
 * calls delete() on that ID directly, without loading the HostSet first. The command stores no
 * result, and its help declares only the required ID argument, with no result entry.
 */
package com.ellebex.rolloutexpress.ui.hostdbx.commands;

import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetID;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.util.Vector;

/**
 * DeleteHostSet command.
 *
 *
 */
public class HostSetDelete extends SessionBase {

    /**
     * Help metadata that adds just one argument to the parent list. It overrides no result map,
     * since the command produces no output.
     */
    protected static class HostSetDeleteHelp extends SessionBase.SessionBaseHelp {

        private static final String COMMAND_PREFIX = "KEY:ui.hdb.hs.del";

        private static final String MSG_COMMAND_DESC =
            "KEY:ui.hdb.hs.del.COMMAND_DESC";
        private static final String MSG_ID_DESC =
            "KEY:ui.hdb.hs.del.ID_DESC";

        /**
         * Keeps the parent's argument entries and appends the required ID.
         */
        protected Vector getArgumentMap() {
            Vector map = super.getArgumentMap();
            map.addElement(
                new CommandHelpBase.RequiredArgInfo(
                    "ID",
                    MSG_ID_DESC));
            return map;
        }

        /**
         * Links the help to HostSetDelete and its description key. It is built once, for sHelp.
         */
        HostSetDeleteHelp() {
            super(
                HostSetDelete.class,
                MSG_COMMAND_DESC);
        }
    }

    /********************************************************************************
     *
     * Instance Members
     *
     ********************************************************************************/

    private HostSetID mID;

    /**
     * A single static help object is returned by every instance.
     */
    private static CommandHelp sHelp = new HostSetDeleteHelp();

    //---------------------------------------------

    /**
     * Sets the HostSet id that represents the
     * HostSet being deleted
     *
     * @parameter ID the HostSetID
     *
     */
    public void setID(HostSetID ID) {
        // Must be set before execute(). With a null ID, execute() throws a NullPointerException
        // instead of deleting anything.
        mID = ID;
    }

    /**
     * Returns the HostSet ID
     *
     * @return the HostSetID
     *
     */
    public HostSetID getID() {
        return mID;
    }

    //---------------------------------------------

    public CommandHelp getHelp() {
        return sHelp;
    }

    //---------------------------------------------

    public void execute() throws Exception {
        // delete the HostSet
        getID().delete();
    }

    //---------------------------------------------
}
