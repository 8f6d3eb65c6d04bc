/*
 * Wraps a native statvfs call on one path and keeps the results in fields exposed by getters.
 * Loading the class asserts Solaris, loads the native library and runs initFlags, after which the
 * flag masks are copied into public constants. Each constructor call fills one instance. A failed
 * call surfaces as IllegalArgumentException with message key EX_SOLARIS_CALL_FAILED_1, so a caller
 * never receives a partly filled object.
 */
package com.ellebex.util.platform.solaris;

import com.ellebex.util.logger.Logger;
import com.ellebex.util.platform.common.NativeLoader;
import com.ellebex.util.platform.common.PlatformUtil;

public class StatVFS
{
    /**
     * Mask for use with f_flag (read-only file system).
     */
    public static final long RDONLY;

    /**
     * Mask for use with f_flag (setuid/setgid disabled or not supported).
     */
    public static final long NOSUID;

    /**
     * Mask for use with f_flag (no file name truncation).
     */
    public static final long NOTRUNC;

    /**
     * These private statics have no Java assignment here; the native initFlags sets them, and they
     * are read only once, in the static block.
     */
    private static long sRDONLY;

    private static long sNOSUID;

    private static long sNOTRUNC;

    /**
     * Initialize the flags
     */
    private static native void initFlags();

    /**
     * Order matters: the native library must be loaded before init() invokes initFlags, and the
     * masks can only be copied into the finals after initFlags has run.
     */
    static
    {
        PlatformUtil.assertSolaris();
        NativeLoader.load();
        init();
        RDONLY = StatVFS.sRDONLY;
        NOSUID = StatVFS.sNOSUID;
        NOTRUNC = StatVFS.sNOTRUNC;
    }

    private static void init()
    {
        if (Logger.isDebugEnabled(StatVFS.class))
        {
            Logger.debug("Native start: initFlags()", StatVFS.class);
        }
        try
        {
            // The finally block logs the end marker even if initFlags throws, which then fails
            // class initialization.
            initFlags();
        }
        finally
        {
            if (Logger.isDebugEnabled(StatVFS.class))
            {
                Logger.debug("Native end: initFlags()", StatVFS.class);
            }
        }
    }

    /**
     * Per-instance results, written by the native statvfs rather than by Java code.
     */
    private long mBSize;

    private long mFrSize;

    private long mBlocks;

    private long mBFree;

    private long mBAvail;

    private long mFiles;

    private long mFFree;

    private long mFAvail;

    private long mFSID;

    private String mBaseType;

    private long mFlag;

    private long mNameMax;

    private String mFStr;

    /**
     * Calls POSIX statvfs().  This fills in the object's member fields.
     *
     * @exception SolarisException if a POSIX error occurs.
     */
    private native void statvfs(String pathName)
        throws SolarisException;

    /**
     * Calls POSIX statvfs() on <code>pathName</code> and saves the
     * information in Java fields.
     */
    public StatVFS(String pathName)
    {
        if (Logger.isDebugEnabled(this))
        {
            Logger.debug("Native start: statvfs('"+pathName+"')", this);
        }
        try
        {
            statvfs(pathName);
        }
        catch (SolarisException ex)
        {
            // throwCallFailed always throws, so the constructor exits abruptly; the cause survives
            // only as its toString text inside the message.
            PackageInfo.throwCallFailed("statvfs", pathName, ex);
        }
        finally
        {
            if (Logger.isDebugEnabled(this))
            {
                Logger.debug("Native end: statvfs()", this);
            }
        }
    }

    public long getBSize()
    {
        return mBSize;
    }

    public long getFrSize()
    {
        return mFrSize;
    }

    public long getBlocks()
    {
        return mBlocks;
    }

    public long getBFree()
    {
        return mBFree;
    }

    public long getBAvail()
    {
        return mBAvail;
    }

    public long getFiles()
    {
        return mFiles;
    }

    public long getFFree()
    {
        return mFFree;
    }

    public long getFAvail()
    {
        return mFAvail;
    }

    public long getFSID()
    {
        return mFSID;
    }

    public String getBaseType()
    {
        return mBaseType;
    }

    /**
     * Test bits against the masks, for example (getFlag() & RDONLY) != 0 for a read-only file
     * system.
     */
    public long getFlag()
    {
        return mFlag;
    }

    public long getNameMax()
    {
        return mNameMax;
    }

    public String getFStr()
    {
        return mFStr;
    }
}
