package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCInterface;

/**
 * RPC interface for user database operations.
 */
interface UserManagerService extends RPCInterface {
	/**
	 * Returns raw UserData for an ID. The name lookup and getAllUsers return RemoteUser handles
	 * instead.
	 */
	public UserData getUserData(UserID inUserID)
		throws RPCException, UserDBException;

	public RemoteUser[] getAllUsers()
		throws UserDBException, RPCException;

	public RemoteUser getUser(String inName)
		throws UserDBException, RPCException;

	public void delete(UserID inUserID)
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
}
