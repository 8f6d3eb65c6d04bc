package com.ellebex.rolloutexpress.resource.packageformat;

import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.rolloutexpress.resource.exception.ResourceException;

import java.io.Serializable;

/**
 * Stores, represents, and is used for creating, deriving from, or
 * applying, the permission information on a node.  Different kinds of
 * NodePerms class instances provide access to NodePerms filtered and
 * structured according to specific permission model use cases,
 * e.g. POSIX UIDs vs Windows-style Account/ACE/ACL dominated permissions.
 * All concrete permission classes should work towards accepting any other
 * NodePerms passed to them, but of course cannot do much with the more
 * loose classes.  This abstractly generalizes that behavior.
 */
public abstract class NodePerms implements RPCSerializable, Serializable {
	/**
	 * Fixed serial UID: serialized instances stay readable across builds. Change it only when the
	 * serialized form changes incompatibly. Subclasses declare their own.
	 */
	static final long serialVersionUID = 7904616156340072481L;

	/**
	 * Creates an automatically copied duplicate of itself for external use. 
	 */
	public abstract NodePerms duplicate();
	
	/**
	 * Use this when creating an instance supports only part of the
	 * internal fields, so that all others will be taken from the
	 * given other instance of the base class.
	 */
	public abstract void integrateValidFields(NodePerms inOther)
	throws ResourceException;
}
