/*
 * Runs a command that reports which user owns the current session. execute asks Context's session
 * manager for the current UserID and stores it as the result, which getResult returns. Its help
 * class adds no arguments of its own to the inherited ones, only a description of the result.
 */
package com.ellebex.rolloutexpress.ui.userdb.commands;

import com.ellebex.rolloutexpress.systemmodel.userdb.UserID;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;

public class CurrentUser extends SessionBase
{

    private static CommandHelp sHelp = new CurrentUserHelp();

    // The UserID of the current user
    private UserID         mResult;

    /**
     * Constructor
     */
    public CurrentUser()
    {
        super();
    }

    protected void setResult ( UserID UID ) {
        mResult = UID;
    }

    /**
     * Returns null until execute has run.
     */
    public UserID getResult () {
        return mResult;
    }


    public CommandHelp getHelp()
    {
        return sHelp;
    }

    public void execute()
        throws Exception
    {
        setResult ( Context.getSessionManager().getCurrentUserID () );
    }


    protected static class CurrentUserHelp extends SessionBase.SessionBaseHelp
    {

        /**
         * Keys are built from this prefix, for example KEY:ui.udb.whoami.RESULT_DESC.
         */
        private static final String COMMAND_PREFIX    = "KEY:ui.udb.whoami.";
        private static final String MSG_COMMAND_DESC  = COMMAND_PREFIX + "COMMAND_DESC";
        private static final String MSG_RESULT_DESC   = COMMAND_PREFIX + "RESULT_DESC";

        protected CommandHelpBase.ResultInfo getResultMap()
        {
            return new CommandHelpBase.ResultInfo("result", MSG_RESULT_DESC);
        }

        CurrentUserHelp()
        {
            super(CurrentUser.class,MSG_COMMAND_DESC);
        }
    }
}
