package com.ellebex.rolloutexpress.ui.executor.commands;

import com.ellebex.rolloutexpress.event.query.bean.RunningPlanBean;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;
import com.ellebex.util.collections.CollectionUtil;

import java.util.Vector;

/**
 * Command that fetches the running and recently completed plans, optionally for one plan name
 * only, and stores them as an array result for the session output.
 */
public class PlanList extends SessionBase {

    /**
     * Help info for the command.
     */
    private static CommandHelp sHelp = new PlanListHelp();

    /**
     * (count) Number of recent and currently running plans to display.
     */
    private int mCount = 5;

    /**
     * (planName) Name of the plan for which the information will be displayed.
     */
    private String mPlanName;

	/**
	 * (result) The result of the command.
	 */
	private RunningPlanBean mResult[];

    /**
     * Default constructor for the command.
     */
    public PlanList() {
        super();
    }

    /**
     * Sets the <code>count</code> argument.
     *
     * @param count The argument value.
     */
    public void setCount(int count) {
        // No range check is done here; the value goes unchanged to queryRunningOrCompletedPlans.
        // When the argument is not given, the default of 5 applies.
        mCount = count;
    }

    /**
     * Gets the <code>count</code> argument.
     *
     * @return count The argument value.
     */
    public int getCount() {
        return mCount;
    }

    /**
     * Gets the <code>planName</code> argument.
     *
     * @return planName The argument value.
     */
    public String getPlanName() {
        return mPlanName;
    }

    /**
     * Sets the <code>planName</code> argument.
     *
     * @param planName The argument value.
     */
    public void setPlanName(String planName) {
        mPlanName = planName;
    }

    /**
     * Sets the <code>result</code> result.
     *
     * @param result The result value.
     */
    protected void setResult(RunningPlanBean[] result) {
        mResult = result;
    }

    /**
     * Gets the <code>result</code> result.
     *
     * @return result The result value.
     */
    public RunningPlanBean[] getResult() {
        return mResult;
    }

    /**
     * Returns help information for this command.  This method returns the
     * command's help from a static memory object.
     *
     * @return The field-parsed help info.
     */
    public CommandHelp getHelp() {
        return sHelp;
    }

    /**
     * Performs the list of executing and recently finished plans.
     *
     * @exception Exception Thrown on any error.
     */
    public void execute() throws Exception {
        // CollectionUtil.mapClass converts the RPC result into the class passed as its second
        // argument, so the cast only holds while that argument stays RunningPlanBean[].
        // getPlanName() is still null here when no plan name was given, and it is passed through
        // as is.
        setResult((RunningPlanBean[])
            CollectionUtil.mapClass(
                Context.getNotificationRPCInterface()
                    .queryRunningOrCompletedPlans(getPlanName(), getCount()),
                        RunningPlanBean[].class));
    }

    /**
     * Plan list help document.
     */
     protected static class PlanListHelp extends SessionBaseHelp {

        /**
         * Localization coordinate for this help document, fully qualified.
         */
        private static final String COMMAND_PREFIX =
            "KEY:ui.pe.p.la";

        /**
         * The <code>count</code> localized message for this
         * command's descrition.
         */
        private static final String MSG_COUNT_DESC =
            COMMAND_PREFIX + ".COUNT_DESC";

		/**
		 * The <code>planName</code> localized message for this
		 * command's descrition.
		 */
		private static final String MSG_PLAN_NAME_DESC =
			COMMAND_PREFIX + ".PLAN_NAME_DESC";

        /**
         * The <code>result</code> localized message for this
         * command's descrition.
         */
        private static final String MSG_RESULT_DESC =
            COMMAND_PREFIX + ".RESULT_DESC";

        /**
         * The localized message for this command's descrition.
         */
        private static final String MSG_COMMAND_DESC =
            COMMAND_PREFIX + ".COMMAND_DESC";

        /**
         * Constructs the help document.
         */
        PlanListHelp() {
            super(PlanList.class, MSG_COMMAND_DESC);
        }

        /**
         * Returns a list of the command's argument descriptions.
         *
         * @return The argument description list.
         */
        protected Vector getArgumentMap() {
            // Both added arguments are optional. The third value of each entry is the placeholder
            // shown in help. They are appended after whatever the session base already lists.
            Vector vec = super.getArgumentMap();
            vec.addElement(
				new CommandHelpBase.OptionalArgInfo("count", MSG_COUNT_DESC, "max"));
			vec.addElement(
				new CommandHelpBase.OptionalArgInfo("planName", MSG_PLAN_NAME_DESC, "plan"));
            return vec;
        }

        /**
         * Returns the command's result description.
         *
         * @return The result description.
         */
        protected CommandHelpBase.ResultInfo getResultMap() {
            return new CommandHelpBase.ResultInfo("result", MSG_RESULT_DESC);
        }
    }
}
