package com.ellebex.util.file;

import com.ellebex.util.collections.CollectionUtil;
import com.ellebex.util.iowrappers.AtomicOutput;
import com.ellebex.util.iowrappers.Closer;
import com.ellebex.util.iowrappers.InputStreamWrapper;
import com.ellebex.util.iowrappers.OutputStreamWrapper;
import com.ellebex.util.string.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Class to manage various utility functionality
 * around java Zip files.
 */
public final class ZipUtil {
    /** Used when constructing path names. */
    public static final char PATH_SEPARATOR = '/';

    /**
     * Private constructor to prevent instantiation.
     */
    private ZipUtil() {}

    /**
     * Puts the data from an input stream into a zip file.
     *
     * @param in The source stream.
     * @param entry The entry to insert.
     * @param out The stream to write to.
     * @exception IOException error occurred inserting the data.
     */
    private static void put(InputStream in, ZipEntry entry,
                                 ZipOutputStream out) throws IOException {
        // The entry header must be written before its data, and closeEntry ends it so the next
        // putNextEntry starts clean. The input stream is left open, so a ZipInputStream passed in
        // can go on to its next entry.
        out.putNextEntry(entry);
        CopyUtil.copyBinary(in, out);
        out.closeEntry();
    }

    /**
     * Puts the data from an file into a zip file. Nothing is
     * written if no source file is given.
     *
     * @param in The source file.
     * @param entry The entry to insert.
     * @param out The stream to write to.
     * @exception IOException error occurred inserting the data.
     */
    private static void put(String in, ZipEntry entry,
                                 ZipOutputStream out) throws IOException {
        // A null path writes no entry at all, not even an empty one. update relies on this to drop
        // an entry.
        if (in == null) return;

        InputStreamWrapper inWrapper = new InputStreamWrapper(in);
        try {
            put(inWrapper.getStream(), entry, out);
        } finally {
            inWrapper.close();
        }
    }


    /**
     * Determines if a file is a zip file without altering the file.
     *
     * @param file The zip file to check.
     * @return True if the file is a zip file, false otherwise.
     */
    public static boolean isZip(File file) {
        try {
            // Opening a ZipFile reads the archive's directory. Any IOException, including a
            // missing file or non-zip content, is reported as false.
            new ZipFile(file).close();
            return true;
        } catch (IOException ex) {
            return false;
        }
    }

    /**
     * Determines if an entry in a zip file is a zip file without altering
     * the containing zip file.
     *
     * @param zipFile The containing zip file.
     * @param entry The entry in the zip file.
     * @return True if the entry is a zip file, false otherwise.
     */
    public static boolean isZip(ZipFile zipFile, ZipEntry entry) {
        try {
            InputStream in = zipFile.getInputStream(entry);
            try {
                // Only the first entry header is read, so an archive with no entries reports
                // false. The entry stream is closed in every case.
                return new ZipInputStream(in).getNextEntry() != null;
            } catch (IOException ex) {
                return false;
            } finally {
                in.close();
            }
        } catch (IOException ex) {
            return false;
        }
    }

    /**
     * Determines if an entry in a zip file is a zip file without altering
     * the containing zip file.
     *
     * @param zipName The containing zip file.
     * @param entryName The entry in the zip file.
     * @return True if the entry is a zip file, false otherwise.
     */
    public static boolean isZip(String zipName, String entryName) {
        try {
            ZipFile zipFile = new ZipFile(zipName);
            try {
                ZipEntry entry = zipFile.getEntry(entryName);
                // A missing entry counts as not a zip rather than as an error.
                if (entry == null) return false;
                return isZip(zipFile, entry);
            } finally {
                zipFile.close();
            }
        } catch (IOException ex) {
            return false;
        }
    }

    /**
     * Returns the set of directories under a zip file. These
     * will be as path names such that / is always used for
     * separator. The paths are fully qualified with no trailing
     * '/'.
     *
     * @param zipFile The Zip file to query.
     * @return the set of directories under a zip file.
     */
    public static String[] getDirectories(ZipFile zipFile) {
        HashSet dirs = new HashSet();
        /** Look through all the entries for location base. */
        Enumeration e = zipFile.entries();
        while (e.hasMoreElements()) {
            ZipEntry entry = (ZipEntry)e.nextElement();
            String name = entry.getName();
            // Each entry name is shortened step by step and every step is added to the set, which
            // removes duplicate shared parents. The loop stops only after it adds an empty name,
            // so "" is in the result whenever the zip has at least one entry.
            do {
                String[] dir = StringUtil.split(name, PATH_SEPARATOR);
                name = dir[0];
                dirs.add(name);
            } while (name.length() > 0);
        }
        return
            (String[])CollectionUtil.mapClass(dirs,
               String[].class);
    }

    /**
     * Returns the set of directories under a zip file. These
     * will be as path names such that / is always used for
     * separator. The paths are fully qualified with no trailing
     * '/'.
     *
     * @param zipFileName The Zip file to query.
     * @return the set of directories under a zip file.
     */
    public static String[] getDirectories(String zipFileName)
            throws IOException {
        ZipFile zipFile = new ZipFile(zipFileName);
        try {
            return getDirectories(zipFile);
        } finally {
            zipFile.close();
        }
    }

    /**
     * Extracts a file from a jar file.
     *
     * @param zipFile The Zip file to extract from.
     * @param entry The entry in the zipFile to copy.
     * @param out The location to copy the data to.
     */
    public static void extract(ZipFile zipFile, ZipEntry entry, File out)
            throws IOException {
        // The closer closes the input even if opening the output fails after it.
        Closer closer = new Closer();
        try {
            InputStreamWrapper inWrapper =
                new InputStreamWrapper(zipFile.getInputStream(entry));
            closer.register(inWrapper);
            OutputStreamWrapper outWrapper = new OutputStreamWrapper(out);
            closer.register(outWrapper);

            CopyUtil.copyBinary(inWrapper.getStream(), outWrapper.getStream());
        } finally {
            closer.closeAll();
        }
    }

    /**
     * Extracts a file from a jar file. An error is thrown if
     * the entry is not inside the jar.
     *
     * @param in The path name of the source zip stream.
     * @param entry The entry in the zip to extract from
     * @param out The location to copy the data to.
     */
    public static void extract(String in, String entry, String out)
            throws IOException {
        ZipFile zipFile = new ZipFile(in);
        try {
            ZipEntry zipEntry = zipFile.getEntry(entry);
            if (zipEntry == null) {
                // A missing entry is raised as an error before any output file is opened.
                throw PackageInfo.createZipEntryNotFound(in, entry);
            }
            extract(zipFile, zipEntry, new File(out));
        } finally {
            zipFile.close();
        }
    }

    /**
     * It is transactionally unsafe to simply add entries to an existing
     * zip file. This operation creates an entirely new zip, and then
     * swaps in that zip file.
     *
     * @param inFile The file (on disk) that is to replace a file in the
     *      zip.
     * @param zipFile A source zip file, may be non existant. It must be
     *      a real zip file. If it is non existant then a zip is created.
     * @param entry the entry in the zip file that will be replaced by
     *      inFile (or added).
     * @param preservePerms Whether or not to attempt to preserve permissions.
     * @exception IOException error occurred inserting the data.
     */
    public static void update(String inFile, File zipFile, String entry,
            boolean preservePerms)
            throws IOException {
        Closer closer = new Closer();
        try {
            // Write to a temporary file
            AtomicOutput out = null;
            if (preservePerms) {
                // The new zip is written through AtomicOutput, not straight into zipFile. setValid
                // is reached only after every entry and the zip trailer have been written.
                out = new AtomicOutput(zipFile, preservePerms);
            } else {
                out = new AtomicOutput(zipFile);               
            }
            closer.register(out);
            OutputStreamWrapper outWrapper =
                new OutputStreamWrapper(out.getOutput());
            closer.register(outWrapper);
            ZipOutputStream outZip = new ZipOutputStream(outWrapper.getStream());
            // Copy over good entries
            boolean found = false;
            // The original can be read while its replacement is being written because the output
            // goes to a temporary file.
            if (zipFile.exists()) {
                InputStreamWrapper zipWrapper = new InputStreamWrapper(zipFile);
                closer.register(zipWrapper);
                ZipInputStream inZip =
                    new ZipInputStream(zipWrapper.getStream());
                ZipEntry oldEntry;
                while ((oldEntry = inZip.getNextEntry()) != null) {
                    try {
                        if (entry.equals(oldEntry.getName())) {
                            // The copied entry keeps the old name and metadata. If inFile is null
                            // nothing is written, yet found is still set, so the entry is removed
                            // from the zip.
                            ZipEntry newEntry = new ZipEntry(oldEntry.getName());
                            newEntry.setTime(oldEntry.getTime());
                            newEntry.setComment(oldEntry.getComment());
                            newEntry.setExtra(oldEntry.getExtra());
                            put(inFile, newEntry, outZip);
                            found = true;
                        } else {
                            // inZip is positioned at oldEntry's data, so exactly that entry's
                            // bytes are copied. closeEntry in the finally block skips any unread
                            // remainder before getNextEntry.
                            put(inZip, oldEntry, outZip);
                        }
                    } finally {
                        inZip.closeEntry();
                    }
                }
            }
            if (!found) {
                // The entry is new, or there was no original zip, so it is appended with fresh
                // metadata.
                put(inFile, new ZipEntry(entry), outZip);
            }
            // finish writes the zip directory without closing the underlying stream; the closer
            // owns that stream.
            outZip.finish();
            // Mark the output as complete so it replaces the original
            out.setValid(true);
        } finally {
            closer.closeAll();
        }
    }

    /**
     * Creates a zip with a dummy directory in it.
     *
     * @param zipFile The location to copy the data to.
     */
    public static void createDummy(File zipFile)
                throws IOException {
        OutputStreamWrapper outWrapper = new OutputStreamWrapper(zipFile);
        try {
            ZipOutputStream out = new ZipOutputStream(outWrapper.getStream());
            // The trailing '/' marks a directory entry with no data. It gives the archive at least
            // one entry.
            out.putNextEntry(new ZipEntry("DUMMY_DIRECTORY/"));
            out.closeEntry();
            out.finish();
        } finally {
            outWrapper.close();
        }
    }
    
    /**
     * Compresses a single file using GZIP format.
     * 
     * @param inFilename The path and name of the source file.
     * @param outFilename The path and name for the compressed file.
     */
    public static void compress(String inFilename, String outFilename)
        throws IOException
    {
        Closer closer = new Closer();
        try {
            InputStreamWrapper inWrapper = new InputStreamWrapper(inFilename);
            closer.register(inWrapper);
            OutputStreamWrapper outWrapper = new OutputStreamWrapper(
                outFilename);
            closer.register(outWrapper);
            GZIPOutputStream outZip =
                new GZIPOutputStream(outWrapper.getStream());
            CopyUtil.copyBinary(inWrapper.getStream(), outZip);
            // finish writes the GZIP trailer while the closer keeps ownership of closing the file.
            outZip.finish();
        } finally {
            closer.closeAll();
        }
    }
    
    /**
     * Uncompresses a GZIP file.
     * 
     * @param inFilename The path and name of the source file.
     * @param outFilename The path and name for the uncompressed file.
     */
    public static void uncompress(String inFilename, String outFilename)
        throws IOException
    {
        Closer closer = new Closer();
        try {
            InputStreamWrapper inWrapper = new InputStreamWrapper(inFilename);
            closer.register(inWrapper);
            OutputStreamWrapper outWrapper = new OutputStreamWrapper(
                outFilename);
            closer.register(outWrapper);
            
            // GZIPInputStream reads the header in its constructor, so non-GZIP input fails here
            // before any bytes are copied.
            CopyUtil.copyBinary(
                new GZIPInputStream(inWrapper.getStream()),
                outWrapper.getStream());
        } finally {
            closer.closeAll();
        }
    }
}
