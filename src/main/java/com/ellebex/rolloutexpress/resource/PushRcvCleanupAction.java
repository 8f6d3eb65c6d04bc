package com.ellebex.rolloutexpress.resource;

import com.ellebex.rolloutexpress.resource.exception.ResourceException;
import com.ellebex.rolloutexpress.resource.util.ResourceFileUtils;
import com.ellebex.rolloutexpress.resource.util.Sequence;

import java.io.File;

/**
 * Action to dispose of the repeater push, or else delete the virtual
 * repository directory that this push generated.
 */
class PushRcvCleanupAction extends Sequence.Action
{
	private final PushRcvFinisher sequence;

	PushRcvCleanupAction(PushRcvFinisher sequence) {
		super();
		this.sequence = sequence;
	}

	/**
	 * Runs only when the push failed. A repeater push cleans up through dispose. Without one, the
	 * virtual directory derived from the push ID is deleted directly.
	 */
	public void exec() throws ResourceException
	{
		if (sequence.theFinalRepeaterPush != null) {
			sequence.theFinalRepeaterPush.dispose();
		} else {
			File theVirtualRsrcDir =
				RsrcPushImpl.calcPushVirtualDir(sequence.pushRcvThread.mPushParams.mPushID,
												sequence.pushRcvThread.resourceSubsys);
			ResourceFileUtils.deleteDirectory(theVirtualRsrcDir);
		}
	}
}
