/*
 * Deletes the user identified by a UserID through the user manager of the user-database admin. The
 * help inner class declares the single required ID argument.
 */
package com.ellebex.rolloutexpress.ui.userdb.commands;

import com.ellebex.rolloutexpress.systemmodel.userdb.UserID;
import com.ellebex.rolloutexpress.ui.CommandHelp;
import com.ellebex.rolloutexpress.ui.Context;
import com.ellebex.rolloutexpress.ui.commands.CommandHelpBase;

import java.util.Vector;

/**
 * Deletes a user from the database.
 */
public class UserDelete extends SessionBase
{
	private static CommandHelp sHelp = new UserDeleteHelp();

	public void setID(UserID ID) {
		mID = ID;
	}
	public UserID getID() {
		return mID;
	}

	public CommandHelp getHelp() {
		return sHelp;
	}

	/**
	 * Passed to deleteUser as it stands; execute does no null check of its own and sets no result.
	 */
	private UserID mID;

	public void execute() throws java.lang.Exception {
		Context.getUserDBAdmin().getUserManager().deleteUser(getID());
	}

///////////////////////////////////////////////////////////////////////////////
//
//      Inner Classes
//
///////////////////////////////////////////////////////////////////////////////

	protected static class UserDeleteHelp extends SessionBase.SessionBaseHelp
	{
		UserDeleteHelp() {
			super(UserDelete.class, MSG_COMMAND_DESC);
		}

		protected Vector getArgumentMap() {
			// Extends the session arguments from SessionBaseHelp with the required ID, which,
			// unlike most arguments here, has no short alias.
			Vector map = super.getArgumentMap();
			map.addElement(new CommandHelpBase.RequiredArgInfo(
					"ID", MSG_ID_DESC));
			return map;
		}

		private static final String COMMAND_PREFIX  =
				"KEY:ui.udb.u.del.";
		private static final String MSG_COMMAND_DESC =
				COMMAND_PREFIX+"COMMAND_DESC";
		private static final String MSG_ID_DESC =
				COMMAND_PREFIX+"ID_DESC";
	}
}
