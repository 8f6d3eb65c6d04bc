package com.ellebex.rolloutexpress.ui.plandb.commands;

import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanID;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

/**
 * This command will delete the given execution plan.
 *
 */

public class PlanDelete extends SessionBase {
    //arguments for this command
    private ExecutionPlanID mID;
    
    //command's help and arg definitions
    private static CommandHelp sHelp = new PlanDeleteHelp();

    


    /** Set the ID of the execution plan that should be deleted */
    public void setID(ExecutionPlanID ID) {
        mID = ID;
    }

    public ExecutionPlanID getID() {
        return mID;
    }


    public CommandHelp getHelp() {
        return sHelp;
    }


    /**
     * Deletes the execution plan with the given ID.
     *
     * @exception Exception Various exceptions can be thrown.
     */
    public void execute() throws Exception {
        // The ID must be set before execute runs. With no ID, this call throws a
        // NullPointerException.
        getID().delete();
    }


    protected static class PlanDeleteHelp extends SessionBaseHelp {
        /**
         * The prefix ends with a dot, so the keys below append their names without one.
         */
        private static final String COMMAND_PREFIX = "KEY:ui.pdb.p.del.";
        private static final String MSG_ID_DESC = COMMAND_PREFIX + "ID_DESC";
        private static final String MSG_COMMAND_DESC = COMMAND_PREFIX + "COMMAND_DESC";

        protected java.util.Vector getArgumentMap() {
            java.util.Vector outVector = super.getArgumentMap();
            // The required "ID" argument is appended after the session base arguments.
            outVector.addElement(new RequiredArgInfo("ID", MSG_ID_DESC));
            return outVector;
        }

        //construct the help object with the command class object and the command help message
        PlanDeleteHelp() {
            super(PlanDelete.class, MSG_COMMAND_DESC);
        }
    }
}
