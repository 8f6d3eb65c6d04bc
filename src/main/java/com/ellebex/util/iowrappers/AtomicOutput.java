package com.ellebex.util.iowrappers;

import com.ellebex.util.file.CopyUtil;
import com.ellebex.util.file.FileUtil;
import com.ellebex.util.logger.Logger;

import java.io.File;
import java.io.IOException;

/**
 * Writes go to the temp file from getOutput(). close() puts it at the destination only after
 * setValid(true); otherwise the temp is deleted and the destination is left alone.
 */
public class AtomicOutput implements Closable
{
    private File mDest;
    private File mTemp;
    private boolean mValid = false;
    private boolean mPreservePerms = false;

    public
    AtomicOutput(File dest)
        throws IOException
    {
        this(dest, false);
    }
    
    public
    AtomicOutput(File dest, boolean preservePerms)
        throws IOException
    {
        mDest = dest;
        // The temp file is made in the default temp directory, which may be on another file system
        // than the destination, so the rename in close() can fail.
        mTemp = File.createTempFile(TempFile.getDefaultPrefix(),
                                    TempFile.getDefaultSuffix());
        mPreservePerms = preservePerms;
    }

    public
    File
    getOutput()
    {
        return(mTemp);
    }

    public
    File
    getDestination()
    {
        return(mDest);
    }

    public
    void
    setValid(boolean valid)
    {
        mValid = valid;
    }

    public synchronized
    void
    close()
        throws IOException
    {
        boolean toBeDeleted = true;

        // A no-op after success, but a failed copy keeps mTemp, so calling
        // close() again retries the copy.
        if (mTemp == null)
        {
            return;
        }

        // Renaming replaces the destination file itself, so it is tried only when permissions need
        // not be kept. The preserving path always copies.
        if (mValid && !mPreservePerms)
        {
            // The old destination is removed first because File.renameTo does not replace an
            // existing file on every platform.
            FileUtil.ensureDeleted(mDest);
            if (mTemp.renameTo(mDest))
            {
                mTemp = null;  //so delete doesn't get called
                return;  //success
            }
            //if here, renameTo failed, so try the less optimal
            //route of copying and deleting
        }

        try
        {
            if (mValid)
            {
                try
                {
                    CopyUtil.copyBinary(mTemp.getAbsolutePath(),
                                        mDest.getAbsolutePath());
                }
                catch(IOException io)
                {
                    //problem is best defined at this point, as this
                    //routine doesn't know if permissions originally existed
                    //on the destination or not.  Thus modify the exception
                    //to give more information

                    //CANNOT remove temp as it is still needed
                    toBeDeleted = false;
                    if (mPreservePerms)
                    {
                        // The temp file is kept so its content is not lost, and the message names
                        // both paths.
                        throw(new IOException(PackageInfo.
                                             errorInOverwrite
                                             (mDest.getAbsolutePath(),
                                              mTemp.getAbsolutePath())));
                    }
                    //propagate the original exception
                    throw(io);
                }
            }
        }
        finally
        {
            if (toBeDeleted) //temp is kept when the overwrite failed
            {                //so its content is not lost
                // A failed delete is only logged, never thrown.
                if ((!mTemp.delete()) && Logger.isWarnEnabled(this))
                {
                    Logger.warn(PackageInfo.createNoDelete(mTemp),
                                this);
                }
                mTemp = null;
            }
        }
    }
}
