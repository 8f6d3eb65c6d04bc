package com.ellebex.rolloutexpress.ui.componentdb.commands;

import com.ellebex.rolloutexpress.systemmodel.componentdb.MultiSystemServiceRefQuery;
import com.ellebex.rolloutexpress.systemmodel.componentdb.SystemServiceRef;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

/**
 * Lists every SystemServiceRef. It takes no input parameters.
 */
public class SystemServiceRefList extends SessionBase {
    // Setup command help
    private static CommandHelp sHelp = new SystemServiceRefListHelp();

    // ================= Response Parameters ==============
    private SystemServiceRef[] mResult;

    /**
     * Protected since this is expected to be called only by the server.
     */
    protected void setResult(SystemServiceRef[] result) {
        mResult = result;
    }

    /**
     * Returns the SystemServiceRef[].
     */
    public SystemServiceRef[] getResult() {
        return mResult;
    }

    // =============== Required implementation from SessionBase ======
    /**
     * Include infrastructure help in this command's help.
     */
    public CommandHelp getHelp() {
        return sHelp;
    }

    // =============== Server-side implementation details ============
    /**
     * Get all SystemServiceRefs.
     */
    public void execute() throws Exception
    {
        // No filter is applied; the result is whatever select returns for all().
        MultiSystemServiceRefQuery q = MultiSystemServiceRefQuery.all();
        setResult(q.select());
    }

    /**
     * Does not override getArgumentMap, so only the base class arguments apply.
     */
    protected static class SystemServiceRefListHelp
        extends SessionBase.SessionBaseHelp {
        private final static String COMMAND_PREFIX =
            "KEY:ui.cdb.ssr" + ".la";

        // Result descriptions
        private final static String MSG_RESULT_DESC =
            COMMAND_PREFIX + ".RESULT_DESC";

        // Command description
        private final static String MSG_COMMAND_DESC =
            COMMAND_PREFIX + ".COMMAND_DESC";

        /**
         * The result name "result" matches getResult.
         */
        protected CommandHelpBase.ResultInfo getResultMap() {
            return new CommandHelpBase.ResultInfo(
                "result",
                MSG_RESULT_DESC);
        }

        /**
         * Built once, into the static sHelp field.
         */
        SystemServiceRefListHelp () {
            super(SystemServiceRefList.class, MSG_COMMAND_DESC);
        }
    }
}
