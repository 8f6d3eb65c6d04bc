package com.ellebex.rolloutexpress.ui.userdb.commands;

import com.ellebex.rolloutexpress.systemmodel.userdb.Permission;
import com.ellebex.rolloutexpress.systemmodel.userdb.PermissionID;
import com.ellebex.rolloutexpress.systemmodel.userdb.PermissionManager;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.Context;

import java.util.Vector;

/**
 * Lists a Permission from the database.
 *
 */
public class PermissionView extends SessionBase
{
    /**
     * The command's help
     */
    private static CommandHelp sHelp = new PermissionViewHelp();

    /**
     * The ID of the permission to be viewed.
     */
    private PermissionID mID;

    /**
     * The Permission viewed.
     */
    private Permission mResult;

    /**
     * Sets the viewed permission's ID.
     */
    public void setID(PermissionID ID) {
        mID = ID;
    }

    /**
     * Gets the viewed permission's ID.
     */
    public PermissionID getID() {
        return mID;
    }

    /**
     * Sets the result.
     */
    protected void setResult(Permission result) {
        mResult = result;
    }

    /**
     * Gets the result.
     */
    public Permission getResult() {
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
        // Looks the permission up by the ID argument only. Nothing is saved back, unlike
        // PermissionModify, which loads the same way and then saves.
        PermissionManager permissionManager =
            Context.getUserDBAdmin().getPermissionManager();
        // Whatever the manager returns for this ID becomes the result, and anything it throws ends
        // the command. An ID that was never set is passed as null.
        setResult(permissionManager.getPermission(getID()));
    }

    //==============================================================
    // Help class
    //==============================================================

    protected static class PermissionViewHelp
                           extends SessionBaseHelp
    {
        //////////////////////////////////////////////
        //  Prefix Message Keys
        //////////////////////////////////////////////

        /**
         * Prefix for used for all message IDs contained in here.
         */
        private static final String COMMAND_PREFIX =
            "KEY:ui.udb.p.lo.";

        ////////////////////////////////////////
        //  Args Description Message Keys
        ////////////////////////////////////////

        private static final String MSG_ID_DESC =
            PermissionViewHelp.COMMAND_PREFIX + "ID_DESC";

        ////////////////////////////////////////
        //  Command Descriptions
        ////////////////////////////////////////

        private static final String MSG_RESULT_DESC =
            PermissionViewHelp.COMMAND_PREFIX + "RESULT_DESC";

        /**
         * Resolves to KEY:ui.udb.p.lo.COMMAND_DESC. The lo prefix keeps these keys apart from the
         * lq keys of PermissionQuery.
         */
        private static final String MSG_COMMAND_DESC =
            PermissionViewHelp.COMMAND_PREFIX + "COMMAND_DESC";

        ////////////////////////////////////////
        //  Methods
        ////////////////////////////////////////

        /**
         * Get the argument map.
         */
        protected Vector getArgumentMap() {
            Vector args = super.getArgumentMap();
            // The ID argument is required and has no short alias, unlike the session options.
            args.addElement(new RequiredArgInfo(
                "ID", PermissionViewHelp.MSG_ID_DESC));
            return args;
        }

        /**
         * Gets the result info.
         */
        protected ResultInfo getResultMap() {
            // Publishes the single permission stored by execute() under the name result.
            return new ResultInfo("result",
                PermissionViewHelp.MSG_RESULT_DESC);
        }

        PermissionViewHelp() {
            super(PermissionView.class,
                  PermissionViewHelp.MSG_COMMAND_DESC);
        }
    }
}
