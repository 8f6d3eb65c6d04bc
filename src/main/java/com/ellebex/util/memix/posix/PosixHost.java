package com.ellebex.util.memix.posix;

import com.ellebex.util.logger.Logger;
import com.ellebex.util.memix.Host;
import com.ellebex.util.memix.filesystem.FID;
import com.ellebex.util.memix.filesystem.Mask;
import com.ellebex.util.memix.groups.GID;
import com.ellebex.util.memix.groups.GroupTableEntry;
import com.ellebex.util.memix.users.UID;
import com.ellebex.util.platform.posix.Group;
import com.ellebex.util.platform.posix.Passwd;
import com.ellebex.util.platform.posix.Stat;

import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * PosixHost manages the UID, GID, and FID mappings from a real machine to
 * the host. Users and groups that cannot be resolved on the real machine
 * are named "P" followed by the current size of the corresponding mapping
 * table.
 *
 */
public class PosixHost extends Host {
  // The mapping from on-disk UIDs and GIDs to internal ones.
  private Hashtable mUIDMap = new Hashtable();
  /**
   * Both maps key a Long on-disk id to the host's UID or GID. Entries are only ever added here, so
   * the size used in "P" names grows with each new mapping.
   */
  private Hashtable mGIDMap = new Hashtable();

  // The path prefix that is used as The Root.
  private String mRoot;
  /**
   * Cached so toID can strip the root prefix from an on-disk name.
   */
  private int mRootLen;
  /**
   * Empty when the root is the bare separator, so toName gives "/a/b" rather than "//a/b" for root
   * "/".
   */
  private String mRootBase;

  // The on-disk path separator character.
  private String mSeparator;

  // For subclasses that call init themselves.
  protected PosixHost() {
  }

  public PosixHost(String name, String root, String separator) {
    init(name, root, separator, new PosixFileSystem());
  }

  // Initialize fields.
  protected void init(String name, String root, String separator,
                      PosixFileSystem fileSystem) {
    mSeparator = separator;
    mRoot = root;
    mRootLen = mRoot.length();
    if (mRoot.equals(mSeparator))
      mRootBase = "";
    else
      mRootBase = mRoot;
    // The users manager sends name lookups back through this host, so they fill the same maps.
    init(name, new PosixUsers(this), new PosixGroups(this), fileSystem);
    // Register the user and group variants of ls.
    getCommands().register(getInitContext(), new LsUFactory(),
                           LsUFactory.FILE_ID);
    getCommands().register(getInitContext(), new LsGFactory(),
                           LsGFactory.FILE_ID);
  }

  /**
   * Get the host's UID for a real machine's UID. An unknown user gets a
   * name of an upper case "P" followed by the size of the UID map.
   * 
   * @param pUID
   *          A real machine's UID.
   * @param pUser
   *          The user with that UID.
   * @return The host's UID.
   */
  public UID getUserID(Long pUID, Passwd pUser) {
    // Builds and records a new host UID. An unresolved user becomes "P<n>" in the other group with
    // its home at the root. With 3 UIDs already mapped, the name is "P3".
    GID groupID = null;
    UID ID;
    if (pUser == null) {
      groupID = getOtherGroupID();
      ID = getUsers().create(null,
                             "P" + getUIDMap().size(),
                             null, FID.ID_ROOT, groupID, new Hashtable());
    } else if ("root".equals(pUser.getName())) {
      // The root account maps to the privileged UID. groupID stays null, so no group membership is
      // added for it.
      ID = getPrivilegedUserID();
    } else {
      // Resolving an unmapped group also resolves that group's members through getUserID, which
      // may map this user; that mapping is then reused.
      groupID = getGroupID(pUser.getGID());
      ID = (UID)getUIDMap().get(pUID);
      if (ID != null)
        return ID;
      ID = getUsers().create(null,
                             pUser.getName(), null, toID(pUser.getDir()),
                             groupID, new Hashtable());
    }
    // The id is recorded only after the group is resolved.
    getUIDMap().put(pUID, ID);
    if (groupID != null) {
      getGroups().getEntry(groupID).addUser(null, ID);
      if (Logger.isDebugEnabled(this))
        Logger.debug("Added user " + ID + " to group " + groupID, this);
    }
    if (Logger.isDebugEnabled(this))
      Logger.debug("Created new user " + ID + " ('" +
                   getUsers().getEntry(ID).getName() + "'," + pUID +")", this);
    return ID;
  }

  /**
   * Get the host's GID for a GID on a real machine.
   * 
   * @param pGID
   *          A real machine's GID.
   * @param pGroup
   *          The group with that GID.
   * @return The host's GID.
   */
  public GID getGroupID(Long pGID, Group pGroup) {
    // Builds and records a new host GID and adds the group's resolvable members to it. An
    // unresolved group becomes "P<n>" with no members.
    GID ID;
    if (pGroup == null) {
      ID = getGroups().create(null,
                              "P" + getGIDMap().size(),
                              null);
      getGIDMap().put(pGID, ID);
    } else {
      // The "root" and "other" groups reuse the existing shared GIDs, but their on-disk members
      // are still added.
      if ("root".equals(pGroup.getName())) {
        ID = getPrivilegedGroupID();
      } else if ("other".equals(pGroup.getName())) {
        ID = getOtherGroupID();
      } else {
        ID = getGroups().create(null, pGroup.getName(), null);
      }
      // Stored before the member loop. A member whose primary group is this one then finds it
      // mapped instead of resolving it again.
      getGIDMap().put(pGID, ID);
      GroupTableEntry e = getGroups().getEntry(ID);
      String[] members = pGroup.getMem();
      // A member that cannot be looked up is logged and skipped. The other members are still
      // added.
      for (int i = 0; i<members.length; i++) {
        try {
          Passwd pUser = new Passwd(members[i]);
          UID userID = getUserID(pUser.getUID());
          e.addUser(null, userID);
          if (Logger.isDebugEnabled(this))
            Logger.debug("Added user " + userID + " to group " + ID, this);
        } catch (IllegalArgumentException ex) {
          if (Logger.isDebugEnabled(this))
            Logger.debug("Getting user '" + members[i] + "': " +
                         ex.getMessage(), this);
        }
      }
    }
    if (Logger.isDebugEnabled(this))
      Logger.debug("Created new group " + ID + " ('" +
                   getGroups().getEntry(ID).getName() + "'," + pGID +")", this);
    return ID;
  }

  /**
   * Convert a Memix Mask to a Stat mode as used by the OS.
   * 
   * @param mask
   *          A Memix Mask.
   * @return The corresponding Stat mode bits.
   */
  public static long toMode(Mask mask) {
    // Sets only permission, setuid, setgid and sticky bits, using the platform's Stat values.
    long mode = 0;
    if (mask.isUserReadable())
      mode |= Stat.RUSR;
    if (mask.isUserWriteable())
      mode |= Stat.WUSR;
    if (mask.isUserExecutable())
      mode |= Stat.XUSR;
    if (mask.isGroupReadable())
      mode |= Stat.RGRP;
    if (mask.isGroupWriteable())
      mode |= Stat.WGRP;
    if (mask.isGroupExecutable())
      mode |= Stat.XGRP;
    if (mask.isOthersReadable())
      mode |= Stat.ROTH;
    if (mask.isOthersWriteable())
      mode |= Stat.WOTH;
    if (mask.isOthersExecutable())
      mode |= Stat.XOTH;
    if (mask.isSetUID())
      mode |= Stat.SUID;
    if (mask.isSetGID())
      mode |= Stat.SGID;
    if (mask.isSticky())
      mode |= Stat.SVTX;
    return mode;
  }

  /**
   * Convert an on-disk Stat mode to a Memix Mask.
   * 
   * @param mode
   *          A Stat mode as reported by the OS.
   * @return the Memix version of the mode.
   */
  public static Mask toMask(long mode) {
    // Mask uses the classic octal permission layout, whatever the Stat values are. For example,
    // rw-r--r-- gives 0x1A4 (octal 644). Mode bits outside these twelve, such as file type, are
    // dropped.
    int mask = 0;
    if ((mode & Stat.RUSR) != 0)
      mask |= 0x100;
    if ((mode & Stat.WUSR) != 0)
      mask |= 0x80;
    if ((mode & Stat.XUSR) != 0)
      mask |= 0x40;
    if ((mode & Stat.RGRP) != 0)
      mask |= 0x20;
    if ((mode & Stat.WGRP) != 0)
      mask |= 0x10;
    if ((mode & Stat.XGRP) != 0)
      mask |= 8;
    if ((mode & Stat.ROTH) != 0)
      mask |= 4;
    if ((mode & Stat.WOTH) != 0)
      mask |= 2;
    if ((mode & Stat.XOTH) != 0)
      mask |= 1;
    if ((mode & Stat.SUID) != 0)
      mask |= 0x800;
    if ((mode & Stat.SGID) != 0)
      mask |= 0x400;
    if ((mode & Stat.SVTX) != 0)
      mask |= 0x200;
    return new Mask(mask);
  }

  /**
   * Get the native platform's separator character.
   * 
   * @return The platform's separator character.
   */
  public String getSeparator() {
    return mSeparator;
  }

  /**
   * Converts a FID into a string name on the underlying OS.
   * 
   * @param ID
   *          An Memix FID.
   * @return The OS version of a FID.
   */
  public String toName(FID ID) {
    // The root FID maps to the root path unchanged.
    if (FID.ID_ROOT.equals(ID))
      return mRoot;
    FID[] IDs = ID.split();
    StringBuffer buffer = new StringBuffer();
    // Only absolute FIDs are prefixed with the root. With root "/data", the FID a/b becomes
    // "/data/a/b", and a relative a/b stays "a/b".
    if (!ID.isRelative()) {
      buffer.append(mRootBase);
      buffer.append(mSeparator);
    }
    for (int i = 0; i < IDs.length; i++) {
      if (i > 0)
        buffer.append(mSeparator);
      buffer.append(IDs[i].toString());
    }
    return buffer.toString();
  }

  /**
   * Converts an on-disk file name to a Memix FID.
   * 
   * @param name
   *          An on-disk file name.
   * @return The corresponding FID.
   */
  public FID toID(String name) {
    StringTokenizer t;
    FID ID;
    // The root prefix is stripped only when the root itself is absolute. With root "/data",
    // "/data/a/b" becomes ROOT/a/b.
    if (mRoot.startsWith(mSeparator) && name.startsWith(mRoot)) {
      t = new StringTokenizer(name.substring(mRootLen), mSeparator);
      ID = FID.ID_ROOT;
    } else {
      // StringTokenizer treats each separator character as a delimiter and collapses repeats, so
      // "a//b" yields a and b.
      t = new StringTokenizer(name, mSeparator);
      // An absolute name outside the root still hangs off ROOT. With root "/data", "/etc/x"
      // becomes ROOT/etc/x.
      if (name.startsWith(mSeparator)) {
        ID = FID.ID_ROOT;
      } else {
        // A relative name with no tokens maps to ID_EMPTY.
        if (!t.hasMoreTokens())
          return FID.ID_EMPTY;
        ID = new FID(t.nextToken());
      }
    }
    while (t.hasMoreTokens())
      ID = ID.append(t.nextToken());
    return ID;
  }

  /**
   * Gets access to the GID mapping table.
   * 
   * @return The GID mapping table.
   */
  public Hashtable getGIDMap() {
    return mGIDMap;
  }

  /**
   * Gets the host's GID for an on-disk GID.
   * 
   * @param pID
   *          The on-disk GID.
   * @return The host's GID corresponding to it.
   */
  public GID getGroupID(long pID) {
    // Numeric lookup never returns null. An id the OS cannot resolve still gets a placeholder
    // group.
    Long pGID = new Long(pID);
    GID ID = (GID)getGIDMap().get(pGID);
    if (ID != null)
      return ID;
    Group pGroup = null;
    try {
      pGroup = new Group(pID);
    } catch (IllegalArgumentException ex) {
      if (Logger.isDebugEnabled(this))
        Logger.debug("Getting group '" + pID + "': " + ex.getMessage(), this);
    }
    return getGroupID(pGID, pGroup);
  }

  /**
   * Gets the host's GID for an on-disk group name.
   * 
   * @param pName
   *          The on-disk group name.
   * @return The host's GID corresponding to it, or null if there is no
   *         such group.
   */
  public GID getGroupID(String pName) {
    // Unlike the numeric lookup, an unknown name gives null and no placeholder.
    Group pGroup = null;
    try {
      pGroup = new Group(pName);
    } catch (IllegalArgumentException ex) {
      if (Logger.isDebugEnabled(this))
        Logger.debug("Getting group '" + pName + "': " + ex.getMessage(), this);
    }
    if (pGroup == null)
      return null;
    GID ID = (GID)getGIDMap().get(new Long(pGroup.getGID()));
    if (ID != null)
      return ID;
    return getGroupID(new Long(pGroup.getGID()), pGroup);
  }

  /**
   * Gets access to the UID mapping table.
   * 
   * @return The UID mapping table.
   */
  public Hashtable getUIDMap() {
    return mUIDMap;
  }

  /**
   * Gets the host's UID for an on-disk UID.
   * 
   * @param pID
   *          The on-disk UID.
   * @return The host's UID corresponding to it.
   */
  public UID getUserID(long pID) {
    // Numeric lookup never returns null. An id the OS cannot resolve still gets a placeholder
    // user.
    Long pUID = new Long(pID);
    UID ID = (UID)getUIDMap().get(pUID);
    if (ID != null)
      return ID;
    Passwd pUser = null;
    try {
      pUser = new Passwd(pID);
    } catch (IllegalArgumentException ex) {
      if (Logger.isDebugEnabled(this))
        Logger.debug("Getting user '" + pID + "': " + ex.getMessage(), this);
    }
    return getUserID(pUID, pUser);
  }

  /**
   * Gets the host's UID for an on-disk user name.
   * 
   * @param pName
   *          The on-disk user name.
   * @return The host's UID corresponding to it, or null if there is no
   *         such user.
   */
  public UID getUserID(String pName) {
    // Unlike the numeric lookup, an unknown name gives null and no placeholder.
    Passwd pUser = null;
    try {
      pUser = new Passwd(pName);
    } catch (IllegalArgumentException ex) {
      if (Logger.isDebugEnabled(this))
        Logger.debug("Getting user '" + pName + "': " + ex.getMessage(), this);
    }
    if (pUser == null)
      return null;
    UID ID = (UID)getUIDMap().get(new Long(pUser.getUID()));
    if (ID != null)
      return ID;
    return getUserID(new Long(pUser.getUID()), pUser);
  }
  
}
