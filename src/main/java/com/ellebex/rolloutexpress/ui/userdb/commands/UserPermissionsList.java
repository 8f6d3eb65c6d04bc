/*
 * Lists the permissions held by one user through the user database admin in Context. A caller sets
 * the user ID, runs execute, then reads the array from getResult. The nested help class describes
 * the one required argument and the single result to the command help system, and one static help
 * instance serves every command of this type.
 */
package com.ellebex.rolloutexpress.ui.userdb.commands;

import com.ellebex.rolloutexpress.systemmodel.userdb.Permission;
import com.ellebex.rolloutexpress.systemmodel.userdb.PermissionManager;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserID;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;

import java.util.Vector;

public class UserPermissionsList extends SessionBase {

    //=========================================================================
    // public method(s)
    //=========================================================================

    public void setUserID(UserID ID) {
        mUserID = ID;
    }

    public UserID getUserID() {
        return mUserID;
    }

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
     * Reads mUserID at call time, so setUserID must come first. Exceptions from the permission
     * manager pass straight through, and because setResult comes last, mResult keeps its earlier
     * value when the lookup throws.
     */
    public void execute() throws Exception {
        PermissionManager mgr = Context.getUserDBAdmin().getPermissionManager();
        Permission[] permissions = mgr.getPermissionsByUser(getUserID());

        setResult(permissions);
    }

    //=========================================================================
    // protected inner class(es)
    //=========================================================================

    protected static class UserPermissionsListHelp
        extends SessionBaseHelp {

        /**
         * Each help string below is this prefix plus a suffix, e.g. MSG_USERID_DESC is
         * "KEY:ui.udb.u.lp.USERID_DESC".
         */
        private static final String COMMAND_PREFIX =
            "KEY:ui.udb.u.lp.";

        private static final String MSG_USERID_DESC = COMMAND_PREFIX + "USERID_DESC";
        private static final String MSG_RESULT_DESC = COMMAND_PREFIX + "RESULT_DESC";
        private static final String MSG_COMMAND_DESC = COMMAND_PREFIX + "COMMAND_DESC";

        protected Vector getArgumentMap() {
            // Starts from the arguments SessionBaseHelp already declares and appends this
            // command's own, so the inherited arguments stay first in the vector.
            Vector argVector = super.getArgumentMap();
            // The argument name "userID" matches the setUserID/getUserID pair. The description
            // passed is the key string built above, not display text.
            argVector.addElement(new CommandHelpBase.RequiredArgInfo("userID", MSG_USERID_DESC, "ID"));
            return argVector;
        }

        protected CommandHelpBase.ResultInfo getResultMap() {
            return new CommandHelpBase.ResultInfo("result", MSG_RESULT_DESC);
        }

        UserPermissionsListHelp() {
            super(UserPermissionsList.class, MSG_COMMAND_DESC);
        }

    } // end protected inner class UserPermissionsListHelp.


    //=========================================================================
    // private field(s)
    //=========================================================================
    private static CommandHelp  sHelp = new UserPermissionsListHelp();

    private UserID              mUserID;
    /**
     * Null until execute completes. getResult hands out this array itself, not a copy.
     */
    private Permission[]        mResult;

}
