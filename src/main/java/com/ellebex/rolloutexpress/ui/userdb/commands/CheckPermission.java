/*
 * Runs a user-database command that asks whether a given user holds a given permission. The caller
 * sets the UserID and Permission, and execute passes both to the PermissionManager reached through
 * Context. It stores the boolean answer, which getResult reads afterwards. The nested help class
 * declares the two required arguments and the result.
 */
package com.ellebex.rolloutexpress.ui.userdb.commands;

import com.ellebex.rolloutexpress.systemmodel.userdb.Permission;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserID;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;

import java.util.Vector;

public class CheckPermission extends SessionBase
{
    private static CommandHelp sHelp = new CheckPermissionHelp();

    /**
     * The UserID to check the permission for.
     */
    private UserID    mUserID;

    /**
     * The Permission object to test.
     */
    private Permission mPermission;

    /**
     * The result of the Permission check
     */
    private boolean  mResult;

    //
    // Constructors
    //
    public CheckPermission () {
        super ();
    }

    //
    // Access methods
    //
    public void setUserID ( UserID ID ) {
        mUserID = ID;
    }

    public UserID getUserID () {
        return mUserID;
    }

    public void setPermission ( Permission p ) {
        mPermission = p;
    }

    public Permission getPermission () {
        return mPermission;
    }

    /**
     * Protected, so the result is filled in by execute rather than by callers; before execute
     * runs, getResult returns false, the default for a boolean field.
     */
    protected void setResult ( boolean result ) {
        mResult = result;
    }

    public boolean getResult () {
        return mResult;
    }

    //
    // Public methods
    //

    public CommandHelp getHelp()
    {
        return sHelp;
    }

    public void execute()
        throws Exception
    {
        // Null fields are passed through unchanged; the outcome of the check and any exception
        // come from the permission manager.
        setResult ( Context.getUserDBAdmin().getPermissionManager().checkPermission ( getUserID(), getPermission() ) );
    }


    protected static class CheckPermissionHelp extends SessionBase.SessionBaseHelp
    {

        /**
         * Each message key is this prefix plus a suffix, for example MSG_RESULT_DESC is
         * KEY:ui.udb.p.cu.RESULT_DESC.
         */
        private static final String COMMAND_PREFIX        = "KEY:ui.udb.p.cu.";
        private static final String MSG_USERID_DESC        = COMMAND_PREFIX + "USERID_DESC";
        private static final String MSG_PERMISSION_DESC    = COMMAND_PREFIX + "PERMISSION_DESC";
        private static final String MSG_RESULT_DESC        = COMMAND_PREFIX + "RESULT_DESC";
        private static final String MSG_COMMAND_DESC       = COMMAND_PREFIX + "COMMAND_DESC";


        protected Vector getArgumentMap()
        {
            // Adds userID (short name UID) and permission (short name pn), both required, after
            // the inherited arguments.
            Vector v = super.getArgumentMap();
            v.addElement ( new CommandHelpBase.RequiredArgInfo ( "userID", MSG_USERID_DESC,
                                                 "UID" ) );

            v.addElement ( new CommandHelpBase.RequiredArgInfo ( "permission", MSG_PERMISSION_DESC,
                                                 "pn" ) );
            return v;
        }

        protected CommandHelpBase.ResultInfo getResultMap()
        {
            // The result is reported under the name result, matching the getResult accessor on the
            // command.
            return new CommandHelpBase.ResultInfo("result", MSG_RESULT_DESC);
        }

        CheckPermissionHelp()
        {
            super(CheckPermission.class,MSG_COMMAND_DESC);
        }
    }
}
