package com.ellebex.rolloutexpress.ui.userdb.commands;

import com.ellebex.rolloutexpress.systemmodel.userdb.Permission;
import com.ellebex.rolloutexpress.systemmodel.userdb.PermissionID;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.Context;

import java.util.Vector;

/**
 * Used to modify a permission in the database
 *
 */
public class PermissionModify extends PermissionEditBase
{
    /**
     * The command's help
     */
    private static CommandHelp sHelp = new PermissionModifyHelp();

    /**
     * The ID of the permission to be modified.
     */
    private PermissionID mID;

    /**
     * The Permission modified.
     */
    private Permission mResult;

    /**
     * Sets the modified permission's ID.
     */
    public void setID(PermissionID ID) {
        mID = ID;
    }

    /**
     * Gets the modified permission's ID.
     */
    public PermissionID getID() {
        return mID;
    }

    /**
     * Sets the result permission.
     */
    protected void setResult(Permission result) {
        mResult = result;
    }

    /**
     * Gets the result permission.
     */
    public Permission getResult() {
        return mResult;
    }

    /**
     * @see com.ellebex.rolloutexpress.ui.commands.CommandBase#getHelp()
     */
    public CommandHelp getHelp() {
        return sHelp;
    }

    /**
     * @see com.ellebex.rolloutexpress.ui.commands.CommandBase#execute()
     */
    public void execute() throws Exception {
        // get the permission
        Permission p = Context.getUserDBAdmin().getPermissionManager()
                                               .getPermission(getID());

        // set its values from the sub-command
        setPermission(p);

        // save the permission back to the database
        p.save();

        // Stored only after save() returns. If loading, applying the sub-command's values or
        // saving throws, getResult() keeps its earlier value, which is null on a fresh command.
        setResult(p);
    }

    //==============================================================
    // Help class
    //==============================================================

    protected static class PermissionModifyHelp
                           extends PermissionEditBase.PermissionEditBaseHelp
    {
        /**
         * Prefix for used for all message IDs
         */
        protected static final String COMMAND_PREFIX =
            "KEY:ui.udb.p.mod.";

        /////////////////////////////////////
        //  Command descriptions
        /////////////////////////////////////

        protected static final String MSG_ID_DESC
            = PermissionModifyHelp.COMMAND_PREFIX + "ID_DESC";
        protected static final String MSG_RESULT_DESC
            = PermissionModifyHelp.COMMAND_PREFIX + "RESULT_DESC";
        protected static final String MSG_COMMAND_DESC
            = PermissionModifyHelp.COMMAND_PREFIX + "COMMAND_DESC";

        /////////////////////////////////////
        //  Args
        /////////////////////////////////////

        protected static final String ID_ARG_NAME    = "ID";

        /**
         * Get the argument map.
         */
        protected Vector getArgumentMap() {
            Vector args = super.getArgumentMap();
             // The permission ID is required. It is appended after the session arguments already
             // placed in the map by the superclass.
             args.addElement(new RequiredArgInfo(
                 PermissionModifyHelp.ID_ARG_NAME,
                 PermissionModifyHelp.MSG_ID_DESC));
             // Hook for the edit arguments, called with true as its optional flag. Subclasses such
             // as PermissionModifyGroups override it to supply their own arguments instead.
             addArguments(args, true);
             return args;
        }

        /**
         * Gets the result info.
         */
        protected ResultInfo getResultMap() {
            return new ResultInfo("result",
                PermissionModifyHelp.MSG_RESULT_DESC);
        }

        /**
         * Registers PermissionModify under the description key KEY:ui.udb.p.mod.COMMAND_DESC.
         */
        PermissionModifyHelp() {
            super(PermissionModify.class,
                  PermissionModifyHelp.MSG_COMMAND_DESC);
        }

        /**
         * Lets a subclass reuse this argument map while registering its own command class and
         * description key.
         */
        protected PermissionModifyHelp(Class cls, String descKey) {
            super(cls, descKey);
        }
    }
}
