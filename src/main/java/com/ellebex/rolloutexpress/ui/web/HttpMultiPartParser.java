/*
 * Reads a multipart/form-data body line by line into a fixed buffer and turns each part into a
 * table entry. parseData skips the preamble, then for each part reads headers up to the blank
 * line, copies the body through readPartBody into a temp file or memory, and stops at the closing
 * delimiter. readLine fills the shared fields mBuffer, mLength and mLineStart, which isDelimiter
 * and isLastDelimiter then inspect. Because the parse state lives in instance fields, one instance
 * should parse one stream at a time.
 */
package com.ellebex.rolloutexpress.ui.web;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.servlet.ServletInputStream;

/**
 * Parses a multipart/form-data request body. Each named part becomes one entry of the returned
 * table: a String for a form field, or a FileInfo for a file field with a file name, whose
 * content is saved to a temporary file in the given directory. The first part of a name wins.
 */
public class HttpMultiPartParser
{
    private static final String DEFAULT_ENCODING = "ISO-8859-1";
    private static final int BUFFER_SIZE = 8192;

    private InputStream mInput;
    /**
     * A CR held back by readLine for the next call, or -1 for none.
     */
    private int mPushback = -1;
    private byte[] mBuffer = new byte[BUFFER_SIZE];
    private int mLength;
    private boolean mAtLineStart = true;
    /**
     * Whether the line now in mBuffer began right after a LF, which is the only place a delimiter
     * is recognised.
     */
    private boolean mLineStart;

    public Hashtable parseData(ServletInputStream inData, String inBoundary, String inTmpDir,
                               String inEncoding)
        throws IOException
    {
        Hashtable table = new Hashtable();
        // The given encoding decodes headers and field values; the delimiter is always built in
        // ISO-8859-1 so each boundary character maps to exactly one byte.
        String encoding = (inEncoding == null) ? DEFAULT_ENCODING : inEncoding;
        byte[] delimiter = ("--" + inBoundary).getBytes(DEFAULT_ENCODING);
        mInput = new BufferedInputStream(inData, BUFFER_SIZE);

        // Skip the preamble up to the first delimiter.
        do
        {
            if (!readLine())
            {
                return table;
            }
        }
        while (!isDelimiter(delimiter));

        while (!isLastDelimiter(delimiter))
        {
            String name = null;
            String fileName = null;
            while (true)
            {
                if (!readLine())
                {
                    throw new IOException("Unexpected end of multipart data in part headers");
                }
                // Trimming drops the CRLF, so the blank line that ends the headers becomes an
                // empty string.
                String header = new String(mBuffer, 0, mLength, encoding).trim();
                if (header.length() == 0)
                {
                    break;
                }
                // A later Content-Disposition header in the same part replaces the name and
                // filename from an earlier one.
                if (header.toLowerCase().startsWith("content-disposition:"))
                {
                    name = getHeaderParam(header, "name");
                    fileName = getHeaderParam(header, "filename");
                }
            }

            // A file field sent with an empty filename is treated as a form field and stored as a
            // String.
            boolean isFile = (fileName != null) && (fileName.length() > 0);
            File localFile = null;
            OutputStream out;
            if (isFile)
            {
                // A null directory makes createTempFile use the system default temporary
                // directory.
                localFile = File.createTempFile("upload", null,
                                                (inTmpDir == null) ? null : new File(inTmpDir));
                localFile.deleteOnExit();
                out = new BufferedOutputStream(new FileOutputStream(localFile));
            }
            else
            {
                out = new ByteArrayOutputStream();
            }

            try
            {
                readPartBody(out, delimiter);
            }
            catch (IOException e)
            {
                // The partial temp file is removed before rethrowing so a failed upload leaves no
                // file behind.
                out.close();
                if (localFile != null)
                {
                    localFile.delete();
                }
                throw e;
            }
            out.close();

            // The first part with a given name wins; a later duplicate, or a part with no name, is
            // dropped, and its temp file deleted.
            if (name != null && !table.containsKey(name))
            {
                // The cast holds because a non-file part always got a ByteArrayOutputStream above.
                table.put(name, isFile
                          ? (Object) new FileInfo(localFile, fileName)
                          : new String(((ByteArrayOutputStream) out).toByteArray(), encoding));
            }
            else if (localFile != null)
            {
                localFile.delete();
            }
        }
        return table;
    }

    /**
     * Copies the part content up to the next delimiter line. The line break before the
     * delimiter belongs to the delimiter and is not copied.
     */
    private void readPartBody(OutputStream out, byte[] delimiter)
        throws IOException
    {
        // Each line's trailing break is held here and written only once the next line proves not
        // to be a delimiter. For "abc\r\n--B", "abc" is written, CRLF is held, then the delimiter
        // line returns and the CRLF is dropped.
        byte[] pendingBreak = new byte[2];
        int pending = 0;
        while (true)
        {
            if (!readLine())
            {
                throw new IOException("Unexpected end of multipart data");
            }
            if (isDelimiter(delimiter))
            {
                return;
            }
            out.write(pendingBreak, 0, pending);
            pending = 0;
            int len = mLength;
            // A partial line cut at the buffer size has no LF, so it is written whole with nothing
            // held back.
            if (len > 0 && mBuffer[len - 1] == '\n')
            {
                pending = (len > 1 && mBuffer[len - 2] == '\r') ? 2 : 1;
                len -= pending;
                System.arraycopy(mBuffer, len, pendingBreak, 0, pending);
            }
            out.write(mBuffer, 0, len);
        }
    }

    /**
     * Reads the next line, or as much of it as fits the buffer; a CR never ends a partial line,
     * so a CRLF is always read whole. Returns false at end of input.
     */
    private boolean readLine()
        throws IOException
    {
        mLineStart = mAtLineStart;
        mLength = 0;
        while (mLength < BUFFER_SIZE)
        {
            int b = (mPushback >= 0) ? mPushback : mInput.read();
            mPushback = -1;
            if (b == -1)
            {
                break;
            }
            // Deferring a CR that would fill the last buffer slot keeps it with its LF in the next
            // read, so readPartBody can strip a CRLF as one break.
            if (b == '\r' && mLength == BUFFER_SIZE - 1)
            {
                mPushback = b;
                break;
            }
            mBuffer[mLength++] = (byte) b;
            if (b == '\n')
            {
                break;
            }
        }
        if (mLength == 0)
        {
            return false;
        }
        // After a partial line the continuation is not at a line start, so its bytes can never
        // match a delimiter.
        mAtLineStart = (mBuffer[mLength - 1] == '\n');
        return true;
    }

    private boolean isDelimiter(byte[] delimiter)
    {
        if (!mLineStart || mLength < delimiter.length)
        {
            return false;
        }
        for (int i = 0; i < delimiter.length; i++)
        {
            // Only the first delimiter.length bytes are compared; whatever follows on the line is
            // not checked.
            if (mBuffer[i] != delimiter[i])
            {
                return false;
            }
        }
        return true;
    }

    private boolean isLastDelimiter(byte[] delimiter)
    {
        // Checks only the two bytes after the delimiter, relying on the buffered line having
        // already matched isDelimiter, as it has at every evaluation of the parseData loop.
        int i = delimiter.length;
        return mLength >= i + 2 && mBuffer[i] == '-' && mBuffer[i + 1] == '-';
    }

    /**
     * Returns the value of a key=value or key="value" parameter of a header, or null.
     */
    private static String getHeaderParam(String inHeader, String inKey)
    {
        int pos = inHeader.indexOf(';');
        while (pos != -1)
        {
            int eq = inHeader.indexOf('=', pos);
            if (eq == -1)
            {
                return null;
            }
            // Text before the first ';' is skipped, and keys are compared whole and
            // case-insensitively, so "name" never matches "filename".
            String key = inHeader.substring(pos + 1, eq).trim();
            int start = eq + 1;
            while (start < inHeader.length() && inHeader.charAt(start) == ' ')
            {
                start++;
            }
            int end;
            String value;
            if (start < inHeader.length() && inHeader.charAt(start) == '"')
            {
                end = inHeader.indexOf('"', start + 1);
                if (end == -1)
                {
                    end = inHeader.length();
                }
                value = inHeader.substring(start + 1, end);
                // Searching from the closing quote lets a quoted value contain ';'. With an
                // unclosed quote the value runs to the end and the search yields -1, ending the
                // loop.
                end = inHeader.indexOf(';', end);
            }
            else
            {
                end = inHeader.indexOf(';', start);
                value = inHeader.substring(start, (end == -1) ? inHeader.length() : end).trim();
            }
            if (key.equalsIgnoreCase(inKey))
            {
                return value;
            }
            pos = end;
        }
        return null;
    }
}
