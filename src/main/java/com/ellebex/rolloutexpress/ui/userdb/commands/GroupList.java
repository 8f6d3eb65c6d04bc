package com.ellebex.rolloutexpress.ui.userdb.commands;

import com.ellebex.rolloutexpress.systemmodel.userdb.Group;
import com.ellebex.rolloutexpress.systemmodel.userdb.MultiGroupQuery;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;

/**
 * GroupList session command
 *
 */
public class GroupList extends SessionBase {
    //be sure to set this and use it as the return value of getHelp
    private static CommandHelp sHelp = new GroupListHelp();

    // result of execute
    private Group[] mResult;

    /** default constructor */
    public GroupList() { }

    
    //---GETTERS AND SETTERS-----------------------------------
    protected void setResult(Group[] result) {
        mResult = result;
    }
    public Group[] getResult() {
        // Null until execute has run.
        return mResult;
    }
    
    /**
     * Every instance shares one static help object, and it is returned here.
     */
    public CommandHelp getHelp() { return sHelp; }

    //---BUSINESS LOGIC-----------------------------------------
    /** Performs the operation represented by this command. */
    public void execute() throws Exception {
        // Every group is selected with no filter, so the command takes no arguments of its own.
        setResult(MultiGroupQuery.all().select());
    }

    //---HELP-ASSOCIATED INNER CLASSES--------------------------
    protected static class GroupListHelp
        extends SessionBase.SessionBaseHelp {

        private static final String
            /** command description prefix */
            COMMAND_PREFIX = "KEY:ui.udb.g.la.",
            /** command descriptions */
            MSG_RESULT_DESC = COMMAND_PREFIX + "RESULT_DESC",
            MSG_COMMAND_DESC = COMMAND_PREFIX + "COMMAND_DESC";

        
        /**
         * There is no getArgumentMap override, so only the arguments inherited from SessionBase's
         * help apply.
         */
        protected CommandHelpBase.ResultInfo getResultMap() {
            return new CommandHelpBase.ResultInfo("result", MSG_RESULT_DESC);
        }
        
        GroupListHelp() {
            super(GroupList.class,MSG_COMMAND_DESC);
        }
    }
}
