/*
 * HP-UX host built on the POSIX host, mounting an HpuxFileSystem rooted at "/" and registering the
 * df command under its binary path. The file system calls createDrive for each mount. Each new
 * file system ID is stored once in the drive map, together with the mount name, the root node and
 * a Drive built from the statvfs figures. DfCommand later reads that map.
 */
package com.ellebex.util.memix.hpux;

import com.ellebex.util.logger.Logger;
import com.ellebex.util.memix.filesystem.Drive;
import com.ellebex.util.memix.filesystem.FID;
import com.ellebex.util.memix.posix.PosixHost;
import com.ellebex.util.platform.hpux.StatVFS;

import java.util.Hashtable;

/**
 * HPUX memix host.
 *
 */
public class HpuxHost extends PosixHost {


    /**
     * Mount information.
     */
    public static class Mount {
        private String mName;
        private FID    mID;
        private Drive  mDrive;

        public Mount (String name, FID ID, Drive drive) {
            mName = name;
            mID = ID;
            mDrive = drive;
        }

        public String getName () {
            return (mName);
        }
        
        public FID getID () {
            return (mID);
        }

        public Drive getDrive () {
            return (mDrive);
        }
    }

    private Hashtable mDriveMap = new Hashtable();

    public HpuxHost (String name, String root) {
        super();
        init(name, root, "/", new HpuxFileSystem());
        getCommands().register(
            getInitContext(), new DfFactory(), DfFactory.FILE_ID
        );
    }


    /**
     * @return the drive map.
     */
    public Hashtable getDriveMap () {
        return (mDriveMap);
    }
    

    /**
     * @return the drive.
     */
    public Drive createDrive (String name, FID rootNodeID) {
        // lookup the file system status
        StatVFS s;
        try {
            s = new StatVFS(name);
        }
        catch (IllegalArgumentException ex) {
            if (Logger.isDebugEnabled(this)) {
                Logger.debug(
                    "Status check on '" + name + "': " + ex.getMessage(), this
                );
            }
            // If the status lookup fails, no drive is created for this mount.
            return (null);
        }

        Long driveID = new Long(s.getFSID());

        Mount mount = (Mount)getDriveMap().get(driveID);
        // When a file system ID is already mapped, null is returned, so a file system reached
        // through a second path is listed only under its first mount.
        if (mount != null) {
            return (null);
        }

        // The drive is named "S" plus the file system ID and takes the fragment size, block count
        // and free block count.
        Drive drive = new Drive(
            "S" + driveID, s.getFrSize(), s.getBlocks(), s.getBFree()
        );
        mDriveMap.put(driveID, new Mount(name, rootNodeID, drive));
        
        return (drive);
    }
    
}
