/*
 * Gives PosixFileSystem its drives by asking the Linux host to build one for each directory path
 * it loads.
 */
package com.ellebex.util.memix.linux;

import com.ellebex.util.memix.filesystem.Drive;
import com.ellebex.util.memix.filesystem.FID;
import com.ellebex.util.memix.posix.PosixFileSystem;

public class LinuxFileSystem extends PosixFileSystem {
  protected Drive getMountDrive(String name, FID ID) {
    return ((LinuxHost)getHost()).createDrive(name, ID);
  }
}
