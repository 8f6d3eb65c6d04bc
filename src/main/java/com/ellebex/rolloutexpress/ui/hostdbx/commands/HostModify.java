package com.ellebex.rolloutexpress.ui.hostdbx.commands;

import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;

import java.util.Vector;

/**
 * Command to modify an existing host instance.
 *
 */
public class HostModify
    extends HostEditBase
{
    /**
     * Command help for this command.
     */
    private static CommandHelp sHelp = new HostModifyHelp();

    /**
     * This is the id of the host instance that should be modified.
     */
    private HostID mID;

    /**
     * This is the host instance that is returned to the caller of this
     * command.
     */
    private Host mResult;

    /**
     * Sets the id of the host instance to modify.
     *
     * @param ID the hostinstance id of the hostinstance to modify.
     * @nowarn
     */
    public void setID(HostID ID)
    {
        mID = ID;
    }

    /**
     * Returns the id of the host instance to modify.
     *
     * @return the id of the host instance to modify.
     * @nowarn
     */
    public HostID getID()
    {
        return mID;
    }

    /**
     * Stores the modified host instance in the object so it can be accessed
     * by the caller after the execute method is called.
     *
     * @param result the host instance that is returned to the caller.
     */
    protected void setResult(Host result)
    {
        mResult = result;
    }

    /**
     * Returns the modified host instance if execute was called and
     * completed successfully, or null otherwise.
     *
     * @return the modified host instance if execute has been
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
        // Loads the stored host first, so setHost overwrites only the fields that were given and
        // the rest keep their saved values. With no ID set, getID() is null and this throws
        // NullPointerException.
        Host h = getID().getByIDQuery().select();
        // If setHost throws, for example on a type lookup or a virtual host's parent, save() is
        // never reached and getResult() stays null.
        setHost(h);
        // A single save() after all fields are applied writes every change together.
        h.save();
        // Stored only after a successful save, so getResult() never returns an unsaved host from
        // this method.
        setResult(h);
    }

    /**
     * Command help for HostModify.
     *
     */
    protected static class HostModifyHelp
        extends SessionBaseHelp
    {
        /**
         * The help prefix for all messages for this command.
         */
        private static final String COMMAND_PREFIX = "KEY:ui.hdb.h.mod";

        /**
         * Constants defining the help text for this command.
         */
        private static final String MSG_ID_DESC =
            COMMAND_PREFIX + ".ID_DESC";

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
         * Long description of the "HostModify" command.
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
            // Only ID is required. Every other field is optional because setHost skips null values
            // and leaves those fields as they are stored.
            v.addElement(new CommandHelpBase.RequiredArgInfo("ID",
                                             MSG_ID_DESC));
            v.addElement(new CommandHelpBase.OptionalArgInfo(
                                             "name",
                                             MSG_NAME_DESC));
            v.addElement(new CommandHelpBase.OptionalArgInfo(
                                             "description",
                                             MSG_DESCRIPTION_DESC,
                                             "desc"));
            v.addElement(new CommandHelpBase.OptionalArgInfo("typeID",
                                             MSG_TYPEID_DESC,
                                             "tID"));
            // When given, the attributes replace all existing overrides rather than being added to
            // them.
            v.addElement(new CommandHelpBase.OptionalArgInfo(
                                             "attributes",
                                             MSG_ATTRIBUTES_DESC,
                                             "attr"));
            v.addElement(new CommandHelpBase.OptionalArgInfo(
                                             "isHidden",
                                             MSG_ISHIDDEN_DESC,
                                             "hide"));
            // Giving parentHostID, even as null, marks the parent as set, so setHost passes it on
            // to the host.
            v.addElement(new CommandHelpBase.OptionalArgInfo(
                                             "parentHostID",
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
        HostModifyHelp() {
            // Ties this help to HostModify.class, using the same prefix as the argument keys.
            super(HostModify.class,
                  MSG_COMMAND_DESC);
        }
    }

}
