/*
 * Looks up the groups a user belongs to by passing the configured UserID to the group manager, and
 * stores the returned array as the command's result. The help inner class declares the required
 * userID argument, aliased ID, and the result entry.
 */
package com.ellebex.rolloutexpress.ui.userdb.commands;

import com.ellebex.rolloutexpress.systemmodel.userdb.Group;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserID;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;

import java.util.Vector;

/**
 * Lists the groups a user belongs to.
 */
public class UserGroupsList extends SessionBase
{
	private static CommandHelp sHelp = new UserGroupsListHelp();

	public void setUserID(UserID ID) {
		mUserID = ID;
	}
	public UserID getUserID() {
		return mUserID;
	}
	protected void setResult(Group[] result) {
		mResult = result;
	}
	public Group[] getResult() {
		return mResult;
	}

	public CommandHelp getHelp() {
		return sHelp;
	}

	private UserID mUserID;
	/**
	 * Null until execute runs; afterwards it holds whatever array getGroupsByUser returned.
	 */
	private Group[] mResult;

	public void execute() throws java.lang.Exception {
		// The UserID is passed as set, with no check here, so a missing ID is left to the group
		// manager.
		setResult(Context.getUserDBAdmin().getGroupManager().getGroupsByUser(getUserID()));
	}

///////////////////////////////////////////////////////////////////////////////
//
//      Inner Classes
//
///////////////////////////////////////////////////////////////////////////////

	protected static class UserGroupsListHelp extends SessionBase.SessionBaseHelp
	{
		UserGroupsListHelp() {
			super(UserGroupsList.class, MSG_COMMAND_DESC);
		}

		protected Vector getArgumentMap() {
			Vector map = super.getArgumentMap();
			// The name userID matches the setUserID property; ID is its short alias.
			map.addElement(new CommandHelpBase.RequiredArgInfo(
					"userID", MSG_USERID_DESC, "ID"));
			return map;
		}

		protected CommandHelpBase.ResultInfo getResultMap() {
			return new CommandHelpBase.ResultInfo("result", MSG_RESULT_DESC);
		}

		private static final String COMMAND_PREFIX  =
				"KEY:ui.udb.u.lg.";
		private static final String MSG_COMMAND_DESC =
				COMMAND_PREFIX+"COMMAND_DESC";
		private static final String MSG_RESULT_DESC =
				COMMAND_PREFIX+"RESULT_DESC";
		private static final String MSG_USERID_DESC =
				COMMAND_PREFIX+"USERID_DESC";
	}
}
