/*
 * Command that returns, as its result, exactly the object given to it as the required "self"
 * argument. execute does no work, so the result is whatever setSelf last stored, or null if it was
 * never called. It runs on the session command base, and its help declares the one argument and a
 * "result" entry under keys such as "KEY:ui.util.reformat.SELF_DESC".
 */
package com.ellebex.rolloutexpress.ui.utilities.commands;

import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.util.Vector;

public class GetSelf extends SessionBase {

    private Object mSelf;

    public void setSelf(Object self) { mSelf = self; }
    public Object getSelf() { return mSelf; }
    public Object getResult() { return getSelf(); }

    private static CommandHelp sHelp = new GetSelfHelp();
    public CommandHelp getHelp() { return sHelp; }

    public void execute() {}

    protected static class GetSelfHelp extends SessionBaseHelp {
        GetSelfHelp() {
            super(
                GetSelf.class,
                MSG_COMMAND_DESC
            );
        }

        private static final String COMMAND_PREFIX
            = "KEY:" + PackageInfo.MSG_PREFIX + ".reformat";

        private static final String MSG_COMMAND_DESC
            = COMMAND_PREFIX + ".COMMAND_DESC";
        private static final String MSG_SELF_DESC
            = COMMAND_PREFIX + ".SELF_DESC";
        private static final String MSG_RESULT_DESC
            = COMMAND_PREFIX + ".RESULT_DESC";

        protected Vector getArgumentMap() {
            Vector v = super.getArgumentMap();

            v.addElement(new RequiredArgInfo("self", MSG_SELF_DESC));

            return v;
        }

        protected ResultInfo getResultMap() {
            return new ResultInfo("result", MSG_RESULT_DESC);
        }
    }
}
