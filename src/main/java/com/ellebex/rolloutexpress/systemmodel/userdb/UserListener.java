package com.ellebex.rolloutexpress.systemmodel.userdb;

import java.util.EventListener;

/**
 * A class that recieves notifications of changes to the user manager
 * that it is registered with.  If the listener decides that a
 * particular change is invalid (e.g. deleting a user that is
 * necessary for the DB to function properly), it can abort the
 * change by throwing an exception.
 *
 *
 */
public interface UserListener extends EventListener {

	/**
	 * Called after a user has been added.
	 *
	 * @param inEvent the event describing the new user.
	 *
	 * @exception InvalidChangeException the listener considers the
	 * 	change to be invalid.
	 */
	void userAdded(UserEvent inEvent) throws InvalidChangeException;


	/**
	 * Called after the user has been modified.
	 *
	 * @param inEvent the old version of the user (contained in the
	 * 	event).
	 *
	 * @exception InvalidChangeException the listener considers the
	 * 	change to be invalid.
	 */
	void userModified(UserEvent inEvent) throws InvalidChangeException;


	/**
	 * Called before the user is removed.
	 *
	 * @param inEvent an event describing the user to be removed.
	 *
	 * @exception InvalidChangeException the listener considers the
	 * 	change to be invalid.
	 */
	void userRemoved(UserEvent inEvent) throws InvalidChangeException;

}
