/*
 * Fetches one user record by ID through the user database admin in Context and keeps it for the
 * caller. The order of use is setID, execute, then getResult; execute also writes the user's
 * groups back onto the same object before storing it. The nested help class declares the required
 * "ID" argument and a "result" output under its own key prefix, and one static help instance is
 * shared by all commands of this type.
 */
package com.ellebex.rolloutexpress.ui.userdb.commands;

import com.ellebex.rolloutexpress.systemmodel.userdb.User;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserID;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserManager;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;

import java.util.Vector;

public class UserView
    extends SessionBase {


    //=========================================================================
    // public method(s)
    //=========================================================================

    public void setID(UserID ID) {
        mID = ID;
    }

    public UserID getID() {
        return mID;
    }

    protected void setResult(User result) {
        mResult = result;
    }

    public User getResult() {
        return mResult;
    }

    public CommandHelp getHelp() {
        return sHelp;
    }

    /**
     * The group round trip happens before setResult, so a stored result has always been through
     * it. If getUser or either group call throws, mResult keeps its earlier value.
     */
    public void execute()
        throws Exception
    {
        UserManager userMgr = Context.getUserDBAdmin().getUserManager();
        User user = userMgr.getUser(getID());

        //
        // Now force loading groups
        //
        user.setGroups(user.getGroups());

        setResult(user);
    }

    //=========================================================================
    // protected inner class(es)
    //=========================================================================

    protected static class UserViewHelp
        extends SessionBaseHelp {

        private static final String COMMAND_PREFIX =
            "KEY:ui.udb.u.lo.";

        private static final String MSG_ID_DESC = COMMAND_PREFIX + "ID_DESC";
        private static final String MSG_RESULT_DESC = COMMAND_PREFIX + "RESULT_DESC";
        private static final String MSG_COMMAND_DESC = COMMAND_PREFIX + "COMMAND_DESC";

        protected Vector getArgumentMap() {
            Vector argVector = super.getArgumentMap();
            // The argument name "ID" matches the setID/getID pair. Unlike the permissions-list
            // command, the argument info is built from only a name and a description key.
            argVector.addElement(new CommandHelpBase.RequiredArgInfo("ID", MSG_ID_DESC));
            return argVector;
        }

        protected CommandHelpBase.ResultInfo getResultMap() {
            return new CommandHelpBase.ResultInfo("result", MSG_RESULT_DESC);
        }

        UserViewHelp() {
            super(UserView.class, MSG_COMMAND_DESC);
        }

    } // end protected inner class UserViewHelp.


    //=========================================================================
    // private field(s)
    //=========================================================================
    private static CommandHelp  sHelp = new UserViewHelp();

    private UserID              mID;
    /**
     * Null until execute succeeds. It then holds the same User object the manager returned, after
     * its groups were set.
     */
    private User                mResult;

}
