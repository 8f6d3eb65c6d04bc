package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;

/**
 * The user manager interface provides the methods for manipulating
 * the user database from the outside world.  These methods can be
 * called via RPC to the manager of a remote userdb, or through a
 * local implementation.
 *
 *
 */


public interface UserManager  {


	/**
	 * Create a new local object that represents a user in the system.  This
	 * must be subsequently saved in order to complete activation.
	 *
	 * @param inUserName the name of the new user.
	 *
	 * @return a new user with the specified name.
	 */
	public User newUser(String inUserName);


	/**
	 * Retrieves an existing user by user id, returning a representative object.
	 *
	 * @param inUserID the user id of the desired user
	 *
	 * @return the user corresponding to the given user id.
	 * @exception RPCException unable to contact the remote super manager.
	 * @exception UserDBException an error occured while searching for the
	 * 	existing user.
	 */
	public  User getUser(UserID inUserID)
		throws UserDBException, RPCException;


	/**
	 * Retrieves an existing user by name, returning a representative object.
	 *
	 * @param inUserName the name of the desired user
	 *
	 * @return the named user.
	 * @exception RPCException unable to contact the remote super manager.
	 * @exception UserDBException an error occured while searching for the
	 * 	existing user.
	 */
	public  User getUser(String inUserName)
		throws UserDBException, RPCException;


	/**
	 * Removes an existing user from the database.
	 *
	 * @param inUserID the user id of the desired user.
	 *
	 * @exception RPCException unable to contact the remote super manager.
	 * @exception UserDBException an error occured while removing the
	 * 	relationship.
	 */
	public  void deleteUser(UserID inUserID)
		throws RPCException, UserDBException;


	/**
	 * Loads all users in the database.
	 *
	 * @return an array of all users in the database.
	 *
	 * @exception RPCException unable to contact the remote super manager.
	 * @exception UserDBException an error occured while reading users from the
	 * 	DB.
	 */
	public  User[] getAllUsers()
		throws UserDBException, RPCException;


    /**
		* Updates the password information for the given user.
		*
		* @param inUserName the name of the user who's password will be changed
		* @param inOldPassword The user's old password
		* @param inNewPassword The user's new password
		* @throws UserDBException
		* @throws RPCException
		*/
    public void changePassword(String inUserName, String inOldPassword, String inNewPassword)
    throws UserDBException, RPCException;


	/**
		 * Gets the user ID assigned to the administrator of this local
		 * user DB.
		 */
    public UserID getAdminUserID();


}
