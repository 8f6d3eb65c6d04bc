/*
 * Describes a node's operating system and RA installation for RPC: the OS name, version and
 * architecture from a Platform, the file and path separators, the home, data, config and tmp
 * directories, and the build and version numbers. The constructor fills every field through
 * protected setters, so outside code reads them but only subclasses can change them. toRAPath uses
 * the stored file separator to rewrite "/" paths for this node. getRAPlatform rebuilds a Platform
 * from the three OS fields on first use.
 */
package com.ellebex.rolloutexpress.node.upgrade;

import com.ellebex.rolloutexpress.Application;
import com.ellebex.rolloutexpress.command.commandresult.FileSpec;
import com.ellebex.rolloutexpress.net.rpc.RPCSerializable;
import com.ellebex.util.ObjectUtil;
import com.ellebex.util.platform.common.Platform;
import com.ellebex.util.string.Replace;

public class NodeInfo
    implements RPCSerializable {
    // Pinned to the value computed before hashCode was added, so RPC peers of earlier builds
    // still read and send NodeInfos.
    static final long serialVersionUID = 6326101018776710587L;


    /**
     * Any null argument fails here with NullPointerException on the first call made on it.
     */
    public NodeInfo (Platform platform, String fileSeparator, String pathSeparator, Application raApp) {
        setOSName   (platform.getOSName ());
        setOSVersion(platform.getOSVersion ());
        setOSArch   (platform.getOSArch ());
        setRAFileSeparator (fileSeparator);
        setRAPathSeparator (pathSeparator);
        setRAHomeDir    (raApp.getHomeDirAbsPath ());
        setRADataDir    (raApp.getDataDirAbsPath ());
        setRAConfigDir  (raApp.getConfigDirAbsPath ());
        setRATmpDir     (raApp.getTmpDirAbsPath ());
        setRABuildNumber (raApp.getRoxBuildNumber ());
        setRAVersionNumber (raApp.getRoxVersionNumber ());
    }

    protected void setOSName (String OSName) {
        mOSName = OSName;
    }
    
    public String getOSName () {
        return mOSName;
    }
    
    protected void setOSVersion (String OSVersion) {
        mOSVersion = OSVersion;
    }
    
    public String getOSVersion () {
        return mOSVersion;
    }
    
    protected void setOSArch (String OSArch) {
        mOSArch = OSArch;
    }
    
    public String getOSArch () {
        return mOSArch;
    }
    
    protected void setRAHomeDir (String RAHomeDir) {
        mRAHomeDir = RAHomeDir;
    }
    
    public String getRAHomeDir () {
        return mRAHomeDir;
    }
    
    protected void setRADataDir (String RADataDir) {
        mRADataDir = RADataDir;
    }
    
    public String getRADataDir () {
        return mRADataDir;
    }
    
    protected void setRATmpDir (String RATmpDir) {
        mRATmpDir = RATmpDir;
    }
    
    public String getRATmpDir () {
        return mRATmpDir;
    }
    
    protected void setRAConfigDir (String RAConfigDir) {
        mRAConfigDir = RAConfigDir;
    }
    
    public String getRAConfigDir () {
        return mRAConfigDir;
    }
    
    protected void setRABuildNumber (String RABuildNumber) {
        mRABuildNumber = RABuildNumber;
    }
    
    public String getRABuildNumber () {
        return mRABuildNumber;
    }
    
    protected void setRAVersionNumber (String RAVersionNumber) {
        mRAVersionNumber = RAVersionNumber;
    }
    
    public String getRAVersionNumber () {
        return mRAVersionNumber;
    }
    

    
    protected void setRAFileSeparator (String RAFileSeparator) {
        mRAFileSeparator = RAFileSeparator;
    }
    
    public String getRAFileSeparator () {
        return mRAFileSeparator;
    }
    

    protected void setRAPathSeparator (String RAPathSeparator) {
        mRAPathSeparator = RAPathSeparator;
    }
    
    public String getRAPathSeparator () {
        return mRAPathSeparator;
    }
    
    /**
     * Takes a UNIX-style path (using "/" as separator) and converts
     * it to a path based on this node's RA file separator.
     * 
     * @param universalPath the filepath, where separator is "/".
     * @return a filepath where the separators match this node's RA install.
     */
    public String toRAPath (String universalPath) {
        // When the node's separator equals FileSpec.UNIVERSAL_FILE_SEPARATOR the path is returned
        // untouched. Otherwise every '/' is replaced, so "bin/run.sh" with separator "\" becomes
        // "bin\run.sh". A null separator throws NullPointerException.
        String raSep;
        
        raSep = getRAFileSeparator ();
        if (raSep.equals (FileSpec.UNIVERSAL_FILE_SEPARATOR))
            return universalPath;
        else {
            return Replace.replace (universalPath, 
                                    '/',
                                    raSep);
        }
    }

    public Platform getRAPlatform () {
        // Built lazily into a transient field, so a deserialized copy rebuilds it on first call.
        // There is no locking, so two threads may each build one.
        if (mRAPlatform == null) {
            mRAPlatform = new Platform (getOSName (), getOSVersion (), getOSArch ());
        }
        return mRAPlatform;
    }
    
    public boolean equals (Object inObj) {
        if (inObj == null)
            return false;
        if (inObj == this)
            return true;
        if (!(inObj instanceof NodeInfo))
            return false;
        NodeInfo info = (NodeInfo) inObj;
        // Compares all eleven fields by calling equals on this object's values. Every field here
        // must be non-null, while a null on the other object simply yields false.
        return getOSName ().equals (info.getOSName ()) &&
            getOSVersion ().equals (info.getOSVersion ()) &&
            getOSArch ().equals (info.getOSArch ()) &&
            getRAFileSeparator ().equals (info.getRAFileSeparator ()) &&
            getRAPathSeparator ().equals (info.getRAPathSeparator ()) &&
            getRAHomeDir ().equals (info.getRAHomeDir ()) && 
            getRATmpDir ().equals (info.getRATmpDir ()) && 
            getRADataDir ().equals (info.getRADataDir ()) && 
            getRAConfigDir ().equals (info.getRAConfigDir ()) &&
            getRAVersionNumber ().equals (info.getRAVersionNumber ()) &&
            getRABuildNumber ().equals (info.getRABuildNumber ());
    }
    
    /**
     * Starts at 17 and for each field multiplies by 31 and adds the field's hash. It uses six of
     * the eleven fields that equals checks, so objects that are equal still get equal hashes.
     */
    public int hashCode () {
        int h = 17;
        h = 31 * h + ObjectUtil.hashCode (getOSName ());
        h = 31 * h + ObjectUtil.hashCode (getOSVersion ());
        h = 31 * h + ObjectUtil.hashCode (getOSArch ());
        h = 31 * h + ObjectUtil.hashCode (getRAHomeDir ());
        h = 31 * h + ObjectUtil.hashCode (getRAVersionNumber ());
        h = 31 * h + ObjectUtil.hashCode (getRABuildNumber ());
        return h;
    }
    
    public String toString () {
        StringBuffer buf = new StringBuffer ();
        // Shows only the OS triple, as name-version-arch, so two nodes with different installs can
        // print the same.
        buf.append (getOSName ()).append ("-").append (getOSVersion ()).append ("-").append (getOSArch ());
        return buf.toString ();
    }
    
    private String  mOSName;
    private String  mOSVersion;
    private String  mOSArch;
    private String  mRAHomeDir;
    private String  mRADataDir;
    private String  mRATmpDir;
    private String  mRAConfigDir;
    private String  mRABuildNumber;
    private String  mRAVersionNumber;
    
    private String  mRAFileSeparator;
    private String  mRAPathSeparator;
    
    /**
     * Not sent over RPC; getRAPlatform recreates it from the OS fields.
     */
    private transient Platform        mRAPlatform;

    protected NodeInfo () {
        super ();
    }
    
}
