/*
 * Checked exception that marks a failed virtual-agent creation, carrying a message key and
 * arguments, usually the host name.
 */
package com.ellebex.rolloutexpress.executor.virtual;

import com.ellebex.rolloutexpress.net.rpc.CommandException;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;

public class VirtualAgentCreationException extends CommandException {

    /**
     * Private, so every instance must be built with a message key.
     */
    private
    VirtualAgentCreationException(){
    }


	public VirtualAgentCreationException(String key, Object[] args){
		super(key, args);
	}

	public VirtualAgentCreationException(HostID host){
		super("pe.ERR_VIRT_AGENT_CREATE", new Object[]{host});
	}

    public VirtualAgentCreationException(String inKey, Object arg){
        super(inKey, new Object[]{arg});
    }

	/**
	 * This is the form the VirtualAgentBase constructor throws; it keeps the cause and names the
	 * host.
	 */
	public VirtualAgentCreationException(Throwable inThrowable, String inHostName){
		super("pe.ERR_VIRT_AGENT_CREATE", inThrowable, new Object[]{inHostName});
	}
	
}
