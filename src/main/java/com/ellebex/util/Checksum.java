package com.ellebex.util;

import com.ellebex.util.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Adler32;

/**
 * Calculates an Adler32 checksum on a given input stream or file.
 */
public class Checksum
{
    public static final int BLOCK_READ_SIZE = 64 * 1024;

    /**
     * This only triggers a warning in the log; larger files are still summed.
     */
    public static final long WARN_FILE_SIZE = 1000000;
    
    public static long calculateChecksum(byte[] inByteArray)
    {
        Adler32 sum = new Adler32();
        sum.update(inByteArray);
        return sum.getValue();
    }

    /**
     * Calculates the checksum for the specified input stream.
     */
    public static long calculateChecksum(InputStream inStream) throws IOException
    {
        Adler32 sum = new Adler32();
        byte[] block = new byte[BLOCK_READ_SIZE];
        int len;
        while (true)
        {
            // read may fill less than the whole block, so only the first len bytes are fed to the
            // sum. The stream is read to its end and left open for the caller to close.
            len = inStream.read(block);
            if (len == -1)
                break;
            sum.update(block, 0, len);
        }
        return sum.getValue();
    }

    /**
     * Calculates the checksum of the specified file.  closes the file
     * at the end of the method.
     */
    public static long calculateChecksum(File inFile) throws IOException
    {
        if (inFile.length() > WARN_FILE_SIZE)
        {
            if (Logger.isWarnEnabled(Checksum.class.getName()))
                Logger.warn("Calculating checksum of large file " + inFile.getAbsolutePath() + " (" + inFile.length() + " bytes)", Checksum.class.getName());
        }

        FileInputStream in = new FileInputStream(inFile);
        try
        {
            return calculateChecksum(in);
        }
        finally
        {
            // This runs even when reading throws, so the file handle is released on failure too.
            in.close();
        }
    }
}
