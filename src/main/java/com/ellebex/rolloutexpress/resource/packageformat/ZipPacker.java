package com.ellebex.rolloutexpress.resource.packageformat;

import com.ellebex.rolloutexpress.resource.exception.ResourceException;
import com.ellebex.rolloutexpress.resource.exception.ResourceIOException;
import com.ellebex.rolloutexpress.resource.repopaths.FilenameEscape;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * This class is responsible for zipping up (packing) resource entries into a
 * "package" file. This class is designed to be used repeatedly (ie, to zip up
 * multiple resources).
 *
 * Resource entries are written using
 * {@link ZipPacker#packEntry(String, long, long, SubnodeType, InputStream, String) packEntry(...)}.
 * When no more resource entries need to be written, {@link ZipPacker#finish() finish()}
 * should be called to ensure that the zip file is finalized. If there are
 * errors then the {@link ZipPacker#abort() abort()} method should be called to
 * close the zip file.
 */
public class ZipPacker
{
    private ZipOutputStream mZipOutStream;
    /**
     * One 64 KiB copy buffer is reused by every pack call, so an instance must not be shared by
     * concurrent packers.
     */
    private byte[] mBytes = new byte[65536];

    public ZipPacker(final ZipOutputStream inZipOutputStream)
        throws ResourceException
    {
        mZipOutStream = inZipOutputStream;
        // Every entry is deflated at the default level; DEFLATED entries need no size or CRC
        // before their data is written.
        mZipOutStream.setMethod(ZipOutputStream.DEFLATED);
        mZipOutStream.setLevel(Deflater.DEFAULT_COMPRESSION);
    }

    /**
     * Packs the entry with the provided inZipEntry properties and writes
     * the contents of the input stream, if one is given.
     */
    public void pack(final ZipEntry inZipEntry,
                     final InputStream inInputStream)
        throws IOException
    {
        // ZipOutputStream closes any still-open entry here, which is how entries with no data
        // stream get finished.
        if (inInputStream == null)
        {
            mZipOutStream.putNextEntry(inZipEntry);
        }
        else
        {
            try
            {
                mZipOutStream.putNextEntry(inZipEntry);
                int len;
                while ((len = inInputStream.read(mBytes)) != -1)
                {
                    mZipOutStream.write(mBytes, 0, len);
                }

                // The entry is closed only after all data is copied; a read or write failure
                // leaves it open and propagates.
                mZipOutStream.closeEntry();
            }
            finally
            {
                // This method takes ownership of the stream and always closes it, even when
                // copying fails.
                inInputStream.close();
            }
        }
    }

    /**
     * This marker prefixes only names that escaping changed. Names without it are taken as they
     * stand, so a plain name keeps single underscores.
     */
    private static final String UNICODE_MARKER = "_u_NiC__odE";

    private static String entryName_RsrcToZip(final String inRelPath)
    {
        // Windows separators become '/' before escaping, so entry names use the zip path
        // separator.
        String theRelPath = inRelPath.replace('\\', '/');
        String theEntryName = FilenameEscape.escapeUnicode(theRelPath);
        if (!theEntryName.equals(theRelPath))
        {
            theEntryName = new StringBuffer().append(UNICODE_MARKER).append(
                    theEntryName).toString();
        }
        return theEntryName;
    }

    public static String entryName_ZipToRsrc(final ZipEntry inZipEntry)
        throws ResourceException
    {
        final String theResult;

        String theEntryName = inZipEntry.getName();
        // The marker is stripped before unescaping, because the marker itself contains underscores
        // that unescaping would misread.
        if (theEntryName.startsWith(UNICODE_MARKER))
        {
            theResult = FilenameEscape.unescapeUnicode(theEntryName.substring(
                                                               UNICODE_MARKER.length(),
                                                               theEntryName.length()));
        }
        else
        {
            theResult = theEntryName;
        }

        return theResult;
    }

    /**
     * Packs a single resource entry.
     *
     * @param inRelPath
     *        The relative path within the repository. This is used when
     *        packing the object to the zip file.
     *
     * @param inUncompressedSize
     *        The uncompressed size of the input stream.
     *
     * @param inTime
     *        The time of the resource being packed.
     *
     * @param inSnType
     *        The subnode type (directory, symlink or file).
     *
     * @param inInputStream
     *        If <tt>inSnType</tt> is <tt>SubnodeType.FILE</tt> then the zip
     *        file contents of the file are read from this object and packed
     *        into the zip file.
     *
     * @param inLinkTarget
     *        The target of a <tt>SubnodeType.SYMLINK</tt>, else null.
     */
    public void packEntry(final String inRelPath,
                          final long inUncompressedSize,
                          final long inTime,
                          final SubnodeType inSnType,
                          final InputStream inInputStream,
                          final String inLinkTarget)
        throws ResourceException
    {
        final ZipEntry theZipEntry = new ZipEntry(entryName_RsrcToZip(inRelPath));
        //note: zipentry size defaults to -1, so if you don't set it yourself
        //      then when writing the zipentry that size is written.

        try
        {
            if (inSnType.equals(SubnodeType.DIRECTORY))
            {
                // Directories carry no data, so their size is fixed at 0.
                theZipEntry.setSize(0);
                pack(theZipEntry, null);
            }
            else if (inSnType.equals(SubnodeType.SYMLINK))
            {
                theZipEntry.setSize(0);
                // A symlink has no entry data; its size, time and target travel in the extra
                // field instead.
                theZipEntry.setExtra(ResourceEntry.encodeZipExtra(inUncompressedSize, inTime, null, inLinkTarget));
                pack(theZipEntry, null);
            }
            else if (inSnType.equals(SubnodeType.FILE))
            {
                // A wrong size here surfaces as a ZipException when the entry is closed, which is
                // wrapped below.
                theZipEntry.setSize(inUncompressedSize);
                theZipEntry.setTime(inTime);
                pack(theZipEntry, inInputStream);
            }
            else
            {
                // Subnode types other than these three fail with an unchecked exception, not a
                // ResourceException.
                throw new UnsupportedOperationException();
            }
        }
        catch (IOException e)
        {
            throw new ResourceIOException("rsrc.msg0277", e);
        }
    }

    /**
     * Called to finish off the zip stream.
     */
    public void finish()
        throws ResourceException
    {
        try
        {
            if (mZipOutStream != null)
            {
                try
                {
                    // Closing writes the zip central directory; without finish() the archive has
                    // no usable directory.
                    mZipOutStream.flush();
                    mZipOutStream.close();
                }
                finally
                {
                    // Clearing the field in finally makes finish and abort safe to call again:
                    // later calls do nothing, even after a failed close.
                    mZipOutStream = null;
                }
            }
        }
        catch (IOException e)
        {
            throw new ResourceIOException("rsrc.msg0278", e);
        }
    }

    /**
     * Called to abort the zip writing. This will simply close the zip file
     * and will ignore all errors.
     */
    public void abort()
    {
        try
        {
            if (mZipOutStream != null)
            {
                try
                {
                    // Same close sequence as finish(), except that I/O errors are swallowed so
                    // this can be used from error paths.
                    mZipOutStream.flush();
                    mZipOutStream.close();
                }
                finally
                {
                    mZipOutStream = null;
                }
            }
        }
        catch (IOException e)
        {
            // Ignore
        }
    }
}
