package com.ellebex.rolloutexpress.systemmodel.userdb;

import java.util.EventObject;

/**
 * Event carrying the ID of the user it concerns.
 */
public class UserEvent extends EventObject {

	/**
	 * The user ID is stored as the event source, so getUserID casts it back.
	 */
	public UserEvent(UserID inUser) {
		super(inUser);
	}

	public UserID getUserID()	{ return ((UserID) getSource());	}
}
