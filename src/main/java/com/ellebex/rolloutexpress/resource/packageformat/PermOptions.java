/*
 * Carries permission options over RPC: a suppress flag, which only makeSuppress sets, and a
 * descriptor path that stays null until it is set.
 */
package com.ellebex.rolloutexpress.resource.packageformat;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;

public class PermOptions implements RPCSerializable {
	private boolean mSuppress = false;
	
	private String mResourceDescriptorPath = null;

	public boolean suppress() {
		return mSuppress;
	}
	public String getResourceDescriptorPath() {
		return mResourceDescriptorPath;
	}
	public void setResourceDescriptorPath(String inResourceDescriptorPath) {
		mResourceDescriptorPath = inResourceDescriptorPath;
	}
	
	/**
	 * The plain constructor leaves suppress false, so this factory is the way to get a suppressing
	 * instance.
	 */
	public static PermOptions makeSuppress() {
		PermOptions theOpts = new PermOptions();
		theOpts.mSuppress = true;
		return theOpts;
	}
}
