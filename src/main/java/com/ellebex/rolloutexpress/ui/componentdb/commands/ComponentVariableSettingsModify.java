/*
 * Applies optional changes to an existing variable settings record and saves it. The caller
 * supplies the record and may also supply a new name and a table of override values, both
 * inherited from the edit base class. Execute copies the non-null inputs into the record, saves it
 * and returns the same object as the result. The help class marks the record as required and the
 * name and overrides as optional, which matches the null checks in the base class.
 */
package com.ellebex.rolloutexpress.ui.componentdb.commands;

import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentVariableSettings;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.util.Vector;

/**
 * Command to modify a component variable setting.
 */
public class ComponentVariableSettingsModify extends ComponentVariableSettingsEditBase {

	private static CommandHelp sHelp = new ComponentVariableSettingsModifyHelp();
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
		ComponentVariableSettings vs = getComponentVariableSettings();
		// This must run before save so the changes are stored. A null name or override table
		// leaves that part of the record untouched. When overrides are given, existing ones
		// missing from the table are removed, and the caller's table is itself modified during the
		// update.
		setVariableSettings(vs);
		vs.save();
		// The result is the same record object that was passed in, now saved.
		setResult(vs);
	}

	protected static class ComponentVariableSettingsModifyHelp extends SessionBase.SessionBaseHelp {
		private static final String COMMAND_PREFIX = "KEY:ui.cdb.vs.mod";
		private static final String MSG_VARSETTINGS_DESC  = COMMAND_PREFIX + ".VARSETTINGS_DESC";
		private static final String MSG_NAME_DESC  = COMMAND_PREFIX + ".NAME_DESC";
		private static final String MSG_OVERRIDEVALUES_DESC  = COMMAND_PREFIX + ".OVERRIDE_DESC";
		private static final String MSG_RESULT_DESC       = COMMAND_PREFIX + ".RESULT_DESC";
		private static final String MSG_COMMAND_DESC  = COMMAND_PREFIX + ".COMMAND_DESC";
		
		protected Vector getArgumentMap() {
			Vector vec = super.getArgumentMap();
			vec.addElement(new CommandHelpBase.RequiredArgInfo("componentVariableSettings", MSG_VARSETTINGS_DESC, "vs"));
			vec.addElement(new CommandHelpBase.OptionalArgInfo("name", MSG_NAME_DESC));
			vec.addElement(new CommandHelpBase.OptionalArgInfo("overrideValues", MSG_OVERRIDEVALUES_DESC, "vars"));
			return vec;
		}
			
		protected CommandHelpBase.ResultInfo getResultMap() {
			return new CommandHelpBase.ResultInfo("result", MSG_RESULT_DESC);
		}

		ComponentVariableSettingsModifyHelp() {
			super(ComponentVariableSettingsModify.class, MSG_COMMAND_DESC);
		}
	}
}
