package com.sun.n1.util;

import java.io.Serializable;

/**
 * Simple marker interface to indicate an object should be
 * serializable for remote procedure calls.
 */
public interface RPCSerializable extends Serializable
{
	// Marker interface
}
