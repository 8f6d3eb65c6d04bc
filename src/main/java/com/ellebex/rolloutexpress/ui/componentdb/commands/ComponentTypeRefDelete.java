/*
 * Deletes one component type reference. The caller sets its ID, and execute calls delete on that
 * ID object. The nested help class adds one required ID argument to the session help arguments.
 * One static help instance is shared by every command object.
 */
package com.ellebex.rolloutexpress.ui.componentdb.commands;

import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentTypeRefID;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.util.Vector;

public class ComponentTypeRefDelete extends SessionBase {
	
	protected static class ComponentTypeRefDeleteHelp extends SessionBaseHelp {
		
		//
		//	arguments section
		//
		private static final String MSG_ID_DESC = "KEY:ui.cdb.ctr.del.ID_DESC";
		
		protected Vector getArgumentMap() {
			Vector result = super.getArgumentMap();
			
			// Appended after the arguments inherited from the session help, so ID comes last in
			// the list.
			result.addElement(new RequiredArgInfo("ID", MSG_ID_DESC));
			
			return result;
		}
		
		//
		//	details section
		//
		private static final String COMMAND_PREFIX = "KEY:ui.cdb.ctr.del";
		private static final String MSG_COMMAND_DESC = COMMAND_PREFIX + ".COMMAND_DESC";
		
		ComponentTypeRefDeleteHelp() {
			super(ComponentTypeRefDelete.class, MSG_COMMAND_DESC);
		}
	}
	
	/**
	 * Built once when the class loads and returned by getHelp for every instance.
	 */
	private static CommandHelp sHelp = new ComponentTypeRefDeleteHelp();

	public CommandHelp getHelp() {
		return sHelp;
	}
	
	/**
	 * Set the ID of the component type reference to delete.
	 */
	public void setID(ComponentTypeRefID ID) {
		mID = ID;
	}
	
	/**
	 * Return the ID of the component type reference this command deletes.
	 */
	public ComponentTypeRefID getID() {
		return mID;
	}
	
	public void execute() throws Exception {
		// setID must be called first; if no ID was set, getID returns null and this call throws a
		// NullPointerException.
		getID().delete();		
	}
	
	private ComponentTypeRefID mID;
}
