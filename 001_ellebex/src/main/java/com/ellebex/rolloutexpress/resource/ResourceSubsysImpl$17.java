package com.ellebex.rolloutexpress.resource;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.resource.exception.ResourceException;
import com.ellebex.rolloutexpress.resource.util.Sequence;

/**
 * Action to perform the final callback uptree.
 */
class ResourceSubsysImpl$17 extends Sequence.Action
{
	private final ResourceSubsysImpl$15 sequence;

	ResourceSubsysImpl$17(ResourceSubsysImpl$15 sequence) {
		super();
		this.sequence = sequence;
	}

	public void exec() throws RPCException, ResourceException
	{
		// Keyed by mClosureKey, the key the upstream closure sent with the push, so the record
		// reaches that closure.
		ResourceSubsysImpl.PushCallbackRec theCBRec =
			new ResourceSubsysImpl.PushCallbackRec(sequence.pushRcvThread.mClosureKey, 2);
		
		sequence.pushRcvThread.mRemoteCBDispatch.dispatch(theCBRec);
	}
}
