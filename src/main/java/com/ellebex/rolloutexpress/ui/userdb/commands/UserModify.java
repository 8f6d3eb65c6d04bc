/*
 * Loads an existing user by UserID and applies the shared edits from UserEditBase. It then changes
 * visibility and the active flag only where a value is given and differs from the stored one, and
 * saves the user, optionally forcing a flush. Hide and active are Boolean, so null means leave
 * unchanged. When the given login configuration is known not to include internal login, the user's
 * password is cleared. The help inner class lists the required ID and the optional modify
 * arguments.
 */
package com.ellebex.rolloutexpress.ui.userdb.commands;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.persist.Visibility;
import com.ellebex.rolloutexpress.systemmodel.userdb.LoginConfiguration;
import com.ellebex.rolloutexpress.systemmodel.userdb.User;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserID;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;

import java.util.Vector;

/**
 * Modify an existing user.  That is, attributes, not the object.
 */
public class UserModify extends UserEditBase
{
	private static CommandHelp sHelp = new UserModifyHelp();

	public void setHide(Boolean hide) {
		mHide = hide;
	}
	public Boolean getHide() {
		return mHide;
	}
	public void setForceFlush(boolean forceFlush) {
		mForceFlush = forceFlush;
	}
	public boolean getForceFlush() {
		return mForceFlush;
	}
	public void setActive(Boolean active) {
		mActive = active;
	}
	public Boolean getActive() {
		return mActive;
	}
	public void setID(UserID ID) {
		mID = ID;
	}
	public UserID getID() {
		return mID;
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

	private UserID mID;
	private Boolean mHide = null;
	private Boolean mActive = null;
	private User mResult;
	/**
	 * Passed to User.save; it stays false unless forceFlush is set.
	 */
	private boolean mForceFlush = false;

	public void execute() throws java.lang.Exception {
		User u = Context.getUserDBAdmin().getUserManager().getUser(getID());
		// setUser runs before the login-configuration check below. A password given in the same
		// command is therefore stored and then cleared if the new configuration excludes internal
		// login.
		setUser(u);
		boolean alreadyHidden = u.getVisibility().equals(Visibility.HIDDEN);
		// Example: for a user already HIDDEN, hide true leaves it alone, hide false makes it
		// VISIBLE, and hide null changes nothing.
		if (getHide() != null && getHide().booleanValue() != alreadyHidden) {
			u.setVisibility(getHide().booleanValue() ? Visibility.HIDDEN : Visibility.VISIBLE);
		}
		// Same pattern as hide: a null value, or one equal to getActive, leaves the flag
		// untouched.
		if (getActive() != null && getActive().booleanValue() != u.getActive()) {
			u.setActive(getActive());
		}
		// If the caller sets a login config, and that config does not include
		// internal login, then unset the internal pw for the user.
		if (getLoginConfig() != null &&
				!isUserLoginConfigurationInternal(getLoginConfig())) {
			u.setPassword(null);
		}
		u.save(getForceFlush());
		setResult(u);
	}

	/**
	 * Finds the LoginConfiguration whose name equals s and returns includesInternal for it. If no
	 * name matches, including when the list is empty, it returns true, so the password is kept.
	 */
	private boolean isUserLoginConfigurationInternal(String s) throws RPCException {
		LoginConfiguration[] lcs =
				Context.getSessionManager().getLoginConfigurations();
		for (int i=0; i < lcs.length; i++) {
			if (lcs[i].getName().equals(s))
			return lcs[i].includesInternal();
		}
		return true;
	}

///////////////////////////////////////////////////////////////////////////////
//
//      Inner Classes
//
///////////////////////////////////////////////////////////////////////////////

	protected static class UserModifyHelp extends UserEditBase.UserEditBaseHelp
	{
		UserModifyHelp() {
			super(UserModify.class, MSG_COMMAND_DESC);
		}

		protected Vector getArgumentMap() {
			Vector map = super.getArgumentMap();
			map.addElement(new CommandHelpBase.RequiredArgInfo(
					"ID", MSG_ID_DESC));
			map.addElement(new CommandHelpBase.OptionalArgInfo(
					"hide", MSG_HIDE_DESC));
			map.addElement(new CommandHelpBase.OptionalArgInfo(
					"active", MSG_ACTIVE_DESC));
			map.addElement(new CommandHelpBase.OptionalArgInfo(
					"forceFlush", MSG_FORCE_FLUSH_DESC));
			// Passing false selects the modify-specific description for loginConfig.
			addArguments(map, false);
			return map;
		}

		protected CommandHelpBase.ResultInfo getResultMap() {
			return new CommandHelpBase.ResultInfo("result", MSG_RESULT_DESC);
		}

		private static final String COMMAND_PREFIX  =
				"KEY:ui.udb.u.mod.";
		private static final String MSG_COMMAND_DESC =
				COMMAND_PREFIX+"COMMAND_DESC";
		private static final String MSG_RESULT_DESC =
				COMMAND_PREFIX+"RESULT_DESC";
		private static final String MSG_HIDE_DESC =
				COMMAND_PREFIX+"HIDE_DESC";
		private static final String MSG_ACTIVE_DESC =
				COMMAND_PREFIX+"ACTIVE_DESC";
		private static final String MSG_FORCE_FLUSH_DESC =
				COMMAND_PREFIX+"FORCE_FLUSH";
		private static final String MSG_ID_DESC =
				COMMAND_PREFIX+"ID_DESC";
	}
}
