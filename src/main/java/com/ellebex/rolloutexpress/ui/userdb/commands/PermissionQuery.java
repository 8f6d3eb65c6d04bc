package com.ellebex.rolloutexpress.ui.userdb.commands;

import com.ellebex.rolloutexpress.systemmodel.userdb.Permission;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.Context;

import java.util.Vector;

/**
 * Lists Permissions from the database, via a query.
 *
 */
public class PermissionQuery extends SessionBase
{
    /**
     * The command's help
     */
    private static CommandHelp sHelp = new PermissionQueryHelp();

    /**
     * The desired class name.
     */
    private String mClassName;

    /**
     * The desired name.
     */
    private String mName;

    /**
     * The desired actions.
     */
    private String mActions;

    /**
     * The resulting Permissions.
     */
    private Permission[] mResult;

    /**
     * Gets the desired class name.
     */
    public String getClassName() {
        return mClassName;
    }

    /**
     * Sets the desired class name.
     */
    public void setClassName(String className) {
        mClassName = className;
    }

    /**
     * Gets the desired name.
     */
    public String getName() {
        return mName;
    }

    /**
     * Sets the desired name.
     */
    public void setName(String name) {
        mName = name;
    }

    /**
     * Gets the desired actions.
     */
    public String getActions() {
        return mActions;
    }

    /**
     * Sets the desired actions.
     */
    public void setActions(String actions) {
        mActions = actions;
    }

    /**
     * Sets the result.
     */
    protected void setResult(Permission[] result) {
        // Set by execute() from getPermissionsByCriteria, which takes the name first, then the
        // class name, then the actions. That is not the order of the getters here. A filter whose
        // setter was never called is passed as null.
        mResult = result;
    }

    /**
     * Gets the result.
     */
    public Permission[] getResult() {
        return mResult;
    }

    /**
     * Returns the help.
     * 
     * @see com.ellebex.rolloutexpress.ui.commands.CommandBase#getHelp()
     */
    public CommandHelp getHelp() {
        return sHelp;
    }

    /**
     * @see com.ellebex.rolloutexpress.ui.commands.CommandBase#execute()
     */
    public void execute() throws Exception {
        // get the all the permissions matching the parameters
        setResult(Context.getUserDBAdmin().getPermissionManager()
            .getPermissionsByCriteria(getName(), getClassName(), getActions()));
    }

    //==============================================================
    // Help object
    //==============================================================

    protected static class PermissionQueryHelp
                           extends SessionBaseHelp
    {
        //////////////////////////////////////////////
        //  Prefix Message Keys
        //////////////////////////////////////////////

        /**
         * Prefix for used for all message IDs contained in here.
         */
        private static final String COMMAND_PREFIX =
            "KEY:ui.udb.p.lq.";

        ////////////////////////////////////////
        //  Args Description Message Keys
        ////////////////////////////////////////

        private static final String MSG_CLASS_NAME_DESC =
            PermissionQueryHelp.COMMAND_PREFIX + "CLASS_NAME_DESC";

        /**
         * Keys are the prefix plus a suffix, e.g. KEY:ui.udb.p.lq.NAME_DESC.
         */
        private static final String MSG_NAME_DESC =
            PermissionQueryHelp.COMMAND_PREFIX + "NAME_DESC";

        private static final String MSG_ACTIONS_DESC =
            PermissionQueryHelp.COMMAND_PREFIX + "ACTIONS_DESC";

        ////////////////////////////////////////
        //  Command Descriptions
        ////////////////////////////////////////

        private static final String MSG_RESULT_DESC =
            PermissionQueryHelp.COMMAND_PREFIX + "RESULT_DESC";

        private static final String MSG_COMMAND_DESC =
            PermissionQueryHelp.COMMAND_PREFIX + "COMMAND_DESC";

        ////////////////////////////////////////
        //  Methods
        ////////////////////////////////////////

        /**
         * Get the argument map.
         */
        protected Vector getArgumentMap() {
            Vector args = super.getArgumentMap();
            // All three filters are optional, and each has a short alias (cn, n and d). They
            // follow the session arguments because super is called first.
            args.addElement(new OptionalArgInfo(
                "className", PermissionQueryHelp.MSG_CLASS_NAME_DESC, "cn"));
            args.addElement(new OptionalArgInfo(
                "name", PermissionQueryHelp.MSG_NAME_DESC, "n"));
            args.addElement(new OptionalArgInfo(
                "actions", PermissionQueryHelp.MSG_ACTIONS_DESC, "d"));
            return args;
        }

        /**
         * Gets the result info.
         */
        protected ResultInfo getResultMap() {
            // Publishes the array stored by execute() under the name result.
            return new ResultInfo("result",
                PermissionQueryHelp.MSG_RESULT_DESC);
        }

        /**
         * Built once, for the static sHelp shared by every PermissionQuery.
         */
        PermissionQueryHelp() {
            super(PermissionQuery.class,
                  PermissionQueryHelp.MSG_COMMAND_DESC);
        }
    }
}
