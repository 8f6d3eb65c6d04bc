package com.ellebex.util.unicode;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * A file reader that takes the file encoding signatures into account.
 * Files that aren't saved with the system-default encoding
 * can then be read without being misinterpreted.
 *
 * @see UnicodeInputStreamReader
 * @see UnicodeFileWriter
 *
 */
public class UnicodeFileReader extends UnicodeInputStreamReader {

    /**
     * Constructs a file reader based on a filename.
     * @param fileName name of file to be accessed.
     * @param encoding name of encoding to use on file. This may be
     *      null in which case we identify and name it.
     * @exception FileNotFoundException If the named file does not exist,
     *          is a directory rather than a regular file, or for some
     *          other reason cannot be opened for reading.
     */
    public UnicodeFileReader(String fileName, String encoding)
    throws FileNotFoundException {
        // FileInputStream opens the file here, so FileNotFoundException comes before any reader
        // exists.
        super(new FileInputStream(fileName), encoding);
    }

    /**
     * Constructs a file reader based on a filename.
     * @param fileName name of file to be accessed.
     * @exception FileNotFoundException If the named file does not exist,
     *          is a directory rather than a regular file, or for some
     *          other reason cannot be opened for reading.
     */
    public UnicodeFileReader(String fileName)
    throws FileNotFoundException {
        // Encoding is left to the single-argument UnicodeInputStreamReader constructor.
        super(new FileInputStream(fileName));
    }

    /**
     * Constructs a file reader based on a file object.
     * @param file the file object.
     * @param encoding name of encoding to use on file. This may be
     *      null in which case we identify and name it.
     * @exception FileNotFoundException If the file does not exist,
     *          is a directory rather than a regular file, or for some
     *          other reason cannot be opened for reading.
     */
    public UnicodeFileReader(File file, String encoding)
    throws FileNotFoundException {
        // Same as the name-based form; the File is opened immediately.
        super(new FileInputStream(file), encoding);
    }

    /**
     * Constructs a file reader based on a file object.
     * @param file the file object.
     * @exception FileNotFoundException If the file does not exist,
     *          is a directory rather than a regular file, or for some
     *          other reason cannot be opened for reading.
     */
    public UnicodeFileReader(File file)
    throws FileNotFoundException {
        super(new FileInputStream(file));
    }

    /**
     * Constructs a file reader based on a file descriptor.
     * @param fileDescriptor the file descriptor.
     * @param encoding name of encoding to use on file. This may be
     *      null in which case we identify and name it.
     */
    public UnicodeFileReader(FileDescriptor fileDescriptor, String encoding) {
        // Descriptor forms cannot throw FileNotFoundException; FileInputStream does not open
        // anything here, so an invalid descriptor only fails on the first read.
        super(new FileInputStream(fileDescriptor), encoding);
    }

    /**
     * Constructs a file reader based on a file descriptor.
     * @param fileDescriptor the file descriptor.
     */
    public UnicodeFileReader(FileDescriptor fileDescriptor) {
        super(new FileInputStream(fileDescriptor));
    }
}
