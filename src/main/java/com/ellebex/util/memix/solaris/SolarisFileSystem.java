package com.ellebex.util.memix.solaris;

import com.ellebex.util.memix.filesystem.Drive;
import com.ellebex.util.memix.filesystem.FID;
import com.ellebex.util.memix.posix.PosixFileSystem;

/**
 * This class is similar to PosixFileSystem with the exception that it implements Solaris specific
 * features that are not compatible with the POSIX standard.
 */
public class SolarisFileSystem extends PosixFileSystem {

    /**
     * Mount drives are built by the host so that each file system is recorded in its drive map.
     * The result is null for an unreadable path or a file system seen before.
     */
    protected Drive getMountDrive(String name, FID ID) {
        return ((SolarisHost)getHost()).createDrive(name, ID);
    }

}
