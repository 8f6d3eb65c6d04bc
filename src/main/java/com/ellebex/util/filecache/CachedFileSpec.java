package com.ellebex.util.filecache;

import com.ellebex.util.file.CopyUtil;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

/**
 * Keeps info and methods to access a locally cached
 * copy of a file.
 */
class CachedFileSpec implements Serializable {
    /**
     * The original file.
     */
    private File mSourceFile;
    /**
     * The local copy of the original file.
     */
    private File mCachedFile;
    /**
     * Length of the original file when it was cached.
     */
    private long mLength;
    /**
     * Modification time of the original file when it was cached.
     */
    private long mLastModified;

    /**
     * The number of locks held against the file. A lock implies that
     * the file should not be deleted even if it has been removed
     * from the cache.
     */
    private transient int mLockCount;
    
    /**
     * Creates a new CachedFileSpec object.
     *
     * @param sourceFile The sourceFile to aggregate from. 
     * @exception IOException error copying the file.
     */
    public CachedFileSpec(File sourceFile, FileCache fileCache)
            throws IOException {
        mSourceFile = sourceFile;
        // Length and time are captured before the copy. If the source changes during the copy, the
        // recorded values are stale and the next isSameFile check fails, forcing a recache.
        mLastModified = sourceFile.lastModified();
        mLength = sourceFile.length();
        // The prefix and suffix come from the owning FileCache so that flushDirtyFiles recognises
        // this file once it is no longer in use.
        mCachedFile = File.createTempFile(fileCache.getFilePrefix(), 
                fileCache.getFileSuffix(),
                fileCache.getCacheRootDir());
        CopyUtil.copyBinary(mSourceFile.toString(), mCachedFile.toString());
        mCachedFile.setReadOnly();
    }

    /**
     * Returns the lastModified.
     *
     * @return long
     */
    public long getLastModified() {
        return mLastModified;
    }

    /**
     * Returns the length.
     *
     * @return long
     */
    public long getLength() {
        return mLength;
    }

    /**
     * Gets the local cached copy of the original source file.
     *
     * @return The local copy
     */
    public File getCachedFile() {
        return mCachedFile;
    }

    /**
     * Gets the original source file which is up to date in the cache.
     *
     * @return The source file
     */
    public File getSourceFile() {
        return mSourceFile;
    }

    /**
     * Determines if this spec is for the same version of
     * a particular file. If the file as changed then this
     * cached spec is out of date.
     *
     * @param file A file to compare with.
     * @return True if this spec is the same meta data
     */
    public boolean isSameFile(File file) {
        // Only length and modification time are compared. A rewrite of the same length within the
        // clock's time resolution is not detected.
        return (getLength() == file.length()) &&
                (getLastModified() == file.lastModified());
    }
    
    /**
     * Adds a lock to this file.
     */
    void addLock() {
        // Lock counts are transient, so a spec read back from disk starts unlocked.
        mLockCount++;
    }
    
    /**
     * Removes a lock from this file.
     */
    void removeLock() {
        // The count has no lower bound. Extra removals drive it negative, and isLocked then stays
        // false.
        mLockCount--;
    }

    /**
     * If there are more than 0 locks then the file may not
     * be deleted.
     */
    boolean isLocked() {
        return mLockCount > 0;
    }
    
}
