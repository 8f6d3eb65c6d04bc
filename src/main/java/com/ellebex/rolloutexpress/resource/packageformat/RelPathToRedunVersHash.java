package com.ellebex.rolloutexpress.resource.packageformat;

import com.ellebex.rolloutexpress.persist.VersionNumber;

import java.util.HashMap;

/**
 * Holds a mappings of relative paths to the version number of the
 * resource redundancy set.
 */
class RelPathToRedunVersHash {
    private HashMap mHash = new HashMap();

    void put(String inRelPath, VersionNumber inVersionNumber) {
	// Backslashes become forward slashes in both put and get, so "a\b" and "a/b" share one entry.
	mHash.put(inRelPath.replace('\\', '/'), inVersionNumber);
    }

    VersionNumber get(String inRelPath) {
	return (VersionNumber)mHash.get(inRelPath.replace('\\', '/'));
    }
}
