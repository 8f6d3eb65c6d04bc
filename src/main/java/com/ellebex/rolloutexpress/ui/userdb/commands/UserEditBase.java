/*
 * Holds the optional settings shared by the add and modify user commands: a new password, a set of
 * groups and a login-configuration name. Subclasses fill these through the setters, then call
 * setUser on a User they have created or fetched. setUser copies across only the values that are
 * non-null, so unset values leave the User as it was. The help inner class lets subclass help
 * classes append the matching argument descriptions to their own argument maps.
 */
package com.ellebex.rolloutexpress.ui.userdb.commands;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.systemmodel.userdb.Group;
import com.ellebex.rolloutexpress.systemmodel.userdb.User;
import com.ellebex.rolloutexpress.systemmodel.userdb.UserDBException;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;

import java.io.IOException;
import java.util.Vector;

/**
 * Encaspulates the common portion of UserAdd and UserModify
 */
public abstract class UserEditBase extends SessionBase
{
	private String mNewPassword = null;
	private Group[] mGroups;
	private String mLoginConfig = null;
	/**
	 * setLoginConfig sets this to true even when the value passed is null, which lets UserAdd tell
	 * whether a login configuration was supplied at all.
	 */
	protected boolean mLoginConfigSet = false;

///////////////////////////////////////////////////////////////////////////////
//
//     Accessors
//
///////////////////////////////////////////////////////////////////////////////

	public void setNewPlaintextPassword(String newPlaintextPassword) {
		// Only the first password given is kept. A second one, whether plaintext or encoded, goes
		// to PackageInfo.throwBothEnPtPasswordFound instead of replacing it.
		if (mNewPassword == null) {
			mNewPassword = newPlaintextPassword;
		}
		else
			PackageInfo.throwBothEnPtPasswordFound();
	}
	public String getNewPassword() {
		return mNewPassword;
	}
	/**
	 * Decodes the encoded password, and sets the result of that as the new plaintext
	 * password.
	 */
	public void setNewEncodedPassword(String newEncodedPassword) throws IOException {
		// Goes through setNewPlaintextPassword, so the decoded value follows the same one-password
		// rule.
		setNewPlaintextPassword(decodePassword(newEncodedPassword));
	}


	public void setGroups(Group[] groups) {
		mGroups = groups;
	}
	public Group[] getGroups() {
		return mGroups;
	}
	public void setLoginConfig(String newLoginConfiguration) {
		mLoginConfig = newLoginConfiguration;
		mLoginConfigSet = true;
	}

	public String getLoginConfig() {
		return mLoginConfig;
	}
////////////////////////////////////////////////////////////////////////////////
//
//      Inner Classes
//
////////////////////////////////////////////////////////////////////////////////

	protected abstract static class UserEditBaseHelp extends SessionBase.SessionBaseHelp
	{
		UserEditBaseHelp(Class cls, String desc) {
			super(cls, desc);
		}

		/**
		 * Call addElement() to add all the <code>User</code>-affecting args to the map.
		 */
		protected void addArguments(Vector map, boolean addLoginConfig) {
			// The two password arguments have the aliases np and nep, and groups has ng.
			// loginConfig has no alias and takes its description key from addLoginConfig.
			map.addElement(new CommandHelpBase.OptionalArgInfo(
					"newPlaintextPassword", MSG_NEW_PLAINTEXT_PASSWORD_DESC, "np"));
			map.addElement(new CommandHelpBase.OptionalArgInfo(
					"newEncodedPassword", MSG_NEW_ENCODED_PASSWORD_DESC, "nep"));
			map.addElement(new CommandHelpBase.OptionalArgInfo(
					"groups", MSG_GROUPS_DESC, "ng"));
			map.addElement(new CommandHelpBase.OptionalArgInfo(
					"loginConfig", addLoginConfig ? MSG_ADD_LOGIN_CONFIG_DESC :
							MSG_MODIFY_LOGIN_CONFIG_DESC));
		}

		private static final String COMMAND_PREFIX  =
				"KEY:ui.udb.u.edit.";
		private static final String MSG_GROUPS_DESC =
				COMMAND_PREFIX+"GROUPS_DESC";
		private static final String MSG_NEW_PLAINTEXT_PASSWORD_DESC =
				COMMAND_PREFIX+"NEW_PLAINTEXT_PASSWORD_DESC";
		private static final String MSG_NEW_ENCODED_PASSWORD_DESC =
				COMMAND_PREFIX+"NEW_ENCODED_PASSWORD_DESC";
		private static final String MSG_ADD_LOGIN_CONFIG_DESC =
				COMMAND_PREFIX+"ADD_LOGIN_CONFIG_DESC";
		private static final String MSG_MODIFY_LOGIN_CONFIG_DESC =
				COMMAND_PREFIX+"MODIFY_LOGIN_CONFIG_DESC";
	}

	/**
	 * Each of the three values is applied only if it is non-null. The User is not saved here, so
	 * the caller must save it afterwards.
	 */
	protected void setUser(User u) throws UserDBException, RPCException {
		// set password
		if (getNewPassword() != null) {
			u.setPassword(getNewPassword());
		}

		// assign to group
		if (getGroups() != null)
			u.setGroups(getGroups());

		if (getLoginConfig() != null)
			u.setLoginConfiguration(getLoginConfig());
	}

}
