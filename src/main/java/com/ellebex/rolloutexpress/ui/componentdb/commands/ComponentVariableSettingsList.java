/*
 * Fetches every variable settings record that belongs to one component. The component ID is the
 * only required argument. Execute runs that ID's variable settings query and stores the returned
 * array, which callers then read through getResult. The help class describes both the argument and
 * the named result.
 */
package com.ellebex.rolloutexpress.ui.componentdb.commands;

import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentVariableSettings;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.util.Vector;

/**
 * Command to list all component variable settings
 * for a single component.
 */
public class ComponentVariableSettingsList extends SessionBase {

	private static CommandHelp sHelp = new ComponentVariableSettingsListHelp();
	/**
	 * Stays null until execute has run, and after that holds whatever array the query returned.
	 */
	private ComponentVariableSettings[] mResult;
	private ComponentID mCompID;

	public void setComponentID(ComponentID compID) { mCompID = compID; }
	public ComponentID getComponentID() { return mCompID; }

	/**
	 * Protected, so only execute and subclasses fill in the result.
	 */
	protected void setResult(ComponentVariableSettings[] result) {mResult = result; }
	public ComponentVariableSettings[] getResult() { return mResult; }

	public CommandHelp getHelp() {
		return sHelp;
	}


	public void execute() throws Exception {
		// The query is built from the component ID and run in one step, so the component ID must
		// be set beforehand.
		setResult(getComponentID().getVariableSettingsQuery().select());
	}
	

	protected static class ComponentVariableSettingsListHelp extends SessionBaseHelp {
		private static final String COMMAND_PREFIX   = "KEY:ui.cdb.vs.la";
		private static final String MSG_COMP_DESC    = COMMAND_PREFIX + ".COMP_DESC";
		private static final String MSG_RESULT_DESC  = COMMAND_PREFIX + ".RESULT_DESC";
		private static final String MSG_COMMAND_DESC = COMMAND_PREFIX + ".COMMAND_DESC";

		protected Vector getArgumentMap() {
			Vector vec = super.getArgumentMap();
			vec.addElement(new CommandHelpBase.RequiredArgInfo("componentID", MSG_COMP_DESC, "comp"));
			return vec;
		}

		/**
		 * Declares the value exposed by getResult under the name "result" so that help output can
		 * describe it.
		 */
		protected CommandHelpBase.ResultInfo getResultMap() {
			return new CommandHelpBase.ResultInfo("result", MSG_RESULT_DESC);
		}
			
		ComponentVariableSettingsListHelp() {
			super(ComponentVariableSettingsList.class, MSG_COMMAND_DESC);
		}
	}
}
