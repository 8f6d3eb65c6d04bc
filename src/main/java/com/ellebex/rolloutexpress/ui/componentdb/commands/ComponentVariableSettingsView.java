/*
 * Returns a variable settings record as the command result. The record arrives already resolved as
 * the required argument. Execute only copies that reference into the result field and does not
 * query anything here. The help class declares the argument and a result named "result".
 */
package com.ellebex.rolloutexpress.ui.componentdb.commands;

import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentVariableSettings;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.util.Vector;

/**
 * Command to view a component variable settings
 * record.
 */
public class ComponentVariableSettingsView extends SessionBase {

	/**
	 * Shared by all instances, so getHelp always returns this one object.
	 */
	private static CommandHelp sHelp = new ComponentVariableSettingsViewHelp();
	private ComponentVariableSettings mResult;
	private ComponentVariableSettings mVarSettings;

	public void setComponentVariableSettings(ComponentVariableSettings vs) {
		mVarSettings = vs;
	}

	public ComponentVariableSettings getComponentVariableSettings() {
		return mVarSettings;
	}

	protected void setResult(ComponentVariableSettings result) {mResult = result; }
	public ComponentVariableSettings getResult() { return mResult; }

	public CommandHelp getHelp() {
		return sHelp;
	}

	public void execute() throws Exception {
		// The result is the very object that was passed in, so a null argument gives a null result
		// here rather than an error.
		setResult(getComponentVariableSettings());
	}

	protected static class ComponentVariableSettingsViewHelp extends SessionBaseHelp {
		private static final String COMMAND_PREFIX  = "KEY:ui.cdb.vs.lo";
		private static final String MSG_VARSETTINGS_DESC  = COMMAND_PREFIX + ".VARSETTINGS_DESC";
		private static final String MSG_RESULT_DESC       = COMMAND_PREFIX + ".RESULT_DESC";
		private static final String MSG_COMMAND_DESC      = COMMAND_PREFIX + ".COMMAND_DESC";
		
		protected Vector getArgumentMap() {
			Vector vec = super.getArgumentMap();
			// Added after the arguments that the session help base already provides.
			vec.addElement(new CommandHelpBase.RequiredArgInfo("componentVariableSettings", MSG_VARSETTINGS_DESC, "vs"));
			return vec;
		}
			
		protected CommandHelpBase.ResultInfo getResultMap() {
			return new CommandHelpBase.ResultInfo("result", MSG_RESULT_DESC);
		}

		ComponentVariableSettingsViewHelp() {
			super(ComponentVariableSettingsView.class, MSG_COMMAND_DESC);
		}
	}
}
