/*
 * Edits an existing component type reference. This class supplies only the target; the execute
 * inherited from ComponentTypeRefEditBase first calls getTarget. It then copies each field the
 * caller set onto the target and saves it. Finally it stores the target as the result. The help
 * lists target as required and the editable fields as optional, so any field left unset keeps its
 * stored value.
 */
package com.ellebex.rolloutexpress.ui.componentdb.commands;

import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentTypeRef;
import com.ellebex.rolloutexpress.ui.CommandHelp;

import java.util.Vector;

public class ComponentTypeRefModify extends ComponentTypeRefEditBase {
	
	protected static class ComponentTypeRefModifyHelp extends SessionBaseHelp {
		
		//
		//	arguments section
		//
		private static final String MSG_TARGET_DESC = "KEY:ui.cdb.ctr.mod.TARGET_DESC";
		private static final String MSG_NAME_DESC = "KEY:ui.cdb.ctr.mod.NAME_DESC";
		private static final String MSG_DESCRIPTION_DESC = "KEY:ui.cdb.ctr.mod.DESCRIPTION_DESC";
		private static final String MSG_ORDER_DESC = "KEY:ui.cdb.ctr.mod.ORDER_DESC";
		private static final String MSG_GROUP_DESC = "KEY:ui.cdb.ctr.mod.GROUP_DESC";
		private static final String MSG_INDENT_LEVEL_DESC = "KEY:ui.cdb.ctr.mod.INDENT_LEVEL_DESC";
		private static final String MSG_VERSION_DESC = "KEY:ui.cdb.ctr.mod.VERSION_DESC";
		
		protected Vector getArgumentMap() {
			Vector result = super.getArgumentMap();
			
			// The only required argument; every other entry here is optional because the edit base
			// skips null fields.
			result.addElement(new RequiredArgInfo("target", MSG_TARGET_DESC, "ctr"));
			result.addElement(new OptionalArgInfo("name", MSG_NAME_DESC));
			result.addElement(new OptionalArgInfo("description", MSG_DESCRIPTION_DESC, "desc"));
			result.addElement(new OptionalArgInfo("order", MSG_ORDER_DESC));
			result.addElement(new OptionalArgInfo("group", MSG_GROUP_DESC));
			result.addElement(new OptionalArgInfo("indentLevel", MSG_INDENT_LEVEL_DESC));
			// If a version is given without a component name, the edit base keeps the target's
			// current component name and path. If the target has no component reference, it throws
			// via PackageInfo.throwComponentNameRequired.
			result.addElement(new OptionalArgInfo("componentRefVersion", MSG_VERSION_DESC, "compver"));
			
			return result;
		}
		
		//
		//	results section
		//
		private static final String MSG_RESULT_DESC = "KEY:ui.cdb.ctr.mod.RESULT_DESC";
		
		protected ResultInfo getResultMap() {
			return new ResultInfo("result", MSG_RESULT_DESC);
		}
		
		//
		//	details section
		//
		private static final String COMMAND_PREFIX = "KEY:ui.cdb.ctr.mod";
		private static final String MSG_COMMAND_DESC = COMMAND_PREFIX + ".COMMAND_DESC";
		
		ComponentTypeRefModifyHelp() {
			super(ComponentTypeRefModify.class, MSG_COMMAND_DESC);
		}
	}
	
	private static CommandHelp sHelp = new ComponentTypeRefModifyHelp();

	public CommandHelp getHelp() {
		return sHelp;
	}
	
	public void setTarget(ComponentTypeRef ctr) {
		mTarget = ctr;
	}
	
	/**
	 * Implements the abstract hook of the edit base. setTarget must run before execute, or the
	 * base's edit step gets null.
	 */
	public ComponentTypeRef getTarget() {
		return mTarget;
	}
	
	private ComponentTypeRef mTarget;
}
