/*
 * Wraps a Host, exposing its name, the Host itself and its ID. toString formats it as "[name:id]",
 * for example "[web1:" + ID.toString() + "]".
 */
package com.ellebex.rolloutexpress.executor;

import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;

public class HostData {

	public HostData(Host inHost) {
		mHost = inHost;
	}

	public String getHostName() {
		return mHost.getName();
	}

	public Host getHost() {
		return mHost;
	}

	public HostID getHostID() {
		return mHost.getID();
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("[").append(getHostName()).append(":")
		   .append(mHost.getID().toString());
		buf.append("]");
		return buf.toString();
	}

	private Host mHost;
}
