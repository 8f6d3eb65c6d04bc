package com.ellebex.rolloutexpress.ui.hostdbx.commands;

import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;

import java.util.Vector;

/**
 * Command to add a new host instance to the system.
 *
 */
public class HostAdd extends HostEditBase
{
    /**
     * Command help for this command.
     */
    private static CommandHelp sHelp = new HostAddHelp();

    /**
     * This is the host instance that is returned to the caller of this
     * command.
     */
    private Host mResult;

    /**
     * Stores the new host instance in the object so it can be accessed
     * by the caller after the execute method is called.
     *
     * @param result the host instance that is returned to the caller.
     */
    protected void setResult(Host result)
    {
        mResult = result;
    }

    /**
     * Returns the new host instance if execute was called and
     * completed successfully, or null otherwise.
     *
     * @return the new host instance if execute has been
     * successfully called, or null otherwise.
     * @nowarn
     */
    public Host getResult()
    {
        return mResult;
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
        // A fresh Host is filled only from the values the user supplied. Any field left null keeps
        // whatever the new Host starts with.
        Host h = new Host();
        // setHost may run a query to resolve the type ID. If that throws, the host is never saved
        // and getResult() stays null.
        setHost(h);
        // Saved before being stored as the result, so a failed save() leaves getResult() returning
        // null.
        h.save();
        setResult(h);
    }

    /**
     * Command help for HostAdd.
     *
     */
    protected static class HostAddHelp
        extends SessionBaseHelp
    {
        /**
         * The help prefix for all messages for this command.
         */
        private static final String COMMAND_PREFIX = "KEY:ui.hdb.h.add";

        /**
         * Constants defining the help text for this command.
         */
        private static final String MSG_NAME_DESC =
            COMMAND_PREFIX + ".NAME_DESC";

        private static final String MSG_DESCRIPTION_DESC =
            COMMAND_PREFIX + ".DESCRIPTION_DESC";

        private static final String MSG_TYPEID_DESC =
            COMMAND_PREFIX + ".TYPEID_DESC";

        private static final String MSG_ATTRIBUTES_DESC =
            COMMAND_PREFIX + ".ATTRIBUTES_DESC";

        private static final String MSG_ISHIDDEN_DESC =
            COMMAND_PREFIX + ".ISHIDDEN_DESC";

        private static final String MSG_PARENTID_DESC =
            COMMAND_PREFIX + ".PARENTID_DESC";

        private static final String MSG_RESULT_DESC =
            COMMAND_PREFIX + ".RESULT_DESC";

        /**
         * Long description of the "HostAdd" command.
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
            // "name" and "typeID" are required here, while HostModify marks them optional. setHost
            // skips null values, so a new host would otherwise be saved without them.
            v.addElement(new CommandHelpBase.RequiredArgInfo("name",
                                             MSG_NAME_DESC));
            v.addElement(new CommandHelpBase.OptionalArgInfo("description",
                                             MSG_DESCRIPTION_DESC,
                                             "desc"));
            v.addElement(new CommandHelpBase.RequiredArgInfo("typeID",
                                             MSG_TYPEID_DESC,
                                             "tID"));
            v.addElement(new CommandHelpBase.OptionalArgInfo("attributes",
                                             MSG_ATTRIBUTES_DESC,
                                             "attr"));
            v.addElement(new CommandHelpBase.OptionalArgInfo("isHidden",
                                             MSG_ISHIDDEN_DESC,
                                             "hide"));
            v.addElement(new CommandHelpBase.OptionalArgInfo("parentHostID",
                                             MSG_PARENTID_DESC,
                                             "pID"));
            return v;
        }

        /**
         * Returns the result map for this command.
         *
         * @return ResultInfo
         */
        protected CommandHelpBase.ResultInfo getResultMap() {
            return new CommandHelpBase.ResultInfo("result", MSG_RESULT_DESC);
        }

        /**
         * Creates the help descriptor for this command.
         */
        HostAddHelp() {
            // Ties this help to HostAdd.class, using the same prefix as the argument keys.
            super(HostAdd.class,
                  MSG_COMMAND_DESC);
        }
    }

}
