package com.ellebex.util.filecache;

import com.ellebex.util.file.CopyUtil;
import com.ellebex.util.logger.Logger;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Used to back-store cachable files on disk. This can be used to locally
 * cache many classes that are in a non local name space.
 */
public class FileCache {

    /**
     * Maps source files to their cached specs.
     */
    private HashMap mFileMap;
    
    /**
     * Maps cached files to the specs still using them.
     */
    private HashMap mFilesInUse;
    
    /**
     * The directory holding the cached files.
     */
    private File mCacheRootDir;
    
    /**
     * The suffix of cached file names.
     */
    private String mFileSuffix;
    
    /**
     * The prefix of cached file names.
     */
    private String mFilePrefix;
    
    /**
     * The file the file map is stored in.
     */
    private File mFileMapFile;
    
    /**
     * Whether unused cached files may need deleting.
     */
    private boolean mShouldFlush;
            
    /**
     * The resource cache is created only when a directory is given; otherwise getResourceCache
     * returns null.
     */
    public FileCache(File cacheRootDir, File resourceCacheDir,
            String filePrefix, String fileSuffix) {
        cacheRootDir.mkdirs();
        if (resourceCacheDir != null) {
            mResourceCache = new DirectoryFileCache(resourceCacheDir);
        }
        mCacheRootDir = cacheRootDir;
        mFileSuffix = fileSuffix;
        mFilePrefix = filePrefix;
        // The map file name starts with filePrefix. If fileSuffix were a tail of "FileMap.ser",
        // such as ".ser", flushDirtyFiles would delete the map file.
        mFileMapFile = new File(cacheRootDir, filePrefix + "FileMap.ser");
        load();
        // load sets mShouldFlush, so files left over from earlier runs are removed here.
        flushDirtyFiles();
    }

    File getCacheRootDir() {
        return mCacheRootDir;
    }
    /**
     * Returns the fileSuffix.
     *
     * @return String
     */
    String getFileSuffix() {
        return mFileSuffix;
    }

    /**
     * Returns the filePrefix.
     *
     * @return String
     */
    String getFilePrefix() {
        return mFilePrefix;
    }

    /**
     * Returns the file the file map is stored in.
     *
     * @return File
     */
    private File getFileMapFile() {
        return mFileMapFile;
    }
    
    public Resolver createResolver(Object owner) {
        return new Resolver(this, owner);
    }
    
    /**
     * Gets a local copy of a file. If the file already
     * exists in the cache then no IO to the file is
     * needed.
     *
     * @param file The original file.
     * @return A local file which is a copy of original.
     * @exception IOException error in copying the file.
     */
    public synchronized File getCachedFile(File file)
            throws IOException {
        return getCachedFileSpec(file).getCachedFile();
    }

    /**
     * Gets a local copy of a file. If the file already
     * exists in the cache then no IO to the file is
     * needed.
     *
     * @param file The source file.
     * @return A local file which is a copy of original.
     * @exception IOException error in copying the file.
     */
    private CachedFileSpec getCachedFileSpec(File file)
            throws IOException {
        // For a missing source, any stale spec is dropped and the table saved. Any failure in that
        // step is replaced by FileNotFoundException.
        if (!file.isFile()) {
            try {
                save(null, (CachedFileSpec)mFileMap.get(file));
            } catch (Throwable ex) {
                throw new FileNotFoundException(file.toString());
            }
            throw new FileNotFoundException(file.toString());
        }
        CachedFileSpec oldSpec = null;
        CachedFileSpec spec = (CachedFileSpec)mFileMap.get(file);
        // The source has changed, so its spec is replaced. The old cached file stays in use while
        // it is locked.
        if (spec != null && !spec.isSameFile(file)) {
            // Remove the old version
            oldSpec = spec;
            spec = null;
        }
        // Create the new version.
        if (spec == null) {
            spec = save(file, oldSpec);
        }
        return spec;
    }
    
    /**
     * Ensures that the file spec is cached.
     * 
     * @param file The source file.
     * @return A cached spec.
     * @exception IOException error copying the file.
     */
    private CachedFileSpec save(File file, CachedFileSpec oldSpec)
            throws IOException {
        if (oldSpec != null) {
            // The old spec is removed first so the new one can take its source key. On failure the
            // finally block removes the new spec and restores the old one.
            remove(oldSpec);
        }
        boolean saved = false;
        CachedFileSpec newSpec = null;
        try {
            if (file != null) {
                newSpec = new CachedFileSpec(file, this);
                add(newSpec);
            }
            // The table is written only when something changed. save(null, null) writes nothing.
            if (oldSpec != null || newSpec != null) save();
            saved = true;
        } finally {
            if (!saved) {
                if (newSpec != null) remove(newSpec);
                if (oldSpec != null) add(oldSpec);
            }
        }
        flushDirtyFiles();
        // Null when file is null.
        return newSpec;       
    }
    
    /**
     * Gets a local copy of a file. If the file already
     * exists in the cache then no IO to the file is
     * needed. This spec must be locked or it could be
     * overwritten by a later call to <code>getCachedSpec</code>
     * or deleted.
     * 
     * @param file The source file.
     * @return A cached spec that is now locked.
     * @exception IOException error in copying the file.
     */
    synchronized CachedFileSpec lockCachedFile(File file)
            throws IOException {
        CachedFileSpec spec = getCachedFileSpec(file);
        // The lock is taken under the cache monitor, so the spec cannot be replaced and flushed
        // between lookup and lock.
        spec.addLock();
        return spec;
    }
    
    /**
     * Adds a spec to the cache.
     *
     * @param spec A spec which should now be kept locally.
     */
    private void add(CachedFileSpec spec) {
        mFileMap.put(spec.getSourceFile(), spec);
        // Keying by cached file lets flushDirtyFiles look up each candidate file directly.
        mFilesInUse.put(spec.getCachedFile(), spec);
    }
    
    /**
     * Removes a spec from the cache.
     *
     * @param spec A spec which should no longer be kept locally
     */
    private void remove(CachedFileSpec spec) {
        mFileMap.remove(spec.getSourceFile());
        removeFromUseIfUnlocked(spec);
    }
    
    /** 
     * Removes the file from the set of in use files if
     * the file is not locked.
     */
    private void removeFromUseIfUnlocked(CachedFileSpec spec) {
        // A locked file stays in use. unlock releases it later once the spec has been replaced.
        if (spec.isLocked()) return;
        mFilesInUse.remove(spec.getCachedFile());
        mShouldFlush = true;
    }
    
    /**
     * Removes a lock from the file. If the file is no longer in use
     * and the spec has been replaced then the file can be reused.
     * Reusing the file deletes it.
     */
    void unlock(CachedFileSpec spec) {
        spec.removeLock();
        // Remove the file if it is now old and not locked.
        if (mFileMap.get(spec.getSourceFile()) == spec) {
            return;
        }
        removeFromUseIfUnlocked(spec);
    }
    
    /**
     * Determines if a file is in use.
     * 
     * @return True if the file is being used.
     */
    private boolean isInUse(File cachedFile) {
        return mFilesInUse.containsKey(cachedFile);
    }
    
    /**
     * Deletes any files which are no longer referenced.
     */
    void flushDirtyFiles() {
        if (!mShouldFlush) return;

        // Delete any cached files no longer in use, including
        // those left over after a crash.
        File[] files = getCacheRootDir().listFiles(new FileFilter() {
            public boolean accept(File f) {
                String name = f.getName();
                return name.startsWith(getFilePrefix())
                    && name.endsWith(getFileSuffix())
                    && f.isFile()
                    && !isInUse(f);
            }
        });
        for (int i = 0; i < files.length; i++) {
            File dirtyFile = files[i];
            boolean success = dirtyFile.delete();
            if (Logger.isInfoEnabled(this)) {
                Logger.info(
                    "removing dirty file: " + dirtyFile
                    + ", success = " + success, this);
            }
        }
        mShouldFlush = false;
    }
    
    /**
     * Loads the file map file into memory.
     */
    private void load() {
        File fileMapFile = getFileMapFile();
        mFileMap = null;
        if (fileMapFile.exists()) {
            try {
                mFileMap = (HashMap)CopyUtil.readObject(fileMapFile.toString());
            } catch (ClassNotFoundException ex) {
                if (Logger.isWarnEnabled(this)) {
                    Logger.warn("Unable to load file cache from "
                        + fileMapFile + ", all files will be re-read",
                        ex, this);
                }
            } catch (IOException ex) {
                if (Logger.isWarnEnabled(this)) {
                    Logger.warn("Unable to load file cache from "
                        + fileMapFile + ", all files will be re-read",
                        ex, this);
                }
            }
        }
        if (mFileMap == null) mFileMap = new HashMap();
        mFilesInUse = new HashMap();
        Iterator specs = mFileMap.entrySet().iterator();
        while (specs.hasNext()) {
            CachedFileSpec spec = 
                (CachedFileSpec)((Map.Entry)specs.next()).getValue();
            // Every cached file in the loaded map starts as in use. Lock counts are transient and
            // start at zero.
            mFilesInUse.put(spec.getCachedFile(), spec);
        }
        // Forces a sweep of orphan files on the next flushDirtyFiles.
        mShouldFlush = true;
    }

    /**
     * Saves the current file map to disk.
     * 
     * @exception IOException error writing the file map.
     */
    private void save()
            throws IOException {
        CopyUtil.writeObject(mFileMap, getFileMapFile().toString());
    }
    
    public DirectoryFileCache getResourceCache() {
        return mResourceCache;
    }
    
    private DirectoryFileCache mResourceCache = null;
}
