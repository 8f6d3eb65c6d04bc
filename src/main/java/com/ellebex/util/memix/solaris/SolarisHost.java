package com.ellebex.util.memix.solaris;

import com.ellebex.util.logger.Logger;
import com.ellebex.util.memix.filesystem.Drive;
import com.ellebex.util.memix.filesystem.FID;
import com.ellebex.util.memix.posix.PosixHost;
import com.ellebex.util.platform.solaris.StatVFS;

import java.util.Hashtable;

/**
 * Extension of the POSIX Host subclass that implements additional Solaris specific commands.
 */
public class SolarisHost extends PosixHost
{
    /**
     * Value stored in the drive map: the mount path, the file id of the mount point, and the
     * Drive.
     */
    public static class Mount {
        private String mName;
        private FID mID;
        private Drive mDrive;

        public Mount(String name, FID ID, Drive drive)
        {
            mName = name;
            mID = ID;
            mDrive = drive;
        }

        public String getName() {
            return mName;
        }

        public FID getID() {
            return mID;
        }

        public Drive getDrive() {
            return mDrive;
        }
    }

    /**
     * Keys are Long file system IDs and values are Mount objects. Only the first path seen for a
     * file system is kept.
     */
    private Hashtable mDriveMap = new Hashtable();

    public SolarisHost(String name, String root)
    {
        super();
        init(name, root, "/", new SolarisFileSystem());
        getCommands().register(getInitContext(), new DfFactory(), DfFactory.FILE_ID);
    }

    /**
     * Returns the live table, not a copy, so later mounts show up to callers.
     */
    public Hashtable getDriveMap()
    {
        return mDriveMap;
    }

    /**
     * Create a Drive object for the file system mounted at the given path.
     * @param name The mount path.
     * @param ID The file id of the mount point.
     * @return The new Drive, or null if the path could not be checked or its
     *         file system was encountered before.
     */
    public Drive createDrive(String name, FID ID)
    {
        StatVFS s;
        try {
            s = new StatVFS(name);
        } catch (IllegalArgumentException ex) {
            // The path is not valid probably, so just make a note of it and
            // continue.
            if (Logger.isDebugEnabled(this)) {
                Logger.debug("Status check on '" + name + "': " +
                              ex.getMessage(), this);
            }
            return null;
        }

        // Two mount paths on the same file system produce the same key.
        Long driveID = new Long(s.getFSID());

        Mount mount = (Mount)getDriveMap().get(driveID);
        // A file system already recorded yields null, so df lists it only once.
        if (mount != null) {
            return null;
        }

        // The name is "S" plus the ID; for example, file system ID 5 becomes "S5".
        Drive drive = new Drive("S" + driveID,
                                s.getFrSize(),
                                s.getBlocks(),
                                s.getBFree());
        mDriveMap.put(driveID, new Mount(name, ID, drive));

        return drive;
    }
}
