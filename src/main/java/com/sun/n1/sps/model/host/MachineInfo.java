/*
 * Machine details as strings: the operating system name, version and architecture, and the RA
 * home, data, temp and config directories. It also holds the RA build and version numbers and the
 * file and path separators.
 */
package com.sun.n1.sps.model.host;

public interface MachineInfo {

    /* observer */

    public String getOSName();

    public String getOSVersion();

    public String getOSArch();

    public String getRAHomeDir();

    public String getRADataDir();

    public String getRATmpDir();

    public String getRAConfigDir();

    public String getRABuildNumber();

    public String getRAVersionNumber();

    public String getRAFileSeparator();
    
    public String getRAPathSeparator();
}
