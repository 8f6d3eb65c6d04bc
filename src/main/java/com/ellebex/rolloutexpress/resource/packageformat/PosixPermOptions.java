/*
 * Adds POSIX choices to PermOptions: either include owners and groups, or carry an override
 * permission set. Each constructor fills one mode, and the other fields keep their defaults of
 * false or null.
 */
package com.ellebex.rolloutexpress.resource.packageformat;

/**
 * Represents POSIX-specific options for preserve permissions configuration.
 */
public class PosixPermOptions extends PermOptions {
	private boolean        mIncludeOwners = false;
	private boolean        mIncludeGroups = false;
	private PosixNodePerms mOverride = null;
	
	/**
	 * Setup for non-override use/configuration.
	 */
	public PosixPermOptions(boolean inIncludeOwners,boolean inIncludeGroups) {
		mIncludeOwners = inIncludeOwners;
		mIncludeGroups = inIncludeGroups;
	}
	
	/**
	 * Setup for override use with the given NodePerms info.
	 */
	public PosixPermOptions(PosixNodePerms inOverride) {
		// Stores a copy, so later changes to the caller's object do not reach this one; a null
		// argument throws NullPointerException.
		mOverride = (PosixNodePerms)(inOverride.duplicate());
	}

	public PosixNodePerms getOverride() {
		if (mOverride == null) {
			return null;
		}
		else {
			// Returns a fresh copy on each call, so callers cannot change the stored override.
			return (PosixNodePerms)(mOverride.duplicate());
		}
	}
	public boolean getIncludeOwners() {
		return mIncludeOwners;
	}
	
	public boolean getIncludeGroups() {
		return mIncludeGroups;
	}
	
	public String toString() {
		String theResult = "includeOwners="+mIncludeOwners+" includeGroups="+mIncludeGroups;
		if (mOverride != null) {
			theResult += " override=[ "+mOverride.toString()+" ]";
		}
		return theResult;
	}
}
