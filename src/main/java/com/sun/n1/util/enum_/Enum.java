package com.sun.n1.util.enum_;

import com.sun.n1.util.RPCSerializable;

/**
 * An <code>Enum</code> represents an immutable enumerated type whose
 * instances form a closed set, obtained through an <tt>EnumFactory</tt>.
 */
public interface Enum extends RPCSerializable
{
	/**
	 * Returns an integer value uniquely corresponding to this enum.
	 */
	public int toInt();
}
