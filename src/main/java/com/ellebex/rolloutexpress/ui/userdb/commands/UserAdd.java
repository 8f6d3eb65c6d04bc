/*
 * Creates a new user record from a username and applies the shared password, group and
 * login-configuration settings from UserEditBase. It then saves the record and exposes the saved
 * User as the result. The help inner class describes the command's arguments and result through
 * message keys.
 */
package com.ellebex.rolloutexpress.ui.userdb.commands;

import com.ellebex.rolloutexpress.persist.Visibility;
import com.ellebex.rolloutexpress.systemmodel.userdb.User;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;

import java.util.Vector;

/**
 * Adds a user to the user database.  Choose some groups, if you want to do them all at
 * once.
 */
public class UserAdd extends UserEditBase
{
	/**
	 * One help instance is shared by every UserAdd command and returned by getHelp.
	 */
	private static CommandHelp sHelp = new UserAddHelp();

	public void setHide(boolean hide) {
		mHide = hide;
	}
	public boolean getHide() {
		return mHide;
	}
	public void setNewUsername(String newUsername) {
		mNewUsername = newUsername;
	}
	public String getNewUsername() {
		return mNewUsername;
	}
	protected void setResult(User result) {
		mResult = result;
	}
	public User getResult() {
		return mResult;
	}

	public CommandHelp getHelp() {
		return sHelp;
	}

	private String mNewUsername;
	/**
	 * Defaults to false, so a new user is visible unless hide is set.
	 */
	private boolean mHide = false;

	private User mResult;

	public void execute() throws java.lang.Exception {
		User user = Context.getUserDBAdmin().getUserManager().newUser(getNewUsername());
		user.setVisibility(getHide() ? Visibility.HIDDEN : Visibility.VISIBLE);
		// setUser must run after newUser and before save, so the password, groups and login
		// configuration are on the record when it is first written.
		setUser(user);
		// The user gets the internal login configuration only when setLoginConfig was never
		// called. A call with null still counts as set, so in that case neither this default nor
		// setUser assigns one.
		if (!mLoginConfigSet) {
			user.setLoginConfiguration("internal");
		}
		// Always saved with false here, whereas UserModify passes its forceFlush option.
		user.save(false);
		setResult(user);
	}

///////////////////////////////////////////////////////////////////////////////
//
//      Inner Classes
//
///////////////////////////////////////////////////////////////////////////////

	protected static class UserAddHelp extends UserEditBase.UserEditBaseHelp
	{
		UserAddHelp() {
			super(UserAdd.class, MSG_COMMAND_DESC);
		}

		protected Vector getArgumentMap() {
			Vector map = super.getArgumentMap();
			map.addElement(new CommandHelpBase.RequiredArgInfo(
					"newUsername", MSG_NEW_USERNAME_DESC, "nu"));
			map.addElement(new CommandHelpBase.OptionalArgInfo(
					"hide", MSG_HIDE_DESC));
			// Passing true makes the loginConfig argument use the add-specific description key.
			addArguments(map, true);
			return map;
		}

		protected CommandHelpBase.ResultInfo getResultMap() {
			return new CommandHelpBase.ResultInfo("result", MSG_RESULT_DESC);
		}

		private static final String COMMAND_PREFIX  =
				"KEY:ui.udb.u.add.";
		private static final String MSG_COMMAND_DESC =
				COMMAND_PREFIX+"COMMAND_DESC";
		private static final String MSG_RESULT_DESC =
				COMMAND_PREFIX+"RESULT_DESC";
		private static final String MSG_HIDE_DESC =
				COMMAND_PREFIX+"HIDE_DESC";
		private static final String MSG_NEW_USERNAME_DESC =
				COMMAND_PREFIX+"NEW_USERNAME_DESC";
	}
}
