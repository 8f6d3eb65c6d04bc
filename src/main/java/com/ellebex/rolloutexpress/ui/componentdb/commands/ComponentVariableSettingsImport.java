/*
 * Copies variable settings from a source component into a destination component. The command holds
 * the two component IDs as arguments, and execute asks the destination ID to import from the
 * source. Swapping the two arguments reverses the direction of the copy. The help class lists both
 * IDs as required, after the inherited session arguments.
 */
package com.ellebex.rolloutexpress.ui.componentdb.commands;

import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentID;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.util.Vector;

/**
 * Command for importing settings from another component.
 */
public class ComponentVariableSettingsImport extends SessionBase {

	private static CommandHelp sHelp = new ComponentVariableSettingsImportHelp();
	private ComponentID mSrcID;
	private ComponentID mDestID;

	public void setSrcID(ComponentID ID) { mSrcID = ID; }
	public ComponentID getSrcID() { return mSrcID; }
	
	public void setDestID(ComponentID ID) { mDestID = ID; }
	public ComponentID getDestID() { return mDestID; }

	public CommandHelp getHelp() {
		return sHelp;
	}

	public void execute() throws Exception {
		// The call is made on the destination, with the source as its parameter, so both IDs must
		// be set before execute runs.
		getDestID().importVariableSettings(getSrcID());
	}


	protected static class ComponentVariableSettingsImportHelp extends SessionBaseHelp {
		private static final String COMMAND_PREFIX    = "KEY:ui.cdb.vs.imp";
		private static final String MSG_SRC_DESC      = COMMAND_PREFIX + ".SRC_DESC";
		private static final String MSG_DEST_DESC     = COMMAND_PREFIX + ".DEST_DESC";
		private static final String MSG_COMMAND_DESC  = COMMAND_PREFIX + ".COMMAND_DESC";

		protected Vector getArgumentMap() {
			Vector vec = super.getArgumentMap();
			vec.addElement(new CommandHelpBase.RequiredArgInfo("srcID", MSG_SRC_DESC, "src"));
			// The arguments are added in source-then-destination order, after whatever the
			// superclass map already holds.
			vec.addElement(new CommandHelpBase.RequiredArgInfo("destID", MSG_DEST_DESC, "dst"));
			return vec;
		}

		ComponentVariableSettingsImportHelp() {
			super(ComponentVariableSettingsImport.class, MSG_COMMAND_DESC);
		}
	}
}
