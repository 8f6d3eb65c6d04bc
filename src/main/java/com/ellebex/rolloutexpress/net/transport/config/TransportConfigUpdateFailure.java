package com.ellebex.rolloutexpress.net.transport.config;

import com.ellebex.rolloutexpress.message.Severity;
import com.ellebex.rolloutexpress.net.NetMessageCode;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.UpdateIncompleteException;
import com.ellebex.util.logger.Logger;

import java.util.Vector;

/**
 * Exception raised when there is 1 or more nodes that failed on a
 * set of update information for a given <code>AppInstanceID</code>.
 */
public class TransportConfigUpdateFailure extends UpdateIncompleteException {
	private Vector mFailedUpdateNodes;
	private Vector mFailedAddNodes;
	/**
	 * Public constructor.
	 *
	 * @param updateHost the nodes that failed to be updated, may be null.
	 * @param addHost the nodes that failed to be added, may be null.
	 */
	public TransportConfigUpdateFailure(HostUpdateManager.FailedNodeSet updateHost,
			HostUpdateManager.FailedNodeSet addHost) {
		// Each Double is 0.00 when its set is null or empty, else 1.00; each is followed by that
		// set's text, or an empty string for null.
		super(NetMessageCode.TRNS_HOSTDB_UPDHOST_ERROR_NETWORK.roxMessage(new Object[] {
			new Double((updateHost==null || updateHost.isEmpty())?0.00:1.00),
			updateHost != null ? updateHost.toString() : "",
			new Double((addHost == null || addHost.isEmpty())?0.00:1.00),
			addHost != null ? addHost.toString() : ""}, Severity.WARN));
		// Null sets become empty vectors, so the getters never return null.
		mFailedUpdateNodes = updateHost != null ? updateHost.getFailedAppIDs() : new Vector();
		mFailedAddNodes = addHost != null ? addHost.getFailedAppIDs() : new Vector();
		if (Logger.isDebugEnabled(this)) {
			Logger.debug("TransportConfig Update failure",this,this);

		}
	}
	/**
	 * Method to obtain a cloned copy of mFailedUpdateNodes.
	 *
	 * @return {@link Vector} containing a copy of mFailedUpdateNodes.
	 */
	public Vector getFailedUpdateNodes() {
	    // Vector.clone is shallow: callers get a new list holding the same elements and cannot
	    // change the stored one.
	    return (Vector)mFailedUpdateNodes.clone();
	}
	/**
	 * Method to obtain a cloned copy of mFailedAddNodes.
	 *
	 * @return {@link Vector} containing a copy of mFailedAddNodes.
	 */
	public Vector getFailedAddNodes() {
	    return (Vector)mFailedAddNodes.clone();
	}

	/**
	 * Private, so outside code cannot create one without the failed sets.
	 */
	private TransportConfigUpdateFailure() { }
}
