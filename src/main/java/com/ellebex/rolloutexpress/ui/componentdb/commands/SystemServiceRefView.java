/*
 * A view command that simply echoes its target. The target is set through setTarget, execute
 * copies it into the result, and getResult hands it back, so callers must set the target before
 * calling execute. The help adds one required target argument to the session arguments and
 * declares a single result.
 */
package com.ellebex.rolloutexpress.ui.componentdb.commands;

import com.ellebex.rolloutexpress.systemmodel.componentdb.SystemServiceRef;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.util.Vector;

public class SystemServiceRefView extends SessionBase
{
    /**
     * One help instance shared by every command instance.
     */
    private static CommandHelp  sHelp = new SystemServiceRefViewHelp();

    private SystemServiceRef mTarget;

    /**
     * Null until execute runs; afterwards it holds the same reference as the target.
     */
    private SystemServiceRef mResult;

    /**
     * Set the SystemServiceRef to view.
     */
    public void setTarget(SystemServiceRef target)
    {
        mTarget = target;
    }

    /**
     * Returns the SystemServiceRef set to view.
     */
    public SystemServiceRef getTarget()
    {
        return mTarget;
    }

    /**
     * Sets the result of this "query".
     */
    protected void setResult(SystemServiceRef result)
    {
        mResult = result;
    }

    /**
     * Gets the result (SystemServiceRef) of this "query".
     */
    public SystemServiceRef getResult()
    {
        return mResult;
    }

    /**
     * Returns the static help instance for this command.
     */
    public CommandHelp getHelp()
    {
        return sHelp;
    }

    /**
     * Executes the command.  Just sets the result to the target.
     */
    public void execute()
        throws Exception
    {
        // No lookup or copy happens here, so if no target was set the result stays null.
        setResult(getTarget());
    }


    protected static class SystemServiceRefViewHelp
        extends SessionBase.SessionBaseHelp
    {
        // Error/status message prefix
        private static final String COMMAND_PREFIX = "KEY:ui.cdb.ssr.lo";

        private static final String MSG_TARGET_DESC =
            COMMAND_PREFIX + ".TARGET_DESC";

        private static final String MSG_RESULT_DESC =
            COMMAND_PREFIX + ".RESULT_DESC";
        private static final String MSG_COMMAND_DESC =
            COMMAND_PREFIX + ".COMMAND_DESC";

        protected Vector getArgumentMap()
        {
            Vector arguments = super.getArgumentMap();
            // Target is the only argument added beyond the session arguments.
            arguments.addElement(new CommandHelpBase.RequiredArgInfo("target",
                       MSG_TARGET_DESC, "ID"));
            return arguments;
        }

        protected CommandHelpBase.ResultInfo getResultMap()
        {
            return new CommandHelpBase.ResultInfo("result", MSG_RESULT_DESC);
        }

        SystemServiceRefViewHelp()
        {
            // Ties this help to the view command class and its description key.
            super(SystemServiceRefView.class, MSG_COMMAND_DESC);
        }
    }
}
