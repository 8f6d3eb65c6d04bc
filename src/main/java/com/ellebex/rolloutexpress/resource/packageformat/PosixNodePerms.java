package com.ellebex.rolloutexpress.resource.packageformat;

import com.ellebex.rolloutexpress.resource.exception.ResourceException;

/**
 * Holds a permissions set for POSIX kinds of systems, where file permissions
 * are expressed as a bitvector and a uid/gid pair is associated with the
 * entire file.
 * <p>
 * equals() compares only the perm bits and the owner/group names;
 * there is no hashCode() implementation.
 */
public class PosixNodePerms extends NodePerms {
	static final long serialVersionUID = 613624602785419939L;

	/**
	 * Sentinel IDs marking owner or group as not set.
	 */
	public static final long NO_USER_ID_SET  = -1;
	public static final long NO_GROUP_ID_SET = -1;

	private long   mStatBits;
	private String mOwnerName;
	private long   mOwnerID;
	private String mGroupName;
	private long   mGroupID;
	
	/**
	 * Mask for the 12 permission bits (including setuid/setgid/sticky).
	 */
	public static long getPermsMask() {
		// 4095 is 0xFFF, octal 07777: the nine rwx bits for user, group and other plus setuid,
		// setgid and sticky.
		return 4095L;
	}
	
	/**
	 * Can be used for filling it up later, one component at a time,
	 * through all setFooBar() set-methods.
	 */
	/* package */ PosixNodePerms() {
	}
	
	public PosixNodePerms(long inStatBits,String inOwnerName,long inOwnerID,String inGroupName,long inGroupID) {
		mStatBits  = inStatBits;
		mOwnerName = inOwnerName;
		mOwnerID   = inOwnerID;
		mGroupName = inGroupName;
		mGroupID   = inGroupID;
	}
	
	public boolean equals(Object inOther) {
		if (inOther == null || !(inOther instanceof PosixNodePerms)) {
			return false;
		}
		PosixNodePerms theOtherPerms = (PosixNodePerms)inOther;
		if (theOtherPerms.getPermBits() != this.getPermBits()) {
			return false;
		}
		// Null-ness of names must match first; two null names then compare equal. IDs and bits
		// outside the mask are ignored.
		if (!((theOtherPerms.mOwnerName == null) == (this.mOwnerName == null))) {
			return false;
		}
		if (!((theOtherPerms.mGroupName == null) == (this.mGroupName == null))) {
			return false;
		}
		if (this.mOwnerName != null) {
			if (!this.mOwnerName.equals(theOtherPerms.mOwnerName)) {
				return false;
			}
		}
		if (this.mGroupName != null) {
			if (!this.mGroupName.equals(theOtherPerms.mGroupName)) {
				return false;
			}
		}
		return true;
	}
	
	public String toString() {
		StringBuffer theBuffer = new StringBuffer();
		theBuffer.append("[PermBits=0x");
		theBuffer.append(Long.toHexString(getPermBits()));
		theBuffer.append(", Owner=");
		theBuffer.append(mOwnerName);
		theBuffer.append(", OwnerID=");
		theBuffer.append(mOwnerID);
		theBuffer.append(", Group=");
		theBuffer.append(mGroupName);
		theBuffer.append(", GroupID=");
		theBuffer.append(mGroupID);
		theBuffer.append("]");
		return theBuffer.toString();
	}
	
	/**
	 * @return read-only copy of the 12bits (including s/u/guid)
	 * of the posix-permissions
	 */
	public long getPermBits() {
		// Drops bits above the mask, e.g. a stat mode of octal 0100755 yields 0755. An unset value
		// of -1 yields 4095, so check isNoPerms() first.
		return mStatBits & getPermsMask();
	}
	
	/**
	 * Will still have user, group and owner set but care needs
	 * to be made about control of mixing this up.
	 */
	public void setPermBits(long inPerms) {
		// Stored unmasked; higher bits are kept and only hidden by getPermBits().
		mStatBits = inPerms;
	}
	
	public String getOwnerName() {
		return mOwnerName;
	}
	
	public void setOwnerName(String inOwner) {
		mOwnerName = inOwner;
	}
	
	public void setOwnerID(long inOwnerID) {
		mOwnerID = inOwnerID;
	}
	
	public long getOwnerID() {
		return mOwnerID;
	}
	
	public String getGroupName() {
		return mGroupName;
	}
	
	public void setGroupName(String inGroup) {
		mGroupName = inGroup;
	}
	
	public void setGroupID(long inGroupID) {
		mGroupID = inGroupID;
	}
	
	public long getGroupID() {
		return mGroupID;
	}
	
	public NodePerms duplicate() {
		// Strings are immutable, so sharing the name references is enough for an independent copy.
		PosixNodePerms theDuplicate = new PosixNodePerms();
		theDuplicate.mStatBits = mStatBits;
		theDuplicate.mOwnerName = mOwnerName;
		theDuplicate.mOwnerID = mOwnerID;
		theDuplicate.mGroupName = mGroupName;
		theDuplicate.mGroupID = mGroupID;
		return theDuplicate;
	}

	public void integrateValidFields(NodePerms inOther)
	throws ResourceException {
		// Perms of any other platform are silently ignored.
		if (!(inOther instanceof PosixNodePerms)) {
			return;
		}
		
		PosixNodePerms thePosixOther = (PosixNodePerms)inOther;
		
		// -1 means unset, so only fields set on the other instance overwrite these. Owner and
		// group IDs are never copied.
		if (thePosixOther.mStatBits != -1L) {
			this.mStatBits = thePosixOther.mStatBits;
		}
		if (thePosixOther.mGroupName != null) {
			this.mGroupName = thePosixOther.mGroupName;
		}
		if (thePosixOther.mOwnerName != null) {
			this.mOwnerName = thePosixOther.mOwnerName;
		}
	}
	
	/**
	 * StatBits may be left unset (-1); this predicate checks for that.
	 */
	public boolean isNoPerms() {
		return mStatBits == -1L;
	}
}
