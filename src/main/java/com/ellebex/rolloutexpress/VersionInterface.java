package com.ellebex.rolloutexpress;

import com.ellebex.rolloutexpress.net.rpc.BypassSessionValidation;
import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.net.rpc.RPCInterface;

/**
 * Interface with which clients can get the version of the Application.  This
 * interface can be called without authentication.
 *
 */
public interface VersionInterface extends RPCInterface,
	BypassSessionValidation {

	//
	// Public Methods
	//

	/**
	 * Get the version of the Application.
	 *
	 * @return the currently running version of the Rollout Express Server.
	 */
	public String getApplicationVersion()
	throws RPCException;

}
