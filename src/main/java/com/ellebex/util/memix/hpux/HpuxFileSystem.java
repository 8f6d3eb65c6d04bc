/*
 * Hands drive creation for each mount to the owning HpuxHost, so that every mounted drive is
 * recorded in its drive map.
 */
package com.ellebex.util.memix.hpux;

import com.ellebex.util.memix.filesystem.Drive;
import com.ellebex.util.memix.filesystem.FID;
import com.ellebex.util.memix.posix.PosixFileSystem;

/**
 * HP-UX file system.
 *
 */

public class HpuxFileSystem extends PosixFileSystem {


    protected Drive getMountDrive (String pathName, FID rootNodeID) {
	return (((HpuxHost)getHost()).createDrive(pathName, rootNodeID));
    }
}
