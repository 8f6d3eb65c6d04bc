/*
 * Holds one process's owner user, numeric ID and command line, with getters only; the int ID given
 * to the constructor is widened to the long that getProcessID returns.
 */
package com.ellebex.util.platform.windows;

public class WinProcessInfo
{
    private String mOwnerUser;
    private long mProcessID;
    private String mCommandLine;

    public WinProcessInfo(String ownerUser, int processID, String commandLine)
    {
        mOwnerUser  = ownerUser;
        mProcessID   = processID;
        mCommandLine = commandLine;
    }

    public String getOwnerUser()
    {
        return mOwnerUser;
    }

    public long getProcessID()
    {
        return mProcessID;
    }

    public String getCommandLine()
    {
        return mCommandLine;
    }
}
