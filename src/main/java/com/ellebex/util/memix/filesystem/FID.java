/*
 * Wraps a path or path-component string. Equality, hashing and ordering use only that string,
 * which lets directories key their children by FID in a Hashtable.
 */
package com.ellebex.util.memix.filesystem;

import java.util.StringTokenizer;

public class FID
		implements Comparable
{
	public static final String      SEPARATOR = "/";
	public static final String      HIDDEN_PREFIX = ".";

	public static final FID         ID_ROOT = new FID(SEPARATOR);
	public static final FID         ID_THIS = new FID(".");
	public static final FID         ID_PARENT = new FID("..");
	public static final FID         ID_EMPTY = new FID("");

	private String                  mValue;


	public FID ( String value )

	{
		mValue = value;
	}


	public FID append ( String ID )

	{
		// Avoids a doubled separator: "/" plus "usr" gives "/usr", while "/usr" plus "bin" gives
		// "/usr/bin".
		if (mValue.endsWith(SEPARATOR)) {
			return new FID(mValue + ID);
		}
		return new FID(mValue + SEPARATOR + ID);
	}


	public FID append ( FID ID )

	{
		return append(ID.mValue);
	}


	public boolean isHidden ()

	{
		// "." and ".." also count as hidden because they begin with the prefix, and expandGlob
		// depends on this.
		return mValue.startsWith(HIDDEN_PREFIX);
	}


	public boolean isRelative ()

	{
		return !mValue.startsWith(SEPARATOR);
	}


	public boolean isThisDir ()

	{
		return mValue.equals(ID_THIS.mValue);
	}


	public boolean isParentDir ()

	{
		return mValue.equals(ID_PARENT.mValue);
	}


	public int getSize ()

	{
		// Byte length in the platform default charset, which can exceed the character count.
		return mValue.getBytes().length;
	}


	public FID[] split ()

	{
		// StringTokenizer drops empty tokens, so "/a//b/" splits into "a" and "b", and "/" or ""
		// splits into no components.
		StringTokenizer         t = new StringTokenizer(mValue, SEPARATOR);
		FID[]                   IDs = new FID[t.countTokens()];
		int                     x = 0;

		while (t.hasMoreTokens()) {
			IDs[x++] = new FID(t.nextToken());
		}
		return IDs;
	}


	public int compareTo ( Object obj )

	{
		return mValue.compareTo(((FID)obj).mValue);
	}


	public boolean equals ( Object obj )

	{
		if (this == obj) {
			return true;
		}
		else if (obj == null || !getClass().equals(obj.getClass())) {
			return false;
		}
		return mValue.equals(((FID)obj).mValue);
	}


	public int hashCode ()

	{
		return mValue.hashCode();
	}


	public String toString ()

	{
		return mValue;
	}
}
