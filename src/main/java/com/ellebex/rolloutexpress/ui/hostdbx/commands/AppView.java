package com.ellebex.rolloutexpress.ui.hostdbx.commands;

import com.ellebex.rolloutexpress.systemmodel.hostdbx.AppInstance;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.AppInstanceID;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.util.Vector;

/**
 * Command to view a specific app instance.
 *
 */
public class AppView extends SessionBase
{
    /**
     * Command help for this command.
     */
    private static CommandHelp sHelp = new AppViewHelp();

    /**
     * This is the id of the app instance that should be viewed.
     */
    private AppInstanceID mID;

    /**
     * This is the app instance instance that is returned to the caller
     * of the command.
     */
    private AppInstance mResult;

    /**
     * Sets the id of the app instance to view.
     *
     * @param ID the appinstance id of the appinstance to view.
     * @nowarn
     */
    public void setID(AppInstanceID ID)
    {
        mID = ID;
    }

    /**
     * Returns the id of the app instance to view.
     *
     * @return the app instance ID to view.
     * @nowarn
     */
    public AppInstanceID getID()
    {
        return mID;
    }

    /**
     * Stores the view instance in the object so it can be accessed
     * by the caller after the execute method is called.
     *
     * @param result the appinstance instance that is returned to the caller.
     */
    protected void setResult(AppInstance result)
    {
        mResult = result;
    }

    /**
     * Returns the view appinstance instance if execute was called and
     * completed successfully, or null otherwise.
     *
     * @return the view appinstance instance if execute has been
     * successfully called, or null otherwise.
     * @nowarn
     */
    public AppInstance getResult()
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
        // Looks up the instance by ID and stores it only after select() returns. If the lookup
        // throws, getResult() keeps its earlier value, which is null on a fresh command. With no
        // ID set, getID() is null and this throws NullPointerException before any query runs.
        setResult(getID().getByIDQuery().select());
    }

    /**
     * Command help for AppView.
     *
     */
    protected static class AppViewHelp
        extends SessionBaseHelp
    {
        /**
         * The help prefix for all messages for this command.
         */
        private static final String COMMAND_PREFIX = "KEY:ui.hdb.a.lo";

        /**
         * Constants defining the help text for this command.
         */
        private static final String MSG_ID_DESC =
            COMMAND_PREFIX + ".ID_DESC";

        private static final String MSG_RESULT_DESC =
            COMMAND_PREFIX + ".RESULT_DESC";

        /**
         * Long description of the "AppView" command.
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
            // Adds to the list built by SessionBaseHelp instead of replacing it, so the base
            // arguments are kept and "ID" comes after them.
            Vector v = super.getArgumentMap();
            v.addElement(new CommandHelpBase.RequiredArgInfo("ID",
                                             MSG_ID_DESC));
            return v;
        }

        /**
         * Returns the result map for this command.
         *
         * @return ResultInfo
         */
        protected CommandHelpBase.ResultInfo getResultMap() {
            // Describes the single value this command hands back, which is the instance stored by
            // setResult.
            return new CommandHelpBase.ResultInfo("result", MSG_RESULT_DESC);
        }

        /**
         * Creates the help descriptor for this command.
         */
        AppViewHelp() {
            // Ties this help to AppView.class. The long description key is built from the shared
            // prefix, so it is "KEY:ui.hdb.a.lo.COMMAND_DESC".
            super(AppView.class,
                  MSG_COMMAND_DESC);
        }
    }

}
