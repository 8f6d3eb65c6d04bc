/*
 * Deletes one component variable settings record, chosen by an ID given as a command argument.
 * Execute calls delete on that ID, and the nested help class adds the ID as the one required
 * argument after the inherited session arguments.
 */
package com.ellebex.rolloutexpress.ui.componentdb.commands;

import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentVariableSettingsID;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.util.Vector;

/**
 * Command for deleting component variable settings.
 */
public class ComponentVariableSettingsDelete extends SessionBase {

	/**
	 * One help object is created when the class loads and is shared by every instance through
	 * getHelp.
	 */
	private static CommandHelp sHelp = new ComponentVariableSettingsDeleteHelp();
	private ComponentVariableSettingsID mID;

	public void setID(ComponentVariableSettingsID ID) { mID = ID; }
	public ComponentVariableSettingsID getID() { return mID; }

	public CommandHelp getHelp() {
		return sHelp;
	}

	public void execute() throws Exception {
		// setID must have been called first, because the ID object itself performs the deletion.
		getID().delete();
	}

	protected static class ComponentVariableSettingsDeleteHelp extends SessionBaseHelp {
		private static final String COMMAND_PREFIX    = "KEY:ui.cdb.vs.del";
		private static final String MSG_ID_DESC       = COMMAND_PREFIX + ".ID_DESC";
		private static final String MSG_COMMAND_DESC  = COMMAND_PREFIX + ".COMMAND_DESC";

		protected Vector getArgumentMap() {
			Vector vec = super.getArgumentMap();
			vec.addElement(new CommandHelpBase.RequiredArgInfo("ID", MSG_ID_DESC, "vs"));
			return vec;
		}

		ComponentVariableSettingsDeleteHelp() {
			super(ComponentVariableSettingsDelete.class, MSG_COMMAND_DESC);
		}
	}
}
