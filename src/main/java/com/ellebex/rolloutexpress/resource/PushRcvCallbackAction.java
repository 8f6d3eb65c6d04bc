/*
 * Runs as one step of the push-receive finishing sequence, sending a COMPLETE status under the
 * receive thread's closure key through that thread's remote callback dispatcher.
 */
package com.ellebex.rolloutexpress.resource;

import com.ellebex.rolloutexpress.net.rpc.RPCException;
import com.ellebex.rolloutexpress.resource.exception.ResourceException;
import com.ellebex.rolloutexpress.resource.util.Sequence;

/**
 * Action to perform the final callback uptree.
 */
class PushRcvCallbackAction extends Sequence.Action
{
	private final PushRcvFinisher sequence;

	PushRcvCallbackAction(PushRcvFinisher sequence) {
		super();
		this.sequence = sequence;
	}

	/**
	 * In the finisher this runs after the locked resources are released and before any failure
	 * cleanup.
	 */
	public void exec() throws RPCException, ResourceException
	{
		ResourceSubsysImpl.PushCallbackRec theCBRec =
			new ResourceSubsysImpl.PushCallbackRec(sequence.pushRcvThread.mClosureKey, NodePushStatus.Code.COMPLETE);
		
		sequence.pushRcvThread.mRemoteCBDispatch.dispatch(theCBRec);
	}
}
