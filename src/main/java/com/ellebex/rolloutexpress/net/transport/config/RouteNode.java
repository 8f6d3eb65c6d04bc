package com.ellebex.rolloutexpress.net.transport.config;

import com.ellebex.rolloutexpress.net.transport.ConnectionSetupAttribute;
import com.ellebex.rolloutexpress.net.transport.RoxAddress;
import com.ellebex.rolloutexpress.net.transport.TransportException;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.AppInstanceID;

import java.util.Vector;

/**
 * Helps track Ellebex nodes and their hierarchies. 
 * Basically a tree implementation.
 */
public class RouteNode  {
	private AppInstanceID appId;
	private ConnectionSetupAttribute connDetails;
	private ConfigAddress address;
	private RoxAddress roxAddress;
	// parent pointer for roots is NULL.
	private RouteNode parent = null;
	/**
	 * Children in insertion order; getChildren returns them in this order.
	 */
	private Vector kids = new Vector();

	/**
	 * Basic <code>RouteNode</code> instance. The instance holds
	 * information about <code>ConnectionSetupAttribute csa</code>
	 * and the app it belongs to.
	 *
	 * @param appId <code>AppInstanceID</code>.
	 * @param csa <code>ConnectionSetupAttribute</code>.
	 * @throws TransportException if address cannot be created,
	 * or is badly formatted.
	 */
	public RouteNode(AppInstanceID appId, ConnectionSetupAttribute csa ) throws TransportException {
		this.appId = appId;
		this.connDetails = csa;
		// Both address forms are built once here, so a bad host or port throws from the
		// constructor rather than later.
		address = new ConfigAddress(csa.getAddress(),csa.getPort());
		roxAddress = address.getRoxAddress();
	}
	/**
	 * Gets address for this node.
	 *
	 * @returns <code>ConfigAddress</code>
	 */
	public ConfigAddress getAddress() {
		return address;
	}
	/**
	 * Gets roxaddress for this node.
	 *
	 * @returns <code>RoxAddress</code>
	 */
	public RoxAddress getRoxAddress() {
		return roxAddress;
	}
	/**
	 * Method to call to add a child.
	 *
	 * @param node <code>RouteNode</code>.
	 */
	public void addChild(RouteNode node) {
		// also need to set the parent.
		kids.add(node);
		// Keeps the back pointer in step so getParent works from the child.
		node.parent = this;
	}
	/**
	 * Method to call to remove a child.
	 *
	 * @param node <code>RouteNode</code>.
	 * @return <code>boolean</code> if removed.
	 */
	public boolean removeChild(RouteNode node) {
		// also need to clear the parent.
		node.parent = null;
		// Returns false if node was not a child; its parent is cleared either way.
		return kids.remove(node);
	}
	/**
	 * Gets the parent node.
	 *
	 * @return <code>RouteNode</code>.
	 */
	public RouteNode getParent() {
		return parent;
	}
	/**
	 * Gets the app for which this Node is the root node.
	 *
	 * @return <code>AppInstanceID</code>.
	 */
	public AppInstanceID getAppId() {
	    return appId;
	}
	/**
	 * Gets the kids arranged in a set order.
	 *
	 * @return <code>RouteNode[]</code>.
	 */
	public RouteNode[] getChildren() {
		// A new array each call, so callers cannot change the kids list through it.
		return (RouteNode[])kids.toArray(new RouteNode[kids.size()]);
	}
	/**
	 * Returns whether it has child nodes.
	 *
	 * @return boolean <code>hasChildren</code>.
	 */
	public boolean hasChildren() {
		return !kids.isEmpty();
	}
	/**
	 * Method to retrieve <code>ConnectionSetupAttribute</code>
	 * associated with this node.
	 *
	 * @return <code>ConnectionSetupAttribute</code>
	 */
	public ConnectionSetupAttribute getConnectionDetails() {
		return connDetails;
	}
	/**
	 * Prints the address for the node.
	 *
	 * @return <code>String</code> short description of node.
	 */
	public String toString() {
		// The parent's toString includes its own parent, so this prints the whole chain up to the
		// root.
		return "Node:addr:"+address+":parent:"+parent;
	}
}
