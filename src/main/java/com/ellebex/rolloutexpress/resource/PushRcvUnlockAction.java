package com.ellebex.rolloutexpress.resource;

import com.ellebex.rolloutexpress.resource.exception.ResourceException;
import com.ellebex.rolloutexpress.resource.util.Sequence;

/**
 * Action to unlock the resources that were locked as part of this
 * push.
 */
class PushRcvUnlockAction extends Sequence.Action
{
	private final PushRcvFinisher sequence;

	PushRcvUnlockAction(PushRcvFinisher sequence) {
		super();
		this.sequence = sequence;
	}

	/**
	 * Unlocks every resource recorded in mLockedResources as one group. An empty list still calls
	 * unlockRsrcGroup, with an empty array.
	 */
	public void exec() throws ResourceException
	{
		sequence.pushRcvThread.resourceSubsys.unlockRsrcGroup(
			(Resource[]) sequence.pushRcvThread.mLockedResources.toArray(new Resource[0]));
	}
}
