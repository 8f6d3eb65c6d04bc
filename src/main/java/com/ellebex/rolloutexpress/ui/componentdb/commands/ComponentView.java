/*
 * Loads one component by its ID. The ID is the required argument. Execute builds the ID's lookup
 * query, runs it and stores the single component it returns, which callers read through getResult.
 */
package com.ellebex.rolloutexpress.ui.componentdb.commands;

import com.ellebex.rolloutexpress.systemmodel.componentdb.Component;
import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.util.Vector;

/**
 * Command to view a component.
 */
public class ComponentView extends SessionBase {

	private static CommandHelp sHelp = new ComponentViewHelp();
	private ComponentID mID;
	private Component mResult;

	public void setID(ComponentID ID) { mID = ID; }
	public ComponentID getID() { return mID; }

	protected void setResult(Component result) {mResult = result; }
	public Component getResult() { return mResult; }

	public CommandHelp getHelp() {
		return sHelp;
	}

	public void execute() throws Exception {
		// setID must be called before execute. The result is whatever select returns for that ID.
		setResult(getID().getByIDQuery().select());
	}

	protected static class ComponentViewHelp extends SessionBaseHelp {

		/**
		 * Unlike the other prefixes here, this one ends with a dot, so the suffixes below are
		 * appended without one, giving keys such as KEY:ui.cdb.c.lo.ID_DESC.
		 */
		private static final String COMMAND_PREFIX  = "KEY:ui.cdb.c.lo.";
		private static final String MSG_ID_DESC           = COMMAND_PREFIX + "ID_DESC";
		private static final String MSG_RESULT_DESC       = COMMAND_PREFIX + "RESULT_DESC";
		private static final String MSG_COMMAND_DESC      = COMMAND_PREFIX + "COMMAND_DESC";
		
		protected Vector getArgumentMap() {
			Vector vector = super.getArgumentMap();
			// This argument is registered without the extra short string that the sibling commands
			// pass.
			vector.addElement(new CommandHelpBase.RequiredArgInfo("ID", MSG_ID_DESC));
			return vector;
		}
			
		protected CommandHelpBase.ResultInfo getResultMap() {
			return new CommandHelpBase.ResultInfo("result", MSG_RESULT_DESC);
		}

		ComponentViewHelp() {
			super(ComponentView.class, MSG_COMMAND_DESC);
		}
	}
}
