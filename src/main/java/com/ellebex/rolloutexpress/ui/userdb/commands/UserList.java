/*
 * Selects all users, including hidden ones only when showHidden is set. It then fills in each
 * user's groups with a separate group-manager lookup before exposing the array as the result. The
 * help inner class declares the optional showHidden flag, aliased sh, and the result entry.
 */
package com.ellebex.rolloutexpress.ui.userdb.commands;

import com.ellebex.rolloutexpress.persist.Visibility;
import com.ellebex.rolloutexpress.systemmodel.userdb.GroupManager;
import com.ellebex.rolloutexpress.systemmodel.userdb.MultiUserQuery;
import com.ellebex.rolloutexpress.systemmodel.userdb.User;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;

import java.util.Vector;

/**
 * Lists the users in the database, each with its groups.
 */
public class UserList extends SessionBase
{
	private static CommandHelp sHelp = new UserListHelp();

	public boolean getShowHidden() {
		return mShowHidden;
	}
	public void setShowHidden(boolean inShowHidden) {
		mShowHidden = inShowHidden;
	}
	protected void setResult(User[] result) {
		mResult = result;
	}
	public User[] getResult() {
		return mResult;
	}

	public CommandHelp getHelp() {
		return sHelp;
	}

	/**
	 * Defaults to false, so the list is limited to visible users unless showHidden is set.
	 */
	private boolean mShowHidden = false;

	private User[] mResult;

	public void execute() throws java.lang.Exception {
		MultiUserQuery muq = MultiUserQuery.all();
		// With showHidden off, the query filters on Visibility.VISIBLE; with it on, the filter is
		// set to null.
		muq.setVisibilityFilter(mShowHidden ? null : Visibility.VISIBLE);
		User[] users = muq.select();
		GroupManager gm = Context.getUserDBAdmin().getGroupManager();
		// Makes one getGroupsByUser call per user, so three users mean three lookups, and an empty
		// selection makes none and gives an empty result. The groups are set on the User objects
		// in memory and nothing is saved.
		for (int x=0; x<users.length; x++) {
			users[x].setGroups(gm.getGroupsByUser(users[x].getUserID()));
		}
		setResult(users);
	}

///////////////////////////////////////////////////////////////////////////////
//
//      Inner Classes
//
///////////////////////////////////////////////////////////////////////////////

	protected static class UserListHelp extends SessionBase.SessionBaseHelp
	{
		UserListHelp() {
			super(UserList.class, MSG_COMMAND_DESC);
		}

		protected Vector getArgumentMap() {
			Vector map = super.getArgumentMap();
			map.addElement(new CommandHelpBase.OptionalArgInfo(
					"showHidden", MSG_SHOW_HIDDEN_DESC, "sh"));
			return map;
		}

		protected CommandHelpBase.ResultInfo getResultMap() {
			return new CommandHelpBase.ResultInfo("result", MSG_RESULT_DESC);
		}

		private static final String COMMAND_PREFIX  =
				"KEY:ui.udb.u.la.";
		private static final String MSG_COMMAND_DESC =
				COMMAND_PREFIX+"COMMAND_DESC";
		private static final String MSG_RESULT_DESC =
				COMMAND_PREFIX+"RESULT_DESC";
		private static final String MSG_SHOW_HIDDEN_DESC =
				COMMAND_PREFIX+"SHOW_HIDDEN_DESC";
	}
}
