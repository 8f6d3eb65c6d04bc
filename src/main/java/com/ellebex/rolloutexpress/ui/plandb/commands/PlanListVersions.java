package com.ellebex.rolloutexpress.ui.plandb.commands;

import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlan;
import com.ellebex.rolloutexpress.systemmodel.plandb.ExecutionPlanID;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

/**
 * This command will return the list of all versions of the execution plan
 * with the given ID.
 *
 */

public class PlanListVersions extends SessionBase {
    //result type for this command
    private ExecutionPlan[] mResult;

    //arguments for this command
    private ExecutionPlanID mPlanID;
    
    //command's help and arg definitions
    private static CommandHelp sHelp = new PlanListVersionsHelp();


    


    public ExecutionPlanID getPlanID() {
        return mPlanID;
    }

    public void setPlanID(ExecutionPlanID planID) {
        mPlanID = planID;
    }




    /**
     * The result is null until execute runs. Each run overwrites it with a new array.
     */
    protected void setResult(ExecutionPlan[] result) {
        mResult = result;
    }

    public ExecutionPlan[] getResult() {
        return mResult;
    }


    public CommandHelp getHelp() {
        return sHelp;
    }


    /**
     * Queries all versions of the plan and stores them as the result.
     *
     * @exception Exception Various exceptions can be thrown.
     */
    public void execute() throws Exception {
        // The plan ID must be set before execute. Every version of that plan is selected, not just
        // the given one.
        setResult(getPlanID().getAllVersionsQuery().select());
    }


    protected static class PlanListVersionsHelp extends SessionBaseHelp {
        /**
         * The prefix ends with a dot, so the keys below append their names without one.
         */
        private static final String COMMAND_PREFIX = "KEY:ui.pdb.p.lv.";
        private static final String MSG_PLAN_DESC = COMMAND_PREFIX + "PLAN_DESC";
        private static final String MSG_RESULT_DESC = COMMAND_PREFIX + "RESULT_DESC";
        private static final String MSG_COMMAND_DESC = COMMAND_PREFIX + "COMMAND_DESC";

        protected java.util.Vector getArgumentMap() {
            java.util.Vector outVector = super.getArgumentMap();
            // "planID" is required and is appended after the session base arguments.
            outVector.addElement(new RequiredArgInfo("planID", MSG_PLAN_DESC, "ID"));
            return outVector;
        }

        protected ResultInfo getResultMap() {
            return new ResultInfo("result", MSG_RESULT_DESC);
        }

        //construct the help object with the command class object and the command help message
        PlanListVersionsHelp() {
            super(PlanListVersions.class, MSG_COMMAND_DESC);
        }
    }
}
