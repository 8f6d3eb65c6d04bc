/*
 * Runs as a thread context that pings registered hosts in rounds. Each round snapshots the hosts,
 * sends an asynchronous ping to each host's application rox address through the transport control,
 * then sleeps for SLEEP_TIME_MILLIS. Hosts live in a Hashtable keyed by host ID, so each add or
 * remove from another thread is a synchronized call, and re-adding an ID replaces the earlier
 * Host. testFlow runs before each round and after each host. The loop has no exit other than an
 * exception.
 */
package com.ellebex.rolloutexpress.executor;

import com.ellebex.rolloutexpress.EllebexException;
import com.ellebex.rolloutexpress.net.transport.RoxAddress;
import com.ellebex.rolloutexpress.net.transport.TransportControl;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.Host;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.threads.Context;
import com.ellebex.util.threads.RunnableContext;

import java.util.Hashtable;

/**
 * The heartbeat pinger is a thread that asynchronously pings each host in
 * its list of hosts, sleeping SLEEP_TIME_MILLIS between rounds.  It keeps
 * running until it is terminated externally.
 */
public class HeartbeatPinger
extends RunnableContext {

	//#########################################
	//# CONSTRUCTORS
	//#########################################

	public HeartbeatPinger(Context inParent,
	                       TransportControl inTPC) {
		super("heartbeatPinger", inParent);
		mTransportControl = inTPC;
	}


	//#########################################
	//# PUBLIC METHODS
	//#########################################

	/**
	 * Add the given host to the hosts being pinged, keyed by its ID.
	 */
	public void addPingHost(Host inHost) {
		// put returns the previous value for that ID, so non-null means the host was already
		// registered and has now been replaced.
		Object result = mHosts.put(inHost.getID(), inHost);
		if (result != null) {
			if (Logger.isDebugEnabled(this))
				Logger.debug(
					"readding host : " + inHost.getName(), this);
		} else { //first time
			if (Logger.isDebugEnabled(this))
				Logger.debug(
					"first time adding host " + inHost.getName(),
					this);
		}
	}

	public void removePingHost(Host inHost) {
		// Removing an unregistered host changes nothing and is only logged.
		Object result = mHosts.remove(inHost.getID());
		if (result == null) {
			if (Logger.isDebugEnabled(this))
				Logger.debug("tried removing host: " + inHost.getName() +
							 " but it's not being pinged", this);
		} else {
			if (Logger.isDebugEnabled(this))
				Logger.debug("removed host: " + inHost.getName() +
							 " from pinger", this);
		}
	}

	/**
	 * Copies the current values into an array. safeRun iterates this copy, so hosts added or
	 * removed mid-round take effect in the next round.
	 */
	public Host[] getHostList() {
		return (Host[])mHosts.values()
							 .toArray(new Host[mHosts.size()]);
	}


	//#########################################
	//# OVERRIDDEN METHODS
	//#########################################

	/**
	 * Pings every registered host, then sleeps, until the flow is stopped.
	 */
	protected void safeRun()  throws Exception {
		while (true) {
			testFlow();
			Host[] allHosts = getHostList();
			if (Logger.isDebugEnabled(this)) {
				Logger.debug("found " + allHosts.length + " hosts to ping", this);
			}
			for (int i = 0; i < allHosts.length; i++) {
				// An EllebexException for one host is logged and the loop moves on to the next
				// host; any other exception ends safeRun.
				try {
					RoxAddress address = allHosts[i].getAppRA().getRoxAddress();
					if (Logger.isDebugEnabled(this)) {
						Logger.debug("Pinging host " + allHosts[i].getName() +
								" at address " + address, this);
					}
					mTransportControl.pingAsync(address);
				} catch (EllebexException ex) {
					Logger.error(ex.getMessage(), ex, this);
				}
				testFlow();
			}
			if (Logger.isDebugEnabled(this)) Logger.debug("sleeping...", this);
			Thread.currentThread();
			// Sleeps 60000 ms between rounds. An InterruptedException propagates out of safeRun.
			Thread.sleep(SLEEP_TIME_MILLIS);
		}
	}


	public void release() throws Exception {
		// The parent is released before the quit message is logged.
		super.release();
		if (Logger.isDebugEnabled(this)) {
			Logger.debug("HeartbeatPinger quitting", this);
		}
	}


	//#########################################
	//# PRIVATE DATA MEMBERS
	//#########################################
	private Hashtable mHosts = new Hashtable();
	private TransportControl mTransportControl;

	/**
	 * 1000 * 60 = 60000 ms, one minute per round.
	 */
	public static final int SLEEP_TIME_MILLIS = 1000 * 60;
}
