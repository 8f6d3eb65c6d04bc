package com.ellebex.util.filecache;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A Resolver object is used to get a local cached copy of a file that
 * is part of a stream.  After a stream is reassembled, a
 * <code>Resolver</code> object can be used to get the local cached file
 * of an attached file.  The problem is, one file may have multiple
 * attachments.  So it is important that a cache keep track of which
 * attachment was opened in order to know when the attached file is
 * actually no longer referenced. <P>
 *
 * So, the file cache keeps count of attachments.  Each object
 * resolving a file increases the count, and each object closing a
 * file decreases the count.  The file itself is not deleted, not even
 * if the count drops to zero, since there is no way to ensure that a
 * count of zero will remain at zero.  Rather, all files in the file
 * cache are cleaned out on a periodic basis.
 * Any file with a count of zero is deleted, so this cleanup is the
 * only time that files are actually deleted.
 */
public class Resolver {
    /** the file cache used by this resolver */
    private FileCache mFileCache;

    /**
     * Construct a resolver for the given cache, with the given key.
     * This should only be called by the cache.
     *
     * @param inFileCache the cache this resolver is for.
     * @param inKey the key of this resolver.
     */
    Resolver(FileCache inFileCache, Object inKey) {
	mFileCache = inFileCache;
	mKey       = inKey;
    }


    /** {@link HashMap} that maps {@link File} objects to {@link
     * CachedFileSpec}s.  Used to keep track of which {@link
     * CachedFileSpec}s have been used (to enforce an increasing count
     * by only allowing incrementing the count once per {@link File})
     * and to support the use of {@link #getCachedFile} as a hash
     * table get. */
    private HashMap mSpecMap = new HashMap();

    /** pointer to the SerializableKey for this resolver */
    private final Object mKey;


    /**
     * fetch a copy of the file represented by the <code>inSrc</code>
     * file handle.  Note that this method is not synchronized; it is
     * assumed that each client uses its own resolver.  This method
     * may be called any number of times; files with open counts
     * greater than 1 will return the same file.
     *
     * @param inSrc the file handle for which we want a cached copy.
     * @return the file handle of the cached copy of the file.
     * @exception IOException on error resolving the cachedfile.
     */
    public File getCachedFile(File inSrc) throws IOException {

	// The lookup comes first so a file this resolver already holds is locked only once. Repeated
	// calls return the same cached file without raising its count again. Calling this after close
	// throws NullPointerException, because the map has been nulled.
	CachedFileSpec spec =
	    (CachedFileSpec) mSpecMap.get(inSrc);

	if (spec == null) {
	    // Each lock taken here is matched by exactly one unlock in close.
	    spec = mFileCache.lockCachedFile(inSrc);
	    mSpecMap.put(inSrc, spec);
	}

	return spec.getCachedFile();
    }


    /**
     * fetch a copy of the directory-based file represented by the
     * <code>inSrc</code> file handle.  This method is used to resolve
     * temporary files created out of a directory cache.
     *
     * @param inSrc the file handle for which we want a cached copy.
     * @return the file handle of the cached copy of the file.
     * @exception IOException on error resolving the cachedfile.
     */
    public File getCachedDirResource(File inSrc) throws IOException {

        DirectoryFileCache dirCache = mFileCache.getResourceCache();
        // Without a directory cache, this throws IllegalStateException rather than returning null.
        if (dirCache == null) {
            throw PackageInfo.createDirectoryCacheNotAvailable();
        }

        // The same two keys are passed to doneUsing in close, which pairs this request with its
        // release.
        return dirCache.getCachedFile(inSrc.getAbsolutePath(),
                                      (SerializableKey) mKey,
                                      mReferentKey);
    }


    /**
     * close this resolver.  This method must be called to get maximum
     * performance out of the cache manager, as otherwise it doesn't know
     * which files can be safely removed during the remove stage.
     */
    public void close() {

	// need to sync here in case multiple threads are finalizing
	// resources at the same time.
	synchronized(mFileCache) {
	    // A null map means close already ran. This check keeps a second call, such as the one from
	    // finalize, from unlocking the files again.
	    if (mSpecMap == null) {
		// already closed
		return;
	    }

	    // just release each file in turn.
	    Iterator specs = mSpecMap.entrySet().iterator();
	    // The map is nulled before the loop, under the lock. If an unlock throws partway, the
	    // resolver still counts as closed and later calls skip it.
	    mSpecMap = null;
	    while (specs.hasNext()) {
		Map.Entry    next = (Map.Entry)specs.next();
		CachedFileSpec spec = (CachedFileSpec)next.getValue();

		mFileCache.unlock(spec);
	    }
	    // Flushed once, after all files are unlocked.
	    mFileCache.flushDirtyFiles();
	}

        // This runs outside the lock, and only on the first close, since a repeated call returns
        // early above.
        DirectoryFileCache dirCache = mFileCache.getResourceCache();
        if (dirCache != null) {
            dirCache.doneUsing((SerializableKey) mKey, mReferentKey);
        }
    }


    /**
     * finalizer.  Call {@link #close} if not already called.
     */
    protected void finalize() throws Throwable {
	// The finally block makes sure super.finalize runs even if close throws.
	try {
	    close();
	} finally {
	    super.finalize();
	}
    }


    /**
     * get the "key" value for this resolver.  This is a package
     * private method used by the cache for tracking.
     * @return the "key" object for this resolver.
     */
    Object getKey() {
	return mKey;
    }


    /** Key used to identify the referent for this resolver in the
     * case of directory file caches. */
    private final Object mReferentKey = new Object();
}
