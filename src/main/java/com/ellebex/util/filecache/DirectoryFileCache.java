package com.ellebex.util.filecache;

import com.ellebex.util.file.CopyUtil;
import com.ellebex.util.file.RecursiveDelete;
import com.ellebex.util.logger.Logger;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * A cache of read only directories holding copies of files.
 *
 * Each directory entry is tied to a caller provided key and to the
 * referents using it, and in this way the cache becomes "self cleaning".
 */
public class DirectoryFileCache {
    public static final String DIR_PREFIX = "lib";
    public static final String DIR_SUFFIX = ".dir";

    /**
     * Creates a fairly ephemeral cache.
     *
     * @param inRootDir The parent dir for the cached dirs
     */
    public DirectoryFileCache(File inRootDir) {
        // load runs after mkdirs and purges unreferenced directories left in the root at startup.
        mRootDir = inRootDir;
        mRootDir.mkdirs();
        load();
    }

    /**
     * Finds a file in the files cache. If the file doesn't exist then it
     * is created. This cache tracks files according to the path name only,
     * if the file has to be created and the file name is already in there
     * for a different file then an exception is thrown.
     *
     * This cache reference counts directories based on the referent. When
     * no longer referenced a directory is deleted.
     *
     * @param inFile File for which to create associated cache
     * @param inDirKey Cache entry looked for: if resolves change this
     *      key should also change.
     * @param referentKey Key used to identify the user of the files.
     * @return The cached copy of the file. Since the file might be
     *      deleted when the referent has done using it, probably you want
     *      to get the file followed immediately by the maintenance operation.
     * @exception IOException Error in resource manipulation
     */
    public synchronized File getCachedFile(String inFile,
            final SerializableKey inDirKey, final Object referentKey)
            throws IOException, IllegalArgumentException {
        // Null arguments are rejected before any cache state changes.
        if (inFile == null || inDirKey == null || referentKey == null) {
            throw new NullPointerException();
        }

        /** Resolve the file to its canonical form. */
        final File file = new File(inFile).getCanonicalFile();

        // The referent is recorded before the copy. If the copy fails, the referent still holds
        // the directory until doneUsing.
        File returnFile = checkAndAddFile(inDirKey, referentKey, file);
        // A copy is made only when the name is absent from the directory; later calls reuse it. It
        // is then made read-only so users cannot alter the shared copy.
        if (!returnFile.exists()) {
            CopyUtil.copyBinary(file.getAbsolutePath(),
                    returnFile.getAbsolutePath());
            CopyUtil.copyPermissions(file, returnFile);
            returnFile.setReadOnly();

            // The table is saved only when a new file is copied. Referents are transient, so they
            // never reach the saved table.
            save();
            if (Logger.isInfoEnabled(this)) {
                Logger.info("Cached:"+inFile+
                        ":to:"+returnFile, this);
            }
        }
        return returnFile;
    }


    public File getRootDir() {
        return mRootDir;
    }

    /**
     * Notifies the cache that using of all the files referred to by the
     * referent cache key are done. At this point, if there are no
     * referents left for the cacheKey then the entry can be freed.
     *
     * @param inDirKey the cache key which was associated with the files when
     *      they were created
     * @param referentKey Used to identify the referent for which all usage is done.
     */
    public synchronized void doneUsing(SerializableKey inDirKey, Object referentKey) {
        if (inDirKey == null || referentKey == null) {
            throw new NullPointerException();
        }
        if (Logger.isInfoEnabled(this)) {
            Logger.info(referentKey+": done using :"+inDirKey, this);
        }
        CachedDirDetails dirDetails = (CachedDirDetails)mFileMap.get(inDirKey);
        if (dirDetails != null) {
            dirDetails.removeReferent(referentKey);
            // Removing the last referent can free the entry and delete its directory right away.
            removeStaleEntries();
        } else {
            if (Logger.isWarnEnabled(this)) {
                Logger.warn("No entry found for:"+inDirKey+":when done using",
                        this);
            }
        }
    }

    /**
     * Records the file and its referent for cleanup later.
     *
     * @param inDirKey Names the entry
     * @param inFile File to track
     * @return The location of the file in the cached dir
     * @exception IOException Copying resource error
     */
    private File checkAndAddFile(SerializableKey inDirKey, Object referentKey,
            File inFile)
            throws IOException {
        CachedDirDetails dirDetails = getCachedDir(inDirKey);
        dirDetails.addReferent(referentKey);
        return dirDetails.checkoutFile(inFile);
    }

    /**
     * Gets or creates a directory for storing resources.
     *
     * @param inDirKey Key for the entry
     * @return The resource dir which represents the cached location
     */
    private CachedDirDetails getCachedDir(SerializableKey inDirKey)
            throws IOException {
        /**
         * Find the dir associated with the library names.
         */
        CachedDirDetails dirDetails =
                (CachedDirDetails)mFileMap.get(inDirKey);
        /** Clear any that aren't directories. An associative table should
         * already guarantee this.
         */
        if (dirDetails != null && !dirDetails.getDir().isDirectory()) {
            // An entry whose directory has vanished gets a new directory. The put below replaces
            // the old mapping.
            dirDetails = null;
        }
        /**
         * Create dir for the entry.
         */
        if (dirDetails == null) {
            // createTempFile reserves a unique name in the root. The file is deleted and the name
            // reused as a directory that matches DIR_PREFIX and DIR_SUFFIX.
            File dir = File.createTempFile(DIR_PREFIX, DIR_SUFFIX, mRootDir);
            /** Remove file keeping dir. */
            dir.delete();
            dir.mkdirs();
            // A failed mkdirs is only noticed here, since its result is not checked.
            if (!dir.isDirectory()) {
                throw PackageInfo.createCacheDirError(dir);
            }
            dirDetails = new CachedDirDetails(dir);
            mFileMap.put(inDirKey, dirDetails);
            if (Logger.isInfoEnabled(this)) {
                Logger.info("Created Cache Dir:"+dir.getAbsolutePath()+
                        ":for:"+inDirKey, this);
            }
        }
        return dirDetails;
    }

    /**
     * Saves the cache table in the temp file. <B>NOTE:</B>
     * If two instances of this class are running on the
     * same directory then their updates will overwrite
     * one another.
     */
    private void save() throws IOException {
        CopyUtil.writeObject(mFileMap, getCacheMapFile().getAbsolutePath());
    }

    /**
     * Loads the cache table from the temp file.
     */
    private void load() {
        File mapFile = getCacheMapFile();
        if (mapFile.exists()) {
            try {
                // If reading fails, mFileMap keeps its initial empty map.
                mFileMap = (HashMap)CopyUtil.readObject(
                        mapFile.getAbsolutePath());
            } catch (IOException e) {
                if (Logger.isWarnEnabled(this)) {
                    Logger.warn("Error loading the resource file maps",
                            e, this);
                }
            } catch (ClassNotFoundException e) {
                if (Logger.isWarnEnabled(this)) {
                    Logger.warn("Error loading the resource file maps",
                            e, this);
                }
            }
        }
        // This runs even when no table was loaded. Entries read from disk carry no referents, so
        // only entries with current keys survive.
        removeStaleEntries();
    }

    /**
     * Name of the file in which the file entries are cached.
     *
     * @return The File designating the location of the cacheTable
     */
    private File getCacheMapFile() {
        return new File(mRootDir, "cacheTable.ser");
    }

    /**
     * Removes table entries which no longer have any referents
     * (or don't exist any more).
     *
     * Also removes directories which don't have associated entries.
     */
    private void removeStaleEntries() {
        // The keys are copied to an array so entries can be removed while looping.
        SerializableKey[] keys = (SerializableKey[])mFileMap.keySet()
                .toArray(new SerializableKey[mFileMap.size()]);
        /** Iterate over a snapshot of the keys so entries can be removed. */
        for (int i = 0; i < keys.length; i++) {
            SerializableKey key = keys[i];
            CachedDirDetails details =
                    (CachedDirDetails)mFileMap.get(key);
            // An entry with a current key stays while its directory exists, even with no
            // referents. Any other entry is dropped once its last referent is gone.
            if (details == null ||
                    (key.isCurrent() ?
                        !details.getDir().isDirectory() :
                        !details.hasReferents())) {
                mFileMap.remove(key);
                if (Logger.isInfoEnabled(this)) {
                    Logger.info("Removed entry:"+key, this);
                }
            }
        }

        /** Remove unused directories. */
        /** Populate the set of directories we're using. */
        final HashSet dirSet = new HashSet();
        Iterator iter = mFileMap.values().iterator();
        while (iter.hasNext()) {
            CachedDirDetails details = (CachedDirDetails)iter.next();
            dirSet.add(details.getDir());
        }
        /**
         * Get the list of files currently sitting in the root dir.
         */
        File[] removableDirs = mRootDir.listFiles(new FileFilter() {
            public boolean accept(File pathname) {
                String name = pathname.getName();
                return
                        name.startsWith(DIR_PREFIX) &&
                        name.endsWith(DIR_SUFFIX) &&
                        pathname.isDirectory() &&
                        !dirSet.contains(pathname);
            }
        });

        /** Remove the unused dirs. */
        for (int i = 0; removableDirs != null && i < removableDirs.length; i++) {
            if (Logger.isInfoEnabled(this)) {
                Logger.info("Removing directory:"+removableDirs[i], this);
            }
            deleteSilently(removableDirs[i]);
        }
    }

    /**
     * Delete a directory and its contents.
     *
     * @param inDir Dir to be deleted.
     */
    private void deleteSilently(File inDir) {
        if (Logger.isDebugEnabled(this)) {
            Logger.debug(
                    "About to purge directory:"+inDir.getAbsolutePath(),
                    this);
        }
        try {
            // Failures are logged and swallowed so cleanup never aborts the caller's operation.
            RecursiveDelete.delete(inDir);
        } catch (Exception e) {
            if (Logger.isWarnEnabled(this)) {
                Logger.warn("Error purging directory", e, this);
            }
        }
    }

    /**
     * Maps names to files and users of the files.
     */
    private HashMap mFileMap = new HashMap();

    /**
     * The place where the resource cache directories are located.
     */
    private final File mRootDir;

    /**
     * Temp files being tracked for a particular cache
     * name.
     */
    private static class CachedDirDetails implements Serializable {
        public CachedDirDetails(File inDir) {
            mDir = inDir;
        }

        public File getDir() {
            return mDir;
        }

        public boolean addReferent(Object referentKey) {
            return getReferentsSet().add(referentKey);
        }

        public boolean removeReferent(Object referentKey) {
            return getReferentsSet().remove(referentKey);
        }

        public boolean hasReferents() {
            return !getReferentsSet().isEmpty();
        }

        /**
         * Keeps track of the files, and prevents multiple files
         * with the same name from being kept in a single resource directory.
         *
         * @param inFile File to keep track of, if it already exists then
         *      it must be the same file.
         */
        File checkoutFile(File inFile) {
            // Files are keyed by simple name, so two different sources with the same name cannot
            // share one directory. Callers pass canonical files, so different spellings of one
            // path compare equal.
            File original = (File)mFileTable.get(inFile.getName());
            if (original == null) {
                mFileTable.put(inFile.getName(), inFile);
            } else {
                if (!original.equals(inFile)) {
                    throw PackageInfo.createDuplicateName(inFile, original);
                }
            }
            // The returned file may not exist yet; getCachedFile does the copy.
            return new File(getDir(), inFile.getName());
        }

        private File mDir;
        private HashMap mFileTable = new HashMap();

        /**
         * Referents are left out of equality and hashing because they are transient.
         */
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof CachedDirDetails)) return false;

            final CachedDirDetails cachedDirDetails = (CachedDirDetails)o;

            if (!mDir.equals(cachedDirDetails.mDir)) return false;
            if (!mFileTable.equals(cachedDirDetails.mFileTable)) return false;

            return true;
        }

        public int hashCode() {
            int result;
            result = mDir.hashCode();
            result = 29 * result + mFileTable.hashCode();
            return result;
        }

        public String toString() {
            return "CachedDirDetails{" +
                    "mDir=" + mDir +
                    ", mFileTable=" + mFileTable +
                    '}';
        }

        private HashSet getReferentsSet() {
            // Created lazily because mReferents is null after deserialization.
            if (mReferents == null) {
                mReferents = new HashSet();
            }
            return mReferents;
        }

        private transient HashSet mReferents;
    }


    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DirectoryFileCache)) return false;

        final DirectoryFileCache directoryFileCache = (DirectoryFileCache)o;

        if (!mFileMap.equals(directoryFileCache.mFileMap)) return false;
        if (!mRootDir.equals(directoryFileCache.mRootDir)) return false;

        return true;
    }

    public int hashCode() {
        int result;
        result = mFileMap.hashCode();
        result = 29 * result + mRootDir.hashCode();
        return result;
    }

    public String toString() {
        return "DirectoryFileCache{" +
                "mFileMap=" + mFileMap +
                ", mRootDir=" + mRootDir +
                '}';
    }
}
