package com.ellebex.util.platform.aix;

import com.ellebex.util.logger.Logger;
import com.ellebex.util.platform.common.NativeLoader;
import com.ellebex.util.platform.common.PlatformUtil;

/**
 * Provides access to statvfs(2).
 *
 */
public class StatVFS {
    //--------------------------------------------------------------------------
    // 
    // Constants
    // 
    //--------------------------------------------------------------------------

    // Set by the native initFlags()
    private static long sRDONLY;
    private static long sNOSUID;
    private static long sNOTRUNC;

    static {
        // Static initializers run in textual order. This block must stay above RDONLY, NOSUID and
        // NOTRUNC, so that they copy the values initFlags() wrote. Otherwise they stay 0.
        PlatformUtil.assertAix();
        NativeLoader.load();
        init();
    }

    private static native void initFlags();

    private static void init() {
        // The guard skips building the message when debug logging is off.
        if (Logger.isDebugEnabled(StatVFS.class)) {
            Logger.debug("Native start: " + "initFlags()", StatVFS.class);
        }
        try {
            // The finally block logs the end even if initFlags() throws.
            initFlags();
        } finally {
            if (Logger.isDebugEnabled(StatVFS.class)) {
                Logger.debug("Native end: " + "initFlags()", StatVFS.class);
            }
        }
    }


    /** Read only file system */
    public static final long RDONLY = sRDONLY;

    /** Does not support setuid/setgid semantics */
    public static final long NOSUID = sNOSUID;

    /** Names longer than {@link #getNameMax()} generate an error */
    public static final long NOTRUNC = sNOTRUNC;


    //--------------------------------------------------------------------------
    // 
    // Fields
    // 
    //--------------------------------------------------------------------------
    
    private long mBSize;
    /**
     * Nothing in Java assigns these fields. Only the native statvfs() can set them; otherwise they
     * stay 0 or null.
     */
    private long mFrSize;
    private long mBlocks;
    private long mBFree;
    private long mBAvail;
    private long mFiles;
    private long mFFree;
    private long mFAvail;
    private long mFSID0;
    private long mFSID1;
    private String mBaseType;
    private long mFlag;
    private long mNameMax;
    private String mFStr;
    
    //--------------------------------------------------------------------------
    // 
    // Constructor
    // 
    //--------------------------------------------------------------------------

    private native void statvfs(String path) throws AixException;

    
    
    /**
     * Reads the file system information for the given path.
     */
    public StatVFS(String path) {
        if (Logger.isDebugEnabled(this)) {
            Logger.debug("Native start: " + "statvfs('" + path + "')", this);
        }
        try {
            statvfs(path);
        } catch (AixException e) {
            // The failure surfaces as an IllegalArgumentException naming "statvfs" and the path.
            // The constructor does not complete.
            PackageInfo.throwCallFailed("statvfs", path, e);
        } finally {
            if (Logger.isDebugEnabled(this)) {
                // This end line is logged on success and on failure alike.
                Logger.debug("Native end: " + "statvfs()", this);
            }
        }
    }

    //--------------------------------------------------------------------------
    // 
    // Properties
    // 
    //--------------------------------------------------------------------------
    
    /**
     * File block size (bytes)
     * @return the file block size
     */
    public long getBSize() {
        return mBSize;
    }

    /**
     * Fundamental file system block size (bytes)
     * @return the fundamental file system block size
     */
    public long getFrSize() {
        return mFrSize;
    }

    /**
     * Total blocks
     * @return the total number of blocks
     */
    public long getBlocks() {
        return mBlocks;
    }

    /**
     * Free blocks available to superuser
     * @return the number of free blocks available to superuser
     */
    public long getBFree() {
        return mBFree;
    }

    /**
     * Free blocks available to non-superuser
     * @return the number of free blocks available to non-superuser
     */
    public long getBAvail() {
        return mBAvail;
    }

    /**
     * Total file nodes (file slots)
     * @return the total number of file slots
     */
    public long getFiles() {
        return mFiles;
    }

    /**
     * Free file nodes available to superuser (file slots)
     * @return the number of free file slots available to superuser
     */
    public long getFFree() {
        return mFFree;
    }

    /**
     * Free file nodes available to non-superuser (file slots)
     * @return the number of free file slots available to non-superuser
     */
    public long getFAvail() {
        return mFAvail;
    }

    /**
     * File system unique identifier
     * @return the file system unique identifier
     */
    public long getFSID() {
        // This joins the two halves. FSID0 = 5 and FSID1 = 1 give 4294967296 + 5 = 4294967301. The
        // result is exact only while FSID0 lies in 0..2^32-1. Bits of FSID1 above 31 are shifted
        // out.
        return getFSID0() + (getFSID1() << 32);
    }

    /** File system unique identifier, lower four bytes */
    private long getFSID0() {
        return mFSID0;
    }

    /** File system unique identifier, upper four bytes */
    private long getFSID1() {
        return mFSID1;
    }
    
    /**
     * Base file system type
     * @return the base file system type
     */
    public String getBaseType() {
        return mBaseType;
    }

    /**
     * Flags bit-mask
     * @return the flags bit-mask for the file system
     */
    public long getFlag() {
        // Test single bits against the constants, e.g. (getFlag() & RDONLY) != 0 for a read-only
        // file system.
        return mFlag;
    }

    /**
     * File name length limit
     * @return the file name length limit
     */
    public long getNameMax() {
        return mNameMax;
    }


    /**
     * File system type string
     * @return the name of the file system
     */
    public String getFStr() {
        return mFStr;
    }
}
