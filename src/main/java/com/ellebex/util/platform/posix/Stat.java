package com.ellebex.util.platform.posix;

import com.ellebex.util.logger.Logger;
import com.ellebex.util.platform.common.NativeLoader;
import com.ellebex.util.platform.common.PlatformUtil;

/**
 * Snapshot of one lstat() call made at construction; for a symbolic link it describes the link
 * itself, not its target. Values do not change afterwards.
 */
public class Stat
{
    /**
     * Field for the type of file.
     *
     * @see #isBlockSpecial
     * @see #isCharacterSpecial
     * @see #isDirectory
     * @see #isFIFOSpecial
     * @see #isRegular
     * @see #isLink
     */
    public static final long FMT;

    /**
     * Field for user read, write, and execute permissions.
     */
    public static final long RWXU;

    /**
     * Field for user read permission.
     */
    public static final long RUSR;

    /**
     * Field for user write permission.
     */
    public static final long WUSR;

    /**
     * Field for user execute permission.
     */
    public static final long XUSR;

    /**
     * Field for group read, write, and execute permissions.
     */
    public static final long RWXG;

    /**
     * Field for group read permission.
     */
    public static final long RGRP;

    /**
     * Field for group write permission.
     */
    public static final long WGRP;

    /**
     * Field for group execute permission.
     */
    public static final long XGRP;

    /**
     * Field for others read, write, and execute permissions.
     */
    public static final long RWXO;

    /**
     * Field for others read permission.
     */
    public static final long ROTH;

    /**
     * Field for others write permission.
     */
    public static final long WOTH;

    /**
     * Field for others execute permission.
     */
    public static final long XOTH;

    /**
     * Field for setuid on execution.
     */
    public static final long SUID;

    /**
     * Field for setgid on execution.
     */
    public static final long SGID;

    /**
     * Field for sticky bit.
     */
    public static final long SVTX;

    /**
     * Written by native initMode(); the static block then copies each value into the matching
     * public final constant.
     */
    private static long sFMT;

    private static long sRWXU;

    private static long sRUSR;

    private static long sWUSR;

    private static long sXUSR;

    private static long sRWXG;

    private static long sRGRP;

    private static long sWGRP;

    private static long sXGRP;

    private static long sRWXO;

    private static long sROTH;

    private static long sWOTH;

    private static long sXOTH;

    private static long sSUID;

    private static long sSGID;

    private static long sSVTX;

    /**
     * Initialize the modes
     */
    private static native void initMode();

    /**
     * Order matters: the platform check runs before the native library loads, the library must
     * load before init() calls native initMode(), and the copies must come after init(), or every
     * constant would stay at the long default of 0.
     */
    static
    {
        PlatformUtil.assertPOSIX();
        NativeLoader.load();
        init();
        FMT = Stat.sFMT;
        RWXU = Stat.sRWXU;
        RUSR = Stat.sRUSR;
        WUSR = Stat.sWUSR;
        XUSR = Stat.sXUSR;
        RWXG = Stat.sRWXG;
        RGRP = Stat.sRGRP;
        WGRP = Stat.sWGRP;
        XGRP = Stat.sXGRP;
        RWXO = Stat.sRWXO;
        ROTH = Stat.sROTH;
        WOTH = Stat.sWOTH;
        XOTH = Stat.sXOTH;
        SUID = Stat.sSUID;
        SGID = Stat.sSGID;
        SVTX = Stat.sSVTX;
    }

    /**
     * The finally block logs the end even when initMode() throws; the exception still propagates
     * and fails class initialization, so Stat cannot be used.
     */
    private static void init()
    {
        if (Logger.isDebugEnabled(Stat.class))
        {
            Logger.debug("Native start: initMode()", Stat.class);
        }
        try
        {
            initMode();
        }
        finally
        {
            if (Logger.isDebugEnabled(Stat.class))
            {
                Logger.debug("Native end: initMode()", Stat.class);
            }
        }
    }

    /**
     * Filled by native lstat() during construction and only read afterwards; each getter returns
     * the raw value with no conversion.
     */
    private long mDev;

    private long mIno;

    private long mMode;

    private long mNLink;

    private long mUID;

    private long mGID;

    private long mRDev;

    private long mSize;

    private long mATime;

    private long mMTime;

    private long mCTime;

    private long mBlkSize;

    private long mBlocks;

    /**
     * Calls POSIX lstat().  This method fills in its member fields.
     *
     * @exception PosixException if a POSIX error occurs.
     */
    private native void lstat(String pathName)
        throws PosixException;

    /**
     * Native type tests, reached only through the logged public wrappers below.
     */
    private native boolean isBlk();

    private native boolean isChr();

    private native boolean isDir();

    private native boolean isFIFO();

    private native boolean isReg();

    private native boolean isLnk();

    /**
     * Calls POSIX lstat() on <code>pathName</code> and saves the information
     * in Java fields.
     */
    public Stat(String pathName)
    {
        // The path is concatenated into the message only when debug logging is enabled, so
        // disabled logging costs no string building.
        if (Logger.isDebugEnabled(this))
        {
            Logger.debug("Native start: lstat('"+pathName+"')", this);
        }
        try
        {
            lstat(pathName);
        }
        catch (PosixException ex)
        {
            // A PosixException is not rethrown as is; it is handed to throwCallFailed with the
            // call name and path so the failure message names both.
            PackageInfo.throwCallFailed("lstat", pathName, ex);
        }
        finally
        {
            if (Logger.isDebugEnabled(this))
            {
                Logger.debug("Native end: lstat()", this);
            }
        }
    }

    /**
     * Returns true if this is a block special file.
     */
    public boolean isBlockSpecial()
    {
        // The return sits inside try so that the finally block logs the end after the native call
        // returns or throws; the other type tests follow the same pattern.
        if (Logger.isDebugEnabled(this))
        {
            Logger.debug("Native start: isBlk()", this);
        }
        try
        {
            return isBlk();
        }
        finally
        {
            if (Logger.isDebugEnabled(this))
            {
                Logger.debug("Native end: isBlk()", this);
            }
        }
    }

    /**
     * Returns true if this is a character special file.
     */
    public boolean isCharacterSpecial()
    {
        if (Logger.isDebugEnabled(this))
        {
            Logger.debug("Native start: isChr()", this);
        }
        try
        {
            return isChr();
        }
        finally
        {
            if (Logger.isDebugEnabled(this))
            {
                Logger.debug("Native end: isChr()", this);
            }
        }
    }

    /**
     * Returns true if this is a directory.
     */
    public boolean isDirectory()
    {
        if (Logger.isDebugEnabled(this))
        {
            Logger.debug("Native start: isDir()", this);
        }
        try
        {
            return isDir();
        }
        finally
        {
            if (Logger.isDebugEnabled(this))
            {
                Logger.debug("Native end: isDir()", this);
            }
        }
    }

    /**
     * Returns true if this is a FIFO special file.
     */
    public boolean isFIFOSpecial()
    {
        if (Logger.isDebugEnabled(this))
        {
            Logger.debug("Native start: isFIFO()", this);
        }
        try
        {
            return isFIFO();
        }
        finally
        {
            if (Logger.isDebugEnabled(this))
            {
                Logger.debug("Native end: isFIFO()", this);
            }
        }
    }

    /**
     * Returns true if this is a regular file.
     */
    public boolean isRegular()
    {
        if (Logger.isDebugEnabled(this))
        {
            Logger.debug("Native start: isReg()", this);
        }
        try
        {
            return isReg();
        }
        finally
        {
            if (Logger.isDebugEnabled(this))
            {
                Logger.debug("Native end: isReg()", this);
            }
        }
    }

    /**
     * Returns true if this is a symbolic link.
     */
    public boolean isLink()
    {
        if (Logger.isDebugEnabled(this))
        {
            Logger.debug("Native start: isLnk()", this);
        }
        try
        {
            return isLnk();
        }
        finally
        {
            if (Logger.isDebugEnabled(this))
            {
                Logger.debug("Native end: isLnk()", this);
            }
        }
    }

    public long getDev()
    {
        return mDev;
    }

    public long getIno()
    {
        return mIno;
    }

    /**
     * Mask with FMT to get the file type, or with the permission constants to test single bits,
     * for example (getMode() & WUSR) != 0.
     */
    public long getMode()
    {
        return mMode;
    }

    public long getNLink()
    {
        return mNLink;
    }

    public long getUID()
    {
        return mUID;
    }

    public long getGID()
    {
        return mGID;
    }

    public long getRDev()
    {
        return mRDev;
    }

    public long getSize()
    {
        return mSize;
    }

    /**
     * Returns last access time.
     */
    public long getATime()
    {
        return mATime;
    }

    /**
     * Returns last modify time.
     */
    public long getMTime()
    {
        return mMTime;
    }

    /**
     * Returns status change time.
     */
    public long getCTime()
    {
        return mCTime;
    }

    public long getBlkSize()
    {
        return mBlkSize;
    }

    public long getBlocks()
    {
        return mBlocks;
    }
}
