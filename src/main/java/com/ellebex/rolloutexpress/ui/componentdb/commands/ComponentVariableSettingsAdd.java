/*
 * Creates a new variable settings record for one component. execute builds a
 * ComponentVariableSettings bound to the set component ID and passes it to the inherited
 * setVariableSettings. It then saves the record and exposes it as the result. The help lists
 * component, name and overrideValues, and all three are required.
 */
package com.ellebex.rolloutexpress.ui.componentdb.commands;

import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentVariableSettings;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.util.Vector;

public class ComponentVariableSettingsAdd extends ComponentVariableSettingsEditBase {
	
	protected static class ComponentVariableSettingsAddHelp extends SessionBase.SessionBaseHelp {
		
		//
		//	arguments section
		//
		private static final String MSG_NAME_DESC = "KEY:ui.cdb.vs.add.NAME_DESC";
		private static final String MSG_COMP_DESC = "KEY:ui.cdb.vs.add.COMP_DESC";
		private static final String MSG_OVERRIDEVALUES_DESC = "KEY:ui.cdb.vs.add.OVERRIDE_DESC";
		
		protected Vector getArgumentMap() {
			Vector args = super.getArgumentMap();
			
			// All three arguments are required, added in this order after the session arguments.
			args.addElement(new RequiredArgInfo("component", MSG_COMP_DESC, "comp"));
			args.addElement(new RequiredArgInfo("name", MSG_NAME_DESC));
			args.addElement(new RequiredArgInfo("overrideValues", MSG_OVERRIDEVALUES_DESC, "vars"));
			
			return args;
		}
		
		//
		//	results section
		//
		private static final String MSG_RESULT_DESC = "KEY:ui.cdb.vs.add.RESULT_DESC";
		
		protected ResultInfo getResultMap() {
			return new ResultInfo("result", MSG_RESULT_DESC);
		}
		
		//
		//	details section
		//
		private static final String COMMAND_PREFIX = "KEY:ui.cdb.vs.add";
		private static final String MSG_COMMAND_DESC = COMMAND_PREFIX + ".COMMAND_DESC";
		
		ComponentVariableSettingsAddHelp() {
			super(ComponentVariableSettingsAdd.class, MSG_COMMAND_DESC);
		}
	}
	
	private static CommandHelp sHelp = new ComponentVariableSettingsAddHelp();
	
	/**
	 * Must be set before execute, because the component ID is passed to the settings constructor
	 * there.
	 */
	public void setComponent(ComponentID comp) {
		mCompID = comp;
	}
	
	public ComponentID getComponent() {
		return mCompID;
	}
	
	protected void setResult(ComponentVariableSettings result) {
		mResult = result;
	}
	
	public ComponentVariableSettings getResult() {
		return mResult;
	}
	
	public CommandHelp getHelp() {
		return sHelp;
	}
	
	public void execute() throws Exception {
		ComponentVariableSettings c =
			new ComponentVariableSettings(getComponent());
		// Filled before save so that the stored record already carries the edited values.
		setVariableSettings(c);
		c.save();
		// The result is set only after save returns, so if save throws, getResult keeps its
		// earlier value (null for a new command).
		setResult(c);
	}

	private ComponentID mCompID;
	private ComponentVariableSettings mResult;
}
