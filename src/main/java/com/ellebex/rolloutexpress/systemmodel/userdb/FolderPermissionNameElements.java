package com.ellebex.rolloutexpress.systemmodel.userdb;

import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderID;
import com.ellebex.rolloutexpress.systemmodel.folderdb.FolderIDSet;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostID;
import com.ellebex.rolloutexpress.systemmodel.hostdbx.HostSetID;

/**
 * Parses and builds folder permission names of the form
 * folder:&lt;folderID&gt;[:host:&lt;hostID&gt; | :hostset:&lt;hostSetID&gt;]
 */
class FolderPermissionNameElements
{
	/**
	 * Every parsed name must begin with this prefix, and every built name starts with it.
	 */
	private static final String FPERM_PREFIX = "folder:";
	/**
	 * "*" marks "all" (mFolderAll, mHostAll, mHostSetAll); the literal "-" used below marks "any"
	 * and is accepted for folders and hosts but not host sets.
	 */
	private static final String ANY = "*";

	/**
	 * getter for mFolderAll
	 */
	public boolean isFolderAll()
	{
	    return mFolderAll;
	}

	/**
	 * getter for mFolderAny
	 */
	public boolean isFolderAny()
	{
	    return mFolderAny;
	}

	/**
	 * getter for mFolderID
	 */
	public FolderID getFolderID()
	{
	    return mFolderID;
	}

	/**
	 * getter for mTargetPerm
	 */
	public boolean isTargetPerm()
	{
	    return mTargetPerm;
	}

	/**
	 * getter for mHostAll
	 */
	public boolean isHostAll()
	{
	    return mHostAll;
	}

	/**
	 * getter for mHostAny
	 */
	public boolean isHostAny()
	{
	    return mHostAny;
	}

	/**
	 * getter for mHostID
	 */
	public HostID getHostID()
	{
	    return mHostID;
	}
	
	/**
	 * getter for mTargetHostSet
	 */
	public boolean isTargetHostSet() 
	{
	    return mTargetHostSet;
	}
	
	/**
	 * getter for mHostSetAll
	 */
	public boolean isHostSetAll()
	{
	    return mHostSetAll;
	}

	/**
	 * getter for mHostSetID
	 */
	public HostSetID getHostSetID()
	{
	    return mHostSetID;
	}
	
	/**
	 * getter for mName
	 */
	public String getName()
	{
	    return mName;
	}

	/**
	 * {@inheritDoc}
	 */
	public String toString()
	{
	    StringBuffer sb = new StringBuffer();
	    sb.append("FolderID:")
		.append(mFolderID)
		.append(":FolderAny:")
		.append(mFolderAny)
		.append(":FolderAll:")
		.append(mFolderAll)
		.append(":Target:")
		.append(mTargetPerm)
		.append(":TargetHostSet?:") 
		.append(mTargetHostSet)
		.append(":HostSetID:")
		.append(mHostSetID)
		.append(":HostSetAll:")
		.append(mHostSetAll)
		.append(":HostID:")
		.append(mHostID)
		.append(":HostAll:")
		.append(mHostAll)
		.append(":HostAny:")
		.append(mHostAny)
		.append(":Name:")
		.append(mName);

	    return sb.toString();
	}

	// //////////////////////////////////////////////////////////////////////
	//
	//   Constructors
	//
	// //////////////////////////////////////////////////////////////////////

	/**
	 * throws an illegal argument exception type exception if the name is not recognized
	 *
	 * @param name
	 */
	FolderPermissionNameElements(String name)
	{
	    mName = name;
	    // A null name fails here with a NullPointerException from startsWith, not an
	    // IllegalArgumentException.
	    if (!name.startsWith(FPERM_PREFIX)) {
		throwIllegalName(name);
	    }

	    //
	    // find the next ':'
	    //
	    int idx = name.indexOf(':', FPERM_PREFIX.length());
	    String folderID = null;
	    // The colon search starts past the prefix so the prefix's own colon is skipped; -1 means
	    // no target part. E.g. "folder:12-3:host:4" gives idx 11 and folder ID "12-3".
	    if (idx == -1) {
		// "folder:" alone carries no folder ID and is rejected.
		if (name.length() <= FPERM_PREFIX.length()) {
		    throwIllegalName(name);
		} else {
		    folderID = name.substring(FPERM_PREFIX.length());
		}
	    } else {
		folderID = name.substring(FPERM_PREFIX.length(), idx);
	    }

	    // Catches names such as "folder::host:1", where the colon directly follows the prefix.
	    if (folderID.length() == 0) {
		throwIllegalName(name);
	    }

	    // Exactly one of mFolderAll, mFolderAny or mFolderID is set by a successful parse.
	    if (ANY.equals(folderID)) {
		mFolderAll = true;
	    } else if ("-".equals(folderID)) {
		mFolderAny = true;
	    } else {
		if (!isValidObjectID(folderID)) {
		    throwIllegalName(name);
		}
		    
		mFolderID = new FolderID(folderID);
	    }

	    //
	    // extract the rest of the target and hostID
	    //
	    if (idx > 0) {
		name = name.substring(idx);
		mTargetPerm = true;

		//
                // process the target data
                //
                if (name.startsWith(":hostset:")) {
                    mTargetHostSet = true;
                    // The whole remainder is taken as the ID, so any further colon makes it fail
                    // isValidObjectID.
                    String hostsetName = name.substring(":hostset:".length());
                    if (ANY.equals(hostsetName)) {
                        mHostSetAll = true;
                    } else {
			if (!isValidObjectID(hostsetName)) {
			    // name now holds only the target suffix, so the message shows that suffix rather
			    // than the full name.
			    throwIllegalName(name);
			}
			
                        mHostSetID = new HostSetID(hostsetName);
                    }
                } else if (name.startsWith(":host:")) {
		    String hostName = name.substring(":host:".length());
		    if (ANY.equals(hostName)) {
			mHostAll = true;
		    } else if ("-".equals(hostName)) {
			mHostAny = true;
		    } else {
			if (!isValidObjectID(hostName)) {
			    throwIllegalName(name);
			}
			
			mHostID = new HostID(hostName);
		    }
		} else {
		    // Any target other than ":host:" or ":hostset:" is rejected.
		    throwIllegalName(name);
		}
	    }
	}

	/**
	 * constructor used when only the folderID is given
	 *
	 * @param inFolderID
	 */
	FolderPermissionNameElements(FolderID inFolderID)
	{
	    mFolderID = inFolderID;
	    // getName throws IllegalArgumentException for a null ID, so a null folder fails
	    // construction here.
	    mName = getName(inFolderID);
	}

	/**
	 * constructor used when a folderID and a hostID are used
	 *
	 * @param inFolderID
	 * @param inHostID
	 */
	FolderPermissionNameElements(FolderID inFolderID, HostID inHostID)
	{
	    mFolderID = inFolderID;
	    mTargetPerm = true;
	    mHostID = inHostID;
	    mName = getName(inFolderID, inHostID);
	}
	
	/**
	 * constructor used when a folderID and a HostSetID are used
	 *
	 * @param inFolderID
	 * @param inHostSetID
	 */
	FolderPermissionNameElements(FolderID inFolderID, HostSetID inHostSetID)
	{
	    mFolderID = inFolderID;
	    mTargetPerm = true;
	    mTargetHostSet = true;
	    mHostSetID = inHostSetID;
	    mName = getName(inFolderID, inHostSetID);
	}

	/**
	 * used to create a source permission form the given objects.
	 * This permission name will say that the permission is host-any
	 *
	 * @param inFolderID
	 * @return
	 */
	static FolderPermissionNameElements createHostAnywhere(FolderID inFolderID)
	{
	    FolderPermissionNameElements f = new FolderPermissionNameElements(inFolderID);
	    // Replaces the folder-only name set by the constructor with the host-any form
	    // "folder:<id>:host:-", which parses back to mHostAny.
	    f.mName = FPERM_PREFIX + inFolderID +
		":host:" + "-";
		f.mTargetPerm = true;
	    f.mHostAny = true;
	    
	    return f;
	}

	/**
	 * used to create a source permission name with any folderID
	 */
	static final FolderPermissionNameElements ANY_FOLDER = new FolderPermissionNameElements();

	static {
	    // Built with the private constructor, so all IDs stay null; "folder:-" parses back to
	    // mFolderAny. This single instance is shared.
	    ANY_FOLDER.mFolderAny = true;
	    ANY_FOLDER.mName = FPERM_PREFIX + "-";
	}

	/**
	 * getName
	 *
	 * @param inFolderID
	 * @return
	 */
	static String getName(FolderID inFolderID)
	    throws IllegalArgumentException
	{
	    if (inFolderID == null) {
		throw new IllegalArgumentException();
	    }
	    
	    StringBuffer buf = new StringBuffer();
	    buf.append(FPERM_PREFIX);
	    buf.append(inFolderID.toString());
	    
	    return buf.toString();
	}

	/**
	 * getName
	 *
	 * @param inFolderID
	 * @param inHostSetID
	 * @return a hostset-specific folder permission
	 */
	static String getName(FolderID inFolderID, HostSetID inHostSetID)
	    throws IllegalArgumentException
	{
	    if (inFolderID == null || inHostSetID == null) {
		throw new IllegalArgumentException();
	    }
	    
	    StringBuffer buf = new StringBuffer();
	    buf.append(FPERM_PREFIX);
	    buf.append(inFolderID.toString());
	    buf.append(":hostset:");
	    buf.append(inHostSetID);
	    
	    return buf.toString();
	}

	/**
	 * getName
	 *
	 * @param inFolderID
	 * @param inHostID
	 * @return
	 */
	static String getName(FolderID inFolderID, HostID inHostID)
	    throws IllegalArgumentException
	{
	    if (inFolderID == null || inHostID == null) {
		throw new IllegalArgumentException();
	    }
	    
	    StringBuffer buf = new StringBuffer();
	    buf.append(FPERM_PREFIX);
	    buf.append(inFolderID.toString());
	    buf.append(":host:");
	    buf.append(inHostID);
	    
	    return buf.toString();
	}

	/**
	 * getNameAllHostSets
	 *
	 * @param inFolderID
	 * @return the name representing all host sets of the given folder
	 */
	static String getNameAllHostSets(FolderID inFolderID)
            throws IllegalArgumentException 
        {
	    if (inFolderID == null) {
		throw new IllegalArgumentException();
	    }
		    
	    StringBuffer buf = new StringBuffer();
	    // Produces "folder:<id>:hostset:*", which parses back with mHostSetAll set.
	    buf.append(getName(inFolderID));
	    buf.append(":hostset:");
	    buf.append(ANY);

	    return buf.toString();
	}

	private FolderPermissionNameElements()
	{
	}

	/**
	 * throwIllegalName
	 *
	 * @param name
	 */
	private static void throwIllegalName(String name)
	{
	    throw new IllegalArgumentException(new ROXMessage("userdb.ILLEGAL_FPERM_NAME", name).toString());
	}

	/**
	 * returns true if the trimmed mID string contains only digits and
	 * hyphens, with at least one digit
	 */
	private static boolean isValidObjectID(String mID)
	{
	    if (mID == null) {
		return false;
	    }

	    // Only the trimmed copy is checked; callers build the ID from the string they passed in.
	    mID = mID.trim();
	    if (mID.length() == 0) {
		return false;
	    }

	    char[] chars = mID.toCharArray();
	    boolean seenDigit = false;
	    for (int i = 0; i < chars.length; i++) {
		if (Character.isDigit(chars[i])) {
		    seenDigit = true;
		} else if ('-' != chars[i]) {
		    return false;
		}
	    }

	    // Rejects strings made only of hyphens such as "-" or "--". E.g. "1-2" passes, "1a" fails.
	    if (!seenDigit) {
		return false;
	    }
	    return true;
	}

	/**
	 * extractFolderIDs
	 *
	 * @param inOwnedPerms
	 * @return
	 */
	static FolderIDSet extractFolderIDs(Permission []inOwnedPerms)
	    throws UserDBException
	{
	    FolderIDSet idSet = new FolderIDSet();
	    // One unparsable name aborts the whole extraction with a UserDBException.
	    for (int i = 0; i < inOwnedPerms.length; i++) {
		Permission ownedPerm = inOwnedPerms[i];
		FolderPermissionNameElements elem = null;
		try {
		    elem = new FolderPermissionNameElements(ownedPerm.getName());
		} catch (Exception e) {
		    throw new UserDBException("userdb.ILLEGAL_FPERM_NAME", e, ownedPerm.getName());
		}
		// Wildcard folder names ("*" or "-") have no folder ID and add nothing to the set.
		if (elem != null && elem.getFolderID() != null) {
		    idSet.add(elem.getFolderID());
		}
	    }

	    return idSet;
	}
	
	// //////////////////////////////////////////////////////////////////////
	//
	//   Class Members
	//
	// //////////////////////////////////////////////////////////////////////

	private String mName = null;

	private boolean mFolderAll = false;
	private boolean mFolderAny = false;
	private FolderID mFolderID = null;

	private boolean mTargetPerm = false;
	
	private boolean mTargetHostSet = false;
	private boolean mHostSetAll = false;
	private HostSetID mHostSetID = null;
	
	private boolean mHostAll = false;
	private boolean mHostAny = false;
	private HostID mHostID = null;
}
