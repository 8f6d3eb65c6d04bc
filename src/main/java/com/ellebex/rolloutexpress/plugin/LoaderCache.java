/*
 * Hands out plugin class loaders from a shared Cache, so the same jars give back the same loader
 * while each jar's length and modification time stay unchanged. get builds a Key of jar signatures
 * and a LoaderFactory, which supplies both the PluginClassLoader and the reference wrapper stored
 * for it. The loader's URLs point at the jars themselves or, when a FileCache is given, at copies
 * obtained through a Resolver, which the wrapper closes when it is finalized. Failures inside the
 * factory travel as an unchecked LoaderException that get turns back into the checked
 * CommandExecutionErrorException.
 */
package com.ellebex.rolloutexpress.plugin;

import com.ellebex.rolloutexpress.command.CommandMessages;
import com.ellebex.rolloutexpress.command.exceptions.CommandExecutionErrorException;
import com.ellebex.rolloutexpress.message.ROXMessage;
import com.ellebex.util.cache.Cache;
import com.ellebex.util.cache.DelegatingRefWrapper;
import com.ellebex.util.cache.RefWrapper;
import com.ellebex.util.cache.RefWrapperFactory;
import com.ellebex.util.cache.ValueFactory;
import com.ellebex.util.collections.CollectionUtil;
import com.ellebex.util.collections.Compare;
import com.ellebex.util.exceptions.WrapperRuntimeException;
import com.ellebex.util.filecache.FileCache;
import com.ellebex.util.filecache.Resolver;
import com.ellebex.util.filecache.SerializableKey;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.ReferenceQueue;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Caches plugin class loaders keyed by the signatures of their jar files.
 */
public class LoaderCache implements CommandMessages {

    /**
     * Shared store of loaders; createValue also calls reclaim on it each time it builds a loader.
     */
    private Cache mCache;

    /**
     * Snapshot of a jar's path, modification time and length taken when the signature is built;
     * two signatures match only if all three match, so a jar rewritten in place with a new time or
     * size gives a new key.
     */
    private static class FileSignature implements Serializable {

        private File mFile;
        private long mLastModified;
        private long mLength;

		FileSignature(File file) {
            mFile = file;
            mLastModified = file.lastModified();
            mLength = file.length();
        }

        File getFile() {
            return mFile;
        }

        long getLastModified() {
            return mLastModified;
        }

        long getLength() {
            return mLength;
        }

        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || !getClass().equals(o.getClass())) {
                return false;
            }
            FileSignature f = (FileSignature)o;
            return getLength() == f.getLength()
                && getLastModified() == f.getLastModified()
                && getFile().equals(f.getFile());
        }

        /**
         * Sums the three parts in long arithmetic and keeps the low 32 bits, e.g. length 10, time
         * 1000 and a path hash of 5 give 1015.
         */
        public int hashCode() {
            return (int)(getLength() + getLastModified() + getFile().hashCode());
        }

        public String toString() {
            return "(" + getFile().getName() + ","
                + getLength() + ","
                + getLastModified() + ")";
        }

    }

    /**
     * Cache key for one set of jars; equality and hashing cover the whole signature array.
     */
    private static class Key implements SerializableKey {

        private FileSignature[] mJars;

		Key(File[] jars) {
            mJars = new FileSignature[jars.length];
            for (int i = 0; i < jars.length; i++) {
                mJars[i] = new FileSignature(jars[i]);
            }
        }

		FileSignature[] getJars() {
            return mJars;
        }

        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || !getClass().equals(o.getClass())) {
                return false;
            }
            Key k = (Key)o;
            return Compare.isEqual(getJars(), k.getJars());
        }

        public int hashCode() {
            return CollectionUtil.hashCode(getJars());
        }

        public String toString() {
            return CollectionUtil.toString(getJars());
        }

        /**
         * Re-reads each jar's time and length by building a fresh Key from the same files; if a
         * jar was 2048 bytes when cached and is now 4096, the fresh key differs and this returns
         * false.
         */
        public boolean isCurrent() {
            File[] files = new File[mJars.length];
            for (int i = 0; i < files.length; i++) {
                files[i] = mJars[i].getFile();
            }
            return equals(new Key(files));
        }

    }

    /**
     * Unchecked carrier so a CommandExecutionErrorException can leave createValue, which declares
     * no checked exceptions; get unwraps it.
     */
    private static class LoaderException extends WrapperRuntimeException {

        LoaderException(CommandExecutionErrorException ex) {
            super(ex);
        }

    }

    private static class Wrapper extends DelegatingRefWrapper {

        private Resolver mResolver;

        Wrapper(RefWrapper wrapper, Resolver resolver) {
            super(wrapper);
            mResolver = resolver;
        }

        /**
         * The resolver is null when no FileCache was given, so nothing is closed then.
         */
        protected void finalize() throws Throwable {
            try {
                if (mResolver != null) {
                    mResolver.close();
                }
            }
            finally {
                super.finalize();
            }
        }

    }

    /**
     * Serves one get call; createWrapper hands on the resolver that createValue stored in
     * mResolver, so on the same instance it must run after createValue.
     */
    private class LoaderFactory implements RefWrapperFactory, ValueFactory {

        private FileCache mFileCache;
        private File[] mJars;
        private Resolver mResolver;

        LoaderFactory(FileCache fileCache, File[] jars) {
            mFileCache = fileCache;
            mJars = jars;
        }

        public Object createValue(Object key) {
            ClassLoader parent;
            // Without a FileCache the parent is the loader that defined this class; with one it is
            // the loader of the resolver's class.
            if (mFileCache == null) {
                mResolver = null;
                parent = getClass().getClassLoader();
            }
            else {
                mResolver = mFileCache.createResolver(key);
                parent = mResolver.getClass().getClassLoader();
            }
            URL[] urls = new URL[mJars.length];
            try {
            for (int i = 0; i < mJars.length; i++) {
                File file = mJars[i];
                if (mResolver != null) {
                    try {
                        // Each jar is swapped for the resolver's cached copy, so the URLs point at
                        // the copies.
                        file = mResolver.getCachedFile(file);
                    }
                    catch (IOException ex) {
                        throw new LoaderException
                            (new CommandExecutionErrorException
                             (new ROXMessage("cmd.ERR_EJAVA_CLASSPATH_CACHE_ERROR",
                                             file.getName()), ex));
                    }
                }
                try {
                    urls[i] = file.toURL();
                }
                catch (MalformedURLException ex) {
                    throw new LoaderException
                        (new CommandExecutionErrorException
                         (new ROXMessage
                          ("cmd.ERR_EJAVA_CLASSPATH_INCORRECT_ENTRY",
                           file.getName()), ex));
                }
            }
            }
            catch (LoaderException ex) {
                // The resolver opened above is closed before rethrowing, and a failure to close is
                // ignored so the original error reaches the caller.
                if (mResolver != null) {
                    try {
                        mResolver.close();
                    }
                    catch (Exception closeEx) {
                        // The original error is the one reported.
                    }
                }
                throw ex;
            }
            mCache.reclaim();
            return new PluginClassLoader(urls, parent, mResolver);
        }

        public RefWrapper createWrapper(RefWrapperFactory factory, Object key,
                                        Object value, ReferenceQueue queue) {
            return new Wrapper
                (factory.createWrapper(null, key, value, queue), mResolver);
        }

    }

    public LoaderCache(Cache cache) {
        mCache = cache;
    }

    public URLClassLoader get(FileCache fileCache, File[] jars)
        throws CommandExecutionErrorException
    {
        try {
            return (URLClassLoader)
                mCache.get(new Key(jars), new LoaderFactory(fileCache, jars));
        }
        catch (LoaderException ex) {
            // Restores the checked exception that createValue wrapped.
            throw (CommandExecutionErrorException)ex.getRaw();
        }
    }

    /**
     * Clears the cache of all stored URLClassLoader objects.
     */
    public void clear() {
        mCache.clear();
    }

    /**
     * Returns the number of items currently in the cache.
     */
    public int getSize() {
        return mCache.getSize();
    }

}
