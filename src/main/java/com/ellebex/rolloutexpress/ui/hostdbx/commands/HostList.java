package com.ellebex.rolloutexpress.ui.hostdbx.commands;

import com.ellebex.rolloutexpress.persist.Visibility;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.MultiHostQuery;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.util.Vector;

/**
 * Command to list available host instances.
 *
 */
public class HostList extends SessionBase
{
    /**
     * Command help for this command.
     */
    private static CommandHelp sHelp = new HostListHelp();

    /**
     * This the boolean value that indicates if the output
     * should contain all available host instances in the database or
     * just those that are visible.
     */
    private boolean mShowHidden = false;

    /**
     * This is the set of host instances that are returned to the caller
     * of this command.
     */
    private Host[] mResult;

    /**
     * Sets the boolean value that indicates if the output
     * should contain all available host instances in the database or
     * just those that are visible.
     *
     * @param showHidden the boolean value that indicates if the output
     * should contain all available host instances in the database or
     * just those that are visible.
     * @nowarn
     */
    public void setShowHidden(boolean showHidden)
    {
        // Defaults to false, so a command run without this argument lists only visible hosts.
        mShowHidden = showHidden;
    }

    /**
     * Returns the boolean value that indicates if the output
     * should contain all available host instances in the database or
     * just those that are visible.
     *
     * @return the boolean value that indicates if the output
     * should contain all available host instances in the database or
     * just those that are visible.
     * @nowarn
     */
    public boolean getShowHidden()
    {
        return mShowHidden;
    }

    /**
     * Stores the listed host instances in the object so they can be accessed
     * by the caller after the execute method is called.
     *
     * @param result the host instances that are returned to the caller.
     */
    protected void setResult(Host[] result)
    {
        mResult = result;
    }

    /**
     * Returns the listed host instances if execute was called and
     * completed successfully, or null otherwise.
     *
     * @return the listed host instances if execute has been
     * successfully called, or null otherwise.
     * @nowarn
     */
    public Host[] getResult()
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
        // Starts from a query over every host, then narrows it by visibility before selecting.
        MultiHostQuery q = MultiHostQuery.all();
        // A null filter applies no visibility restriction, so showHidden true returns hidden and
        // visible hosts alike. false keeps only hosts whose visibility is VISIBLE.
        q.setVisibilityFilter(getShowHidden() ? null: Visibility.VISIBLE);
        // The array is stored only after select() returns. If the query throws, getResult() keeps
        // its earlier value, which is null on a fresh command.
        setResult(q.select());
    }

    /**
     * Command help for HostList.
     *
     */
    protected static class HostListHelp
        extends SessionBaseHelp
    {
        /**
         * The help prefix for all messages for this command.
         */
        private static final String COMMAND_PREFIX = "KEY:ui.hdb.h.la";

        /**
         * Constants defining the help text for this command.
         */
        private static final String MSG_SHOWHIDDEN_DESC =
            COMMAND_PREFIX + ".SHOWHIDDEN_DESC";

        private static final String MSG_RESULT_DESC =
            COMMAND_PREFIX + ".RESULT_DESC";

        /**
         * Long description of the "HostList" command.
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
            // Optional argument; when it is omitted, mShowHidden stays at its default of false.
            v.addElement(new CommandHelpBase.OptionalArgInfo("showHidden",
                                             MSG_SHOWHIDDEN_DESC,
                                             "sh"));
            return v;
        }

        /**
         * Returns the result map for this command.
         *
         * @return ResultInfo
         */
        protected CommandHelpBase.ResultInfo getResultMap() {
            // Describes the host array stored by setResult.
            return new CommandHelpBase.ResultInfo("result", MSG_RESULT_DESC);
        }

        /**
         * Creates the help descriptor for this command.
         */
        HostListHelp() {
            // Ties this help to HostList.class, using the same prefix as the argument key.
            super(HostList.class,
                  MSG_COMMAND_DESC);
        }
    }

}
