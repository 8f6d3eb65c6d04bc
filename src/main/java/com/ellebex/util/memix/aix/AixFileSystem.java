package com.ellebex.util.memix.aix;

import com.ellebex.util.memix.filesystem.Drive;
import com.ellebex.util.memix.filesystem.FID;
import com.ellebex.util.memix.posix.PosixFileSystem;

public class AixFileSystem extends PosixFileSystem {

	/**
	 * Get a suitable drive type specific to this platform
	 */
	protected Drive getMountDrive(String name, FID ID) {
		// Casts the host to AixHost; null means the status check failed or the file system is
		// already mapped.
		return ((AixHost)getHost()).createDrive(name, ID);
	}
	
}
