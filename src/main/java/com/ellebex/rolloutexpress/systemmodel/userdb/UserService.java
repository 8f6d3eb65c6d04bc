/*
 * Remote calls on a single user: listing its groups, and saving its data and group memberships.
 */
package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCInterface;

/**
 * RPC interface for per-user operations.
 */
interface UserService extends RPCInterface {

	public RemoteGroup[] getGroups(UserID inUserID)
		throws RPCException, UserDBException;

	/**
	 * Returns the saved user's ID.
	 */
	public UserID save(UserID inUserID, UserData inUserData, GroupID[] inGroups, boolean inForceClearVars)
		throws RPCException, UserDBException;
}
