/*
 * Returns one component type reference for display. The caller sets the target object, and execute
 * copies it into the result without reading, changing or saving it. The help declares one required
 * target argument and one result called result. Both are served by a single static help instance.
 */
package com.ellebex.rolloutexpress.ui.componentdb.commands;

import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentTypeRef;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

import java.util.Vector;

public class ComponentTypeRefView extends SessionBase {
	
	protected static class ComponentTypeRefViewHelp extends SessionBaseHelp {
		
		//
		//	arguments section
		//

		private static final String MSG_TARGET_DESC = "KEY:ui.cdb.ctr.lo.TARGET_DESC";
		
		protected Vector getArgumentMap() {
			Vector result = super.getArgumentMap();
			
			result.addElement(new RequiredArgInfo("target", MSG_TARGET_DESC, "ID"));
			
			return result;
		}
		
		//
		//	results section
		//
		private static final String MSG_RESULT_DESC = "KEY:ui.cdb.ctr.lo.RESULT_DESC";
		
		protected CommandHelpBase.ResultInfo getResultMap() {
			return new CommandHelpBase.ResultInfo("result", MSG_RESULT_DESC);
		}
		
		//
		//	details section
		//
		private static final String COMMAND_PREFIX = "KEY:ui.cdb.ctr.lo";
		private static final String MSG_COMMAND_DESC = COMMAND_PREFIX + ".COMMAND_DESC";
		
		ComponentTypeRefViewHelp() {
			super(ComponentTypeRefView.class, MSG_COMMAND_DESC);
		}
	}
	
	private static CommandHelp sHelp = new ComponentTypeRefViewHelp();
	
	public CommandHelp getHelp() {
		return sHelp;
	}
	
	public void setTarget(ComponentTypeRef target) {
		mTarget = target;
	}
	
	public ComponentTypeRef getTarget() {
		return mTarget;
	}
	
	/**
	 * Protected so that only execute or a subclass sets the result.
	 */
	protected void setResult(ComponentTypeRef result) {
		mResult = result;
	}
	
	public ComponentTypeRef getResult() {
		return mResult;
	}
	
	public void execute() throws Exception {
		// A pure pass-through: a null target gives a null result, and no lookup or save happens
		// here.
		setResult(getTarget());
	}
	
	private ComponentTypeRef mTarget;
	private ComponentTypeRef mResult;
}
