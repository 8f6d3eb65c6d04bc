/*
 * Command whose execute asks the version interface held by Context for the application version
 * string and stores it as the result. getResult returns null until execute has run. The help class
 * adds no arguments of its own, only a "result" entry under keys such as
 * "KEY:ui.util.msv.RESULT_DESC".
 */
package com.ellebex.rolloutexpress.ui.utilities.commands;

import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.commands.CommandBase;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;

/**
 * This command is used to get the current version of software running.
 *
 */
public class MSVersion extends CommandBase {
    private String mResult;

    /**
     * Protected, so outside callers can read the result but only this class, its subclasses and
     * the package can set it.
     */
    protected void setResult(String result) { mResult = result; }
    public String getResult() { return mResult; }

    private static CommandHelp sHelp = new MSVersionHelp();
    public CommandHelp getHelp() { return sHelp; }

    public void execute() throws Exception {
        setResult(Context.getVersionInterface().getApplicationVersion());
    }

    protected static class MSVersionHelp extends CommandHelpBase {
        MSVersionHelp() {
            super(
                MSVersion.class,
                MSG_COMMAND_DESC
            );
        }

        private static final String COMMAND_PREFIX
            = "KEY:" + PackageInfo.MSG_PREFIX + ".msv";

        private static final String MSG_COMMAND_DESC
            = COMMAND_PREFIX + ".COMMAND_DESC";
        private static final String MSG_RESULT_DESC
            = COMMAND_PREFIX + ".RESULT_DESC";

        protected ResultInfo getResultMap() {
            return new ResultInfo("result", MSG_RESULT_DESC);
        }
    }
}
