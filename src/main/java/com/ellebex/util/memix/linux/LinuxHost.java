/*
 * A POSIX host that mounts "/" through a LinuxFileSystem and installs df. Whenever the file system
 * loads a directory, createDrive runs statvfs on its path. It records at most one Drive per
 * file-system ID in the drive map, keyed by that ID as a Long, and df reads that same map. A path
 * whose stat fails, or whose file system is already recorded, gets no drive and so loads as a
 * plain directory.
 */
package com.ellebex.util.memix.linux;

import com.ellebex.util.logger.Logger;
import com.ellebex.util.memix.filesystem.Drive;
import com.ellebex.util.memix.filesystem.FID;
import com.ellebex.util.memix.posix.PosixHost;
import com.ellebex.util.platform.linux.StatVFS;

import java.util.Hashtable;

public class LinuxHost extends PosixHost {
  //##################################################
  //# NESTED CLASSES
  //##################################################

  public static class Mount {
    private String mName;
    private FID    mID;
    private Drive  mDrive;

    /**
     * Pairs the native path a drive was first found at with its FID and the Drive built for it.
     */
    public Mount(final String name, final FID ID, final Drive drive) {mName = name; mID = ID; mDrive = drive;}
    public String getName() {return mName;}
    public FID    getID()   {return mID;}
    public Drive  getDrive() {return mDrive;}
  }



  //##################################################
  //# FIELDS
  //##################################################

  private Hashtable mDriveMap = new Hashtable();



  //##################################################
  //# CONSTRUCTORS
  //##################################################

  public LinuxHost(final String name, final String root) {
    super();
    init(name, root, "/", new LinuxFileSystem());
    getCommands().register(getInitContext(), new DfFactory(), DfFactory.FILE_ID);
  }



  //############################################
  //# ACCESSORS
  //############################################

  public Hashtable getDriveMap() {return mDriveMap;}



  //############################################
  //# OPERATIONS
  //############################################

  public Drive createDrive(String name, FID ID) {
    StatVFS stat;

    try {
      stat = new StatVFS(name);
    } catch (IllegalArgumentException ex) {
      if (Logger.isDebugEnabled(this)) {
	Logger.debug("Status check on '" + name + "': " + ex.getMessage(), this);
      }
      return null;
    }

    // Keys are boxed as Long because DfCommand casts each map key to Long.
    Long driveID = new Long(stat.getFSID());
    Mount mount = (Mount)getDriveMap().get(driveID);

    // Only the first path seen on each file system becomes a mount. Later directories on the same
    // file system get null and stay ordinary directories.
    if (mount != null) {
      return null;
    }

    // The drive is named "S" followed by the file-system ID; an ID of 2049 gives "S2049". Its
    // block size is the fragment size, and its counts are total and free blocks.
    Drive drive = new Drive("S" + driveID, stat.getFrSize(), stat.getBlocks(), stat.getBFree());
    mDriveMap.put(driveID, new Mount(name, ID, drive));

    return drive;
  }
}
