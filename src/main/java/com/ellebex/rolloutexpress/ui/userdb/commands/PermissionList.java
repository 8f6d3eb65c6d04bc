/*
 * Command that asks the user DB admin's permission manager for all stored permissions and keeps
 * the returned array as its result. Its help class adds a result description and takes its
 * arguments unchanged from SessionBase's help.
 */
package com.ellebex.rolloutexpress.ui.userdb.commands;

import com.ellebex.rolloutexpress.systemmodel.userdb.Permission;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;

/**
 * Command responsible for retrieving all the permissions stored in the system.
 */
public class PermissionList extends SessionBase{


    // the command helper reference.
    private static CommandHelp sHelp = new PermissionListHelp();

    /** The result of the action */
    private Permission[] mResult;

    protected void setResult(Permission[] result) {
        mResult = result;
    }

    public Permission[] getResult() {
        return mResult;
    }

    public CommandHelp getHelp() {
        return sHelp;
    }

    /**
     * One call does the whole job; the array is stored as returned, and getResult is null until
     * execute has run.
     */
    public void execute() throws Exception {
        setResult(Context.getUserDBAdmin().getPermissionManager().getAllPermissions());
    }

    protected static class PermissionListHelp extends SessionBaseHelp {

        private static final String COMMAND_PREFIX =
          "KEY:ui.udb.p.la.";
        private static final String MSG_RESULT_DESC =
          COMMAND_PREFIX + "RESULT_DESC";
        private static final String MSG_COMMAND_DESC =
          COMMAND_PREFIX + "COMMAND_DESC";

        /**
         * The name result matches the getResult property that the help describes.
         */
        protected CommandHelpBase.ResultInfo getResultMap() {
            return new CommandHelpBase.ResultInfo("result", MSG_RESULT_DESC);
        }

        PermissionListHelp() {
            super(PermissionList.class,
              MSG_COMMAND_DESC);
        }
    }
}
