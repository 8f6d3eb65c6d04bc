/*
 * Resolves a path that may lead into zip archives, possibly nested, to a real file the caller can
 * read or write. A path that exists, or that can be created, is used directly. Otherwise the
 * constructor climbs to the nearest existing ancestor and opens it as a zip. It extracts each
 * matching entry into a TempFile and opens the next nesting level from that copy. Each level
 * pushes an Entry that records where its temp copy belongs. close() pops them innermost first and
 * writes each copy back, unless read-only was set, then deletes the temp files.
 */
package com.ellebex.util.iowrappers;

import com.ellebex.util.file.ZipUtil;
import com.ellebex.util.logger.Logger;
import com.ellebex.util.string.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.Stack;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class GeneralizedFile implements Closable
{
    /**
     * Set only when the path is used directly on disk; close() and getFile() test it to tell the
     * two modes apart.
     */
    private File mReal;
    /**
     * Temp copy of the innermost archive entry; close() nulls it to mark the instance closed.
     */
    private TempFile mEntry;
    /**
     * Whether the target already existed, either on disk or as a file entry in its archive.
     */
    private boolean mExists;
    private boolean mReadOnly;

    /**
     * One nesting level: the temp file holding the entry's content, plus the archive and entry
     * name it goes back into.
     */
    private static class Entry
    {
        private String mTempFile;
        private File mZipFile;
        private String mEntryName;
        private boolean mPreservePerm;

        Entry(String tempFile, File zipFile, String entryName,
              boolean preservePerm)
        {
            mTempFile = tempFile;
            mZipFile = zipFile;
            mEntryName = entryName;
            mPreservePerm = preservePerm;

            if (Logger.isDebugEnabled(this))
            {
                Logger.debug("Created: '" + mTempFile + "' " +
                             "'" + mZipFile.getAbsolutePath() + "' " +
                             "'" + mEntryName + "'", this);
            }
        }

        void
        update()
            throws IOException
        {
            if (Logger.isDebugEnabled(this))
            {
                Logger.debug("Updating: '" + mTempFile + "' " +
                             "'" + mZipFile.getAbsolutePath() + "' " +
                             "'" + mEntryName + "'", this);
            }

            ZipUtil.update(mTempFile, mZipFile, mEntryName, mPreservePerm);
        }
    }

    /**
     * Outermost level at the bottom, so popping yields the innermost first, which must be written
     * into its parent's copy before that parent is written out.
     */
    private Stack mEntries = new Stack();
    /**
     * Owns every TempFile made here, so they are deleted together on constructor failure or at the
     * end of close().
     */
    private Closer mEndCloser = new Closer();

    public
    GeneralizedFile(String name)
        throws IOException
    {
        //ensure it doesn't exist or the parent directories are
        //plain files or plain zip files

        File f = new File(name);

        //first, determine if name is a file or a directory that
        //exists.  If so, end
        if (f.exists())
        {
            mExists = true;   //file exists
            mReal = f;        //but it's a file
            return;           //good to go
        }


        //see if the file can be created, because that indicates writability
        try
        {
            // Success shows the path can be created as a plain file; the file is removed again and
            // reported as not existing. An IOException falls through to the archive search.
            if (f.createNewFile()) //ended, but file does not exist
            {
                f.delete();
                mExists = false;   //file doesn't exist
                mReal = f;         //but it's a file
                return;            //well, good to go
            }
        }
        catch(IOException ex)
        {
        }

        
        Stack names = new Stack();

        // Pushes missing components until an existing ancestor is found. For a.zip/dir/b.txt with
        // only a.zip present, the stack holds b.txt with dir on top, so names pop outermost first.
        while (!f.exists()) //go up until a point of existence found
        {
            names.push(f.getName());

            f = f.getParentFile();
            if (f == null)
            {
                throw(PackageInfo.createNotFound(name));
            }
        }

        // Closes every ZipFile opened during the walk once it ends, whether or not it succeeded.
        Closer c = new Closer();
        boolean success = false;
        try
        {
            // Only the first Entry, whose archive is the on-disk ancestor, gets the preserve flag;
            // later levels refer to temp copies.
            boolean mPreservePerm = true;

            while (names.size() > 0)
            {
                ZipFile zipFile = new ZipFile(f);
                c.register(new ZipFileWrapper(zipFile));

                ZipEntry entry = null;
                String entryName = null;
            
                mExists = false;
                // Extends the entry name with each popped name until it matches a file entry. A
                // missing name, or one that is a directory entry, keeps descending.
                while (names.size() > 0)
                {
                    entryName = StringUtil.extend(entryName,
                                                  "/",
                                                  (String)names.pop());
                    entry = zipFile.getEntry(entryName);

                    if (entry != null)
                    {
                        //make sure directories aren't allowed.  Only files
                        if (zipFile.getEntry(entryName + '/') == null)
                        {
                            mExists = true;
                            break;
                        }
                    }
                }
                
                // A temp file is made even for a missing entry, so getFile() has a location and
                // close() can add it to the archive.
                mEntry = new TempFile();
                mEndCloser.register(mEntry);
                mEntries.push(new Entry(mEntry.getFile().getAbsolutePath(),
                                        f, entryName, mPreservePerm));
                mPreservePerm = false;
                    
                // A missing entry means the inner loop has already consumed every remaining name,
                // so the walk ends here.
                if (!mExists)
                {
                    break;
                }

                // The extracted copy becomes the archive opened on the next pass, which is how
                // nested zips are reached.
                f = mEntry.getFile();
                ZipUtil.extract(zipFile, entry, f);
            }
            success = true;
        }
        finally
        {
            c.closeAll();

            // No instance is returned on failure, so the temp files made so far must be deleted
            // here.
            if (!success)
            {
                mEndCloser.closeAll();
            }
        }
    }

    public
    File
    getFile()
    {
        return((mReal != null) ? mReal : (mEntry.getFile()));
    }

    public
    boolean
    getExists()
    {
        return(mExists);
    }

    /**
     * When set before close(), edits to the temp copy are discarded instead of written back.
     */
    public
    void
    setReadOnly(boolean readOnly)
    {
        mReadOnly = readOnly;
    }

    public synchronized
    void
    close()
        throws IOException
    {
        if (mReal != null)
        {
            return; //no-op
        }

        if (mEntry == null)
        {
            return; //already closed
        }

        try
        {
            if (!mReadOnly)
            {
                while (mEntries.size() > 0)
                {
                    ((Entry)mEntries.pop()).update();
                }
            }
        }
        finally
        {
            // Runs even if an update throws, so temp files are still deleted and later close()
            // calls return early.
            mEntry = null;
            mEndCloser.closeAll();
        }
    }
}
