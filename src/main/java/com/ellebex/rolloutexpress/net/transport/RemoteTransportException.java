package com.ellebex.rolloutexpress.net.transport;

import com.ellebex.rolloutexpress.net.NetMessageCode;
import com.ellebex.rolloutexpress.net.rpc.CommandException;

/**
 * The exception thrown when an exception occurs on the
 * remote side. This exception is used internally for 
 * interopablity with FS/RPC mechanism, it should
 * never be thrown to the caller, it should be caught
 * and the inner exception thrown.
*/
public class RemoteTransportException extends CommandException {
	/**
	 * Private, so any other class must supply a message code, a nested cause and inserts.
	 */
	private RemoteTransportException() {}
	
	/**
	 * Constructor
	*/
	public RemoteTransportException(
        NetMessageCode inMessage,
		Throwable inNested,
		String[] inInserts
		) {
		super( inMessage, inNested, inInserts );
	}
	
}
