package com.ellebex.rolloutexpress.net.transport;

import com.ellebex.rolloutexpress.net.NetMessageCode;
import com.ellebex.rolloutexpress.net.rpc.CommandException;

/**
 * The exception thrown when the host on which we are trying to
 * create a connection is not defined
*/
public class HostNotFound extends CommandException {
	/**
	 * Private, so other classes must supply a message code, cause and inserts.
	 */
	private HostNotFound() {}
	
	/**
	 * Constructor
	*/
	public HostNotFound(
        NetMessageCode inMessage,
		Throwable inNested,
		String[] inInserts
		) {
		super( inMessage, inNested, inInserts );
	}
	
}
