/*
 * Lists every component type reference. execute runs the query from MultiComponentTypeRefQuery.all
 * and stores the returned array as the result. The help adds no arguments beyond the session ones
 * and describes a single result called result. The help is held in a static field, so every
 * instance returns the same object.
 */
package com.ellebex.rolloutexpress.ui.componentdb.commands;

import com.ellebex.rolloutexpress.systemmodel.componentdb.ComponentTypeRef;
import com.ellebex.rolloutexpress.systemmodel.componentdb.MultiComponentTypeRefQuery;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;
import com.ellebex.rolloutexpress.ui.userdb.commands.SessionBase;

public class ComponentTypeRefList extends SessionBase {

	protected static class ComponentTypeRefListHelp extends SessionBaseHelp {
		
		//
		//	results section
		//
		private static final String MSG_RESULT_DESC = "KEY:ui.cdb.ctr.la.RESULT_DESC";
		
		protected CommandHelpBase.ResultInfo getResultMap() {
			return new ResultInfo("result", MSG_RESULT_DESC);
		}
		
		//
		//	details section
		//
		private static final String COMMAND_PREFIX = "KEY:ui.cdb.ctr.la";
		private static final String MSG_COMMAND_DESC = COMMAND_PREFIX + ".COMMAND_DESC";
		
		ComponentTypeRefListHelp() {
			super(ComponentTypeRefList.class, MSG_COMMAND_DESC);
		}
	}
	
	private static CommandHelp sHelp = new ComponentTypeRefListHelp();
	
	public CommandHelp getHelp() {
		return sHelp;
	}
	
	/**
	 * Protected, so only execute or a subclass fills the result; getResult returns null until
	 * execute has run.
	 */
	protected void setResult(ComponentTypeRef[] result) {
		mResult = result;
	}
	
	public ComponentTypeRef[] getResult() {
		return mResult;
	}
	
	public void execute() throws Exception {
		MultiComponentTypeRefQuery q = MultiComponentTypeRefQuery.all();
		// The whole array from select becomes the result.
		setResult(q.select());
	}
	
	private ComponentTypeRef[] mResult;
}
