package com.ellebex.rolloutexpress.ui.hostdbx.commands;

import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.util.Vector;

/**
 * Command to delete an existing host instance.
 *
 */
public class HostDelete extends SessionBase
{
    /**
     * Command help for this command.
     */
    private static CommandHelp sHelp = new HostDeleteHelp();

    /**
     * This is the id of the host instance that should be deleted.
     */
    private HostID mID;

    /**
     * Sets the id of the host instance to delete.
     *
     * @param ID the hostinstance id of the hostinstance to delete.
     * @nowarn
     */
    public void setID(HostID ID)
    {
        mID = ID;
    }

    /**
     * Returns the id of the host instance to delete.
     *
     * @return the id of the host instance to delete.
     * @nowarn
     */
    public HostID getID()
    {
        return mID;
    }

    /**
     * Returns the help description for this command.
     *
     * @return Command help for this command.
     * @nowarn
     */
    public CommandHelp getHelp()
    {
        return sHelp;
    }

    /**
     * Executes this command.
     *
     * @throws Exception if an error occurs while executing this command.
     * @nowarn
     */
    public void execute()
        throws Exception
    {
        // Deletes through the ID alone, without loading the host first. With no ID set, getID() is
        // null and this throws NullPointerException. Nothing is returned, which is why this
        // command's help declares no result map.
        getID().delete();
    }

    /**
     * Command help for HostDelete.
     *
     */
    protected static class HostDeleteHelp
        extends SessionBaseHelp
    {
        /**
         * The help prefix for all messages for this command.
         */
        private static final String COMMAND_PREFIX = "KEY:ui.hdb.h.del";

        /**
         * Constants defining the help text for this command.
         */
        private static final String MSG_ID_DESC =
            COMMAND_PREFIX + ".ID_DESC";


        /**
         * Long description of the "HostDelete" command.
         */
        private static final String MSG_COMMAND_DESC =
            COMMAND_PREFIX + ".COMMAND_DESC";

        /**
         * Returns the argument map for this command.  Returns
         * Vector<CommandHelpBase::ArgInfo>.
         *
         * @return Vector<CommandHelpBase::ArgInfo>
         */
        protected Vector getArgumentMap() {
            Vector v = super.getArgumentMap();
            // ID is the only argument this command adds to the ones SessionBaseHelp declares.
            v.addElement(new CommandHelpBase.RequiredArgInfo("ID",
                                             MSG_ID_DESC));
            return v;
        }

        /**
         * Creates the help descriptor for this command.
         */
        HostDeleteHelp() {
            // Ties this help to HostDelete.class, using the same prefix as the argument key.
            super(HostDelete.class,
                  MSG_COMMAND_DESC);
        }
    }

}
