package com.ellebex.rolloutexpress.resource.packageformat;

import java.io.Serializable;

/**
 * Bean class containing information involving the metadata and
 * in reference to a specific segment file.  The only interesting data
 * here is whether this segment has back-refs, which tells the unpacker
 * something about what it will need to do to get to the *next* segment
 * when unpacking.
 */
class OneSegMetaMetaData implements Serializable {
	
	public String mFirstEntryString; // first entry in this seg file.
	public boolean mHasBackRefs;     // segment has back-refs?  Then special rules apply when unpacking...
	
	public OneSegMetaMetaData(String inFirstEntryString,boolean inHasBackRefs) {
		// Rejected here, so mFirstEntryString is non-null after construction, though the public
		// field can still be reassigned later.
		if (inFirstEntryString == null) {
			throw new NullPointerException();
		}
		mFirstEntryString = inFirstEntryString;
		mHasBackRefs = inHasBackRefs;
	}
}
