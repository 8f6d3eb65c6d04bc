package com.ellebex.rolloutexpress.resource;

import com.ellebex.rolloutexpress.resource.exception.ResourceException;
import com.ellebex.rolloutexpress.resource.util.Sequence;

/**
 * Action to unlock the resources that were locked as part of this
 * push.
 */
class ResourceSubsysImpl$16 extends Sequence.Action
{
	private final ResourceSubsysImpl$15 sequence;

	ResourceSubsysImpl$16(ResourceSubsysImpl$15 sequence) {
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
