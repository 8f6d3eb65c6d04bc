/*
 * Adapts a ZipFile to Closable so a Closer can close it; repeat close() calls do nothing because
 * the reference is nulled after closing.
 */
package com.ellebex.util.iowrappers;

import java.io.IOException;
import java.util.zip.ZipFile;

public class ZipFileWrapper implements Closable
{
    private ZipFile mZipFile;

    public
    ZipFileWrapper(ZipFile zipFile)
    {
        mZipFile = zipFile;
    }

    public
    ZipFile
    getZipFile()
    {
        return(mZipFile);
    }

    public synchronized
    void
    close()
        throws IOException
    {
        if (mZipFile == null)
        {
            return;
        }

        mZipFile.close();
        mZipFile = null;
    }
}
