/*
 * Command that creates a permission through the user DB admin's permission manager, copies the
 * supplied class name, name, actions and groups onto it, saves it and exposes it as the result.
 * Its help class builds the argument list with the shared addArguments helper, with className
 * required and the other properties optional.
 */
package com.ellebex.rolloutexpress.ui.userdb.commands;

import com.ellebex.rolloutexpress.systemmodel.userdb.Permission;
import com.ellebex.rolloutexpress.systemmodel.userdb.PermissionManager;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;

import java.util.Vector;

/**
 * Command responsible for adding a permission to the system
 */
public class PermissionAdd extends PermissionEditBase {

    // the command helper reference.
    private static CommandHelp sHelp = new PermissionAddHelp();

    /**
     * The result of the command.  This will be an instance of a
     * Permission object.
     */
    private Permission mResult;

    protected void setResult(Permission result) {
        mResult = result;
    }
    public Permission getResult() {
        return mResult;
    }

    public CommandHelp getHelp() {
        return sHelp;
    }

    /**
     * The steps run in this order so the saved permission already carries the arguments; if save
     * throws, setResult is skipped and getResult stays null.
     */
    public void execute() throws Exception {
        PermissionManager permissionManager = Context.getUserDBAdmin().getPermissionManager();
        Permission permission = permissionManager.newPermission();

        // copy the command's properties onto the new permission
        setPermission(permission);

        // save it
        permission.save();

        // The result is the same instance that was just saved.
        setResult(permission);
    }

    protected static class PermissionAddHelp extends PermissionEditBaseHelp {

        private static final String COMMAND_PREFIX =
          "KEY:ui.udb.p.add.";
        private static final String MSG_RESULT_DESC =
          COMMAND_PREFIX + "RESULT_DESC";
        private static final String MSG_COMMAND_DESC =
          COMMAND_PREFIX + "COMMAND_DESC";

        protected Vector getArgumentMap() {
            Vector map = super.getArgumentMap();
            // Passing false makes className a required argument for this command.
            addArguments(map, false);
            return map;
        }

        /**
         * The name result matches getResult.
         */
        protected CommandHelpBase.ResultInfo getResultMap() {
            return new CommandHelpBase.ResultInfo("result", MSG_RESULT_DESC);
        }

        PermissionAddHelp() {
            super(PermissionAdd.class,
              MSG_COMMAND_DESC);
        }

    }

}
