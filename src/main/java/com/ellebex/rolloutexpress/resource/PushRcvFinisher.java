package com.ellebex.rolloutexpress.resource;

import com.ellebex.rolloutexpress.resource.util.Sequence;

/**
 * Sequence that finishes receiving a push: unlocks the resources, sends
 * the final callback uptree and cleans up if the push failed.
 */
class PushRcvFinisher extends Sequence
{
	/**
	 * When false, a third action is added to clean up after the failed push.
	 */
	private final boolean theFinalSucceeded;
	final RsrcPushImpl theFinalRepeaterPush;
	final ResourceSubsysImpl.PushRcvThread pushRcvThread;
	
	PushRcvFinisher(ResourceSubsysImpl.PushRcvThread pushRcvThread, boolean inFlag,
			boolean theFinalSucceeded, RsrcPushImpl theFinalRepeaterPush) {
		super(inFlag);
		this.pushRcvThread = pushRcvThread;
		this.theFinalSucceeded = theFinalSucceeded;
		this.theFinalRepeaterPush = theFinalRepeaterPush;
	}

	/**
	 * Actions are added in this order: unlock, then the final callback uptree, then cleanup, which
	 * is added only on failure.
	 */
	public void populateActions()
	{
		addAction(new PushRcvUnlockAction(this));

		addAction(new PushRcvCallbackAction(this));

		if ( ! theFinalSucceeded) {
			addAction(new PushRcvCleanupAction(this));
		}
	}
}
