package com.ellebex.util.filecache;

import com.ellebex.util.message.MessageManager;

import java.io.File;
import java.io.IOException;

/**
 * Provides messages and factory methods for exceptions for use in
 * this package.
 */
public final class PackageInfo {
    /** Name of this package */
    public static final String NAME =
	PackageInfo.class.getPackage().getName();

    /** Package message prefix */
    public static final String MSG_PREFIX=
	"util.filecache";

    /** a file with the given name already exists */
    public static final String EX_DUPLICATE_NAME=
	MSG_PREFIX+".EX_DUPLICATE_NAME";

    /** could not create a directory to be used as the cache directory */
    public static final String EX_CACHE_DIR_CREATE_ERR=
	MSG_PREFIX+".EX_CACHE_DIR_CREATE_ERR";

    /**
     * A method that expects a directory cache was called, but no
     * directory cache is available.
     */
    public static final String EX_DIR_CACHE_NA=
	MSG_PREFIX+".EX_DIR_CACHE_NA";


    /** private to prevent instantiation */
    private PackageInfo() {}

    /**
     * Construct an exception object for a duplicate filename.
     *
     * @param inFile the file to be overwritten.
     * @param inOriginal the original file.
     * @return the constructed exception object.
     */
    public static IllegalArgumentException
	createDuplicateName(File inFile, File inOriginal) {

	// The new file's path comes first and the original's second, matching the message's argument
	// order. A null file throws NullPointerException here, before any exception is built.
	Object[] args = {
	    inFile.getAbsolutePath(),
	    inOriginal.getAbsolutePath()
	};

	// The exception is returned, not thrown, so callers write "throw
	// PackageInfo.createDuplicateName(...)" themselves.
	return new IllegalArgumentException(
	    MessageManager.messageAsString(EX_DUPLICATE_NAME, args));
    }

    /**
     * Construct an exception object for a cache directory that could
     * not be created.
     *
     * @param inDir the cache directory that could not be created.
     * @return the constructed exception object.
     */
    public static IOException
    createCacheDirError(File inDir) {

	// The absolute path is used so the message names the directory no matter what the working
	// directory is.
	Object[] args = {
	    inDir.getAbsolutePath()
	};

	return new IOException(
	    MessageManager.messageAsString(EX_CACHE_DIR_CREATE_ERR, args));
    }

    /**
     * Construct an exception object for a directory cache that is not
     * available.
     *
     * @return the constructed exception object.
     */
    public static IllegalStateException createDirectoryCacheNotAvailable() {
	// This message takes no arguments.
	return new IllegalStateException(
            MessageManager.messageAsString(EX_DIR_CACHE_NA));
    }

}
