/*
 * Owns a temporary file and deletes it on close(). Constructors taking a prefix create a new file
 * through File.createTempFile and fill missing parts from the static defaults. Changing a default
 * affects every later TempFile and AtomicOutput.
 */
package com.ellebex.util.iowrappers;

import com.ellebex.util.file.FileUtil;

import java.io.File;
import java.io.IOException;

public class TempFile implements Closable
{
    private File mFile;

    private static String sDefaultPrefix = "ellebex";
    private static String sDefaultSuffix = ".tmp";

    public
    TempFile(String prefix, String suffix)
        throws IOException
    {
        mFile = File.createTempFile(prefix, suffix);
    }
    
    public
    TempFile(String prefix)
        throws IOException
    {
        this(prefix, sDefaultSuffix);
    }

    public
    TempFile()
        throws IOException
    {
        this(sDefaultPrefix, sDefaultSuffix);
    }

    public
    TempFile(File file)
    {
        // Adopts an existing file, which close() will then delete.
        mFile = file;
    }

    public
    File
    getFile()
    {
        return(mFile);
    }

    public static
    String
    getDefaultPrefix()
    {
        return(sDefaultPrefix);
    }

    public static
    void
    setDefaultPrefix(String prefix)
    {
        sDefaultPrefix = prefix;
    }

    public static
    String
    getDefaultSuffix()
    {
        return(sDefaultSuffix);
    }

    public static
    void
    setDefaultSuffix(String suffix)
    {
        sDefaultSuffix = suffix;
    }

    public synchronized
    void
    close()
        throws IOException
    {
        if (mFile == null)
        {
            return;
        }

        FileUtil.ensureDeleted(mFile);
        // Nulling makes repeated close() calls return early.
        mFile = null;
    }
}
