package com.ellebex.util.platform.posix;

import com.ellebex.util.logger.Logger;
import com.ellebex.util.platform.common.NativeLoader;
import com.ellebex.util.platform.common.PlatformUtil;

/**
 * Wrapper for POSIX directory manipulation routines.
 */
public class Dir {
    /**
     * Used only to name the directory in failure reports.
     */
    private String mPath;
    /**
     * No Java code here reads or writes mHandle. Only the native methods use it.
     */
    private long mHandle;
    static {
        PlatformUtil.assertPOSIX();
        NativeLoader.load();
    }

    /**
     * Represents a directory entry.
     */
    public static class DirEnt {
        /**
         * No Java code sets these fields. readdir_r fills them, and mValid is false once the end
         * of the directory is reached.
         */
        private boolean mValid;
        private long mIno;
        private String mName;

        /**
         * Get the flag that says whether or not this is a valid
         * directory entry.
         * @return true if valid.  False if the end of the directory has
         *         been reached.
         */
        public boolean isValid() {
            return mValid;
        }
        /**
         * Get the fs node associated with this entry.
         * @return The inode.
         */
        public long getIno() {
            return mIno;
        }
        /**
         * Get the name of this entry.
         * @return The name
         */
        public String getName() {
            return mName;
        }
    }

    /** opendir and save the handle */
    private native void opendir() throws PosixException;

    /**
     * Reset to the beginning of the directory
     * @exception PosixException Call failed
     * @see #rewind
     */
    private native void rewinddir() throws PosixException;

    /**
     * Return the entry number of the directory
     * @exception PosixException Call failed
     * @see #tell
     */
    private native long telldir() throws PosixException;

    /**
     * Seek to the given directory entry number.
     * @param loc The entry location.
     * @exception PosixException Call failed
     * @see #seek
     */
    private native void seekdir(long loc) throws PosixException;


    /**
     * Return the next entry in the directory.
     * @param entry A directory information structure.
     * @exception PosixException Call failed
     * @see #read
     */
    private native void readdir_r(DirEnt entry) throws PosixException;


    /**
     * Close the directory, releasing a file handle.
     * @exception PosixException Call failed
     */
    private native  void closedir() throws PosixException;


    /**
     * Construct a directory object.
     * @param path The path to the directory
     */
    public Dir(String path) {
        // Set before opendir so that a failed open can still report the path.
        mPath = path;
        // The logger source is this instance, not the class as in the static wrappers.
        if ((Logger.isDebugEnabled(this))) {
	    Logger.debug(new StringBuffer().append("Native start: opendir('").append(mPath).append("')").toString(), this);
	}
        try {
        opendir();
        } catch (PosixException ex) {
	    PackageInfo.throwCallFailed( "opendir", mPath, ex );
	} finally {
            if ((Logger.isDebugEnabled(this))) {
	        Logger.debug("Native end: opendir()", this);
	    }
	}
    }


    /**
     * Reset to the beginning of the directory
     * @see #rewinddir
     */
    public void rewind() {
        if ((Logger.isDebugEnabled(this))) {
	    Logger.debug("Native start: rewinddir()", this);
	}
        try {
        rewinddir();
        } catch (PosixException ex) {
	    PackageInfo.throwCallFailed( "rewinddir", mPath, ex );
	} finally {
            if ((Logger.isDebugEnabled(this))) {
	        Logger.debug("Native end: rewinddir()", this);
	    }
	}
    }

    /**
     * Return the entry number of the directory
     * @return Directory entry number.
     * @see #telldir
     */
    public long tell() {
        if ((Logger.isDebugEnabled(this))) {
	    Logger.debug("Native start: telldir()", this);
	}
        try {
        return telldir();
        } catch (PosixException ex) {
	    PackageInfo.throwCallFailed( "telldir", mPath, ex );
	} finally {
            if ((Logger.isDebugEnabled(this))) {
	        Logger.debug("Native end: telldir()", this);
	    }
	}
	// Reached only if throwCallFailed returns without throwing. Java still needs a value on that
	// path, and 0 is not a real position.
	return 0;
    }

    /**
     * Seek to the given directory entry number.
     * @param loc The entry location.
     * @see #seekdir
     */
    public void seek(long loc) {
        // loc is expected to be a value returned earlier by tell() on this same directory.
        if ((Logger.isDebugEnabled(this))) {
	    Logger.debug(new StringBuffer().append("Native start: seekdir(").append(loc).append(")").toString(), this);
	}
        try {
        seekdir(loc);
        } catch (PosixException ex) {
	    PackageInfo.throwCallFailed( "seekdir", mPath, ex );
	} finally {
            if ((Logger.isDebugEnabled(this))) {
	        Logger.debug("Native end: seekdir()", this);
	    }
	}
    }

    /**
     * Return the next entry in the directory.
     * @return DirEnt A directory information object.  If <code>entry.isValid()</code>
     * is <code>false</code> then we have reached the end of the directory.
     * @see #readdir_r
     */
    public DirEnt read() {
        if ((Logger.isDebugEnabled(this))) {
	    Logger.debug("Native start: readdir_r(<dirEnt>)", this);
	}
        try {
            // A fresh DirEnt is made on each call, so an entry already returned is not overwritten
            // by the next read.
            DirEnt entry = new DirEnt();
            readdir_r(entry);
            return entry;
        } catch (PosixException ex) {
	    PackageInfo.throwCallFailed( "readdir_r", mPath, ex );
	} finally {
            if ((Logger.isDebugEnabled(this))) {
	        Logger.debug("Native end: readdir_r()", this);
	    }
	}
	// Reached only if throwCallFailed returns normally. The end of the directory is signalled by
	// an entry whose isValid() is false, never by null.
	return null;
    }

    /**
     * Close the directory, releasing a file handle.
     */
    public void close() {
        if ((Logger.isDebugEnabled(this))) {
	    Logger.debug("Native start: closedir()", this);
	}
        try {
        // This class has no finalizer, so a Dir that is never closed keeps its directory handle
        // open.
        closedir();
        } catch (PosixException ex) {
	    PackageInfo.throwCallFailed( "closedir", mPath, ex );
	} finally {
            if ((Logger.isDebugEnabled(this))) {
	        Logger.debug("Native end: closedir()", this);
	    }
	}
    }
}
