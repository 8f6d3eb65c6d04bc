/*
 * Command that fetches the full array of login configurations from the session manager held by
 * Context and keeps it as its result. The nested help class supplies the command description and a
 * single result entry, and uses SessionBase's help for its arguments, since it adds none of its
 * own.
 */
package com.ellebex.rolloutexpress.ui.userdb.commands;

import com.ellebex.rolloutexpress.systemmodel.userdb.LoginConfiguration;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;

public class LoginConfigurationList extends SessionBase {
    // the command helper reference.
    private static CommandHelp sHelp =
      new LoginConfigurationListHelp();

    /** The result of the command.  */
    private LoginConfiguration[] mResult;

    protected void setResult(LoginConfiguration[] result) {
        mResult = result;
    }

    public LoginConfiguration[] getResult() {
        return mResult;
    }

    public CommandHelp getHelp() { return sHelp; }

    /**
     * The array is stored exactly as the session manager returns it, with no filtering; getResult
     * stays null until execute has run.
     */
    public void execute() throws java.lang.Exception {
        LoginConfiguration[] allLoginConfigs =
          Context.getSessionManager().getLoginConfigurations();
        setResult(allLoginConfigs);
    }

    protected static class LoginConfigurationListHelp
      extends SessionBase.SessionBaseHelp {

        private static final String COMMAND_PREFIX =
          "KEY:ui.udb.l.la.";
        private static final String MSG_RESULT_DESC =
          COMMAND_PREFIX + "RESULT_DESC";
        private static final String MSG_COMMAND_DESC =
          COMMAND_PREFIX + "COMMAND_DESC";

        /**
         * The name result matches the getResult property, so help output describes what the
         * command yields.
         */
        protected CommandHelpBase.ResultInfo getResultMap() {
            return new CommandHelpBase.ResultInfo("result", MSG_RESULT_DESC);
        }

        LoginConfigurationListHelp() {
            super(LoginConfigurationList.class,
              MSG_COMMAND_DESC);
        }
    }

}
