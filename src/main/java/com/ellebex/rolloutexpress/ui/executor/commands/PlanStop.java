package com.ellebex.rolloutexpress.ui.executor.commands;

import com.ellebex.rolloutexpress.executor.PlanInterface;
import com.ellebex.rolloutexpress.executor.TaskID;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.util.Vector;

/**
 * Command that asks the plan interface to halt a task by ID. The result is the boolean returned by
 * requestHalt.
 */
public class PlanStop extends SessionBase {

    /**
     * Help info for the command.
     */
    private static CommandHelp sHelp = new PlanStopHelp();

    /**
     * (taskID) The task ID to stop.
     */
    private TaskID mTaskID;

	/**
	 * (result) The result of the command.  True if successful, false otherwise.
	 */
	private boolean mResult;

    /**
     * Default constructor for the command.
     */
    public PlanStop() {
        super();
    }

    /**
     * Gets the <code>taskID</code> argument.
     *
     * @return taskID The argument value.
     */
    public TaskID getTaskID() {
        return mTaskID;
    }

    /**
     * Sets the <code>taskID</code> argument.
     *
     * @param taskID The argument value.
     */
    public void setTaskID(TaskID taskID) {
        mTaskID = taskID;
    }

    /**
     * Gets the <code>result</code> result.
     *
     * @return result The result value.
     */
    public boolean getResult() {
        return mResult;
    }

    /**
     * Sets the <code>result</code> result.
     *
     * @param result The result value.
     */
    protected void setResult(boolean result) {
        mResult = result;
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
     * Stops the task with the given ID.
     *
     * @exception Exception Thrown on any error.
     */
    public void execute() throws Exception {
		// getTaskInfoForTaskID is called only to check the ID, as the comment below says. Its
		// return value is unused, so the call must stay ahead of requestHalt. The result then
		// holds whatever requestHalt reports: true on success, false otherwise, per the field
		// comment.
		PlanInterface pe = Context.getPlanInterface();

		// check if it is a real task ID
		pe.getTaskInfoForTaskID(getTaskID());

		// if it is, try to stop it
        setResult(pe.requestHalt(getTaskID()));
    }

    /**
     * Plan stop help document.
     */
	protected static class PlanStopHelp extends SessionBaseHelp {

		/**
		 * Localization coordinate for this help document, fully qualified.
		 */
		private static final String COMMAND_PREFIX =
			"KEY:ui.pe.p.stop";

		/**
		 * The <code>taskID</code> localized message for this
		 * command's descrition.
		 */
		private static final String MSG_TASK_ID_DESC =
			COMMAND_PREFIX + ".TASK_ID_DESC";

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
		PlanStopHelp() {
            super(PlanStop.class, MSG_COMMAND_DESC);
        }

        /**
         * Returns a list of the command's argument descriptions.
         *
         * @return The argument description list.
         */
        protected Vector getArgumentMap() {
            Vector vec = super.getArgumentMap();			
			// The task ID is the only argument added to the session base's list, and it is
			// required.
			vec.addElement(
				new CommandHelpBase.RequiredArgInfo("taskID", MSG_TASK_ID_DESC, "ID"));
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
